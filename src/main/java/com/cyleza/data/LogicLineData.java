/*
 * Holds one point of a price line: a display date string, a time in milliseconds parsed from a
 * full timestamp, a price, and the first and last marker numbers assigned to the point.
 */
package com.cyleza.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//折线图集合数据
public class LogicLineData{
	private String date;
	private long dateLong;
	private float jiaGe;
	//k线图起始信息
	private int startType;
	private int endType;
	/**
	 * True until the first setType call; it decides whether a number goes to startType or endType.
	 */
	private boolean typeOne = true;
	
	public int getStartType() {
		return startType;
	}
	public int getEndType() {
		return endType;
	}
	/**
	 * The first call sets startType and each later call overwrites endType. For example, calls
	 * with 1, 2 and 3 leave startType 1 and endType 3, and a single call leaves endType 0.
	 */
	public void setType(int type) {
		if(typeOne){
			typeOne = false;
			startType = type;
		}else{
			endType = type;
		}
	}
	
	public float getJiaGe() {
		return jiaGe;
	}
	public String getDate() {
		return date;
	}
	

	public void setJiaGe(float jiaGe) {
		this.jiaGe = jiaGe;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setDateLong(String date){
		dateLong = dateFormat(date);
	}
	public long getDateLong(){
		return dateLong;
	}
	/**
	 * Requires the "yyyy-MM-dd HH:mm:ss" pattern; a string without the time part fails to parse,
	 * the error is printed, and the result is 0.
	 */
	public static long dateFormat(String prama) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = null;
		try {
			date = formatter.parse(prama);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date == null ? 0:date.getTime();
	}

}
