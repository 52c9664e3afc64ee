/*
 * Plain data holder for one abnormal-movement record tied to a stock: an id, title, date string,
 * category code and hot flag, plus the stock's code, name, price ratio and follow state. Each
 * field has one getter and one setter with no checks, so any value, including null strings and
 * out-of-range codes, is stored exactly as given.
 */
package com.cyleza.entity;

public class AbNormalPoint {
	private int abnormalid;
	private String abnormaltilte;//异动标题 
	private String abnormaldate;//否 string 异动日期 
	private int abnormalcate;//int 异动1,实时2概念,3预测4回顾 
	private int ishot;//ishot 是否热点（新）0否 1是 
	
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
		return ishot;
	}
	public void setIshot(int ishot) {
		this.ishot = ishot;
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

	public double getPriceratio() {
		return priceratio;
	}
	public void setPriceratio(double priceratio) {
		this.priceratio = priceratio;
	}
	public int getOperatestate() {
		return operatestate;
	}
	public void setOperatestate(int operatestate) {
		this.operatestate = operatestate;
	}
	/**
	 * These stock fields are declared after the accessors that use them; Java resolves field names
	 * across the whole class body, so the getters and setters above still compile against them.
	 */
	private String stockno;//	stockno	类型：string	代码
	private String stockname;//	stockname	类型：string	股票名称
	private double priceratio;//	priceratio	类型：double	上涨状态
	private int operatestate;//	operatestate	类型：int 操作状态 0关注 1未关注
}
