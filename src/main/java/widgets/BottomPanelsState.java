package widgets;

/**
 * Which items the bottom panel of a screen shows (set by AGActionBarActivity.setupBottomPanels),
 * and whether the chat and news indicators in the toolbar are lit (AGActionBarTask).
 */
public final class BottomPanelsState {
    public boolean servicesVisible;
    public boolean partnerOnMapVisible;
    public boolean citiesVisible;
    public boolean inviteVisible;
    public boolean chatVisible;
    public boolean offersVisible;
    public boolean chatIndicatorVisible;
    public boolean newsIndicatorVisible;
}
