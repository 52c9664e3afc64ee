package com.cyleza.entity;

/**
 * 经典案例文章条目：title/othertitle(描述)/url/hascollect(收藏标记 heart)。
 */
public class ExampleEntity {
	private int id;
	private String title;// 标题
	private String desprition;// 副标题 othertitle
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
