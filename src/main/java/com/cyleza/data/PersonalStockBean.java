/*
 * Serializable holder for one stock entry with code, name, current price, change ratio and added
 * time. All of these are Strings, stored and returned as text with no parsing or rounding.
 */
package com.cyleza.data;

import java.io.Serializable;

public class PersonalStockBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String stockno; // 股票编号
	private String stockname; // 股票名称
	private String nowprice; //当前价格
	/**
	 * This is text, not a number, so sorting by it needs parsing first: as strings, "10.5" sorts
	 * before "9.1".
	 */
	private String priceratio; //涨跌幅
	private String time;//设置添加时间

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

	public String getNowprice() {
		return nowprice;
	}

	public void setNowprice(String nowprice) {
		this.nowprice = nowprice;
	}

	public String getPriceratio() {
		return priceratio;
	}

	public void setPriceratio(String priceratio) {
		this.priceratio = priceratio;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	
	
	

}
