/*
 * Parses one page of question entries from a successful response, together with a "hasmore" paging
 * value. Each entry copies stock, author, quote and counter fields one by one and keeps an
 * optional list of image strings. Parsing runs in the constructor, and any JSONException turns the
 * object into a failed result with no entries.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MayBeconcernBean extends  StockResponse{
	private List<MayBeconcernReasons> innerReasons;
	private int hasmore;

	
	public MayBeconcernBean(JSONObject jsonObject){
		try {
			paser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			// A page that fails to parse counts as failed and holds no entries, as a failed
			// response does.
			setSucc(false);
			innerReasons = null;
		}
		
	}
	/**
	 * Returns true even when the base response is not a success, and then hasmore stays 0 and the
	 * entries stay null.
	 */
	public boolean paser(JSONObject json) throws JSONException {
		super.paser(json);
		if(!super.isSucc()){
			return true;
		}
		// "hasmore" is read before the entries, so a page whose entries fail to parse still has
		// this value set, although the constructor then marks the page as failed.
		hasmore				= json.getInt("hasmore");
		JSONArray jsonReasons = json.getJSONArray("data");
		// An empty "data" array leaves the entries null instead of an empty list, so callers check
		// for null before iterating.
		if(jsonReasons != null && jsonReasons.length() > 0){
			innerReasons = new ArrayList<MayBeconcernReasons>();
			for (int i = 0; i < jsonReasons.length(); i++) {
				MayBeconcernReasons r = new MayBeconcernReasons();
				JSONObject o = jsonReasons.getJSONObject(i);
				r.setQuestionid(o.getInt("questionid"));
				r.setStockno(o.getString("stockno"));
				r.setStockname(o.getString("stockname"));
				r.setStockimg(o.getString("stockimg"));
				r.setContent(o.getString("content"));
				r.setQuestiondate(o.getString("questiondate"));
				r.setAuthor(o.getString("author"));
				r.setUserid(o.getInt("userid"));
				r.setIsguest(o.getInt("isguest"));
				r.setAuthorheadimg(o.getString("authorheadimg"));
				r.setParentauthor(o.getString("parentauthor"));
				r.setParenttext(o.getString("parenttext"));
				r.setQuoteid(o.getInt("quoteid"));
				r.setQuotetitle(o.getString("quotetitle"));
				r.setQuotecontent(o.getString("quotecontent"));
				r.setQuotetime(o.getString("quotetime"));
				r.setQuotehascollect(o.getInt("quotehascollect"));
				r.setRewardpoints(o.getInt("rewardpoints"));
				r.setCommandscore(o.getInt("commandscore"));
				r.setAnswercount(o.getInt("answercount"));
				r.setDidlike(o.getInt("didlike"));
				r.setLikecount(o.getInt("likecount"));
				r.setQuotetype(o.getInt("quotetype"));
				r.setIsdepth(o.getInt("isdepth"));
				r.setIsbigv(o.getInt("isbigv"));
				JSONArray jImages = o.getJSONArray("images");
				// setImages is called only when the array has at least one string, so entries
				// without images never receive a list.
				if(jImages != null && jImages.length() > 0){
					List<String> listImages = new  ArrayList<String>();
					for (int j = 0; j < jImages.length(); j++) {
						listImages.add(jImages.getString(j));
					}
					r.setImages(listImages);
				}
				innerReasons.add(r);
			}
		}
		return true;
	}
	public List<MayBeconcernReasons> getMayBeconcernReasons(){
		return innerReasons;
	}
	
	public int getHasmore() {
		return hasmore;
	}
	public void setMayBeconcernReasons(
			List<MayBeconcernReasons> innerReasons) {
		this.innerReasons = innerReasons;
	}
	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}
	
	
}
