package audio;

import audioevents.PlaybackEvent;

import com.cyrotia.audioguide.data.AppData;

import guide.player.PoiPlayer;

/** Delivers playback requests to the POI player. */
public final class AudioEvents {
    private static final AudioEvents instance = new AudioEvents();

    public static AudioEvents getInstance() {
        return instance;
    }

    /** With background music on, the event's POI is played; with it off, the player is reset. */
    public void post(Object event) {
        if (!(event instanceof PlaybackEvent) || PoiPlayer.instance == null) {
            return;
        }
        PoiPlayer player = PoiPlayer.instance;
        if (AppData.getInstance().isBackgroundMusicPlaying()) {
            if (AppData.getInstance().getPoiById(((PlaybackEvent) event).poiId) != null) {
                player.play(AppData.getInstance().getPoiById(((PlaybackEvent) event).poiId));
            }
        } else if (!player.isFree()) {
            player.reset();
        }
    }
}
