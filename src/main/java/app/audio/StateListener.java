/*
 * One event listener class that serves many screens: kind picks the action, and target is cast to
 * the object that action needs. Kind 5 clears the map's routes and redraws POI markers. Kind 4
 * builds a list and passes it to the ad manager. Kind 6 refreshes the hotel details and sets the
 * partner button's transparency by network state. Kind 1 copies a POI flag into
 * NotificationPlayer.playing. Kind 3 refreshes the fast map only when fully offline. Kind 2
 * ignores its event. Any kind outside 0–6 marks the route controller's route as finished.
 */
package app.audio;

import android.view.View;

import androidx.appcompat.widget.PoiListBuilder;

import app.dispatch3.RouteController;
import app.dispatch3.RouteStatus;
import events.ActivityStartedEvent;
import events.ConnectionEvent;
import events.ConnectionState;
import events.Event2;
import events.EventListener;
import events.ListEvent;
import events.LocationUpdateListener;
import events.PoiAddedListener;
import events.PoiEvent;
import app.monitor.AppState;
import advertisements.AdvertisementManager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;

import java.util.ArrayList;

public final class StateListener implements EventListener {
    @Override
    public final void onEvent(Event2 paramEvent) {
        // kind and target are fixed at construction; a target whose class does not match its
        // kind's cast fails with ClassCastException on the first event.
        switch (this.kind) {
            case 5: {
                final PoiEvent ev = (PoiEvent) paramEvent;
                final RouteMapFragment fragment = (RouteMapFragment) this.target;
                ((VtmMapViewAdapter) fragment.mapView).clearRoutes();
                // Markers are redrawn from getPOIs(true) on the same mapView whose routes were
                // just cleared.
                fragment.updateMarkers(fragment.mapView, AppData.getInstance().getPOIs(true));
                return;
            }
            case 4:
                    final ListEvent event = (ListEvent) paramEvent;
                    final ArrayList items = ((PoiListBuilder) target).build();
                    // The list built by the PoiListBuilder target is handed to the ad manager; the
                    // ListEvent itself is not read.
                    AdvertisementManager.getInstance().collectMarketingAds(items);
                    break;
            case 6: {
                final HotelInfoPOIBusinessActivity activity = (HotelInfoPOIBusinessActivity) this.target;
                activity.detailsView.updateVisibility();
                final LoadPartnerButtonView partnerButton = activity.partnerButtonView;
                final View button = partnerButton.container;
                // The network is checked again on every event, so the button becomes half
                // transparent while offline and fully opaque once the network returns.
                if (!AppState.isNetworkAvailable()) {
                    button.setAlpha(0.5F);
                } else {
                    button.setAlpha(1.0F);
                }
                return;
            }

            case 0:
                final ActivityStartedEvent event1 = (ActivityStartedEvent) paramEvent;
                throw new NullPointerException();
            case 1:
                final boolean poiForRoute = ((PoiAddedListener) paramEvent).poiForRoute;
                ((NotificationPlayer) target).playing = poiForRoute;
                break;
            case 2: {
                final LocationUpdateListener locEvent = (LocationUpdateListener) paramEvent;
                return;
            }
            case 3:
                    // If the connection is CONNECTED, or the network is up, or GraphHopper is
                    // ready, nothing happens; only when all three are false is updateState called.
                    if (((ConnectionEvent) paramEvent).state.equals(ConnectionState.CONNECTED) ||
                            AppState.isNetworkAvailable() ||
                            GraphHopperHelper.getInstance().isReady()) {
                        break;
                    }
                    ((FastMapActivity) target).updateState();
                    break;
            default:
                    ((RouteController) this.target).status = RouteStatus.FINISH_REACHED;
                    break;


        }
    }

    public final int kind;

    public final Object target;

    public StateListener(final Object object, final int kind) {
        this.kind = kind;
        target = object;
    }
    /**
     * The activity argument is not stored; this form always makes a kind-4 listener whose target
     * is the builder.
     */
    public StateListener(final FastMapActivity activity, final PoiListBuilder b) {
        this.kind = 4;
        this.target = b;
    }
}
