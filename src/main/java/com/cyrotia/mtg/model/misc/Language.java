/*
 * Enum pairing each content language with the LanguageCode constant of the same letters.
 */
package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.codec.LanguageCode;

/**
 * Content languages, by their lower-case code.
 */
public enum Language {
	en(LanguageCode.EN), de(LanguageCode.DE), fr(LanguageCode.FR), it(LanguageCode.IT), es(LanguageCode.ES), ru(LanguageCode.RU);

	/**
	 * Fixed per constant, so getLanguageCode always gives the same pairing, e.g. de gives DE.
	 */
	private final LanguageCode languageCode;

	Language(LanguageCode languageCode) {
		this.languageCode = languageCode;
	}

	public LanguageCode getLanguageCode() {
		return languageCode;
	}
}
