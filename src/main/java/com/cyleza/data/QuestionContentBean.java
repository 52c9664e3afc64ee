/*
 * Holds one entry with its id, text, author and avatar, the parent text and parent author, a
 * score, answer and like counts, int flags, the poster's user id and a list of image addresses.
 * Every accessor stores or returns the field as given, with no validation. Values never set stay
 * null for strings and zero for ints.
 */
package com.cyleza.data;

import java.util.List;

public class QuestionContentBean {
	private int questionid;
	private String content;
	private String author;
	private String questiondate;
	/**
	 * The guest, liked and adopted states are ints, not booleans, and nothing here limits them to
	 * 0 or 1.
	 */
	private int isguest;
	private String parenttext;
	private String parentauthor;
	private String authorheadimg;
	private int commandscore;
	private int answercount;
	private int didlike;
	private int likecount;
	private int isadopt;
	private int userid;
	/**
	 * getImages returns this same list object, so a change made through it by one caller is seen
	 * by every holder of this bean.
	 */
	private List<String> images; //图片链接地址
	
	
	public int getQuestionid() {
		return questionid;
	}
	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getQuestiondate() {
		return questiondate;
	}
	public void setQuestiondate(String questiondate) {
		this.questiondate = questiondate;
	}
	public List<String> getImages() {
		return images;
	}
	/**
	 * Stores the reference without copying it. Passing null makes getImages return null.
	 */
	public void setImages(List<String> images) {
		this.images = images;
	}
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getIsguest() {
		return isguest;
	}
	public void setIsguest(int isguest) {
		this.isguest = isguest;
	}
	public String getAuthorheadimg() {
		return authorheadimg;
	}
	public void setAuthorheadimg(String authorheadimg) {
		this.authorheadimg = authorheadimg;
	}
	public String getParentauthor() {
		return parentauthor;
	}
	public void setParentauthor(String parentauthor) {
		this.parentauthor = parentauthor;
	}
	public String getParenttext() {
		return parenttext;
	}
	public void setParenttext(String parenttext) {
		this.parenttext = parenttext;
	}
	public int getCommandscore() {
		return commandscore;
	}
	public void setCommandscore(int commandscore) {
		this.commandscore = commandscore;
	}
	public int getAnswercount() {
		return answercount;
	}
	public void setAnswercount(int answercount) {
		this.answercount = answercount;
	}
	public int getDidlike() {
		return didlike;
	}
	public void setDidlike(int didlike) {
		this.didlike = didlike;
	}
	public int getLikecount() {
		return likecount;
	}
	public void setLikecount(int likecount) {
		this.likecount = likecount;
	}
	public int getIsadopt() {
		return isadopt;
	}
	public void setIsadopt(int isadopt) {
		this.isadopt = isadopt;
	}

	
	
	
	
	
}
