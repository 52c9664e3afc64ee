/*
 * Holds one detail record from a successful response: agree and disagree counts, vote and comment
 * flags, a remark, and lists of dated content entries and questions. There is no parsing
 * constructor, so callers must create the object and call paser themselves. The counts, comment
 * flag and remark have private setters, so only paser sets them.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogicDetail extends StockResponse implements Serializable {
	
	private static final long serialVersionUID = -6993231038749506623L;
	private int agreecount;	
	private int disagreecount;
	private boolean hasvote;		
	private boolean hascomment;	
	private String remark;	
	private List<LogicDetailContents> contents;	
	private List<LogicDetailQuestions> questions;
	
	
	/**
	 * Returns false when the base response is not a success; in that case both lists stay null.
	 */
	public boolean paser(JSONObject j) throws JSONException{
		super.paser(j);
		if(!super.isSucc())
			return false;
		
		setAgreecount(j.getInt("agreecount"));
		setDisagreecount(j.getInt("disagreecount"));

		// The flags come from ints, and any nonzero value counts as true, so 2 gives true and 0
		// gives false.
		setHasvote(j.getInt("hasvote") != 0);
		setHascomment(j.getInt("hascomment") != 0);
		setRemark(j.getString("remark"));
	
		// Both lists are created before the arrays are read, so after a successful parse they are
		// non-null even when the arrays are empty.
		contents = new ArrayList<LogicDetailContents>();
		questions = new ArrayList<LogicDetailQuestions>();
		
		JSONArray jsonArray;

		if(isSucc())
		{
			jsonArray = j.getJSONArray("contents");
			if(jsonArray != null && jsonArray.length() > 0)
			{
				for (int i = 0;i< jsonArray.length();i++)
				{
					LogicDetailContents oContents = new LogicDetailContents();
					JSONObject objContents = jsonArray.getJSONObject(i);
					oContents.setContentid(objContents.getInt("contentid"));
					oContents.setContent(objContents.getString("content"));
					oContents.setContentdate(objContents.getString("contentdate"));
					// An "isnew" value that is nonzero marks the content entry as new.
					oContents.setNew	(objContents.getInt("isnew") != 0);
					contents.add(oContents);
				}
			}
			
			jsonArray = j.getJSONArray("questions");
			if(jsonArray != null && jsonArray.length() > 0)
			{
				for (int i = 0;i< jsonArray.length();i++)
				{
					LogicDetailQuestions oQuestions = new LogicDetailQuestions();
					JSONObject objQuestions = jsonArray.getJSONObject(i);
					oQuestions.setQuestionid(objQuestions.getInt("questionid"));
					oQuestions.setQuestion(objQuestions.getString("question"));
					questions.add(oQuestions);
				}
			}
		}
		
		return true;
	}
	
	public int getAgreecount() {
		return agreecount;
	}
	public int getDisagreecount() {
		return disagreecount;
	}
	public boolean isHasvote() {
		return hasvote;
	}
	public void setHasvote(boolean hasvote) {
		this.hasvote = hasvote;
	}

	public boolean isHascomment() {
		return hascomment;
	}

	public String getRemark() {
		return remark;
	}
	public List<LogicDetailContents> getContents() {
		return contents;
	}
	public List<LogicDetailQuestions> getQuestions() {
		return questions;
	}


	/**
	 * Only paser sets the counts, comment flag and remark, while hasvote also has a public setter.
	 */
	private void setAgreecount(int i) {
		agreecount = i;
		
	}
	private void setDisagreecount(int i) {
		disagreecount = i;
		
	}
	
	private void setHascomment(boolean i){
		hascomment = i;
	}
	private void setRemark(String i){
		remark = i;
	}

}
