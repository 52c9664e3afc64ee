/*
 * Holds one question record as plain mutable fields behind getters and setters, with no parsing or
 * checks of its own, so callers fill it field by field and read it back. Integer fields carry
 * flags and counts alike, and nothing here limits their values to 0 and 1 or to non-negative
 * numbers. It implements Serializable, so every field, including the image URL list, is written
 * when an instance is serialized. That only succeeds when the list assigned to ImageUrl is a
 * serializable implementation such as ArrayList.
 */
package com.cyleza.data;

import java.io.Serializable;
import java.util.List;

public class StocknoQuestionBean implements Serializable {
	/**
	 * Fixed version id: Java serialization compares it when reading, so changing it makes
	 * instances serialized earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 12688L;

	private int questionid;// 问题id
	private String content;// 问题正文
	private String questiondate;// 发表日期
	/**
	 * Starts with an upper-case letter, unlike its neighbours. Tools that read fields directly see
	 * the name ImageUrl, while accessor-based tools see the property imageUrl through getImageUrl
	 * and setImageUrl.
	 */
	private List<String> ImageUrl;// 配图URL
	private String author;// 提问作者
	private int userid;// 作者id
	/**
	 * Stored as an int rather than a boolean, so any value the caller sets is kept as given.
	 */
	private int isguest;// 是否匿名用户
	private String authorheadimg;// 作者头像URL
	private String parentauthor;// 引文作者昵称
	private String parenttext;// 引文内容
	private int quotetype;// 提问类型
	private int quoteid;// 异动id，群聊id
	private String quotetitle;// 异动标题、股票
	private String quotecontent;// 群聊内容
	private String quotetime;// 群聊时间
	private int quotehascollect;// 群聊是否收藏
	/**
	 * Like ImageUrl, these four fields start with an upper-case letter. Their setters can
	 * therefore assign them without this., because each parameter name differs from its field only
	 * in case, for example asummarycontent and Asummarycontent.
	 */
	private String Asummarycontent;
	private int Aanswercount;
	private int Alikecount;
	private int Adidlike;
	private int rewardpoints;// 悬赏积分
	private int commandscore;// 推荐
	private int answercount;// 回答数
	private int didlike;// 当前用户是否喜欢
	private int likecount;// 喜欢数
	private int iscommunity;// 是否在圈子里被评论
	private String htmlcontent;// HTML消息内容
	private int isbigv;// 是否大V
	private int islook;// 是否推荐问股
	private String title;// 提问的标题
	/**
	 * The only boolean flag; the others are ints. Its accessors are isABean() and setABean(), so
	 * JavaBeans introspection names the property ABean and not isABean.
	 */
	private boolean isABean;// 是否有品答
	private int isdepth;// 是否自主规划问股
	private int fromsource;// 是否是链接问股
	private int summaryid;// 品答答案id

	public int getFromsource() {
		return fromsource;
	}

	public void setFromsource(int fromsource) {
		this.fromsource = fromsource;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHtmlcontent() {
		return htmlcontent;
	}

	public void setHtmlcontent(String htmlcontent) {
		this.htmlcontent = htmlcontent;
	}

	public int getIsbigv() {
		return isbigv;
	}

	public void setIsbigv(int isbigv) {
		this.isbigv = isbigv;
	}

	public int getIsdepth() {
		return isdepth;
	}

	public void setIsdepth(int isdepth) {
		this.isdepth = isdepth;
	}

	public int getIslook() {
		return islook;
	}

	public void setIslook(int islook) {
		this.islook = islook;
	}

	public boolean isABean() {
		return isABean;
	}

	public void setABean(boolean isABean) {
		this.isABean = isABean;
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

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this bean and in
	 * anything serialized from it afterwards.
	 */
	public List<String> getImageUrl() {
		return ImageUrl;
	}

	public String getAuthor() {
		return author;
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

	public int getQuotetype() {
		return quotetype;
	}

	public int getQuoteid() {
		return quoteid;
	}

	public String getQuotetitle() {
		return quotetitle;
	}

	public String getQuotecontent() {
		return quotecontent;
	}

	public String getQuotetime() {
		return quotetime;
	}

	public int getQuotehascollect() {
		return quotehascollect;
	}

	public int getRewardpoints() {
		return rewardpoints;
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

	public int getIscommunity() {
		return iscommunity;
	}

	public String getAsummarycontent() {
		return Asummarycontent;
	}

	public int getAanswercount() {
		return Aanswercount;
	}

	public int getAlikecount() {
		return Alikecount;
	}

	public int getAdidlike() {
		return Adidlike;
	}

	public void setAsummarycontent(String asummarycontent) {
		Asummarycontent = asummarycontent;
	}

	public void setAanswercount(int aanswercount) {
		Aanswercount = aanswercount;
	}

	public void setAlikecount(int alikecount) {
		Alikecount = alikecount;
	}

	public void setAdidlike(int adidlike) {
		Adidlike = adidlike;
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

	/**
	 * Keeps the caller's list by reference without copying it. Null is accepted, and getImageUrl
	 * then returns null.
	 */
	public void setImageUrl(List<String> imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public void setQuotetype(int quotetype) {
		this.quotetype = quotetype;
	}

	public void setQuoteid(int quoteid) {
		this.quoteid = quoteid;
	}

	public void setQuotetitle(String quotetitle) {
		this.quotetitle = quotetitle;
	}

	public void setQuotecontent(String quotecontent) {
		this.quotecontent = quotecontent;
	}

	public void setQuotetime(String quotetime) {
		this.quotetime = quotetime;
	}

	public void setQuotehascollect(int quotehascollect) {
		this.quotehascollect = quotehascollect;
	}

	public void setRewardpoints(int rewardpoints) {
		this.rewardpoints = rewardpoints;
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

	public void setIscommunity(int iscommunity) {
		this.iscommunity = iscommunity;
	}

	public int getSummaryid() {
		return summaryid;
	}

	public void setSummaryid(int summaryid) {
		this.summaryid = summaryid;
	}

}
