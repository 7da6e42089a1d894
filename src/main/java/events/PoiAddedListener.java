package events;

/**
 * A poi was reached; poiForRoute tells whether it belongs to the route being walked.
 */
public final class PoiAddedListener extends Event2 {

    public final boolean poiForRoute;

    public PoiAddedListener(boolean poiForRoute) {
        this.poiForRoute = poiForRoute;
    }
}
