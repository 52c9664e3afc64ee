/*
 * Holds one message of a feedback conversation: its text, a time string, a sender type and a list
 * of image addresses. setImages keeps the given list object and getImages returns that same
 * object, so callers share one list.
 */
package com.cyleza.entity;

import java.util.List;

/**
 * 意见反馈对话中的一条：type 0 为用户留言，其他为系统回复；images 为附图地址。
 */
public class FeedItem {
	private String content;// 内容
	private String time;// 时间
	private int type;// 0 用户 其他 回复
	private List<String> images;// 图片地址

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
