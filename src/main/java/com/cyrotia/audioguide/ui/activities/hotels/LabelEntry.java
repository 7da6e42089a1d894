/*
 * Holds a text, a label and a count starting at zero.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class LabelEntry {

    public String text;
    public String label;
    public int count;

    public LabelEntry() {
        this.count = 0;
    }
}
