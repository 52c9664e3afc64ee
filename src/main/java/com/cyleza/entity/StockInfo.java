/*
 * Row model for the stock table, used by both the OrmLite helper and the plain SQLite helper. The
 * annotations map its four fields to columns and make the stock code the primary id, which the ORM
 * DAO uses as its String key.
 */
package com.cyleza.entity;

import com.j256.ormlite.field.DatabaseField;

public class StockInfo {
	@DatabaseField(id = true)
	private String stockno;
	@DatabaseField
	private String stockname;
	@DatabaseField
	private String pinyin;
	@DatabaseField
	private int isattended = 0;  //1代表SELTED  0代表CANCELED  
	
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
	public int getIsattended() {
		return isattended;
	}
	public void setIsattended(int isattended) {
		this.isattended = isattended;
	}

	
}
