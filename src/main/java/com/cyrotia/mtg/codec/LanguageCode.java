package com.cyrotia.mtg.codec;

/**
 * Languages the html instructions codec can write text in.
 */
public enum LanguageCode {
	EN, DE, FR, IT, ES, RU
}
