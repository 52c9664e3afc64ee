/*
 * Data holder for a stock list entry: code, name, pinyin, a price ratio kept as text, an abnormal
 * flag, an optional AbNormalPoint and a followed flag. insertStockIntoTable copies the code, name,
 * pinyin and isattended from it into the StockInfo table.
 */
package com.cyleza.entity;

public class Stock {
	private String stockno;
	private String stockname;
	private String pinyin;
	/**
	 * Unlike the double in AbNormalPoint, the price ratio here is a String, so this class does no
	 * numeric conversion.
	 */
	private String priceratio;
	private int isabnormal;
	/**
	 * With the default of 0, a Stock built without calling setIsattended is stored as not
	 * followed.
	 */
	private int isattended = 0;  //1代表SELTED  0代表CANCELED  
	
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
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getPriceratio() {
		return priceratio;
	}
	public void setPriceratio(String priceratio) {
		this.priceratio = priceratio;
	}
	public int getIsabnormal() {
		return isabnormal;
	}
	public void setIsabnormal(int isabnormal) {
		this.isabnormal = isabnormal;
	}
	public AbNormalPoint getPoint() {
		return point;
	}
	public void setPoint(AbNormalPoint point) {
		this.point = point;
	}
	
	private AbNormalPoint point;

	public int getIsattended() {
		return isattended;
	}
	public void setIsattended(int isattended) {
		this.isattended = isattended;
	}


	
}
