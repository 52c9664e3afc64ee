/*
 * Holds one item with two ids, a title, a collected flag, a url, a type code, a type string,
 * content, stock code and name, and a time. Each has a getter and setter that store and return the
 * value unchanged.
 */
package com.cyleza.data;

public class ReminderTypesBean {
	private int id;
	private String title;
	private int hascollect;
	private String url;
	private int cmstype;
	/**
	 * Unlike the int codes, this is a String, so comparisons need equals rather than ==.
	 */
	private String abnormaltyp;
	private String content;
	private String stockname;
	private String stockno;
	private String datetime;

	/**
	 * This is separate from id. Both are ints and nothing links them, so setting one leaves the
	 * other unchanged.
	 */
	private int abnormalid;

	public int getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getHascollect() {
		return hascollect;
	}

	public String getUrl() {
		return url;
	}

	public int getCmstype() {
		return cmstype;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHascollect(int hascollect) {
		this.hascollect = hascollect;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCmstype(int cmstype) {
		this.cmstype = cmstype;
	}

	public String getAbnormaltyp() {
		return abnormaltyp;
	}

	public void setAbnormaltyp(String abnormaltyp) {
		this.abnormaltyp = abnormaltyp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

}
