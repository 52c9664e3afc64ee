/*
 * Data holder for one stock commentary entry: its id, a closing-period flag, reviewer text, image
 * URL, send-time string, content, and the stock's name and code, plus praise, audio and
 * abnormal-movement fields. Every accessor stores or returns its field unchanged. toString prints
 * all thirteen fields in declaration order.
 */
package com.cyleza.entity;

public class DailyBrokeEntity {
	private int brokeid;//brokeid	是	Int	解读id 
	private int isaccept;//	isaccept	是	Int	是否是收盘期间解读 1是 0否 
	private String broker;//	broker	是	String 点评

	private String imgurl;//	imgurl	是	String	图片URL 
	/**
	 * The send time is kept as a string, so no date parsing or validation happens in this class.
	 */
	private String borketime;//	borketime	是	String	发送时间 
	private String brokecontent;//	brokecontent	是	String	解读内容 
	private String stockname;//	stockname	是	String	股票名称 
	private String stockno;//	stockno	是	String	股票代码 
	/**
	 * abnormals is a plain string, and this class puts no structure on it.
	 */
	private String abnormals;
	/**
	 * The counts and flags from here on are primitive ints, so an entity built without setting
	 * them reads 0 for each.
	 */
	private int praisenum;
	private int haspraise;
	private int voicelength;
	private String voice;
	
	public int getHaspraise() {
		return haspraise;
	}
	public void setHaspraise(int haspraise) {
		this.haspraise = haspraise;
	}
	public int getVoicelength() {
		return voicelength;
	}
	public void setVoicelength(int voicelength) {
		this.voicelength = voicelength;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public int getPraisenum() {
		return praisenum;
	}
	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}
	public int getBrokeid() {
		return brokeid;
	}
	public void setBrokeid(int brokeid) {
		this.brokeid = brokeid;
	}
	public int getIsaccept() {
		return isaccept;
	}
	public void setIsaccept(int isaccept) {
		this.isaccept = isaccept;
	}
	public String getBroker() {
		return broker;
	}
	public void setBroker(String broker) {
		this.broker = broker;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getBorketime() {
		return borketime;
	}
	public void setBorketime(String borketime) {
		this.borketime = borketime;
	}
	public String getBrokecontent() {
		return brokecontent;
	}
	public void setBrokecontent(String brokecontent) {
		this.brokecontent = brokecontent;
	}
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
	public String getAbnormals() {
		return abnormals;
	}
	public void setAbnormals(String abnormals) {
		this.abnormals = abnormals;
	}
	/**
	 * Null string fields print as the text null instead of throwing, because string concatenation
	 * converts them.
	 */
	@Override
	public String toString() {
		return "DailyBrokeEntity [brokeid=" + brokeid + ", isaccept="
				+ isaccept + ", broker=" + broker + ", imgurl=" + imgurl
				+ ", borketime=" + borketime + ", brokecontent=" + brokecontent
				+ ", stockname=" + stockname + ", stockno=" + stockno
				+ ", abnormals=" + abnormals + ", praisenum=" + praisenum
				+ ", haspraise=" + haspraise + ", voicelength=" + voicelength
				+ ", voice=" + voice + "]";
	}
	
}
