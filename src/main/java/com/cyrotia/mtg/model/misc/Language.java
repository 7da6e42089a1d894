package com.cyrotia.mtg.model.misc;

/** Borrowed minimal version (part P09): the owner's Language replaces it at merge. */
public enum Language {
    en, de, fr, it, es, ru;

    public String getLanguageCode() {
        return name();
    }
}
