/*
 * Parses one page of a stock's abnormal-movement history from a server JSON response into YiChang
 * objects. paser runs the StockResponse base parse and copies paging fields and points only when
 * isSucc() then reports success. Each point's date goes through Util.dealTimeYMD before it is
 * stored. On failure paser returns false and leaves all fields unchanged.
 */
package com.cyleza.data.analyse;

import com.cyleza.http.StockResponse;
import com.cyleza.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiChangEntity extends StockResponse implements Serializable{

	/**
	 * 接收服务器数据
	 */
	private static final long serialVersionUID = -1254703572453192759L;
	private int nextpageid;      //下一页数据的起点ID 为0表示没有下一页
	private int hasmore;		//是否有更多数据
	private String stockno;		//股票代码
	private List<YiChang> abnormalpoints; //异动(热点)历史数据
	
	@Override
	public boolean paser(JSONObject object) throws JSONException {
		super.paser(object);
		if(isSucc()){
			setNextpageid(object.getInt("nextpageid"));
			setHasmore(object.getInt("hasmore"));
			setStockno(object.getString("stockno"));
			JSONArray json_abnormalpoints = object.getJSONArray("abnormalpoints");
			// A fresh list is built on each call, so a successful parse replaces earlier points,
			// and an empty array gives an empty list. A missing key throws JSONException mid-loop,
			// and the points already built are then dropped because setAbnormalpoints is never
			// reached.
			List<YiChang> ycs = new ArrayList<YiChang>();
			if(json_abnormalpoints != null && json_abnormalpoints.length() > 0){
				for (int i = 0; i < json_abnormalpoints.length(); i++) {
					YiChang yc = new YiChang();
					JSONObject jsyc = json_abnormalpoints.getJSONObject(i);
					yc.setAbnormalid(jsyc.getInt("abnormalid"));
					yc.setAbnormaltilte(jsyc.getString("abnormaltilte"));
					String abnormaldate = Util.dealTimeYMD(jsyc.getString("abnormaldate"));
					yc.setAbnormaldate(abnormaldate);         //服务器上获取的数据进行修改 
					yc.setAbnormalcate(jsyc.getInt("abnormalcate"));
					yc.setIshot(jsyc.getInt("ishot"));
					ycs.add(yc);
				}
			}
			setAbnormalpoints(ycs);
			
			return true;
		}
		return false;
	}
	public int getNextpageid() {
		return nextpageid;
	}

	public void setNextpageid(int nextpageid) {
		this.nextpageid = nextpageid;
	}

	public int getHasmore() {
		return hasmore;
	}

	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}

	public String getStockno() {
		return stockno;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}

	public List<YiChang> getAbnormalpoints() {
		return abnormalpoints;
	}

	public void setAbnormalpoints(List<YiChang> abnormalpoints) {
		this.abnormalpoints = abnormalpoints;
	}
	
	
	
}
