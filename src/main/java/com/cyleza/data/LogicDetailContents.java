/*
 * A serializable holder for one content entry. The id and the new flag are set from outside;
 * content, date and the flag have getters, and the id has none.
 */
package com.cyleza.data;

import java.io.Serializable;

/**
 * 逻辑详情的一条内容（LogicDetail 的 contents 数组）
 */
public class LogicDetailContents implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int contentid;
	private String content;
	private String contentdate;
	private boolean isnew;

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentdate() {
		return contentdate;
	}

	public void setContentdate(String contentdate) {
		this.contentdate = contentdate;
	}

	public boolean isNew() {
		return isnew;
	}

	public void setNew(boolean isnew) {
		this.isnew = isnew;
	}
}
