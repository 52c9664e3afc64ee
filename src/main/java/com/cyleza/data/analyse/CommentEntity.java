/*
 * Parses one page of comments from a server JSON response into either a list of Comment objects
 * or, in map mode, a list of HashMaps. paser runs the StockResponse base parse and copies the
 * paging and total fields. It then walks the comments array and builds one entry per element,
 * either through the Comment setters or through setMapData. Map mode must be switched on with
 * setMap(true) before paser, because that call creates the mapComments list that setMapData
 * appends to. Unlike Abnormal and YiChangEntity, paser reads fields whatever isSucc() says.
 */
package com.cyleza.data.analyse;

import android.util.Log;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentEntity extends StockResponse implements Serializable{
	/**
	 * 服务器返回数据类
	 */
	private static final long serialVersionUID = -3803481284427381726L;
	/**
	 * 是否返回map数据，而不是Comment类对象
	 */
	private boolean isMap = false;
	
	/**
	 * Read with getString, so a numeric server value arrives as its text form.
	 */
	private String isupdate;
	private int abnormalid; //异动的ID
	private int commentcount;  //评论总数
	private int nextpageid; //下一页数据的起点ID，为0时表示没有下一页
	private int hasmore; //是否有更多数据，0-没有
	private int filterby; //查询条件，0-不过滤，1-精华，2-追踪，3-点赞数，4-评分升序 5-评分降序
	private List<Comment> comments; 	//评论列表
	/**
	 * Null until setMap(true) creates it. Repeated paser calls keep appending to the same list
	 * until setMap(true) is called again and replaces it with an empty one.
	 */
	private List<HashMap<String,Object>> mapComments; //返回的map类型评论列表
	
	
	 @Override
	public boolean paser(JSONObject object) throws JSONException {
		 super.paser(object);
		 setNextpageid(object.getInt("nextpageid"));
		 setHasmore(object.getInt("hasmore")); 
		 setFilterby(object.getInt("filterby"));
		 setCommentcount(object.getInt("commentcount"));
		 setIsupdate(object.getString("isupdate"));
		 setAbnormalid(object.getInt("abnormalid"));
		 // A new list is built on each call, so setComments replaces the earlier page rather than
		 // appending to it.
		 List<Comment> comments = new ArrayList<Comment>();
		JSONArray json_comments = object.getJSONArray("comments");
		if(json_comments != null && json_comments.length() > 0){
			for (int i = 0; i < json_comments.length(); i++) {
				JSONObject res = json_comments.getJSONObject(i);
				if(isMap){
					setMapData(res);
				}else{
					Comment comment = new Comment();
					comment.setCommentid(res.getInt("commentid"));
					comment.setCommentdate(res.getString("commentdate"));
					comment.setMediatype(res.getInt("mediatype"));
					comment.setText(res.getString("text"));
					comment.setVoice(res.getString("voice"));
					comment.setVoicelength(res.getInt("voicelength"));
					comment.setIsdigest(res.getInt("isdigest"));
					comment.setScore(res.getInt("score"));
					comment.setIsextension(res.getInt("isextension"));
					comment.setDidlike(res.getInt("didlike"));
					comment.setLikecount(res.getInt("likecount")); 
					comment.setParentauthor(res.getString("parentauthor"));
					comment.setAuthor(res.getString("author"));
					comment.setIsguest(res.getInt("isguest"));
					comment.setAuthorheadimg(res.getString("authorheadimg"));
					comment.setUserid(res.getInt("userid"));
					comment.setRecommandprice(res.getDouble("recommandprice"));
					comment.setIssupporter(res.getInt("issupporter"));
					comment.setRecommandprice(res.getDouble("recommandprice"));
					comment.setQuoteid(res.getInt("quoteid"));
					comment.setQuotetime(res.getString("quotetime"));
					comment.setQuotetitle(res.getString("quotetitle"));
					comment.setQuotecontent(res.getString("quotecontent"));
					comment.setQuotetype(res.getInt("quotetype"));
					comment.setQuotehascollect(res.getInt("quotehascollect"));
					comment.setIstop(res.getInt("istop"));
					comment.setHascollect(res.getInt("hascollect"));
					comment.setParenttext(res.getString("parenttext"));
					// images is set only for a non-empty array, so a comment with no pictures
					// keeps images null.
					JSONArray images = res.getJSONArray("images");
					if(images != null && images.length() > 0){
						List<String> list_str = new ArrayList<String>();
						for (int j = 0; j < images.length(); j++) {
							list_str.add(images.getString(j));
						}
						comment.setImages(list_str);
					}
					comments.add(comment);
				}
			}
		 }
		 // In map mode this always reports 0, because map entries go to mapComments and not to
		 // this list.
		 System.out.println("加载数据 "+ comments.size());
		 Log.d("CommentEntity", "加载数据 "+comments.size()+"");
		 setComments(comments);
		 return true;
	}
	/**
	 * 数据保存到map
	 * @param object
	 * @throws JSONException
	 */
	private void setMapData(JSONObject object)throws JSONException{
		HashMap<String,Object> map_comment = new HashMap<String, Object>();
		map_comment.put("commentid", object.getInt("commentid"));
		map_comment.put("commentdate", object.getString("commentdate"));
		map_comment.put("mediatype", object.getInt("mediatype"));
		map_comment.put("text", object.getString("text"));
		map_comment.put("voice", object.getString("voice"));
		map_comment.put("voicelength", object.getLong("voicelength")/1000);
		map_comment.put("isdigest", object.getInt("isdigest"));
		map_comment.put("score", object.getInt("score"));
		map_comment.put("isextension", object.getInt("isextension"));
		map_comment.put("didlike", object.getInt("didlike"));
		map_comment.put("likecount", object.getInt("likecount"));
		map_comment.put("parentauthor", object.getString("parentauthor"));
		map_comment.put("author", object.getString("author"));
		map_comment.put("isguest", object.getInt("isguest"));
		map_comment.put("authorheadimg", object.getString("authorheadimg"));
		map_comment.put("userid", object.getInt("userid"));
		map_comment.put("recommandprice", object.getDouble("recommandprice"));
		
		JSONArray images = object.getJSONArray("images");
		if(images != null && images.length() > 0){
			String[] strs = new String[images.length()];
			for (int j = 0; j < images.length(); j++) {
				strs[j] = images.getString(j);
			}
			map_comment.put("images", strs);
		}
		mapComments.add(map_comment);
	}
	public String getIsupdate() {
		return isupdate;
	}
	public int getAbnormalid() {
		return abnormalid;
	}
	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}
	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public int getNextpageid() {
		return nextpageid;
	}
	public void setNextpageid(int nextpageid) {
		this.nextpageid = nextpageid;
	}
	public int getHasmore() {
		return hasmore;
	}
	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}
	public int getFilterby() {
		return filterby;
	}
	public void setFilterby(int filterby) {
		this.filterby = filterby;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	public List<HashMap<String, Object>> getMapComments() {
		return mapComments;
	}
	/**
	 * Passing false keeps any existing mapComments list but stops paser from appending to it.
	 */
	public void setMap(boolean isMap) {
		if(isMap){
			this.mapComments = new ArrayList<HashMap<String,Object>>();
		}
		this.isMap = isMap;
	}
	
}
