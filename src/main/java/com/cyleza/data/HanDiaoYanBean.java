/*
 * Plain holder for one stock entry, filled only through setters. It carries the price change,
 * market value, participant and comment counts, text and timestamp. Unlike the other beans in this
 * package it does not implement Serializable, so it cannot be passed through Java serialization as
 * they are.
 */
package com.cyleza.data;

public class HanDiaoYanBean {
	private String stockIcon;
	private double upratio;//涨跌幅
	/**
	 * These are doubles, so ratios and values keep their fraction; no rounding is applied here.
	 */
	private double marketvalue;
	private int peoples;
	private int commentcount;
	private String stockno;
	private String stockname;
	private String content;
	private String datetime;
	/**
	 * An int flag with no documented codes; getIsdetection returns whatever the setter stored, or
	 * 0 by default.
	 */
	private int isdetection;

	public String getStockIcon() {
		return stockIcon;
	}

	public String getDatetime() {
		return datetime;
	}

	public double getUpratio() {
		return upratio;
	}

	public double getMarketvalue() {
		return marketvalue;
	}

	public int getPeoples() {
		return peoples;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public String getStockno() {
		return stockno;
	}

	public String getStockname() {
		return stockname;
	}

	public String getContent() {
		return content;
	}

	public int getIsdetection() {
		return isdetection;
	}

	public void setStockIcon(String stockIcon) {
		this.stockIcon = stockIcon;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setUpratio(double upratio) {
		this.upratio = upratio;
	}

	public void setMarketvalue(double marketvalue) {
		this.marketvalue = marketvalue;
	}

	public void setPeoples(int peoples) {
		this.peoples = peoples;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsdetection(int isdetection) {
		this.isdetection = isdetection;
	}

}
