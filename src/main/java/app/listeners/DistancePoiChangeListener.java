package app.listeners;

/**
 * Told when the poi that distances are measured from was switched on or off, so the map is
 * brought up to date.
 */
public interface DistancePoiChangeListener {

    void onMapUpdated();
}
