/*
 * Data holder for a single abnormal-movement item: id, category code and its display name, hot
 * flag, title, remark and date string. SelfStocks carries one of these as its abnormalpoint value,
 * and the accessors copy values in and out with no validation.
 */
package com.cyleza.entity;

/**
 * 异动信息实体
 *
 */
public class AbnormalpointEntity {
	/**
	 * Stored as a primitive int even though the note mentions Integer, so an id that was never set
	 * reads as 0 rather than null.
	 */
	private int abnormalid;	//异动id。Integer	
	private int abnormalcate;	//异动类型	
	private int ishot;	//是否热点（0否 1是）	
	private String abnormaltitle;	//异动标题	
	private String abnormalcatename;	//异动类型名称	
	private String comment;	//异动备注	
	/**
	 * The date is kept as raw text; nothing here parses it or checks its format.
	 */
	private String abnormaldate;	//异动日期
	
	public int getAbnormalid() {
		return abnormalid;
	}
	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}
	public int getAbnormalcate() {
		return abnormalcate;
	}
	public void setAbnormalcate(int abnormalcate) {
		this.abnormalcate = abnormalcate;
	}
	public int getIshot() {
		return ishot;
	}
	public void setIshot(int ishot) {
		this.ishot = ishot;
	}
	public String getAbnormaltitle() {
		return abnormaltitle;
	}
	public void setAbnormaltitle(String abnormaltitle) {
		this.abnormaltitle = abnormaltitle;
	}
	public String getAbnormalcatename() {
		return abnormalcatename;
	}
	public void setAbnormalcatename(String abnormalcatename) {
		this.abnormalcatename = abnormalcatename;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getAbnormaldate() {
		return abnormaldate;
	}
	public void setAbnormaldate(String abnormaldate) {
		this.abnormaldate = abnormaldate;
	}
}
