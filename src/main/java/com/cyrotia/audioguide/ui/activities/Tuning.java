/*
 * A mutable holder that pairs a float ratio with an int count.
 */
package com.cyrotia.audioguide.ui.activities;

public final class Tuning {
    public float ratio;
    public int count;
}
