package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * A mutable pair of strings.
 */
public final class TextPair {

    /**
     * Null until assigned; no constructor or checks enforce a value.
     */
    public String label;

    public String value;

}
