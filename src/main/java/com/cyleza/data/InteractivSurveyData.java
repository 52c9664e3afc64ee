/*
 * Parses a successful survey response into header fields (abnormal id, stock number and name,
 * price ratio, star rating) and two views of the same "reasons" array: typed Reason objects and a
 * list of string-keyed maps for row display. Parsing runs in the constructor. The map list holds
 * one row per reason tagged type "0", then one trailing summary row tagged type "1". When the base
 * response is not a success, neither list is created and both getters return null.
 */
package com.cyleza.data;

import android.text.TextUtils;

import com.cyleza.http.StockResponse;
import com.cyleza.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractivSurveyData extends StockResponse {
	
	private int abnormalid;
	private String stockno;		
	private String stockname;		
	private double priceratio;		
	private int starrating;		
	private List<Reason> reasons;		
	/**
	 * Display rows in order: reason rows first, then exactly one summary row, so a successful
	 * parse always leaves at least one entry.
	 */
	private List<HashMap<String, Object>> list;    
	
	/**
	 * A JSONException is printed and not rethrown, so a missing key leaves every field after it at
	 * its default, and the summary row may be absent.
	 */
	public InteractivSurveyData(JSONObject jsonObject){
		try {
			paser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns false only when the base response is not a success. Every key read with a get method
	 * is required, and a missing one throws.
	 */
	public boolean paser(JSONObject j) throws JSONException
	{
		super.paser(j);
		if(!super.isSucc())
			return false;
		
		 // Both lists are rebuilt on each call, so parsing again replaces earlier rows instead of
		 // appending to them.
		 list= new ArrayList<HashMap<String, Object>>();  		
		reasons = new ArrayList<Reason>();
		setAbnormalid(j.getInt("abnormalid"));
		setStockname(j.getString("stockname"));
		
		setStockno(j.getString("stockno"));
		setPriceratio(j.getDouble("priceratio"));
		setStarrating(j.getInt("starrating"));
		JSONArray jsonArray = j.getJSONArray("reasons");
		if(jsonArray != null && jsonArray.length() > 0)
		{
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject o = jsonArray.getJSONObject(i);
				map.put("reasonid", o.getInt("reasonid"));
				map.put("reasontitle", o.getString("reasontitle"));
				map.put("positive", o.getInt("positive"));
				map.put("opposition", o.getInt("opposition"));
				map.put("abnormalcatename", o.getString("abnormalcatename"));
				map.put("abnormalcate",o.getInt("abnormalcate"));
				map.put("abnormaldate",o.getString("abnormaldate"));
				map.put("focusid",o.getInt("focusid"));
				map.put("type", "0");
				Reason reason = new Reason();
				reason.setReasonid(o.getInt("reasonid"));
				reason.setReasontitle(o.getString("reasontitle"));
				// This is the one reason key read with optInt, so an absent "hasdesc" gives 0
				// instead of throwing.
				reason.setHasdesc(o.optInt("hasdesc"));
				reason.setAbnormalcatename(o.getString("abnormalcatename"));
				reason.setFocusid(o.getInt("focusid"));
				reasons.add(reason);
				// Only the last reason row gets the extra "tow" entry; with three reasons, only
				// the row at index 2 carries it.
				if( i == jsonArray.length() - 1) {
					LogUtils.d("ssssssssssss", "ssssssssssssssssss:"+i);
					map.put("tow", "6");
				}
				list.add(map);
			}
		}
		
		// The summary row is appended even when "reasons" is empty, and in that case it is the
		// only entry in the list.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("detectiondesc", j.getString("detectiondesc"));
		map.put("summarydate", j.getString("summarydate"));
		map.put("summary", j.getString("summary"));
		map.put("summaryflag", j.getBoolean("summaryflag"));
		//检测描述和总结都为空时提示暂无数据
		if(TextUtils.isEmpty(j.getString("detectiondesc")) && TextUtils.isEmpty(j.getString("summary"))){
			map.put("not_data", "1");
		}else{
			map.put("not_data", "0");
		}
		map.put("type", "1");
		list.add(map);
		
		return true;
	}
	
	public int getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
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



	public List<Reason> getReasons() {
		return reasons;
	}


	public void setReasons(List<Reason> reasons) {
		this.reasons = reasons;
	}

	public int getStarrating() {
		return starrating;
	}


	public void setStarrating(int starrating) {
		this.starrating = starrating;
	}

	public List<HashMap<String, Object>> getList() {
		return list;
	}

	public void setList(List<HashMap<String, Object>> list) {
		this.list = list;
	}
	

	/**
	 * One reason row as InteractiveSurveyActivity lists it; paser fills one for each reason.
	 */
	public class Reason {
		int reasonid;		
		String reasontitle;		
		int hasdesc;
		String abnormalcatename;
		int focusid;
		public int getReasonid() {
			return reasonid;
		}
		public void setReasonid(int reasonid) {
			this.reasonid = reasonid;
		}
		public String getReasontitle() {
			return reasontitle;
		}
		public void setReasontitle(String reasontitle) {
			this.reasontitle = reasontitle;
		}
		public int getHasdesc() {
			return hasdesc;
		}
		public void setHasdesc(int hasdesc) {
			this.hasdesc = hasdesc;
		}
		public String getAbnormalcatename() {
			return abnormalcatename;
		}
		public void setAbnormalcatename(String abnormalcatename) {
			this.abnormalcatename = abnormalcatename;
		}
		public int getFocusid() {
			return focusid;
		}
		public void setFocusid(int focusid) {
			this.focusid = focusid;
		}
	}

}
