/*
 * A plain serializable holder. commentcount can be set but has no getter; the other seven fields
 * have both accessors.
 */
package com.cyleza.data;

import java.io.Serializable;

/**
 * 个股线索（背景/驱动力/路径中的一条），由 StockClewData 解析；
 * 作为 "dataclew" extra 传给 ClewCommentActivity，所以可序列化。
 */
public class StockClewReasons implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the dataclew extra readable by ClewCommentActivity across
	 * compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int type;// 1 背景 2 驱动力 3 路径
	/**
	 * Held as an int, like the counts below, not a boolean.
	 */
	private int hascollect;// 是否已收藏
	private int commentcount;// 评论数
	private int quotecount;// 引用数
	private String title;
	private String content;
	private String datetime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHascollect() {
		return hascollect;
	}

	public void setHascollect(int hascollect) {
		this.hascollect = hascollect;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getQuotecount() {
		return quotecount;
	}

	public void setQuotecount(int quotecount) {
		this.quotecount = quotecount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
