/*
 * Holds one user-behaviour event as a type code, a stock code and a stay duration, set and read
 * through plain accessors with no checks.
 */
package com.cyleza.data;

public class UserBehaviorRecord {
	private int type;// 事件类型
	private String stockno;// 股票代码
	private long remaintime;// 逗留时长

	public int getType() {
		return type;
	}

	public String getStockno() {
		return stockno;
	}

	public long getRemaintime() {
		return remaintime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}

	public void setRemaintime(long remaintime) {
		this.remaintime = remaintime;
	}

}
