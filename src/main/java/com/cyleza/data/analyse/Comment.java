/*
 * Serializable holder for one comment on a stock, with getters and setters and no logic of its
 * own. CommentEntity.paser creates one instance per element of the server's comments array and
 * fills it field by field before callers read it. The integer flags use 0 and 1 as the inline
 * notes describe. Fields that paser does not set, such as questionforuser, stockNo, stockName and
 * commentcount, keep Java defaults (0 or null) unless some caller sets them.
 */
package com.cyleza.data.analyse;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable{
	/**
	 * 解析JSON数据类
	 */
	private static final long serialVersionUID = 3571928340720155303L;
	private int commentid;
	private String commentdate;
	private int mediatype;	//媒体类型 1 文本 2 语音
	private String text;  //内容
	/**
	 * CommentEntity.paser sets this only when the server's images array is non-empty, so an empty
	 * array leaves it null rather than an empty list.
	 */
	private List<String> images;//列表，网络图片地址
	private String voice; 	//语音地址
	/**
	 * The object path in CommentEntity copies the server integer as is, while its map path divides
	 * the same server value by 1000.
	 */
	private int voicelength; 	//语音长度 秒
	private int isdigest;	//精华否：0-非，1-是
	/**
	 * setScore stores any int, so the [1-5] range is not checked here.
	 */
	private int score;		//评分，范围[1-5]
	private int isextension;	//追踪；0-非，1-是
	private int didlike;	//登录用户是否对此条评论点赞
	private int likecount;	//点赞数
	
	/**
	 * Stored as the raw string the server sends, with no parsing into separate author fields.
	 */
	private String parentauthor; //原评论作者信息
	private String author; //作者信息
	private int isguest;	 //游客：0-否，1-是
	private String authorheadimg; //用户头像
	private int userid;		//用户ID
	/**
	 * The only floating-point field, filled from getDouble, so whole-number server values arrive
	 * as doubles such as 12.0.
	 */
	private double recommandprice;	//推荐价格
	private int issupporter;	//是否是诤友
	private int quoteid; //关联问股记录
	private String quotetime; //问股时间(yyyy-MM-dd)
	private String quotetitle; //问股主题
	private String quotecontent; //问股内容
	private int quotetype; //报价类型
	/**
	 * No setter call in CommentEntity.paser fills this, so it stays null unless a caller sets it.
	 */
	private String questionforuser; //提问用户
	private int istop; //是否置顶
	private int hascollect; //是否收藏此条评论
	/**
	 * Separate from hascollect: this flag refers to the linked quote record identified by quoteid,
	 * not to the comment itself.
	 */
	private int quotehascollect; //是否收藏此Quote
	private String parenttext; //原评论content
	
	/**
	 * These two fields and commentcount below are not filled by CommentEntity.paser, so they stay
	 * null or 0 unless a caller sets them.
	 */
	private String stockNo;	//所属股票代码
	private String stockName;	//所属股票名称
	private int commentcount; //回复数
	
	public int getQuotehascollect() {
		return quotehascollect;
	}
	public void setQuotehascollect(int quotehascollect) {
		this.quotehascollect = quotehascollect;
	}
	public String getParenttext() {
		return parenttext;
	}
	public void setParenttext(String parenttext) {
		this.parenttext = parenttext;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public String getStockNo() {
		return stockNo;
	}
	public void setStockNo(String stockNo) {
		this.stockNo = stockNo;
	}
	public int getHascollect() {
		return hascollect;
	}
	public void setHascollect(int hascollect) {
		this.hascollect = hascollect;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public int getIstop() {
		return istop;
	}
	public void setIstop(int istop) {
		this.istop = istop;
	}
	public String getQuestionforuser() {
		return questionforuser;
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
	public void setQuestionforuser(String questionforuser) {
		this.questionforuser = questionforuser;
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
	public int getIssupporter() {
		return issupporter;
	}
	public void setIssupporter(int issupporter) {
		this.issupporter = issupporter;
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
	public int getIsdigest() {
		return isdigest;
	}
	public void setIsdigest(int isdigest) {
		this.isdigest = isdigest;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getIsextension() {
		return isextension;
	}
	public void setIsextension(int isextension) {
		this.isextension = isextension;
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
	public String getParentauthor() {
		return parentauthor;
	}
	public void setParentauthor(String parentauthor) {
		this.parentauthor = parentauthor;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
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
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public double getRecommandprice() {
		return recommandprice;
	}
	public void setRecommandprice(double recommandprice) {
		this.recommandprice = recommandprice;
	}

}
