package com.cyrotia.mtg.model.misc;

/** Content languages, by ISO 639-1 code. */
public enum Language {
    en;

    public String getLanguageCode() {
        return name();
    }
}
