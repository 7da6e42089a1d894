/*
 * Bean of one question's id, text and type, with getters and setters only.
 */
package com.cyrotia.mtg.model.hotel;

/**
 * One question of a node's questionnaire.
 */
public class QuestionItem {

	private String id;
	private String question;
	/**
	 * A free String, not an enum, so any value is kept as given.
	 */
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
