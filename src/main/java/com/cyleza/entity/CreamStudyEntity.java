/*
 * Plain data holder for one premium research-report entry. It holds a title, the stock's code and
 * name, a publish time kept as text, the report address and an int collect flag. It has only
 * getters and setters that pass fields straight through, so any parsing or formatting of the time
 * happens outside.
 */
package com.cyleza.entity;

/**
 * 精华研报条目：标题、股票、时间(datetime)、地址与收藏标记(hascollect)。
 */
public class CreamStudyEntity {
	private int id;
	private String title;// 标题
	private String stockno;// 股票代码
	private String stockname;// 股票名称
	/**
	 * Stored as the raw text, not parsed into a date type.
	 */
	private String time;// 发布时间 datetime
	private String url;// 研报地址
	private int heart;// 是否已收藏 hascollect

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}
}
