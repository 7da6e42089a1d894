package events;

/**
 * Play or pause the audio guide, optionally switching to the poi with the given id first.
 */
public final class MapRouteEvent extends Event2 {

    public final String poiId;

    public MapRouteEvent() {
        this(null);
    }

    public MapRouteEvent(String poiId) {
        this.poiId = poiId;
    }
}
