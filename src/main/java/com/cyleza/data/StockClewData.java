/*
 * Parses a JSON response into three lists of StockClewReasons: background, motivation and path.
 * After the StockResponse base parses the object, the same loop runs over each array in that
 * order. It copies seven keys from every element and sets a type code for the source list: 1 for
 * background, 2 for motivation, 3 for path. The constructor only prints a JSONException, so lists
 * filled before the failing key remain set and later ones stay null.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockClewData extends StockResponse {
	private List<StockClewReasons> motivation; // 驱动力
	private List<StockClewReasons> background; // 背景
	private List<StockClewReasons> path; // 路径

	public StockClewData(JSONObject json) {
		try {
			paser(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean paser(JSONObject json) throws JSONException {
		super.paser(json);
		// 请求失败时不解析列表，但仍返回 true
		if (!super.isSucc()) {
			return true;
		}
		// This throws JSONException if the key is absent, and then the motivation and path arrays
		// are not read either.
		JSONArray jsonArray = json.getJSONArray("background");
		// An empty array leaves the list null, not empty, so check the result of getBackground and
		// the other getters for null.
		if (jsonArray != null && jsonArray.length() > 0) {
			background = new ArrayList<StockClewReasons>();
			for (int i = 0; i < jsonArray.length(); i++) {
				StockClewReasons bean = new StockClewReasons();
				JSONObject obj = jsonArray.getJSONObject(i);
				bean.setCommentcount(obj.getInt("commentcount"));
				bean.setContent(obj.getString("content"));
				bean.setDatetime(obj.getString("datetime"));
				bean.setHascollect(obj.getInt("hascollect"));
				bean.setId(obj.getInt("id"));
				bean.setTitle(obj.getString("title"));
				// The fixed code 1 is the only field that tells a background bean from a
				// motivation (2) or path (3) bean once they share a collection.
				bean.setType(1);
				bean.setQuotecount(obj.getInt("quotecount"));
				background.add(bean);
			}

		}

		jsonArray = json.getJSONArray("motivation");
		if (jsonArray != null && jsonArray.length() > 0) {
			motivation = new ArrayList<StockClewReasons>();
			for (int i = 0; i < jsonArray.length(); i++) {
				StockClewReasons bean = new StockClewReasons();
				JSONObject obj = jsonArray.getJSONObject(i);
				bean.setCommentcount(obj.getInt("commentcount"));
				bean.setContent(obj.getString("content"));
				bean.setDatetime(obj.getString("datetime"));
				bean.setHascollect(obj.getInt("hascollect"));
				bean.setId(obj.getInt("id"));
				bean.setTitle(obj.getString("title"));
				bean.setType(2);
				bean.setQuotecount(obj.getInt("quotecount"));
				motivation.add(bean);
			}

		}

		jsonArray = json.getJSONArray("path");
		if (jsonArray != null && jsonArray.length() > 0) {
			path = new ArrayList<StockClewReasons>();
			for (int i = 0; i < jsonArray.length(); i++) {
				StockClewReasons bean = new StockClewReasons();
				JSONObject obj = jsonArray.getJSONObject(i);
				bean.setCommentcount(obj.getInt("commentcount"));
				bean.setContent(obj.getString("content"));
				bean.setDatetime(obj.getString("datetime"));
				bean.setHascollect(obj.getInt("hascollect"));
				bean.setId(obj.getInt("id"));
				bean.setTitle(obj.getString("title"));
				bean.setType(3);
				bean.setQuotecount(obj.getInt("quotecount"));
				path.add(bean);
			}

		}

		return true;
	}

	public List<StockClewReasons> getBackground() {
		return background;
	}

	public List<StockClewReasons> getMotivation() {
		return motivation;
	}

	public List<StockClewReasons> getPath() {
		return path;
	}

	public void setBackground(List<StockClewReasons> background) {
		this.background = background;
	}

	public void setMotivation(List<StockClewReasons> motivation) {
		this.motivation = motivation;
	}

	public void setPath(List<StockClewReasons> path) {
		this.path = path;
	}

}
