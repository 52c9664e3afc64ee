/*
 * Holds one stock's abnormal-movement record, parsed from a server JSON response. paser first lets
 * the StockResponse base parse the object. Only when isSucc() then reports success does it copy
 * the top-level fields and turn the reasons array into a list of maps. The getters expose the
 * result afterwards, so fields read before a successful paser call keep Java defaults (0 or null).
 */
package com.cyleza.data.analyse;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Abnormal extends StockResponse implements Serializable{
	/**
	 * 服务器返回数据类
	 */
	private static final long serialVersionUID = 4635055935485094539L;

	private int abnormalid;
	private String abnormaltitle;
	private String abnormaldate;//yyyy-MM-dd
	private int abnormalcate; //1-位置，2-量能，3-技术指标
	private String abnormalcatename; //异动原因（位置和量能不为空）
	private int ishot; //是否是热点股：0-否，1-是
	private String stockno;
	private String stockname;
	/**
	 * Kept as the server's display text with sign and percent, so it must be parsed before any
	 * numeric comparison.
	 */
	private String priceratio; //涨幅比例，如：+9.03%
	/**
	 * One map per reason, built only by paser; it stays null until a successful parse, then is
	 * never null.
	 */
	private List<Map<String, Object>> reasons;
	

	
	@Override
	public boolean paser(JSONObject object) throws JSONException {
		super.paser(object);
		if(super.isSucc()){
			setAbnormalid(object.getInt("abnormalid"));
			setAbnormaltitle(object.getString("abnormaltitle"));
			setAbnormaldate(object.getString("abnormaldate"));
			setAbnormalcate(object.getInt("abnormalcate"));
			setAbnormalcatename(object.getString("abnormalcatename"));
			setIshot(object.getInt("ishot"));
			setStockno(object.getString("stockno"));
			setStockname(object.getString("stockname"));
			setPriceratio(object.getString("priceratio"));
			
			JSONArray reasons = object.getJSONArray("reasons");
			// Each reasons element becomes a HashMap with five keys (reasonid, reasontitle, stats,
			// operatestate, hasdesc). Integers are boxed as Integer and text as String, so readers
			// must cast by key. An empty array yields an empty list.
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			if(reasons != null && reasons.length() > 0){
				for (int i = 0; i < reasons.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject res = reasons.getJSONObject(i);
					map.put("reasonid", res.getInt("reasonid"));
					map.put("reasontitle", res.getString("reasontitle"));
					map.put("stats", res.getString("stats"));
					map.put("operatestate", res.getInt("operatestate"));
					map.put("hasdesc", res.getInt("hasdesc"));
					list.add(map);
				}
			}
			setReasons(list);
			return true;
		}
		return false;
	}

	public int getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}

	public String getAbnormaltitle() {
		return abnormaltitle;
	}

	public void setAbnormaltitle(String abnormaltitle) {
		this.abnormaltitle = abnormaltitle;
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

	public String getAbnormalcatename() {
		return abnormalcatename;
	}

	public void setAbnormalcatename(String abnormalcatename) {
		this.abnormalcatename = abnormalcatename;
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

	public String getPriceratio() {
		return priceratio;
	}

	public void setPriceratio(String priceratio) {
		this.priceratio = priceratio;
	}

	public List<Map<String, Object>> getReasons() {
		return reasons;
	}

	public void setReasons(List<Map<String, Object>> reasons) {
		this.reasons = reasons;
	}


	
	
}
