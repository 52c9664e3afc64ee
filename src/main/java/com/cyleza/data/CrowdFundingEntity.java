/*
 * Reads one crowdfunding-style detail response into flat fields plus two lists of string-keyed
 * maps, and exposes them through getters. The base class parse runs first, and its isSucc() result
 * decides whether any field here is touched. A failed response returns false and leaves earlier
 * values in place. Nested arrays are copied key by key into fresh HashMaps that hold the raw JSON
 * values, so callers cast each entry themselves.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrowdFundingEntity extends StockResponse implements Serializable {

	private static final long serialVersionUID = -380348484427381726L;

	private String sponsor;
	private String datetime;
	private String imgurl;
	private int praisenum;
	private int dateremaining;
	private String primaryresult;
	private int issupporter;//0未支持，1:已支持
	private int cluenum;
	private int publicnum;
	private int isVip;//明星为1，其它为0
	/**
	 * Each map holds six keys: clueid, cluetitle, cluecontent, imgurl, isaccept and url. The list
	 * stays null until a response with a non-empty keyclues array is parsed.
	 */
	private List<HashMap<String, Object>> Keyclues;
	/**
	 * Each map holds collecttitle, collectcontent and isaccept; the list stays null when the
	 * collects array is empty.
	 */
	private List<HashMap<String, Object>> Collects;

	@Override
	public boolean paser(JSONObject jsStr) throws JSONException {
		super.paser(jsStr);
		if (!isSucc())
			return false;
		// Each getString, getInt or getJSONArray below throws JSONException when its key is
		// absent, so one missing field aborts the parse with the fields before it already
		// assigned.
		sponsor = jsStr.getString("sponsor");
		datetime = jsStr.getString("datetime");
		imgurl = jsStr.getString("imgurl");
		praisenum = jsStr.getInt("praisenum");
		dateremaining = jsStr.getInt("dateremaining");
		primaryresult = jsStr.getString("primaryresult");
		issupporter = jsStr.getInt("issupporter");
		cluenum = jsStr.getInt("cluenum");
		publicnum = jsStr.getInt("publicnum");
		// The JSON key is lowercase "isvip" although the field is camel-cased.
		isVip = jsStr.getInt("isvip");
		JSONArray jsArr = jsStr.getJSONArray("keyclues");
		if (jsArr != null && jsArr.length() > 0) {
			Keyclues = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsArr.length(); i++) {
				JSONObject js = jsArr.getJSONObject(i);
				HashMap<String, Object> oneKeyClues = new HashMap<String, Object>();
				// js.get returns the value as parsed, for example an Integer for 7 or a String for
				// "7", so map values keep whatever type the server sent.
				oneKeyClues.put("clueid", js.get("clueid"));
				oneKeyClues.put("cluetitle", js.get("cluetitle"));
				oneKeyClues.put("cluecontent", js.get("cluecontent"));
				oneKeyClues.put("imgurl", js.get("imgurl"));
				oneKeyClues.put("isaccept", js.get("isaccept"));
				oneKeyClues.put("url", js.get("url"));
				Keyclues.add(oneKeyClues);
			}
		}

		JSONArray jsArr2 = jsStr.getJSONArray("collects");
		if (jsArr2 != null && jsArr2.length() > 0) {
			Collects = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsArr2.length(); i++) {
				JSONObject js = jsArr2.getJSONObject(i);
				HashMap<String, Object> oneCollects = new HashMap<String, Object>();
				oneCollects.put("collecttitle", js.get("collecttitle"));
				oneCollects.put("collectcontent", js.get("collectcontent"));
				oneCollects.put("isaccept", js.get("isaccept"));
				Collects.add(oneCollects);
			}
		}
		return true;
	}

	public String getSponsor() {
		return sponsor;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public int getDateremaining() {
		return dateremaining;
	}

	public String getPrimaryresult() {
		return primaryresult;
	}

	public int getIssupporter() {
		return issupporter;
	}

	public int getCluenum() {
		return cluenum;
	}

	public int getPublicnum() {
		return publicnum;
	}

	public List<HashMap<String, Object>> getKeyclues() {
		return Keyclues;
	}

	public List<HashMap<String, Object>> getCollects() {
		return Collects;
	}

	public int getIsVip() {
		return isVip;
	}

}
