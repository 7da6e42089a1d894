/*
 * Immutable wrapper for the URL of the voice message now playing; a null url means none.
 */
package com.cyrotia.audioguide.ui.activities.chat;

public final class PlayingUrlHolder {
    public final String url;

    public PlayingUrlHolder(String url) {
        this.url = url;
    }
}
