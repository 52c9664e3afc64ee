/*
 * Reads one page of user entries into StockFriendBean objects, along with a hasmore flag and an
 * isupdate marker, once the base parse reports success.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 问旧股友返回结果
 * 
 */
public class GuYouResponse extends StockResponse implements Serializable {
	private static final long serialVersionUID = 156891L;
	private int hasmore;
	private List<StockFriendBean> beans;
	private String isupdate;//是否有新数据可以刷新

	@Override
	public boolean paser(JSONObject data) throws JSONException {
		super.paser(data);
		// Returns true whether or not isSucc() holds, so callers must check isSucc() themselves;
		// on failure no field here changes.
		if (isSucc()) {
			hasmore = data.getInt("hasmore");
			JSONArray array = data.getJSONArray("data");
			// An empty data array leaves beans null, not an empty list.
			if (null != array && array.length() > 0) {
				beans = new ArrayList<StockFriendBean>();
				StockFriendBean bean = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					bean = new StockFriendBean();
					bean.setAlias(obj.getString("alias"));
					bean.setCommentcount(obj.getInt("commentcount"));
					bean.setUserid(obj.getInt("userid"));
					bean.setUserimg(obj.getString("userimg"));
					bean.setIsbigv(obj.getInt("isbigv"));
					beans.add(bean);
				}
			}
			// This is read after the loop, so a missing isupdate key throws with beans already
			// built.
			isupdate = data.getString("isupdate");
		}
		return true;
	}

	public int getHasmore() {
		return hasmore;
	}

	public List<StockFriendBean> getBeans() {
		return beans;
	}

	public String getIsupdate() {
		return isupdate;
	}

}
