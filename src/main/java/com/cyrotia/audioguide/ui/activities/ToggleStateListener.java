/*
 * Switches a RoutePoiPanel between its audio player and its text-to-speech player when an event
 * arrives. Index 0 expects an AudioStateEvent and shows the audio player with the play icon. Any
 * other index expects a PlayerStateEvent and shows the speech player with its own icon.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;

import events.AudioStateEvent;
import events.Event2;
import events.EventListener;
import events.PlayerStateEvent;

public final class ToggleStateListener implements EventListener {
    public final int index;
    public final RoutePoiPanel owner;

    public ToggleStateListener(RoutePoiPanel owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onEvent(Event2 event) {
        switch (this.index) {
            case 0:
                // The cast only checks the event type and no fields are read; a mismatched event
                // throws ClassCastException.
                AudioStateEvent stateEvent = (AudioStateEvent) event;
                this.owner.ttsPlayer.setVisibility(View.GONE);
                this.owner.audioPlayer.setVisibility(View.VISIBLE);
                this.owner.playButton.setImageResource(R.drawable.ic_play_play);
                break;
            default:
                PlayerStateEvent stateEvent2 = (PlayerStateEvent) event;
                this.owner.audioPlayer.setVisibility(View.GONE);
                this.owner.ttsPlayer.setVisibility(View.VISIBLE);
                this.owner.playButton.setImageResource(R.drawable.ic_play_tts);
                break;
        }
    }
}
