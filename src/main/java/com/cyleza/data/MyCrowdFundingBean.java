/*
 * Holds one record with sponsor, time, image, counters, stock identity, market value, rise figure
 * and several int flags, stored and returned unchanged. The isVip field has two accessor pairs,
 * getIsVip/setIsVip and isVip/setVip. Both pairs read and write the same field, so each pair sees
 * changes made through the other.
 */
package com.cyleza.data;

public class MyCrowdFundingBean {
    private String sponsor;
    private String datetime;
    private String imgurl;
    private int isVip;
    private int praisenum;
    private String primaryresult;
    private int cluenum;
    private int publicnum;
    private String stockname;//股票名称
    private String stockno;// 股票编号
    /**
     * Stored as a double, so large totals keep only about 15 to 17 significant digits, and
     * fractional amounts are binary approximations.
     */
    private double marketvalue; // 总市值
    /**
     * Also a double. The code does not fix whether this is a fraction or a percentage, so callers
     * must agree on the scale.
     */
    private double upratio; // 涨幅
    private int islock;
    /**
     * An int, so a fractional ratio must be rounded or scaled before it is set.
     */
    private int bankerratio;
    private int issupporter;
    private int isopen;//是否公开
    private int abnormalid; //异动ID
    
    
    
	public int getIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	public int getAbnormalid() {
		return abnormalid;
	}
	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}
	public int getIsVip() {
		return isVip;
	}
	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}
	public String getSponsor() {
		return sponsor;
	}
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public int getPraisenum() {
		return praisenum;
	}
	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}
	public String getPrimaryresult() {
		return primaryresult;
	}
	public void setPrimaryresult(String primaryresult) {
		this.primaryresult = primaryresult;
	}
	public int getCluenum() {
		return cluenum;
	}
	public void setCluenum(int cluenum) {
		this.cluenum = cluenum;
	}
	public int getPublicnum() {
		return publicnum;
	}
	public void setPublicnum(int publicnum) {
		this.publicnum = publicnum;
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
	public double getMarketvalue() {
		return marketvalue;
	}
	public void setMarketvalue(double marketvalue) {
		this.marketvalue = marketvalue;
	}
	public double getUpratio() {
		return upratio;
	}
	public void setUpratio(double upratio) {
		this.upratio = upratio;
	}
	public int getIslock() {
		return islock;
	}
	public void setIslock(int islock) {
		this.islock = islock;
	}
	public int getBankerratio() {
		return bankerratio;
	}
	public void setBankerratio(int bankerratio) {
		this.bankerratio = bankerratio;
	}
	public int getIssupporter() {
		return issupporter;
	}
	public void setIssupporter(int issupporter) {
		this.issupporter = issupporter;
	}
	/**
	 * Returns an int despite the is- prefix, so it cannot be used directly as a boolean test. It
	 * reads the same field as getIsVip.
	 */
	public int isVip() {
		return isVip;
	}
	public void setVip(int isVip) {
		this.isVip = isVip;
	}
	
	
}
