/*
 * Has only setters and toString, so lists that show these objects, such as
 * FollowUpQuestionAdapter, display the question text straight from the object.
 */
package com.cyleza.data;

import java.io.Serializable;

/**
 * 逻辑详情的一个跟踪问题（LogicDetail 的 questions 数组）；toString 即问题的文字
 */
public class LogicDetailQuestions implements Serializable {

	/**
	 * Fixed so serialized copies stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int questionid;
	private String question;

	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	@Override
	public String toString() {
		return question;
	}
}
