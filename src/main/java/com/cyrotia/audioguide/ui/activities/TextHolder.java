/*
 * A mutable holder for one string; its text field starts as null.
 */
package com.cyrotia.audioguide.ui.activities;

public final class TextHolder {
    public String text;
}
