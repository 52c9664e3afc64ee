/*
 * Serializable record of one abnormal-movement point, shared by single-stock and watchlist
 * listings, with no parsing of its own. YiChangEntity.paser fills one instance per array element.
 * The one-argument constructor sets only tagName, which paser never fills, so all other fields
 * stay 0 or null.
 */
package com.cyleza.data.analyse;

import java.io.Serializable;

/*
 * 公用异动实体类。
 * 单股异动，自选股异动
 */
public class YiChang implements Serializable{
	private static final long serialVersionUID = 2788682372480891588L;
	private int abnormalid;
	private String abnormaltilte;    //异动事件
	/**
	 * Holds the date after YiChangEntity passes it through Util.dealTimeYMD, not the server's raw
	 * text.
	 */
	private String abnormaldate;   //异动日期
	private int abnormalcate;
	private int Ishot;
	private String tagName;   //组群名称
	
	public YiChang() {
		super();
	}
	public YiChang(String tagName) {
		super();
		this.tagName = tagName;
	}
	public int getAbnormalid() {
		return abnormalid;
	}
	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}
	public String getAbnormaltilte() {
		return abnormaltilte;
	}
	public void setAbnormaltilte(String abnormaltilte) {
		this.abnormaltilte = abnormaltilte;
	}
	public String getAbnormaldate() {
		return abnormaldate;
	}
	public void setAbnormaldate(String abnormaldate) {
		this.abnormaldate = abnormaldate;
	}
	public int getAbnormalcate() {
		return abnormalcate;
	}
	public void setAbnormalcate(int abnormalcate) {
		this.abnormalcate = abnormalcate;
	}
	public int getIshot() {
		return Ishot;
	}
	public void setIshot(int ishot) {
		Ishot = ishot;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
}
