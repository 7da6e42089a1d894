/*
 * A bean for one answer option: an id, a single text, a per-language text map and a valid flag.
 * getTexts creates an empty HashMap when the field is null and returns the stored map, so a
 * caller's additions stay in this answer.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.Language;

import java.util.HashMap;
import java.util.Map;

public class QuestionAnswer {
	private String id;
	private String text;
	private Map<Language, String> texts;
	private boolean valid;

	public String getId() {
		return this.id;
	}

	public String getText() {
		return this.text;
	}

	public Map<Language, String> getTexts() {
		if (this.texts == null)
			this.texts = new HashMap<Language, String>();
		return this.texts;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setTexts(final Map<Language, String> texts) {
		this.texts = texts;
	}

	public void setValid(final boolean valid) {
		this.valid = valid;
	}

	/**
	 * Leaves out the valid flag and skips text and texts when they are null. Texts is printed
	 * before text, in the reverse of the field order.
	 */
	@Override
	public String toString() {
		return new StringBuilder("id: ").append(this.id).append(this.texts != null ? ", texts: " + this.texts : "").append(this.text != null ? ", text: " + this.text : "")
				.toString();
	}
}
