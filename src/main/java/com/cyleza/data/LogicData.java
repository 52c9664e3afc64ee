/*
 * Parses a successful response into three optional sections: a list of reasons, one primary result
 * and a list of follow-up ways. In each section, the JSON boolean "hasupdate" is stored as the int
 * 1 or 0. Parsing runs in the constructor, and the sections are read in that order, so a
 * JSONException in a later section keeps the sections already filled.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogicData extends  StockResponse{

	private List<Reason> reasons;
	private Result result;
	private List<Followway> followway;
	//折线图数据
	private float jaiGeMax;
	private float jaiGeMin;
	private List<LogicLineData> logics;
	//k线图数据
	private List<LogicLineData> logicsSix;
	
	
	/**
	 * A JSONException is printed and swallowed, so the object can hold some sections and leave the
	 * rest null.
	 */
	public LogicData(JSONObject jsonObject){
		try {
			paser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns false only when the base response is not a success, and then no section is created.
	 */
	public boolean paser(JSONObject j) throws JSONException
	{
		super.paser(j);
		if(!super.isSucc())
			return false;
		JSONArray jsonReasons = j.getJSONArray("reasons");
		// An empty array leaves reasons null instead of an empty list, so callers must check for
		// null; the follow-up list behaves the same way.
		if(jsonReasons != null && jsonReasons.length() > 0)
		{
			setReasons(new ArrayList<Reason>());
			for (int i = 0; i < jsonReasons.length(); i++) {
				Reason r = new Reason();
				JSONObject o = jsonReasons.getJSONObject(i);
				r.setReasonid(o.getInt("reasonid"));
				r.setTitle(o.getString("title"));
				// A true "hasupdate" is stored as 1 and a false one as 0; isHasupdate returns this
				// int.
				if( o.getBoolean("hasupdate")){
					r.setHasupdate(1);
				}else{
					r.setHasupdate(0);
				}
				r.setIs007(o.getInt("is007"));
				getReasons().add(r);
			}
		}
		
		JSONObject jsonresult = j.getJSONObject("primaryresult");
		if(jsonresult != null)
		{
			// The Result is created before its fields are read, so a missing "resultid" or "title"
			// leaves a Result holding default values.
			setResult(new Result());
			
			getResult().setResultid(jsonresult.getInt("resultid"));
			getResult().setTitle(jsonresult.getString("title"));
			if(jsonresult.getBoolean("hasupdate")){
				getResult().setHasupdate(1);
			}else{
				getResult().setHasupdate(0);
			}
		}
		
		JSONArray jsonFollow = j.getJSONArray("followway");
		if(jsonFollow != null && jsonFollow.length() > 0)
		{
			setFollowway(new ArrayList<Followway>());
			for (int i = 0; i < jsonFollow.length(); i++) {
				Followway r = new Followway();
				JSONObject o = jsonFollow.getJSONObject(i);
				r.setFollowwayid(o.getInt("followwayid"));
				r.setTitle(o.getString("title"));
				if(o.getBoolean("hasupdate")){
					r.setHasupdate(1);
				}else{
					r.setHasupdate(0);
				}
				getFollowway().add(r);
			}
		}
		
		return true;
	}

	public List<Reason> getReasons() {
		return reasons;
	}

	public void setReasons(List<Reason> reasons) {
		this.reasons = reasons;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public List<Followway> getFollowway() {
		return followway;
	}

	public void setFollowway(List<Followway> followway) {
		this.followway = followway;
	}

	/**
	 * paser fills reasonid, title, hasupdate and is007. It sets neither time nor type, so these
	 * read null and 0 unless their setters are called.
	 */
	public class Reason {
		int reasonid;
		String title;
		int hasupdate;
		int is007;
		String time;
		int type;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		/**
		 * Returns the raw "is007" int as parsed, not a boolean.
		 */
		public int isIs007() {
			return is007;
		}
		public void setIs007(int is007) {
			this.is007 = is007;
		}
		public int getReasonid() {
			return reasonid;
		}
		public void setReasonid(int reasonid) {
			this.reasonid = reasonid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int isHasupdate() {
			return hasupdate;
		}
		public void setHasupdate(int hasupdate) {
			this.hasupdate = hasupdate;
		}
		
		
		

	}
	
	public class Result {
		int resultid;	
		String title;
		int hasupdate;
		public int getResultid() {
			return resultid;
		}
		public void setResultid(int resultid) {
			this.resultid = resultid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int isHasupdate() {
			return hasupdate;
		}
		public void setHasupdate(int hasupdate) {
			this.hasupdate = hasupdate;
		}
		
		
	}
	
	public class Followway {
		int followwayid;	
		String title;
		int hasupdate;
		public int getFollowwayid() {
			return followwayid;
		}
		public void setFollowwayid(int followwayid) {
			this.followwayid = followwayid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int isHasupdate() {
			return hasupdate;
		}
		public void setHasupdate(int hasupdate) {
			this.hasupdate = hasupdate;
		}
		
	}
}
