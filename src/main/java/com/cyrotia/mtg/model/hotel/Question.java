/*
 * A mutable bean for a question: its answer options, a single text and per-language texts, a
 * multiselect flag, a status, and the ids of the answers a user picked. The getters for answers,
 * selectedAnswerIds and texts create an empty collection when the field is null, so callers can
 * add to the result directly. Those getters return the stored collection itself, so changes a
 * caller makes show in this question. The setters may store null; the next getter call then
 * creates a new empty collection.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.model.PStatus;
import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Question {
	private List<QuestionAnswer> answers;
	private String id;
	private boolean multiselect;
	/**
	 * Each new instance starts as active. setPstatus does no null check, so this can later hold
	 * null.
	 */
	private PStatus.STATUS pstatus = PStatus.STATUS.active;
	// user selection
	private List<String> selectedAnswerIds;
	private String templateHotelId;
	private String text;
	private Map<Language, String> texts;

	public List<QuestionAnswer> getAnswers() {
		if (this.answers == null)
			this.answers = new ArrayList<QuestionAnswer>();
		return this.answers;
	}

	public String getId() {
		return this.id;
	}

	public PStatus.STATUS getPstatus() {
		return this.pstatus;
	}

	/**
	 * Stays empty until a caller fills it, since no shown code adds to it.
	 */
	public List<String> getSelectedAnswerIds() {
		if (this.selectedAnswerIds == null)
			this.selectedAnswerIds = new ArrayList<String>();
		return this.selectedAnswerIds;
	}

	public String getTemplateHotelId() {
		return this.templateHotelId;
	}

	public String getText() {
		return this.text;
	}

	public Map<Language, String> getTexts() {
		if (this.texts == null)
			this.texts = new HashMap<Language, String>();
		return this.texts;
	}

	public boolean isMultiselect() {
		return this.multiselect;
	}

	public void setAnswers(final List<QuestionAnswer> answers) {
		this.answers = answers;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setMultiselect(final boolean isMultiselect) {
		this.multiselect = isMultiselect;
	}

	public void setPstatus(final PStatus.STATUS pstatus) {
		this.pstatus = pstatus;
	}

	public void setSelectedAnswerIds(final List<String> selectedAnswerIds) {
		this.selectedAnswerIds = selectedAnswerIds;
	}

	public void setTemplateHotelId(final String templateHotelId) {
		this.templateHotelId = templateHotelId;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setTexts(final Map<Language, String> texts) {
		this.texts = texts;
	}

	/**
	 * Reads the fields directly, not through the getters, so printing never creates empty
	 * collections. Id and multiselect are always printed, giving "id: null" when the id is unset.
	 * For id "q1", multiselect false and only text "Age" set, the result is "id: q1,
	 * isMultiselect: false, text: Age".
	 */
	@Override
	public String toString() {
		return new StringBuilder("id: ").append(this.id).append(", isMultiselect: ").append(this.multiselect).append(this.text != null ? ", text: " + this.text : "")
				.append(this.texts != null ? ", texts: " + this.texts : "").append(this.answers != null ? ", answers: " + this.answers : "")
				.append(this.selectedAnswerIds != null ? ", selectedAnswerIds: " + this.selectedAnswerIds : "").toString();
	}
}
