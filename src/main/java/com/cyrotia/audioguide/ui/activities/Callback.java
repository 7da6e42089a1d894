/*
 * Single no-argument callback whose action runs through invoke.
 */
package com.cyrotia.audioguide.ui.activities;

public interface Callback {
    void invoke();
}
