/*
 * Turns one JSON response into the attention and answer counters of a question box plus a list of
 * answer records, parsing as soon as it is constructed. The base parse runs, but its success flag
 * is never checked, so each top-level key is read regardless. Each element of the data array
 * becomes an InnerReasons filled field by field. When that array has items, a separate placeholder
 * InnerReasons marked as false data is also created; getReasonsNotData returns it, and it is kept
 * apart from the list.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 财经圈内箱子
 * 
 */
public class InnerBean extends StockResponse {
	private List<InnerReasons> innerReasons;
	/**
	 * Built only when the data array is non-empty and never added to innerReasons; null otherwise.
	 * The false-data flag is its only set field.
	 */
	private InnerReasons reasonsData;
	private int hasmore;
	private int attentioncount;
	private int isattention;
	private int Isover;// 箱子是否关闭
	private String questiondate;// 箱子时间
	/**
	 * This is the box-level count, distinct from the per-record answercount inside InnerReasons.
	 */
	private int answercount;// 当前问题所需人数

	/**
	 * A JSONException is printed and swallowed, so the object still exists: fields assigned before
	 * the missing key keep their values and the rest keep defaults. Callers get no signal that
	 * parsing stopped.
	 */
	public InnerBean(JSONObject data) {
		try {
			this.paser(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean paser(JSONObject data) throws JSONException {
		super.paser(data);
		// Keys are read in this order and the first absent one ends the parse. For example, if
		// isover is missing, hasmore, attentioncount and isattention are set while Isover,
		// questiondate and answercount stay at defaults.
		hasmore = data.getInt("hasmore");
		attentioncount = data.getInt("attentioncount");
		isattention = data.getInt("isattention");
		// The JSON key is lowercase isover while the field starts with a capital I.
		Isover = data.getInt("isover");
		questiondate = data.getString("questiondate");
		answercount = data.getInt("answercount");
		JSONArray array = data.getJSONArray("data");
		if (null != array && array.length() > 0) {
			// Recreated on each parse that has items. An empty data array leaves the previous list
			// and placeholder untouched, which are null on a first parse.
			innerReasons = new ArrayList<InnerBean.InnerReasons>();
			reasonsData = new InnerReasons();
			reasonsData.setFalseData(true);
			for (int i = 0; i < array.length(); i++) {
				InnerReasons mInnerReasons = new InnerReasons();
				JSONObject item = array.getJSONObject(i);
				mInnerReasons.setQuestionid(item.getInt("questionid"));
				mInnerReasons.setContent(item.getString("content"));
				mInnerReasons.setQuestiondate(item.getString("questiondate"));
				mInnerReasons.setAuthor(item.getString("author"));
				mInnerReasons.setUserid(item.getInt("userid"));
				mInnerReasons.setIsguest(item.getInt("isguest"));
				mInnerReasons.setAuthorheadimg(item.getString("authorheadimg"));
				mInnerReasons.setParentauthor(item.getString("parentauthor"));
				mInnerReasons.setParenttext(item.getString("parenttext"));
				mInnerReasons.setCommandscore(item.getInt("commandscore"));
				mInnerReasons.setAnswercount(item.getInt("answercount"));
				mInnerReasons.setDidlike(item.getInt("didlike"));
				mInnerReasons.setLikecount(item.getInt("likecount"));
				mInnerReasons.setIsadopt(item.getInt("isadopt"));
				mInnerReasons.setIsbigv(item.getInt("isbigv"));
				JSONArray imgs = item.getJSONArray("images");
				// images stays null for a record whose images array is empty.
				if (imgs != null && imgs.length() > 0) {
					List<String> imgUrlList = new ArrayList<String>();
					for (int j = 0; j < imgs.length(); j++) {
						imgUrlList.add(imgs.getString(j));
					}
					mInnerReasons.setImages(imgUrlList);
				}
				innerReasons.add(mInnerReasons);
			}
		}

		// Reached only when no key was missing; failures show up only as JSONException.
		return true;
	}

	public List<InnerReasons> getInnerReasons() {
		return innerReasons;
	}

	public int getHasmore() {
		return hasmore;
	}

	public int getAttentioncount() {
		return attentioncount;
	}

	public int getIsattention() {
		return isattention;
	}

	public int getIsover() {
		return Isover;
	}

	public void setInnerReasons(List<InnerReasons> innerReasons) {
		this.innerReasons = innerReasons;
	}

	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}

	public void setAttentioncount(int attentioncount) {
		this.attentioncount = attentioncount;
	}

	public void setIsattention(int isattention) {
		this.isattention = isattention;
	}

	public void setIsover(int isover) {
		Isover = isover;
	}

	public String getQuestiondate() {
		return questiondate;
	}

	public void setQuestiondate(String questiondate) {
		this.questiondate = questiondate;
	}

	public int getAnswercount() {
		return answercount;
	}

	public void setAnswercount(int answercount) {
		this.answercount = answercount;
	}

	public InnerReasons getReasonsNotData() {
		return reasonsData;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to the InnerBean that created
	 * it; the parse loop creates them through this enclosing instance.
	 */
	public class InnerReasons implements Serializable {
		private static final long serialVersionUID = 12684L;
		private int questionid;// 问题id
		private String content;// 内容
		private String questiondate;// 提问时间，用","分隔
		private String author;// 提问者姓名
		private List<String> images;
		private int userid;// 提问者id
		private int isguest;// 是否为游客（0：否，1：是）
		private String authorheadimg;// 提问者头像路径
		private String parentauthor;// 追问回答时，上级作者的姓名
		private String parenttext;// 追问回答时，上级作者回答的内容
		private int commandscore;// 推荐分数
		private int answercount;// 回复数
		private int didlike;// 当前用户是否喜欢（默认0，意味着喜欢）
		private int likecount;// 喜欢数
		private int isadopt;// 是否被提问者采纳（0：否，1：是）
		/**
		 * Only the placeholder built in paser sets this to true; each parsed record keeps the
		 * default false.
		 */
		private boolean isFalseData;// 是否为假数据
		private int isbigv;

		public int getIsbigv() {
			return isbigv;
		}

		public void setIsbigv(int isbigv) {
			this.isbigv = isbigv;
		}

		public boolean isFalseData() {
			return isFalseData;
		}

		public void setFalseData(boolean isFalseData) {
			this.isFalseData = isFalseData;
		}

		public int getQuestionid() {
			return questionid;
		}

		public String getContent() {
			return content;
		}

		public String getQuestiondate() {
			return questiondate;
		}

		public String getAuthor() {
			return author;
		}

		public List<String> getImages() {
			return images;
		}

		public int getUserid() {
			return userid;
		}

		public int getIsguest() {
			return isguest;
		}

		public String getAuthorheadimg() {
			return authorheadimg;
		}

		public String getParentauthor() {
			return parentauthor;
		}

		public String getParenttext() {
			return parenttext;
		}

		public int getCommandscore() {
			return commandscore;
		}

		public int getAnswercount() {
			return answercount;
		}

		public int getDidlike() {
			return didlike;
		}

		public int getLikecount() {
			return likecount;
		}

		public int getIsadopt() {
			return isadopt;
		}

		public void setQuestionid(int questionid) {
			this.questionid = questionid;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setQuestiondate(String questiondate) {
			this.questiondate = questiondate;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setImages(List<String> images) {
			this.images = images;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public void setIsguest(int isguest) {
			this.isguest = isguest;
		}

		public void setAuthorheadimg(String authorheadimg) {
			this.authorheadimg = authorheadimg;
		}

		public void setParentauthor(String parentauthor) {
			this.parentauthor = parentauthor;
		}

		public void setParenttext(String parenttext) {
			this.parenttext = parenttext;
		}

		public void setCommandscore(int commandscore) {
			this.commandscore = commandscore;
		}

		public void setAnswercount(int answercount) {
			this.answercount = answercount;
		}

		public void setDidlike(int didlike) {
			this.didlike = didlike;
		}

		public void setLikecount(int likecount) {
			this.likecount = likecount;
		}

		public void setIsadopt(int isadopt) {
			this.isadopt = isadopt;
		}

	}
}
