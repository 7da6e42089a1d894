package com.cyrotia.mtg.model.misc;

/** The content languages, named by their ISO 639-1 codes as the app's language setting holds them. */
public enum Language {
    ar, de, en, es, fr, it, nl, pt, ru, tr, uk, zh;

    public String getLanguageCode() {
        return name();
    }
}
