package com.cyrotia.mtg.model.misc;

/**
 * One answer of the user: a rate or a text for a question.
 */
public class UserVote {

	private String questionId;
	private Integer rate;
	private String text;
	private VOTE_TYPE type;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public VOTE_TYPE getType() {
		return type;
	}

	public void setType(VOTE_TYPE type) {
		this.type = type;
	}

	/** q: a rated question, t: a text answer. */
	public enum VOTE_TYPE {
		q, t
	}
}
