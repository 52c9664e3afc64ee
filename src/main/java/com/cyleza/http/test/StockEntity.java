/*
 * A serializable holder for one stock's name, number, pinyin and case number, as filled in by
 * SResponse.
 */
package com.cyleza.http.test;

import java.io.Serializable;

public class StockEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 2796168771325560518L;
	
	private String stockname;
	private String stockno;
	private String pinyin;
	private String caseno;
	
	public String getStockname() {
		return stockname;
	}
	public void setStockname(String stockname) {
		this.stockname = stockname;
	}
	public String getStockno() {
		return stockno;
	}
	public void setStockno(String stockno) {
		this.stockno = stockno;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getCaseno() {
		return caseno;
	}
	public void setCaseno(String caseno) {
		this.caseno = caseno;
	}
}
