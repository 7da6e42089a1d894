/*
 * Holds one route instruction as three numeric codes (instruction, direction, preposition
 * construction), plus address, comment and body text and a parsed flag. makeText passes the object
 * to the codec obtained from HtmlInstructionsCodecFactory to render text for a language. toString
 * shows each code next to the name HtmlInstructionsCodecHelper gives it. equals and hashCode read
 * the same eight fields, so equal instances always hash alike.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.codec.HtmlInstructionsCodecFactory;
import com.cyrotia.mtg.codec.HtmlInstructionsCodecHelper;
import com.cyrotia.mtg.codec.LanguageCode;

public class HtmlInstructions {

	private String address1;
	private String address2;
	private String body;
	private String comment;
	private int directionCode;
	private int instructionCode;
	private int prepositionConstructionCode;
	/**
	 * Starts false; only the eight-argument constructor or setParsed changes it.
	 */
	private boolean parsed = false;

	/**
	 * Leaves all codes at 0, all text null and parsed false.
	 */
	public HtmlInstructions() {
		super();
	}

	/**
	 * Fills the fields through the setters; body stays null and parsed stays false.
	 */
	public HtmlInstructions(int instructionCode, int directionCode,
			int prepositionConstructionCode, String address1, String address2,
			String comment) {
		super();
		setAddress1(address1);
		setAddress2(address2);
		setInstructionCode(instructionCode);
		setDirectionCode(directionCode);
		setPrepositionConstructionCode(prepositionConstructionCode);
		setComment(comment);
	}

	public HtmlInstructions(int instructionCode, int directionCode,
			int prepositionConstructionCode, String address1, String address2,
			String comment, String body, boolean parsed) {
		// Chains to the six-argument constructor, then adds body and parsed on top.
		this(instructionCode, directionCode, prepositionConstructionCode,
				address1, address2, comment);
		setBody(body);
		setParsed(parsed);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Because exact classes are compared, a subclass instance never equals a plain
		// HtmlInstructions, even when all fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HtmlInstructions other = (HtmlInstructions) obj;
		if ((this.instructionCode != other.instructionCode)
				|| (this.directionCode != other.directionCode)
				|| (this.prepositionConstructionCode != other.prepositionConstructionCode)
				|| (this.parsed != other.parsed)) {
			return false;
		}
		// Null-safe text comparison: two nulls match, but a null against a non-null does not.
		if (this.body == null ? other.body != null : !this.body
				.equals(other.body)) {
			return false;
		}
		if (this.address1 == null ? other.address1 != null : !this.address1
				.equals(other.address1)) {
			return false;
		}
		if (this.address2 == null ? other.address2 != null : !this.address2
				.equals(other.address2)) {
			return false;
		}
		if (this.comment == null ? other.comment != null : !this.comment
				.equals(other.comment)) {
			return false;
		}
		return true;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getBody() {
		return body;
	}

	public String getComment() {
		return comment;
	}

	public int getDirectionCode() {
		return directionCode;
	}

	public int getInstructionCode() {
		return instructionCode;
	}

	public int getPrepositionConstructionCode() {
		return prepositionConstructionCode;
	}

	@Override
	public int hashCode() {
		// Folds every field that equals compares, starting from a seed of 7 with a multiplier of
		// 89. Int overflow wraps, so the result stays deterministic. A null text field adds 0, and
		// parsed adds 1 or 0.
		int hash = 7;
		hash = 89 * hash + (this.address1 != null ? this.address1.hashCode() : 0);
		hash = 89 * hash + (this.address2 != null ? this.address2.hashCode() : 0);
		hash = 89 * hash + (this.comment != null ? this.comment.hashCode() : 0);
		hash = 89 * hash + (this.body != null ? this.body.hashCode() : 0);
		hash = 89 * hash + this.instructionCode;
		hash = 89 * hash + this.directionCode;
		hash = 89 * hash + this.prepositionConstructionCode;
		hash = 89 * hash + (this.parsed ? 1 : 0);
		return hash;
	}

	public boolean isParsed() {
		return parsed;
	}

	/**
	 * The output depends entirely on the codec the factory returns; this class passes only itself
	 * and the locale.
	 */
	public String makeText(LanguageCode locale) {
		return HtmlInstructionsCodecFactory.getHtmlInstructionsCodec().decode(
				locale, this);
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDirectionCode(int directionCode) {
		this.directionCode = directionCode;
	}

	public void setInstructionCode(int instructionCode) {
		this.instructionCode = instructionCode;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public void setPrepositionConstructionCode(int prepositionConstructionCode) {
		this.prepositionConstructionCode = prepositionConstructionCode;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Each code is printed raw, followed by its helper-given name in parentheses.
		sb.append("instructionCode=[").append(instructionCode).append(" (")
		.append(HtmlInstructionsCodecHelper.icode2string(instructionCode))
		.append(")] ");
		sb.append("directionCode=[").append(directionCode).append(" (")
		.append(HtmlInstructionsCodecHelper.dcode2string(directionCode))
		.append(")] ");
		sb.append("prepositionConstructionCode=[").append(
				prepositionConstructionCode).append(" (").append(
				HtmlInstructionsCodecHelper
				.vcode2string(prepositionConstructionCode)).append(")] ");
		sb.append("address1=[").append(address1).append("] ");
		sb.append("address2=[").append(address2).append("] ");
		sb.append("comment=[").append(comment).append("] ");
		sb.append("parsed=[").append(parsed).append("] ");
		sb.append("body=[").append(body).append("]");
		sb.append("}");
		return sb.toString();
	}

}
