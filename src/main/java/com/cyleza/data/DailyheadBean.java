/*
 * Holds one question or answer entry together with its stock, author, parent reply, quoted
 * watchlist item and counters, and is marked Serializable. It has no parsing or logic of its own:
 * each field is filled only through its setter. Unset fields keep Java defaults, which are 0 for
 * ints and null for strings and the image list.
 */
package com.cyleza.data;

import java.io.Serializable;
import java.util.List;

public class DailyheadBean implements Serializable {
	/**
	 * Copies serialized with one value of this ID fail to deserialize after it changes, so change
	 * it only together with the field layout.
	 */
	private static final long serialVersionUID = 35719223651155303L;
	private int questionid;// 问题id
	private String stockno;// 股票代码
	private String stockname;// 股票名称
	private String stockimg;// 股票图标地址
	/**
	 * The field accepts any int, so readers should compare against the 0 and 1 codes rather than
	 * treat it as a boolean.
	 */
	private int type;//问旧股友(0)/问新股友(1)
	private String title;// 标题
	private String content;// 内容
	/**
	 * setImages stores the list reference it receives, so later changes the caller makes to that
	 * list show up in this bean and in what getImages returns.
	 */
	private List<String> images;// 图片地址数组
	private String questiondate;// 提问时间，用","分隔
	private String author;// 提问者姓名
	private int userid;// 提问者id
	/**
	 * Flags like this one are ints rather than booleans, so codes outside 0 and 1 pass through
	 * unchanged.
	 */
	private int isguest;// 是否为游客（0：否，1：是）
	private String authorheadimg;// 提问者头像路径
	/**
	 * isbigv, isdepth and islook carry no documented codes here; they are stored and returned as
	 * raw ints.
	 */
	private int isbigv;
	private int isdepth;
	private String parentauthor;// 追问回答时，上级作者的姓名
	private String parenttext;// 追问回答时，上级作者回答的内容
	private int quoteid;// 自选股盯盘条目id
	/**
	 * Codes 1 to 3 are the only documented sources; nothing here rejects other values.
	 */
	private int fromsource;// 自选股盯盘条目来源(1:自由公聊 2:投顾大咖 3:图解大盘)
	private String quotetitle;// 自选股盯盘条目标题
	private String quotecontent;// 自选股盯盘条目内容
	private int quotetype;// 自选股盯盘条目类型
	private String quotetime;// 自选股盯盘条目时间
	private int quotehascollect;// 自选股盯盘条目是否被收藏(0:否，1:是)
	private int rewardpoints;// 奖励币
	private int commandscore;// 推荐分数
	private int answercount;// 回复数
	/**
	 * The meaning is inverted: 0 is the default and means liked, so a freshly constructed bean
	 * reads as liked until setDidlike is called.
	 */
	private int didlike;// 当前用户是否喜欢（默认0，意味着喜欢）
	private int likecount;// 喜欢数
	/**
	 * Kept as a raw HTML string; no escaping or checking is done here.
	 */
	private String htmlcontent;// 投顾观点HTML
	private String rootquestion;// 根问题
	private int islook;

	/**
	 * The accessors below are plain field reads and writes with no copying or validation. Adding a
	 * field means adding its getter and setter pair.
	 */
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

	public String getRootquestion() {
		return rootquestion;
	}

	public void setRootquestion(String rootquestion) {
		this.rootquestion = rootquestion;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getQuestionid() {
		return questionid;
	}

	public String getStockno() {
		return stockno;
	}

	public String getStockname() {
		return stockname;
	}

	public String getStockimg() {
		return stockimg;
	}

	public int getType() {
		return type;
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

	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public void setStockimg(String stockimg) {
		this.stockimg = stockimg;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getQuotetype() {
		return quotetype;
	}

	public void setQuotetype(int quotetype) {
		this.quotetype = quotetype;
	}

}
