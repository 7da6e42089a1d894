package com.cyrotia.mtg.codec;

/**
 * Language codes the route instruction codec writes text in.
 */
public enum LanguageCode {
	EN, DE, FR, IT, ES, RU
}
