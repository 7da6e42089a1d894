package com.cyrotia.audioguide.ui.activities;

public final class TypedTag {
    public final int t;
    public final Object v;

    public TypedTag(Object value, int type) {
        this.t = type;
        this.v = value;
    }
}
