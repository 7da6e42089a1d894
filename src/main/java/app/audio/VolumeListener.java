/*
 * Applies volume events to the player. Mode 0 reapplies the stored volume on a volume change. Any
 * other mode sets volume 0 when muted and the stored volume otherwise.
 */
package app.audio;

import android.content.SharedPreferences;

import events.Event2;
import events.EventListener;
import events.MuteEvent;
import events.VolumeChangedEvent;
import app.prefs.PreferenceStore;

public final class VolumeListener implements EventListener {

    public final int mode;
    public final AudioPlayer player;

    public VolumeListener(AudioPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void onEvent(Event2 event) {
        switch (this.mode) {
            case 0: {
                VolumeChangedEvent volumeEvent = (VolumeChangedEvent) event;
                // The level comes from the "audio_volume" preference, defaulting to 100 when
                // unset, not from the event.
                this.player.setVolume(((SharedPreferences) PreferenceStore.instance.preferences).getInt("audio_volume", 100));
                return;
            }
            default: {
                MuteEvent muteEvent = (MuteEvent) event;
                this.player.setVolume(muteEvent.muted ? 0
                        : ((SharedPreferences) PreferenceStore.instance.preferences).getInt("audio_volume", 100));
                return;
            }
        }
    }

}
