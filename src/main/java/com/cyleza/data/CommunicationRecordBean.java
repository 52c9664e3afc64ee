/*
 * Holds the fields of one communication record entry, covering quoted items, stock and industry
 * comments, industry chat and follow-up questions, as plain getters and setters. It does no
 * parsing or validation: callers fill it through the setters, and any field never set stays null
 * or zero. It is Serializable, so a whole record can be written with Java serialization.
 */
package com.cyleza.data;

import java.io.Serializable;
import java.util.List;

public class CommunicationRecordBean implements Serializable {

    /**
     * Keeping the UID fixed lets serialized forms stay readable after compatible field changes; an
     * incompatible change to a field's type can still break deserialization.
     */
    private static final long serialVersionUID = 1L;
    private int quotehascollect;
    private int quotetype;
    private String stockimg;
    /**
     * didlike and likecount are independent fields, and no setter keeps them consistent, so
     * toggling a like must update both.
     */
    private int didlike;
    private int likecount;
    /**
     * isupdate is a String while flags such as didlike and isguest are ints, so comparisons on it
     * need equals rather than ==.
     */
    private String isupdate;
    private String quotetitle;
    private String quotetime;
    private String quotecontent;
    private String stockname;
    /**
     * Stored as an int, whereas the response classes read stock codes as Strings, so converting
     * between them needs explicit parsing or formatting.
     */
    private int stockno;
    private int quoteid;
    private int questionid;
    private int userid;
    private int isguest;
    private String authorheadimg;

    // 股票评论、行业评论
    private int commandscore;
    private int answercount;
    // 行业评论
    private String content;
    private String author;

    // 行业聊天
    private String parentauthor;
    private String parenttext;
    private String questiondate;
    /**
     * The declared type is the List interface; serializing a record needs the actual list instance
     * to be Serializable, as ArrayList is.
     */
    private List<String> images;
    // 个人聊天资讯 (追问)
    private int rewardpoints;

    public int getQuotetype() {
        return quotetype;
    }

    public void setQuotetype(int quotetype) {
        this.quotetype = quotetype;
    }

    public String getStockimg() {
        return stockimg;
    }

    public void setStockimg(String stockimg) {
        this.stockimg = stockimg;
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

    public int getQuestionid() {
        return questionid;
    }

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public int getStockno() {
        return stockno;
    }

    public void setStockno(int stockno) {
        this.stockno = stockno;
    }

    public String getStockname() {
        return stockname;
    }

    public void setStockname(String stockname) {
        this.stockname = stockname;
    }

    public String getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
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
     * The setter keeps the caller's list reference, so later changes to that list show through
     * getImages.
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

    public int getQuoteid() {
        return quoteid;
    }

    public void setQuoteid(int quoteid) {
        this.quoteid = quoteid;
    }

    public String getQuotetitle() {
        return quotetitle;
    }

    public void setQuotetitle(String quotetitle) {
        this.quotetitle = quotetitle;
    }

    public String getQuotecontent() {
        return quotecontent;
    }

    public void setQuotecontent(String quotecontent) {
        this.quotecontent = quotecontent;
    }

    public String getQuotetime() {
        return quotetime;
    }

    public void setQuotetime(String quotetime) {
        this.quotetime = quotetime;
    }

    public int getQuotehascollect() {
        return quotehascollect;
    }

    public void setQuotehascollect(int quotehascollect) {
        this.quotehascollect = quotehascollect;
    }

    public int getRewardpoints() {
        return rewardpoints;
    }

    public void setRewardpoints(int rewardpoints) {
        this.rewardpoints = rewardpoints;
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
}
