/*
 * Serializable holder for one user summary: user id, nickname, avatar address, comment total and
 * an int flag, read and written through plain accessors.
 */
package com.cyleza.data;

import java.io.Serializable;

public class StockFriendBean implements Serializable {
	private static final long serialVersionUID = 112545L;
	/**
	 * An int flag, not a boolean, and no range is enforced.
	 */
	private int isbigv; // 是否大V

	public int getIsbigv() {
		return isbigv;
	}

	public void setIsbigv(int isbigv) {
		this.isbigv = isbigv;
	}

	private int userid; // 用户id
	private String alias;// 用户昵称
	private String userimg;// 用户头像地址
	/**
	 * Held as an int, so it wraps to a negative value past 2,147,483,647.
	 */
	private int commentcount;// 评论总数

	public int getUserid() {
		return userid;
	}

	public String getAlias() {
		return alias;
	}

	public String getUserimg() {
		return userimg;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

}
