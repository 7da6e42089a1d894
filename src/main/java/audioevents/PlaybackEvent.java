package audioevents;

/** Asks the POI player to follow the background-music setting for the POI with this id. */
public final class PlaybackEvent {
    public final String poiId;

    public PlaybackEvent(String poiId) {
        this.poiId = poiId;
    }
}
