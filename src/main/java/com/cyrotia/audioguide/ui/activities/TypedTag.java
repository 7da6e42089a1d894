/*
 * Pairs any value with an int type code, both fixed at construction.
 */
package com.cyrotia.audioguide.ui.activities;

public final class TypedTag {
    public final int type;
    public final Object value;

    public TypedTag(Object value, int type) {
        this.type = type;
        this.value = value;
    }
}
