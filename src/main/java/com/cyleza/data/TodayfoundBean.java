/*
 * Parses a list response into a more-data flag, an image address and a list of Todayfound items,
 * after the superclass parse has handled the shared response fields. The constructor runs the
 * parse at once and only prints a JSONException. A bean built from bad JSON therefore keeps
 * whatever fields were set before the failing key.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayfoundBean extends StockResponse {

	private int hasmore;// 有更多数据
	private String image;// 问股图片头地址
	private List<Todayfound> data;

	/**
	 * 有参构造方法
	 * 
	 * @param jsonObject
	 */
	public TodayfoundBean(JSONObject jsonObject) {
		try {
			paser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean paser(JSONObject json) throws JSONException {

		// Runs first, so the shared response fields are filled even when a later key in this
		// method throws.
		super.paser(json);
		// org.json getInt, getString and getJSONArray throw JSONException when a key is missing,
		// so every key read here is required, in each item as well.
		hasmore = json.getInt("hasmore");
		image = json.getString("image");
		JSONArray jsonArray = json.getJSONArray("data");
		// When the array is empty the method returns true with data left null, so callers of
		// getData() must handle null as well as a list.
		if (jsonArray == null || jsonArray.length() <= 0)
			return true;

		data = new ArrayList<Todayfound>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Todayfound item = new Todayfound();
			JSONObject obj = jsonArray.getJSONObject(i);
			item.stockno = obj.getString("stockno");
			item.stockname = obj.getString("stockname");
			item.title = obj.getString("title");
			item.datetime = obj.getString("datetime");
			item.url = obj.getString("url");
			item.quotetitle = obj.getString("quotetitle");
			item.objecttype = obj.getInt("objecttype");
			item.objectid = obj.getInt("objectid");
			data.add(item);
		}
		return true;
	}

	public int getHasmore() {
		return hasmore;
	}

	public String getImage() {
		return image;
	}

	public List<Todayfound> getData() {
		return data;
	}

	/**
	 * A non-static inner class, so each item holds a reference to the enclosing bean. It has no
	 * setters; its fields are set only by paser through direct field access.
	 */
	public class Todayfound {
		// 股票代码
		private String stockno;
		// 股票名称
		private String stockname;
		// 异动标题
		private String title;
		// 异动时间
		private String datetime;
		// 异动图片
		private String url;
		// 引文信息
		private String quotetitle;
		// 对象类型
		private int objecttype;
		// 对象ID
		private int objectid;

		public String getQuotetitle() {
			return quotetitle;
		}

		public String getStockno() {
			return stockno;
		}

		public String getStockname() {
			return stockname;
		}

		public String getTitle() {
			return title;
		}

		public String getDatetime() {
			return datetime;
		}

		public int getObjecttype() {
			return objecttype;
		}

		public int getObjectid() {
			return objectid;
		}

		public String getUrl() {
			return url;
		}

	}

}
