/*
 * The constructor parses at once and catches JSON errors, so a malformed reply leaves a partly
 * filled object rather than throwing. paser lets StockResponse read the status first and reads no
 * page fields unless it reports success.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of announcements from /user/noticelist (NoticeListActivity type 1, HelpSheilaActivity
 * type 2): the next page id, whether more pages follow, and the notices.
 */
public class NoticeListData extends StockResponse {
	private int nextpageid;
	private int hasmore;
	private List<Notice> notices = new ArrayList<Notice>();

	public NoticeListData(JSONObject object) {
		try {
			paser(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean paser(JSONObject object) throws JSONException {
		super.paser(object);
		// When not successful, nextpageid and hasmore stay 0 and notices stays empty.
		if (!isSucc()) {
			return false;
		}
		// getInt and getJSONArray throw when a key is missing, which ends parsing with the fields
		// read so far.
		nextpageid = object.getInt("nextpageid");
		hasmore = object.getInt("hasmore");
		JSONArray array = object.getJSONArray("notices");
		// Each notice needs all four keys. If one item lacks any of them, the loop stops and
		// earlier notices stay in the list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Notice notice = new Notice();
			notice.id = item.getInt("id");
			notice.title = item.getString("title");
			notice.content = item.getString("content");
			notice.datetime = item.getString("datetime");
			notices.add(notice);
		}
		return true;
	}

	public int getNextpageid() {
		return nextpageid;
	}

	/**
	 * Returned as the raw int from the reply, not as a boolean.
	 */
	public int getHasmore() {
		return hasmore;
	}

	public List<Notice> getNotices() {
		return notices;
	}

	/** 一条公告 */
	public static class Notice {
		public int id;
		public String title;
		public String content;
		public String datetime;
	}
}
