/*
 * Plain data holder for a reference-case or quick-comment article entry: an id, title,
 * description, category, time text, address and an int collect flag. ExampleEntity extends it
 * without adding fields, so any field added here also appears on those entries.
 */
package com.cyleza.entity;

/**
 * 个股参考案例/快评条目（studylist type 1）：title/content(描述)/type/datetime/url/hascollect(收藏标记 heart)。
 */
public class RefrenceEntity {
	private int id;// 编号
	private String title;// 标题
	/**
	 * The field and its accessors are spelled desprition, so callers must use getDesprition and
	 * setDesprition exactly as written.
	 */
	private String desprition;// 内容 content
	private String type;// 类别
	private String time;// 时间 datetime
	private String url;// 文章地址
	private int heart;// 是否已收藏 hascollect

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesprition() {
		return desprition;
	}

	public void setDesprition(String desprition) {
		this.desprition = desprition;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}
}
