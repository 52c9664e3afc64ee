/*
 * Holds one quoted item together with the question and stock it belongs to, as a plain
 * serializable value object of text fields, author details, counters and int flags. Each field is
 * read and written only through its own getter and setter. No method checks, converts or derives
 * anything, so whatever a caller stores comes back unchanged, including null strings and a null
 * image list. Because it is Serializable, every field is a primitive, a String or a List.
 */
package com.cyleza.data;

import java.io.Serializable;
import java.util.List;

public class MayBeconcernReasons implements Serializable{
	/**
	 * The serial version is fixed by hand. If fields are added and this number is left as is, an
	 * older serialized form can still be read into the new shape, with the added fields left at
	 * their default values.
	 */
	private static final long serialVersionUID = 12684L;
	private int quoteid;
	private String title;
	private String  content;
	private int commandscore;
	private String author;
	/**
	 * This field and the other is-, has- and did- style fields are plain ints. Nothing here limits
	 * them to 0 or 1, so any value set is returned as it is.
	 */
	private int quotehascollect;
	private int rewardpoints;
	private int quotetype;
	private int isbigv;
	private int didlike;
	private int likecount;
	private int userid;
	private int questionid;
	private int isguest;
	private String  htmlcontent;
	private String parenttext;
	private String questiondate;
	private String stockno;
	private String stockname;
	private String stockimg;
	private String authorheadimg;
	private String parentauthor;
	private String quotecontent;
	private String quotetime;
	private int fromsource;
	private int answercount;
	private int isdepth;
	/**
	 * The setter stores the caller's list reference, so later changes to that list show through
	 * getImages. Serializing this object only succeeds if the stored list is itself serializable,
	 * as ArrayList is.
	 */
	private List<String> images; //图片链接地址
	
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
	public int getQuoteid() {
		return quoteid;
	}
	/**
	 * Reads quotetitle, which is declared further down among the setters. Java lets a method body
	 * use a field declared later in the class.
	 */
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
	public int getQuotetype() {
		return quotetype;
	}
	/**
	 * Although it is declared after the getters, this is an ordinary instance field: it is
	 * serialized with the rest and set through setQuotetitle.
	 */
	private String quotetitle;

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
	public void setQuotetype(int quotetype) {
		this.quotetype = quotetype;
	}
	
	
}
