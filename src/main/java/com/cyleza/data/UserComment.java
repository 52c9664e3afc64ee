/*
 * Parses a comments array into a list of UserComment objects, one per JSON entry, and also serves
 * as the type of those items. The instance that runs paser keeps only the list, which
 * getUserComment returns. The items are built with the no-argument constructor and filled through
 * setters. Image URLs are read only for comments whose mediatype is 0.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserComment extends StockResponse implements Serializable {

	private static final long serialVersionUID = -6165163042973890944L;

	/**
	 * paser needs this constructor to create one instance per array entry; the constructor does no
	 * parsing itself.
	 */
	public UserComment() {

	}

	// 评论ID
	private int commentid;
	// 评论日期
	private String commentdate;
	// 评论类型
	private int mediatype;
	// 评论文本
	private String text;
	// 评论图片
	private List<String> images;
	// 评论语音url
	private String voice;
	// 评论语音时长
	private int voicelength;
	// 股票代码
	private String stockno;
	// 股票名称
	private String stockname;
	// 关注监控ID
	private String abnormalid;
	// 关注监控标题
	private String abnormaltitle;

	/**
	 * Filled only on the instance that ran paser. The item instances never run paser, so this
	 * field stays null on them.
	 */
	private List<UserComment> userComment;

	@Override
	public boolean paser(JSONObject json) throws JSONException {
		// getJSONArray throws JSONException when comments is absent, so the caller receives the
		// exception and no result.
		JSONArray commentArray = json.getJSONArray("comments");
		// An empty array returns true with userComment left null, not an empty list.
		if (commentArray == null || commentArray.length() <= 0)
			return true;

		// The list is assigned before the loop. If any entry throws, the list keeps the entries
		// added before it.
		userComment = new ArrayList<UserComment>();
		// 遍历评论列表
		for (int j = 0; j < commentArray.length(); j++) {
			UserComment comment = new UserComment();
			JSONObject jsonobj = commentArray.getJSONObject(j);
			comment.setCommentid(jsonobj.getInt("commentid"));
			comment.setCommentdate(jsonobj.getString("commentdate"));
			comment.setMediatype(jsonobj.getInt("mediatype"));
			comment.setText(jsonobj.getString("text"));
			// voice and voicelength are read for every comment whatever its mediatype, so each
			// entry must carry all ten keys read here or the parse throws.
			comment.setVoice(jsonobj.getString("voice"));
			comment.setVoicelength(jsonobj.getInt("voicelength"));
			comment.setStockno(jsonobj.getString("stockno"));
			comment.setStockname(jsonobj.getString("stockname"));
			comment.setAbnormalid(jsonobj.getString("abnormalid"));
			comment.setAbnormaltitle(jsonobj.getString("abnormaltitle"));
			// For mediatype 0 the images array is required; for other types images stays null.
			// Example: mediatype 0 with two URLs gives a two-element list, while mediatype 0 with
			// an empty array leaves images null.
			if (comment.getMediatype() == 0) {
				JSONArray jsonArray = jsonobj.getJSONArray("images");
				if (jsonArray != null && jsonArray.length() > 0) {
					List<String> uimages = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						uimages.add(jsonArray.getString(i));
					}
					comment.setImages(uimages);
				}
			}
			userComment.add(comment);
		}
		return true;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public String getCommentdate() {
		return commentdate;
	}

	public void setCommentdate(String commentdate) {
		this.commentdate = commentdate;
	}

	public int getMediatype() {
		return mediatype;
	}

	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(int voicelength) {
		this.voicelength = voicelength;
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

	public String getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(String abnormalid) {
		this.abnormalid = abnormalid;
	}

	public String getAbnormaltitle() {
		return abnormaltitle;
	}

	public void setAbnormaltitle(String abnormaltitle) {
		this.abnormaltitle = abnormaltitle;
	}

	public List<UserComment> getUserComment() {
		return userComment;
	}

	public void setUserComment(List<UserComment> userComment) {
		this.userComment = userComment;
	}

}
