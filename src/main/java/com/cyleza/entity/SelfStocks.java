package com.cyleza.entity;

/**
 * 自选股列表实例
 */
public class SelfStocks {
	
	/**
	 * Entry in the user's own stock list.
	 */
	private String stockno;	//stockno	是	String	代码 
	private String stockname;	//stockname	是	String	股票名称 
	private double priceratio;	//priceratio	是	Double	上涨状态 
	private int isabnormal;	//isabnormal	是	int	异动状态0否1是 
	/**
	 * Set only when isabnormal is 1; can be null otherwise.
	 */
	private AbnormalpointEntity abnormalpoint;	//是	AbnormalpointEntity	异动信息（有异动时有）
	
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
	public double getPriceratio() {
		return priceratio;
	}
	public void setPriceratio(double priceratio) {
		this.priceratio = priceratio;
	}
	public int getIsabnormal() {
		return isabnormal;
	}
	public void setIsabnormal(int isabnormal) {
		this.isabnormal = isabnormal;
	}
	public AbnormalpointEntity getAbnormalpoint() {
		return abnormalpoint;
	}
	public void setAbnormalpoint(AbnormalpointEntity abnormalpoint) {
		this.abnormalpoint = abnormalpoint;
	}
	
	
}
