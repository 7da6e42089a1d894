/*
 * Mutable holder for one string, filled after construction by assigning value directly.
 */
package com.cyrotia.audioguide.ui.activities;

public final class StringHolder {
    
    public String value;
}
