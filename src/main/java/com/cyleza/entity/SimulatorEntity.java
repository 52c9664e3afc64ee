/*
 * Plain data holder for one similar-operation entry. It holds an abnormal-move id, the stock's
 * code and name, the move type and title, the current price, the market value and a ten-day
 * change. All numbers are doubles with no rounding or unit conversion here, so whoever fills or
 * shows them decides units and formatting.
 */
package com.cyleza.entity;

/**
 * 相似运作条目（similaroperation）：股票、异动类型与标题、现价、市值(亿)、十日涨幅(小数)。
 */
public class SimulatorEntity {
	private int abnormalid;// 异动编号
	private String stockno;// 股票代码
	private String stockname;// 股票名称
	private String abnormaltype;// 异动类型
	private String title;// 异动标题
	private double nowprice;// 现价
	private double marketvalue;// 市值（亿）
	/**
	 * Named profit but documented as the ten-day rise, kept as a fraction per the class comment,
	 * so 0.12 stands for a 12% rise when shown as a percentage.
	 */
	private double profit;// 十日涨幅 upratio

	public int getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}

	public String getStockno() {
		return stockno;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}

	public String getStockname() {
		return stockname;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public String getAbnormaltype() {
		return abnormaltype;
	}

	public void setAbnormaltype(String abnormaltype) {
		this.abnormaltype = abnormaltype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getNowprice() {
		return nowprice;
	}

	public void setNowprice(double nowprice) {
		this.nowprice = nowprice;
	}

	public double getMarketvalue() {
		return marketvalue;
	}

	public void setMarketvalue(double marketvalue) {
		this.marketvalue = marketvalue;
	}

	public double getProfit() {
		return profit;
	}

	public void setProfit(double profit) {
		this.profit = profit;
	}
}
