package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

/** Reads a text kept per language. */
final class MlText {

    private MlText() {
    }

    /** The text in lang, else the English one; null when the map is null or holds neither. */
    static String get(Map<Language, String> texts, Language lang) {
        if (texts == null) {
            return null;
        }
        String text = texts.get(lang);
        return text != null ? text : texts.get(Language.en);
    }
}
