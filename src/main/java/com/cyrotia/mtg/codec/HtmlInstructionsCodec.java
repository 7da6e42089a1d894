package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 * Turns coded route instructions into text.
 */
public interface HtmlInstructionsCodec {

	String decode(LanguageCode locale, HtmlInstructions instructions);
}
