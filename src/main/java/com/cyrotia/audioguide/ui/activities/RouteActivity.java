/*
 * Runs the map screen that shows the selected route, points of interest and favourites. From it
 * the user picks routes from a list, opens a POI panel or the route editor, and switches location
 * tracking. Most shared state lives in the AppData singleton, which this activity reads and
 * writes: the selected route, the calculated route path and end marker, the route-finding area,
 * and the edited POI and route. It draws on the map through the VtmMapViewAdapter behind
 * mapFragment.mapView. onCreate wires views, fragments and RouteController listeners, and onStart
 * registers list and message listeners, syncs journal paths and single markers from AppData onto
 * the map, and picks how routing graphs are loaded. onStop and onDestroy undo those registrations,
 * while intent extras and the saved bundle decide whether a single POI, a POI list or a route is
 * shown first.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PoiListBuilder;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MarkerMapData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.crowds.CrowdsHelper;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.components.ArrowStateHolder;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.components.hotels.EditPanel;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import adapters.PoiListAdapter;
import app.audio.CommentCallback;
import app.audio.MultiTaskHandler;
import app.audio.PlaybackQueue;
import app.audio.QueueHolder;
import core.NavigationBuffer;
import app.ui.dialog.DialogManagerHolder;
import app.dispatch3.RouteController;
import app.dispatch3.RouteNavigator;
import app.dispatch3.TaggedHolder;
import events.Event2;
import events.EventListener;
import events.InstructionEvent;
import events.ListEvent;
import events.LocationUpdateListener;
import events.MapRouteEvent;
import events.MessageEvent;
import events.AudioStateEvent;
import events.PlayerStateEvent;
import events.PoiAddedListener;
import app.haptics.MultiTypeListener;
import location2.LocationTracker;
import crashlog.FileLogger;
import app.listeners.MapView2;
import app.listeners.LayoutIndexHolder;
import app.listeners.TtsPlayerHolder;
import app.listeners.RoutePolyline;
import app.guide.model.PoiMapItem;
import app.guide.model.Route2;
import app.guide.model.RouteBase;
import app.guide.model.RouteInfo;
import guide.player.PoiPlayer;
import app.prefs.PreferenceStore;
import app.monitor.AppState;
import app.sync.datatools.SyncHelper;
import app.sync.datatools.SyncSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Receives ListEvent updates through onEvent and route tag taps through onTagClick.
 */
public class RouteActivity extends BaseMapActivity implements EventListener, TagClickListener {

    public static final int DEFAULT_VALUE;
    public FloatingActionButton fab;
    public EditPanel editPanel;
    public RouteEditorPanel routeEditorPanel;
    /**
     * Id of the single POI the screen was opened for, from the "poiId" intent extra. While it is
     * set, onStart selects that POI instead of registering the list listeners, and onEvent leaves
     * the POI list alone.
     */
    public String curiousPoiId;
    public RouteOrientationListener orientationListener;
    public double savedLatitude;
    public double savedLongitude;
    public Button backButton;
    public Button trackingButton;
    public TextView titleView;
    public TextView settingRouteHint;
    public LinearLayout bodyLayout;
    public LinearLayout infoLayout;
    public CardView photoCard;
    public ImageView photoView;
    public ImageView closeButton;
    /**
     * Created in onCreate on a fresh start, or found again by the tag "mapFragmentTag" after
     * recreation. Nearly every map operation here casts its mapView to VtmMapViewAdapter.
     */
    public RouteMapFragment mapFragment;
    /**
     * Found again by the tag "mapListFragmentTag" after recreation. It may still be null, so the
     * list methods check it before touching its view.
     */
    public RouteListFragment2 routeListFragment;
    /** Refreshes the favourite routes of routeListFragment after one was removed. */
    public final RouteListRefresher routeListAdapter = new RouteListRefresher(() -> routeListFragment);
    /**
     * Copy of AppData's selected route, refreshed in onCreate, onTagClick and onStart. A RouteInfo
     * route gets the engine and the editor; any other kind gets the navigator.
     */
    public Route2 selectedRoute;
    public int layoutSize = 0; // 0 - default, 1 - 500*500, 2 - 650*650
    public boolean showMarkers = true;
    public boolean noFilter;
    public boolean hideExcessiveButtons;
    /**
     * Raw list of POI ids from the "poiList" intent extra. When present, the map is limited to
     * those POIs and filtering is turned off.
     */
    public ArrayList poiIds;

    /**
     * flag for hiding (and showing) the list of routes
     */
    public boolean routesHidden = true;
    /**
     * Turned on only by the "map_clustering_key" intent extra.
     */
    public boolean clusteringEnabled = false;
    /**
     * Created lazily in onStart on the looper of the calling thread. It posts routeMapRunnable,
     * which onStop removes again.
     */
    public Handler handler;

    public final ArrayList pendingItems = new ArrayList<>();
    /** Markers of the planning journals (loadPlanningJournals); PlanningView removes them. */
    public final ArrayList routeMarkers = new ArrayList();

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Hides the given view.
     * @param view view to hide
     */
    public void closePoiPic(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void handleBackNavigation() {
        // The calculated route, its end marker and the route area are removed before the base
        // class navigates, so AppData no longer holds them when the next screen starts.
        clearCalculatedRoute();
        super.handleBackNavigation();
    }

    /**
     * Switches to favourites mode: among the cached POIs only favourite markers stay on the map,
     * and markers for the user's own favourite POIs are added. onResume calls this again on every
     * resume while AppData is still in favourites mode.
     */
    public final void showFavorites() {
        AppData.getInstance().setFavoritesMode(true);
        fab.setVisibility(View.VISIBLE);

        // Only warns when there are neither built-in favourite ids nor user favourite POIs; the
        // filtering below still runs.
        if (FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
            Toast.makeText(AGApplication.instance, R.string.warning_favorites_empty, Toast.LENGTH_LONG).show();
        }

        // Works on the POIs the map fragment has cached; when none are cached, no marker is
        // removed.
        ArrayList<PoiMapItem> list = mapFragment.cachedPois;
        if (list != null) {
            for (PoiMapItem currenPoi : list) {
                // Markers of cached POIs that are not favorites are removed from the map and from
                // markersByPoiId. User favorite POIs are then added.
                if (!FavoritesHelper.isFavorite(currenPoi.poi.getId())) {
                    RouteMapFragment fragment = mapFragment;
                    String id = currenPoi.poi.getId();
                    HashMap markers = fragment.markersByPoiId;
                    Marker marker = (Marker) markers.get(id);
                    ((VtmMapViewAdapter) fragment.mapView).removeMarker(marker);
                    markers.remove(id);
                }
            }
        }

        // The user's favourite POIs get markers only after the removal loop, so that loop never
        // touches them.
        ArrayList<PoiMapItem> m = new ArrayList(FavoritesHelper.getUserFavoritePois().values());
        for (PoiMapItem p : m) {
            RouteMapFragment fragment = mapFragment;
            fragment.addPoiMarker(fragment.mapView, p, false);
        }

        // One redraw after all removals and additions instead of one per marker.
        mapFragment.mapView.invalidate();
    }

    /**
     * Makes the POI shown in the edit panel the edited one, so the route editor can add it.
     */
    public final void prepareEditedPoi() {
        AppData.getInstance().setEditedUserPoi(editPanel != null ? editPanel.getPoi() : null);
    }

    /**
     * Does nothing unless planning points are enabled. Otherwise it starts cloneJournals for the
     * current destination id with the GETJOURNALS request id, handing it a MultiTaskHandler bound
     * to the main looper so its messages are handled on the UI thread.
     */
    public final void loadPlanningJournals() {
        if (!AppData.getInstance().isPlanningPointsEnabled())
            return;

        MultiTaskHandler handler = new MultiTaskHandler(this, Looper.getMainLooper(), 3);
        int requestId = PlanningView.JournalRequest.GETJOURNALS.id;
        SyncSource source = SyncSource.LOCAL;
        SyncHelper.cloneJournals(handler,
                requestId,
                PreferenceStore.instance.getDestinationIdOrEmpty());

    }

    /**
     * Opens the route editor on a new, empty user route. The route gets a random UUID and the
     * default name followed by the number of favourite routes plus one, so with 2 saved routes the
     * suffix is 3. Waypoint views are cleared and two menu entries are added, each wired to a
     * RouteToolbarClickListener with its own action code, 5 and 6.
     */
    public final void startNewRoute() {
        editPanel.hideContent();
        editPanel.clearEdited();

        // The close action goes through the shared toolbarClickListener, which carries action code
        // 7.
        routeEditorPanel.setCloseListener(toolbarClickListener);
        showTimedDialog(5000, getString(R.string.message_enter_route_name));
        UserRoute route = new UserRoute();
        route.setId(UUID.randomUUID().toString());
        int size = FavoritesHelper.getFavoriteRoutes().size() + 1;
        route.setName(getResources().getString(R.string.route_default_name) + size);
        routeEditorPanel.loadRoute(route);
        routeEditorPanel.setEditMode(true);
        routeEditorPanel.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);
        routeEditorPanel.waypointContainer.removeAllViews();
        routeEditorPanel.addMenuItem(R.drawable.route_menu_delete, R.string.poi_panel_add_to_route, new RouteToolbarClickListener(RouteActivity.this, 5));
        routeEditorPanel.addMenuItem(R.drawable.route_menu_edit, R.string.poi_panel_close, new RouteToolbarClickListener(RouteActivity.this, 6));
    }

    /**
     * The route list's toggle: shows the list when it is hidden, else hides it.
     */
    public final void onRouteListClicked() {
        if (routesHidden) {
            showRoutesList();
        } else {
            hideRoutesList();
        }
    }

    public final void centerMapOn(LatLng point) {
        ((VtmMapViewAdapter) mapFragment.mapView).centerMapOn(point);
    }

    /**
     * Unlike centerMapOn, this goes through animateMapTo with a duration argument of 1000 and a
     * null second argument.
     */
    public final void moveMapTo(LatLng point) {
        ((VtmMapViewAdapter) mapFragment.mapView).animateMapTo(point, null, 1000);
    }

    /**
     * Leaves route-setting mode and removes everything a route calculation drew: the calculated
     * path, its end marker and the route-finding area. The path and marker are also nulled in
     * AppData, which stops onTagClick and onPause from adding or removing them later.
     */
    public final void clearCalculatedRoute() {
        AppData.getInstance().setSettingRoute(false);
        settingRouteHint.setVisibility(View.GONE);
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            ((VtmMapViewAdapter) mapFragment.mapView).removeRoute(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            ((VtmMapViewAdapter) mapFragment.mapView).removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }
        clearRouteArea();
        mapFragment.mapView.invalidate();
    }

    /**
     * Draws the outline of the route-finding area as a closed rectangle. With no sub-destination,
     * it takes the first area whose box contains center, using the current position when center is
     * null, and otherwise the first area in the map's iteration order. With a sub-destination, it
     * takes the first area whose name contains the destination id of that node's location. It
     * draws nothing if no name matches or the node or its location is missing.
     */
    public final void drawRouteArea(LatLng center) {
        if (center == null)
            center = AppState.instance.getPosition();

        if (AppData.getInstance().getContainer().mapArea != null && AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {
            String subDestinationId = AppData.getInstance().getCurrentSubDestinationId();
            BoundingBox bbox = null;
            if (subDestinationId == null || subDestinationId.isEmpty()) {
                for (BoundingBox bb : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    // The map-package BoundingBox wraps the model box only for its contains test;
                    // the model box is the one kept.
                    com.cyrotia.audioguide.data.map.BoundingBox bbn = new com.cyrotia.audioguide.data.map.BoundingBox(bb);
                    if (center != null && bbn.contains(center)) {
                        bbox = bb;
                        break;
                    }
                }
                //not found, take first area
                if (bbox == null) {
                    // Reached when no area contains the center, which includes the case where no
                    // position is known.
                    bbox = (BoundingBox) AppData.getInstance().getContainer()
                            .mapArea.getRouteFindingAreas().values().toArray()[0];
                }
            }
            else {
                //find the area for the subdestination:
                //1. get subdestination
                //2. get this subdestination's location
                //3. take the area whose name includes the location's destination
                Map<String, BoundingBox> availableAreas = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
                Node subDestOfPlace = AppData.getInstance().getNodeById(subDestinationId);
                if (subDestOfPlace != null && subDestOfPlace.getLocation() != null && subDestOfPlace.getLocation().getDestinationId() != null) {
                    for (String areaNameTmp : availableAreas.keySet()) {
                        if (areaNameTmp.contains(subDestOfPlace.getLocation().getDestinationId())) {
                            bbox = availableAreas.get(areaNameTmp);
                            break;
                        }
                    }
                }
            }

            if (bbox != null) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.areaPolyline));
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(8.0F);

                // The five points run north-west, north-east, south-east, south-west and back to
                // north-west to close the rectangle. The overlay is stored in AppData so that
                // clearRouteArea removes this same object later.
                RoutePolyline overlay = new RoutePolyline();
                overlay.paint = paint;
                overlay.addPoint(new LatLng(bbox.getNorth(), bbox.getWest()));
                overlay.addPoint(new LatLng(bbox.getNorth(), bbox.getEast()));
                overlay.addPoint(new LatLng(bbox.getSouth(), bbox.getEast()));
                overlay.addPoint(new LatLng(bbox.getSouth(), bbox.getWest()));
                overlay.addPoint(new LatLng(bbox.getNorth(), bbox.getWest()));
                AppData.getInstance().setRouteCalculationArea(overlay);
                ((VtmMapViewAdapter) mapFragment.mapView).addRoute(overlay);
            }
        }
    }

    /**
     * Removes whatever overlay AppData holds as the route area; each drawRouteArea call replaces
     * that reference with its new overlay.
     */
    public final void clearRouteArea() {
        ((VtmMapViewAdapter) mapFragment.mapView).removeRoute(AppData.getInstance().getRouteCalculationArea());
        mapFragment.mapView.invalidate();
    }


    @Override
    public final int dpToPx(final int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The sliding panel starts collapsed; the method is not final, so subclasses can choose
     * another state.
     */
    public SlidingUpPanelLayout.PanelState getDefaultPanelState() {
        return SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * Hides the list view and writes false into the "my_routes_key" intent extra, so the next
     * onStart keeps the list closed instead of reopening it. routesHidden is set even while the
     * fragment is still null.
     */
    public final void hideRoutesList() {
        routesHidden = true;
        if (routeListFragment != null) {
            routeListFragment.getView().setVisibility(View.GONE);
            getIntent().putExtra("my_routes_key", false);
        }
    }

    /**
     * Shows a read-only view of a route: the POI panel is cleared, the editor shows the route info
     * with edit mode and menu off, and the floating button is hidden.
     */
    public final void showRouteEditor(RouteInfo selectedRoute) {
        editPanel.hideContent();
        editPanel.clearEdited();

        routeEditorPanel.setCloseListener(toolbarClickListener);
        routeEditorPanel.showRouteInfo(selectedRoute);
        routeEditorPanel.setEditMode(false);
        routeEditorPanel.setShowMenu(false);
        routeEditorPanel.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the option row of the POI panel from scratch on every call, so options never pile
     * up. Two options carry the POI itself (RouteButtonClickListener codes 0 and 1); the other two
     * carry only an action code for RouteToolbarClickListener.
     */
    public final void showPoiPanel(PoiMapItem poi) {
        editPanel.hideContent();
        editPanel.setEditMode(false);
        editPanel.optionsLayout.removeAllViews();
        editPanel.addOption(R.drawable.poi_option_overview, R.string.poi_panel_overview, new RouteButtonClickListener(RouteActivity.this, poi, 0));
        editPanel.addOption(R.drawable.poi_option_distance, R.string.poi_panel_distance, new RouteToolbarClickListener(RouteActivity.this, 0));
        editPanel.addOption(R.drawable.route_menu_edit, R.string.poi_panel_close, new RouteToolbarClickListener(RouteActivity.this, 1));
        editPanel.addOption(R.drawable.route_menu_delete, R.string.poi_panel_add_to_route, new RouteButtonClickListener(RouteActivity.this, poi, 1));
        editPanel.showPoi(poi);
    }

    /**
     * Shows a photo from the media store at three quarters of the screen, with a title. If loading
     * throws or finds no drawable, nothing changes. The card colour shows whether an audio file
     * was given. Landscape images take 75% of the width and others 75% of the height, with the
     * other side following the aspect ratio: on a 1080 x 1920 screen an 800 x 600 image becomes
     * 810 x 607 and a 600 x 800 one becomes 1080 x 1440.
     */
    public final void showPhotoPreview(String photo, String text, String audio) {
        Drawable photoDrawable;
        try {
            photoDrawable = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(photo);
        } catch (Exception e) {
            return;
        }

        if (null != photoDrawable) {   // Photo has been found
            if (audio == null)
                photoCard.setCardBackgroundColor(getResources().getColor(R.color.backgroundLight));
            else
                photoCard.setCardBackgroundColor(getResources().getColor(R.color.selectedRoutePoi));
            photoCard.setVisibility(View.VISIBLE);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float screenWidth = metrics.widthPixels;
            float screenHeight = metrics.heightPixels;

            // A zero width or height keeps the ratio at 1, so the division below never divides by
            // zero.
            float imageWidth = ((BitmapDrawable) photoDrawable).getBitmap().getWidth();
            float imageHeight = ((BitmapDrawable) photoDrawable).getBitmap().getHeight();
            float aspectRatio = 1;
            if (imageWidth != 0 && imageHeight != 0) {
                aspectRatio = imageWidth / imageHeight;
            }

            photoView.setImageDrawable(photoDrawable);
            if (imageWidth > imageHeight) {
                photoView.getLayoutParams().width = (int) (0.75F * screenWidth);
                photoView.getLayoutParams().height = (int) ((0.75F * screenWidth) / aspectRatio);
            } else {
                photoView.getLayoutParams().height = (int) (0.75F * screenHeight);
                photoView.getLayoutParams().width = (int) ((0.75F * screenHeight) * aspectRatio);
            }
            if (text == null) {
                text = "";
            }
            titleView.setText(text);
            // Text is larger, 19 instead of 15, on the two bigger layout classes chosen in
            // onCreate.
            float textSize = 15;
            if (layoutSize > 0)
                textSize = 19;
            titleView.setTextSize(textSize);

            // Hides the info and body sections so the photo card stands alone.
            infoLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles like onRouteListClicked. From the hidden state it shows the list, refreshes the
     * favourites and both adapters, and narrows the list to at most the shorter screen side (1080
     * on a 1080 x 1920 device). From the shown state it hides the list. Callers that always want
     * it shown set routesHidden to true first, as onCreate and onStart do.
     */
    public final void showRoutesList() {
        if (routesHidden) {
            routesHidden = false;
            if (routeListFragment != null) {
                routeListFragment.getView().setVisibility(View.VISIBLE);
                routeListFragment.populateFavorites();
                routeListFragment.rAdapter.notifyDataSetChanged();
                routeListFragment.favoritesAdapter.notifyDataSetChanged();
                int w = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels);
                if (routeListFragment.getView().getLayoutParams().width > w) {
                    routeListFragment.getView().getLayoutParams().width = w;
                }
                routeListFragment.setRouteListVisible(false);
            }
        } else {
            hideRoutesList();
        }
    }

    /**
     * Sets the location tracking mode; without a mode the current one is switched to the next.
     */
    public final void updateTrackingMode(TrackingMode mode) {
        // A given mode is applied as is, and the map animates with a null look-ahead value. With
        // null, the current mode advances. None, unset or FOLLOW_BEARING go to FOLLOW, carrying
        // the saved bearing when it is non-zero. FOLLOW goes to FOLLOW_BEARING, carrying the
        // negated device azimuth. Any other mode stays unchanged.
        TrackingMode locationMode = mapFragment.mapView.getUserLocationTrackingMode();
        Float lookAhead = null;
        if (mode == null) {
            if (locationMode == null || locationMode == TrackingMode.NONE || locationMode == TrackingMode.FOLLOW_BEARING) {
                mode = TrackingMode.FOLLOW;
                if (AppData.getInstance().getSavedBearing() != 0.0F) {
                    lookAhead = AppData.getInstance().getSavedBearing();
                }
            } else if (locationMode == TrackingMode.FOLLOW) {
                mode = TrackingMode.FOLLOW_BEARING;
                lookAhead = -AppState.instance.azimuth;
            } else {
                mode = locationMode;
            }
        }

        mapFragment.mapView.setUserLocationTrackingMode(mode);
        updateTrackingButton();

        // The map moves only when tracking is on and a position is known; the value chosen above
        // becomes the second argument of animateMapTo.
        if (mode != TrackingMode.NONE && AppState.instance.getPosition() != null) {
            ((VtmMapViewAdapter) mapFragment.mapView).animateMapTo(AppState.instance.getPosition(), lookAhead, 1000);
        }
    }

    /**
     * Picks the icon from the map's current tracking mode. Any mode other than FOLLOW or
     * FOLLOW_BEARING, including null, shows the off icon. Nothing happens before onStart has
     * looked up the button.
     */
    public final void updateTrackingButton() {
        if (trackingButton == null) {
            return;
        }
        TrackingMode mode = mapFragment.mapView.getUserLocationTrackingMode();
        int img;
        if (mode == TrackingMode.FOLLOW) {
            img = R.drawable.tracking_follow;
        } else if (mode == TrackingMode.FOLLOW_BEARING) {
            img = R.drawable.tracking_follow_bearing;
        } else {
            img = R.drawable.tracking_off;
        }
        Drawable drawable = getResources().getDrawable(img);
        trackingButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        trackingButton.setText(R.string.button_tracking);
    }

    @Override
    public final void onEvent(Event2 event) {
        // The cast holds because onStart registers this activity with RouteController only for
        // ListEvent.
        ListEvent listEvent = ((ListEvent) event);

        // The POI list is rebuilt only while no single POI is shown. In-range POIs are always
        // included, and includeAnnounced ends up as the negation of the "repeat_poi_notification"
        // preference.
        if (this.curiousPoiId == null) {
            PoiListBuilder builder = listEvent.builder;
            builder.includeAnnounced = false;
            builder.includeInRange = true;
            if (!((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("repeat_poi_notification", false)) {
                builder.includeAnnounced = true;
            }
            setPoiList(builder.build());
        }
        // Records one automatic tracking event per POI that asks for user tracking, and only when
        // a current position exists. After saving, the id goes into the map from
        // getPoiTodayEvents, so later list events skip that POI.
        if (UserDb.getInstance(AGApplication.instance) != null) {
            ArrayList<PoiMapItem> items = listEvent.items;

            String[] poiIds = new String[items.size()];
            for (int i = 0; i < poiIds.length; i++) {
                poiIds[i] = items.get(i).poi.getId();

            }
            for (String currentPOIid : poiIds) {
                LatLng current_location = AppState.instance.getPosition();
                boolean needTracking = AppData.getInstance().getPoiById(currentPOIid).poi.isUserTracking();
                boolean needAutoTracking = AppData.getInstance().getPoiById(currentPOIid).poi.isUserTracking();
                if (current_location != null && needAutoTracking) {
                    if (AppData.getInstance().getPoiTodayEvents().containsKey(currentPOIid)) {
                        continue;
                    } else {
                        // mark an automatically poi tracking
                        Event ev = new Event();
                        ev.setDate(new Date().getTime());
                        ev.setLocation(current_location);
                        ev.setObjectId(currentPOIid);
                        UserDb.getInstance(AGApplication.instance).savePoiEvent(ev);
                        AppData.getInstance().getPoiTodayEvents().put(currentPOIid, ev);
                    }
                }
            }
        }
    }

    @Override
    public final void onTagClick(View view, String tag) {

        hideRoutesList();

        Route2 route = null;
        try {
            Map<String, Integer> routeList = AppData.getInstance().getRoutesStringIdsToIntegers();
            String routeId = null;
            for (Map.Entry<String, Integer> entrySet : routeList.entrySet()) {
                if (String.valueOf(entrySet.getValue()).equals(tag)) {
                    routeId = entrySet.getKey();
                    break;
                }
            }
            if (routeId != null)
                route = AppData.getInstance().getRoute(routeId);
        }
        catch (Exception De) {
            //
        }
        if (route == null) {
            try {
                route = (Route2) AppData.getInstance().getRoutes().get(Integer.valueOf(tag));
            } catch (NumberFormatException e) {
                return;
            }
            if (route == null) {
                return;
            }
        }

        // A negative route id leaves the earlier selection in place, so selectedRoute below can
        // differ from the tapped route.
        int routeId = ((RouteBase) route).routeId;
        if (routeId >= 0) {
            AppData.getInstance().setSelectedRouteId(routeId);
        }

        selectedRoute = AppData.getInstance().getSelectedRoute();
        // RouteInfo routes start the engine and open the read-only editor. Other kinds get the
        // navigator, and the editor controls and floating button are hidden.
        if (selectedRoute instanceof RouteInfo) {
            RouteController.getInstance().startEngine();
            showRouteEditor((RouteInfo) AppData.getInstance().getSelectedRoute());
        } else {
            RouteController.getInstance().initNavigator();
            routeEditorPanel.hideControls();
            fab.setVisibility(View.GONE);
        }

        // All route overlays and the start and end markers are cleared first. Then the selected
        // route's waypoint path is drawn, and any calculated route path and end marker held in
        // AppData are added back after the clearing.
        RouteMapFragment fragment = mapFragment;
        ((VtmMapViewAdapter) fragment.mapView).clearRoutes();
        MapView2 map = fragment.mapView;
        ((VtmMapViewAdapter) map).removeMarker(AppData.getInstance().getStartPoint());
        ((VtmMapViewAdapter) fragment.mapView).removeMarker(AppData.getInstance().getEndPoint());

        // draw local route path
        Route2 currentRoute = AppData.getInstance().getSelectedRoute();
        fragment.selectedRoute = currentRoute;
        if (currentRoute != null) {
            if (currentRoute instanceof RouteInfo) {
                int color = fragment.getResources().getColor(R.color.routePathColor);
                fragment.drawRoute(fragment.mapView, ((RouteInfo) currentRoute).getWaypointLocations(), 3);
            }
        }
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            ((VtmMapViewAdapter) fragment.mapView).addRoute(AppData.getInstance().getCalculatedRoutePath());
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            ((VtmMapViewAdapter) fragment.mapView).addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }
        // now zoom route
        if (route instanceof RouteInfo) {
            // Zooms to the box around the tapped route's non-null waypoints. The minimums start at
            // Integer.MAX_VALUE, above any latitude or longitude, so the first point replaces
            // them: waypoints (48.1, 11.5) and (48.2, 11.6) give corners (48.1, 11.5) and (48.2,
            // 11.6). The zoomToBounds callback gets this activity and code 14.
            LatLng[] wpList = ((RouteInfo) route).getWaypointLocations();
            double maxLat = -Double.MAX_VALUE;
            double minLat = Integer.MAX_VALUE;
            double maxLng = -Double.MAX_VALUE;
            double minLng = Integer.MAX_VALUE;
            for (LatLng point : wpList) {
                if (point != null) {
                    if (point.getLat() > maxLat) maxLat = point.getLat();
                    if (point.getLat() < minLat) minLat = point.getLat();
                    if (point.getLng() > maxLng) maxLng = point.getLng();
                    if (point.getLng() < minLng) minLng = point.getLng();
                }
            }

            ArrayList<LatLng> boundsPoints = new ArrayList<>();
            boundsPoints.add(new LatLng(minLat, minLng));
            boundsPoints.add(new LatLng(maxLat, maxLng));
            ((VtmMapViewAdapter) mapFragment.mapView).zoomToBounds(boundsPoints, new CommentCallback(this, 14));
        }
    }

    public void noGPSDialog(View view) {
        // The View parameter gives the method the signature a layout onClick attribute needs; the
        // dialog itself is built from string resources.
        DialogManagerHolder.instance.createDialogFromResources(this, R.string.no_gps_title, R.string.no_gps_msg, R.string.no_gps_positive, null).show();
    }

    @Override
    public final void onBackPressed() {

        // Back first only leaves POI editing when an edited POI exists, and the screen stays open.
        // Otherwise the calculated route is cleared, the crowds display is turned off, cluster
        // layers are removed from the map, and the back button is reset before the activity
        // closes.
        if (AppData.getInstance().getEditedUserPoi() != null) {
            editPanel.clearEdited();
            return;
        }
        clearCalculatedRoute();

        CrowdsHelper.getInstance().setCrowdsAcive(false);

        VtmMapViewAdapter adapter = (VtmMapViewAdapter) mapFragment.mapView;
        ArrayList clusters = adapter.clusterLayers;
        if (clusters != null) {
            adapter.map.layers().removeAll(clusters);
        }

        final Drawable backGroundDrawable = getResources().getDrawable(R.drawable.ic_menu_inventory);
        backButton.setCompoundDrawablesWithIntrinsicBounds(null, backGroundDrawable, null, null);
        backButton.setText(R.string.toolbar_inventory);

        super.onBackPressed();

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the normal menu handling continue; no item is consumed here.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // "search_item" is read before super.onCreate, so the forced online map is reset before
        // the base class is created, unless the screen was opened from a search.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchItemOpened = extras.getBoolean("search_item");
        }
        if (!searchItemOpened) {
            AppData.getInstance().setForceOnlineMap(false);
        }

        super.onCreate(savedInstanceState);

        // Builds the string-id to integer map that onTagClick searches.
        AppData.getInstance().setRoutesStringIdsToIntegers();

        setContentView(R.layout.activity_map_layout);

        // Sets the layout class from the screen size in dp: both sides at least 650 gives 2, at
        // least 500 gives 1, anything smaller gives 0. A 1080 x 1920 phone at density 2.625 is
        // about 411 x 731 dp, so 0; a 1600 x 2560 tablet at density 2 is 800 x 1280 dp, so 2.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        if (dpWidth >= 650 && dpHeight >= 650) {
            layoutSize = 2;
        } else if (dpWidth >= 500 && dpHeight >= 500) {
            layoutSize = 1;
        }

        photoCard = (CardView) findViewById(R.id.photo_card);
        photoView = (ImageView) findViewById(R.id.photo_view);
        titleView = (TextView) findViewById(R.id.title_view);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        bodyLayout = (LinearLayout) findViewById(R.id.api_layout);

        settingRouteHint = (TextView) findViewById(R.id.set_route_hint_label);
        fab = (FloatingActionButton) findViewById(R.id.route_floating_button);
        editPanel = (EditPanel) findViewById(R.id.edit_panel);
        routeEditorPanel = (RouteEditorPanel) findViewById(R.id.route_panel);
        routeControls = findViewById(R.id.route_controls);

        // Restores what onSaveInstanceState wrote. An absent id is saved there as an empty string,
        // so an empty value here means no single POI.
        if (savedInstanceState != null) {

            // ignore parameters passed to activity from intent

            // check data restored
            String id = savedInstanceState.getString("curiousPoiId");
            if (!id.isEmpty())
                curiousPoiId = savedInstanceState.getString("curiousPoiId");

            // showRoutesList toggles, so routesHidden is forced to true before calling it when the
            // list was shown. onStart later sets the list view again from the intent extra.
            routesHidden = savedInstanceState.getBoolean("isRoutesHidden", true);
            if (routesHidden) hideRoutesList();
            else {
                routesHidden = true;
                showRoutesList();
            }
            hideExcessiveButtons = savedInstanceState.getBoolean("hideExcessiveButtons", false);
        }

        closeButton = (ImageView) findViewById(R.id.poi_panel_close);

        if (curiousPoiId != null && !curiousPoiId.isEmpty()) {
            ((Button) findViewById(R.id.route_curious_button)).setVisibility(View.GONE);
        }

        // Sliding panel
        SlidingUpPanelLayout slider = (SlidingUpPanelLayout) findViewById(R.id.slidingPanel);
        displayMetrics = getResources().getDisplayMetrics();

        // Screens taller than 790 dp get an anchor point at 0.3 of the sliding panel.
        if (((displayMetrics.heightPixels / displayMetrics.density) > 790)) {
            slider.setAnchorPoint(0.3f);
        }
        panelController = new RoutePoiPanel(this, this, slider);

        ArrowStateHolder holder = (ArrowStateHolder) findViewById(R.id.titleArrow);
        arrowPanel = holder;

        // The arrow view is made square: 60 dp with an 11 dp left margin on layout 1, and 90 dp
        // with 15 dp on layout 2, each scaled by density and truncated. Layout 0 keeps the size
        // from the XML.
        if (layoutSize > 0) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.getLayoutParams();
            if (layoutSize == 1) {
                p.height = (int) (60 * displayMetrics.density);
                p.width = p.height;
                p.leftMargin = (int) (11 * displayMetrics.density);
            }
            else if (layoutSize == 2) {
                p.height = (int) (90 * displayMetrics.density);
                p.width = p.height;
                p.leftMargin = (int) (15 * displayMetrics.density);
            }
        }

        poiListView = (ListView) findViewById(R.id.poiListView);
        poiListView.setVisibility(View.GONE);
        arrowPanel.setState(ArrowPanel.Direction.hidden);
        poiListView.setOnItemClickListener(new PoiItemClickListener());
        ArrayList poiItems = new ArrayList<>();
        PoiListAdapter adapter = new PoiListAdapter(this, R.layout.row_poi, R.id.poi_item_title, poiItems);
        adapter.activity = this;
        adapter.items = poiItems;
        poiAdapter = adapter;
        poiListView.setAdapter(adapter);
        poiAdapter.listener = new MultiTypeListener(this, 14);

        // These three registrations are undone in onDestroy. The ListEvent and MessageEvent
        // registrations are added in onStart and removed in onStop instead.
        RouteController.getInstance().addListener(PoiAddedListener.class, cacheHelper);
        RouteController.getInstance().addListener(LocationUpdateListener.class, refreshTask);
        RouteController.getInstance().addListener(InstructionEvent.class, activityRefresher);

        if (getIntent().getBooleanExtra("map_clustering_key", false)) {
            clusteringEnabled = true;
        }

        /**
         * Map and place fragments set
         */
        if (savedInstanceState == null) {

            // On a fresh start, both fragments are created and added under the tags the restore
            // branch below uses to find them again. The list fragment retains its instance across
            // configuration changes.
            mapFragment = new RouteMapFragment();
            mapFragment.animation = AGActionBarActivity.clickAnimation;
            routeListFragment = new RouteListFragment2();
            routeListFragment.activity = this;
            mapFragment.activity = this;


            FragmentManager cachingManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = cachingManager.beginTransaction();
            fragmentTransaction.add(R.id.map_container, mapFragment, "mapFragmentTag");
            fragmentTransaction.commit();
            routeListFragment.setRetainInstance(true);

            FragmentManager favoritesManager = getSupportFragmentManager();
            FragmentTransaction routeListTransaction = favoritesManager.beginTransaction();
            routeListTransaction.add(R.id.route_list_container, routeListFragment, "mapListFragmentTag");
            routeListTransaction.commit();

            // The current sub-destination is stored as the previous one on every fresh start.
            // Coming back to the same sub-destination without a "key_route_id" extra therefore
            // selects no route and leaves AppData's earlier selection.
            int routeId = getIntent().getIntExtra("key_route_id", -1);
            // a changed subdestination selects route 0
            if (routeId == -1 && AppData.getInstance().getCurrentSubDestinationId() != null && !AppData.getInstance().getCurrentSubDestinationId().equals(AppData.getInstance().getPreviousSubDestinationId()))
                routeId = 0;
            AppData.getInstance().setPreviousSubDestinationId(AppData.getInstance().getCurrentSubDestinationId());
            if (routeId >= 0) {
                AppData.getInstance().setSelectedRouteId(routeId);
            }

            selectedRoute = AppData.getInstance().getSelectedRoute();
            if (selectedRoute instanceof RouteInfo) {
                RouteController.getInstance().startEngine();
            } else {
                RouteController.getInstance().initNavigator();
            }

            noFilter = getIntent().getBooleanExtra("no_filter", false);

            String poiId = getIntent().getStringExtra("poiId");

            List<PoiMapItem> poiMapItems = null;
            // A POI list in the intent limits the map to those POIs, turns off filtering and hides
            // extra buttons. A single "poiId" does the same for one POI; without it, curiousPoiId
            // and the fragment's POI are reset.
            poiIds = getIntent().getStringArrayListExtra("poiList");
            if (null != poiIds) {
                noFilter = true;
                poiMapItems = AppData.getInstance().getPOIs(poiIds);
                hideExcessiveButtons = true;
                mapFragment.routePois = poiMapItems;
            }

            if (poiId != null) {
                hideExcessiveButtons = true;
                curiousPoiId = poiId;
                mapFragment.curiousPoi = AppData.getInstance().getPoiById(curiousPoiId);
            }
            else {
                curiousPoiId = null;
                mapFragment.curiousPoi = null;
            }

        } else {

            // After recreation the fragments already exist and are found by tag; only the activity
            // link and the animation are set again. A restored single POI keeps extra buttons
            // hidden.
            if (curiousPoiId != null || hideExcessiveButtons) {
                hideExcessiveButtons = true;
            }

            mapFragment = (RouteMapFragment) getSupportFragmentManager().findFragmentByTag("mapFragmentTag");
            mapFragment.animation = AGActionBarActivity.clickAnimation;
            mapFragment.activity = this;
            routeListFragment = (RouteListFragment2) getSupportFragmentManager().findFragmentByTag("mapListFragmentTag");
        }

        orientationListener = new RouteOrientationListener(this, this, 0);
        // Orientation updates run only on devices that can report them; onDestroy disables the
        // listener.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        closeButton.setOnClickListener(new RouteToolbarClickListener(this, 2));

        // Favourites mode set from "my_points_key" is turned off again in onDestroy for the same
        // extra.
        if (getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(true);
        }
    }

    @Override
    public void onDestroy() {
        // Every listener this screen attached to RouteController, the POI player, the TTS view and
        // the playback queue is detached before panelController is released and nulled, because
        // these lookups read its fields. The player lists are created when null, so remove is
        // never called on null.
        RouteController.getInstance().removeListener(PlayerStateEvent.class, panelController.playEventHandler);
        RouteController.getInstance().removeListener(AudioStateEvent.class, panelController.favoriteEventHandler);
        PoiPlayer player = PoiPlayer.instance;
        TypedTag stateListener = panelController.panelListener;
        if (player.stateListeners == null) {
            player.stateListeners = new ArrayList<>();
        }
        player.stateListeners.remove(stateListener);
        panelController.audioPlayer.detachListeners();
        TTSPlayerView ttsPlayerView = panelController.ttsPlayer;
        PoiPlayer poiPlayer = PoiPlayer.instance;
        LayoutIndexHolder playerCallback = ttsPlayerView.playbackListener;
        if (poiPlayer.uiViews == null) {
            poiPlayer.uiViews = new ArrayList<>();
        }
        poiPlayer.uiViews.remove(playerCallback);
        PlaybackQueue queue = QueueHolder.instance;
        TtsPlayerHolder queueListener = ttsPlayerView.ttsListener;
        ArrayList listeners = queue.urls;
        if (listeners != null && listeners.contains(queueListener)) {
            listeners.remove(queueListener);
        }
        panelController.release();
        panelController = null;
        RouteController.getInstance().removeListener(PoiAddedListener.class, cacheHelper);
        RouteController.getInstance().removeListener(LocationUpdateListener.class, refreshTask);
        RouteController.getInstance().removeListener(InstructionEvent.class, activityRefresher);
        super.onDestroy();
        orientationListener.disable();

        if (getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(false);
        }
    }

    @Override
    public void onPause() {
        // Location updates stop while paused, except in JournalPlaybackActivity, and onResume adds
        // the location listener back. The calculated route's end marker leaves the map but stays
        // in AppData, so onTagClick can show it again.
        super.onPause();

        MapView2 mapView = mapFragment.mapView;
        if (mapView != null && !(this instanceof JournalPlaybackActivity)) {
            ((VtmMapViewAdapter) mapView).stopLocationUpdates();
        }
        // remove routePoint from map
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            ((VtmMapViewAdapter) mapFragment.mapView).removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }
        // A MapRouteEvent is dispatched only when no single POI is shown, audio is playing, no
        // filters were applied during this visit, and the screen is still on. onResume resets
        // filtersApplied.
        if (curiousPoiId == null && PoiPlayer.instance.isPlaying() && !filtersApplied && AppState.instance.powerManager.isScreenOn())
            RouteController.getInstance().dispatch(new MapRouteEvent());

        getIntent().getBooleanExtra("finish", false);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // An edited user route kept in AppData is loaded back into the editor and redrawn after
        // recreation.
        if (AppData.getInstance().getEditedUserRoute() != null) {

            routeEditorPanel.loadRoute(AppData.getInstance().getEditedUserRoute());
            routeEditorPanel.refreshRoute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MapView2 mapView = mapFragment.mapView;
        // Adds the map adapter's location listener back to the tracker; a missing listener is only
        // logged.
        if (mapView != null && !(this instanceof JournalPlaybackActivity)) {
            VtmMapViewAdapter adapter = (VtmMapViewAdapter) mapView;
            if (adapter.locationListener != null) {
                LocationTracker.instance.addListener(adapter.locationListener);
            } else {
                FileLogger.logError("VtmMapViewAdapter", "startLocationUpdates : onLocationListener is NULL!!!");
            }
        }
        filtersApplied = false;
        // Favourites mode, whether it came from the intent or was left on in AppData, reapplies
        // the favourite filter on every resume.
        if (AppData.getInstance().isFavoritesMode())
            showFavorites();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is saved as an empty string because onCreate calls isEmpty on the restored value.
        if (curiousPoiId != null)
            outState.putString("curiousPoiId", curiousPoiId);
        else
            outState.putString("curiousPoiId", "");

        outState.putBoolean("isRoutesHidden", routesHidden);
        outState.putBoolean("hideExcessiveButtons", hideExcessiveButtons);
    }

    @Override
    public void onStart() {
        super.onStart();

        // check if we need to show editor panel
        PoiMapItem pice = AppData.getInstance().getPoiById(curiousPoiId);
        if (pice == null)
            pice = AppData.getInstance().getEditedUserPoi();
        if (pice != null) {
            mapFragment.mapView.setZoom(17.0F);
            showPoiPanel(pice);
        }

        // For a single POI, only that POI is selected and the list listeners are not registered.
        // Otherwise the list is built from the navigator's buffer, with onEvent's includeAnnounced
        // rule applied only to routes that are not RouteInfo. This activity then listens for list
        // and message events.
        if (curiousPoiId != null) {
            mapFragment.selectPoi(curiousPoiId);
        } else {
            selectedRoute = AppData.getInstance().getSelectedRoute();
            PoiListBuilder nb;
            RouteNavigator routeNavigator = RouteController.getInstance().navigator;
            if (routeNavigator != null) {
                NavigationBuffer buffer = routeNavigator.buffer;
                nb = new PoiListBuilder(buffer, (ArrayList) buffer.items);
            } else {
                nb = null;
            }
            if (nb != null) {
                if (!(selectedRoute instanceof RouteInfo)) {
                    nb.includeAnnounced = false;
                    nb.includeInRange = true;
                    if (!((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("repeat_poi_notification", false)) {
                        nb.includeAnnounced = true;
                    }
                }
                setPoiList(nb.build());
            }
            RouteController.getInstance().addListener(MessageEvent.class, eventListener);
            RouteController.getInstance().addListener(ListEvent.class, this);

        }

        // The toolbar button gets its icon and a listener with code 8; updateTrackingButton then
        // replaces the icon with the one for the current mode.
        trackingButton = (Button) findViewById(R.id.trackingButton);
        if (trackingButton != null) {
            Drawable btnImg = getResources().getDrawable(R.drawable.ic_tracking_toolbar);
            trackingButton.setCompoundDrawables(null, btnImg, null, null);
            trackingButton.setOnClickListener(new RouteToolbarClickListener(this, 8));
        }

        updateTrackingButton();

        // update journal paths and markers on map
        RouteMapFragment routeFragment = mapFragment;
        // Brings the journal overlays held in AppData in line with the map. Entries without
        // trackers, ways or points are skipped. Deleted entries lose their paths and markers, and
        // their ids are removed after the loop rather than during iteration. An entry is drawn
        // only while it has neither paths nor markers, so repeated onStart calls never draw it
        // twice.
        Map<String, RouteMapData> displayRouteMapData = AppData.getInstance().getDisplayRouteMapData();
        if (displayRouteMapData.size() != 0) {
            ArrayList<String> removedIds = new ArrayList<>();
            boolean changed = false;
            for (String id : displayRouteMapData.keySet()) {
                RouteMapData data = displayRouteMapData.get(id);
                Objects.requireNonNull(data);
                if (data.getJournal().getTrackersList().size() != 0 && data.getJournal().getWaysMap().size() != 0
                        && data.getPoints() != null && data.getPoints().size() != 0) {
                    data.getJournal().getId();
                    data.getStatus();
                    if (data.getStatus() == RouteMapData.STAT_DEL) {
                        if (data.getPaths().size() > 0) {
                            for (RoutePolyline path : data.getPaths()) {
                                ((VtmMapViewAdapter) routeFragment.mapView).removeRoute(path);
                            }
                        }
                        if (data.getMarkers().size() > 0) {
                            for (Marker marker : data.getMarkers()) {
                                ((VtmMapViewAdapter) routeFragment.mapView).removeMarker(marker);
                            }
                        }
                        removedIds.add(id);
                        changed = true;
                        continue;
                    }
                    if (data.getMarkers().size() == 0 && data.getPaths().size() == 0) {
                        RoutePolyline path = new RoutePolyline();
                        path.title = "Journal:" + data.getJournal().getId();
                        path.points = data.getPoints();
                        Paint paint = new Paint();
                        paint.setColor(Color.YELLOW);
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2.0F);
                        // A thin yellow line, dashed 40 on and 40 off.
                        paint.setPathEffect(new DashPathEffect(new float[]{40.0F, 40.0F}, 0.0F));
                        path.paint = paint;
                        ((VtmMapViewAdapter) routeFragment.mapView).addRoute(path);
                        data.getPaths().add(path);
                        // numbered marker for every tracker with a position
                        int number = 1;
                        // The number advances for every tracker, including those at 0,0 that get
                        // no marker, so labels keep the list positions: trackers at A, (0,0) and B
                        // are labelled 1 and 3.
                        for (Tracker tracker : data.getJournal().getTrackersList()) {
                            if (tracker.getLat() != 0.0 && tracker.getLng() != 0.0) {
                                MapView2 trackerMap = routeFragment.mapView;
                                LatLng position = new LatLng(tracker.getLat(), tracker.getLng());
                                // The label view is inflated off-screen, measured at its natural
                                // size, laid out, and its drawing cache is copied into a bitmap.
                                // The copy is needed because the cache is released right after.
                                View markerView = ((LayoutInflater) routeFragment.getActivity().getApplicationContext()
                                        .getSystemService("layout_inflater")).inflate(R.layout.journal_number_marker, null);
                                ((TextView) markerView.findViewById(R.id.marker_text)).setText("" + number);
                                markerView.setDrawingCacheEnabled(true);
                                markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                                markerView.buildDrawingCache(true);
                                Bitmap bitmap = Bitmap.createBitmap(markerView.getDrawingCache());
                                markerView.setDrawingCacheEnabled(false);
                                BitmapDrawable drawable = new BitmapDrawable(routeFragment.getResources(), bitmap);
                                Marker marker = new Marker(position);
                                marker.setAnchor(new PointF(0.0F, 0.0F));
                                marker.setHotspot(Marker.HotspotPlace.CENTER);
                                marker.setMarker(drawable);
                                ((VtmMapViewAdapter) trackerMap).addMarker(marker);
                                data.getMarkers().add(marker);
                            }
                            number++;
                        }
                        changed = true;
                    }
                }
            }
            AppData.getInstance().removeDisplayRouteMapData(removedIds);
            if (changed) {
                routeFragment.mapView.invalidate();
            }
        }

        // update single markers on map
        RouteMapFragment markerFragment = mapFragment;
        // Single markers follow the same pattern. Deleted entries leave the map and are dropped
        // after the loop, while others get a marker only when they have none yet. An entry without
        // a point is skipped and does not count as a change.
        Map<String, MarkerMapData> displayMarkerMapData = AppData.getInstance().getDisplayMarkerMapData();
        if (displayMarkerMapData.size() != 0) {
            ArrayList<String> removedIds = new ArrayList<>();
            boolean changed = false;
            for (String id : displayMarkerMapData.keySet()) {
                MarkerMapData data = displayMarkerMapData.get(id);
                if (data.getPoint() == null) {
                    continue;
                }
                data.getId();
                data.getStatus();
                if (data.getStatus() == MarkerMapData.STAT_DEL) {
                    if (data.getMarker() != null) {
                        ((VtmMapViewAdapter) markerFragment.mapView).removeMarker(data.getMarker());
                    }
                    removedIds.add(id);
                } else {
                    if (data.getMarker() != null || data.getPoint() == null) {
                        continue;
                    }
                    Marker marker = new Marker(data.getPoint());
                    // The pin is scaled to the dimension width, with the height kept in proportion
                    // using integer maths: a 64 x 96 pin at width 32 becomes 32 x 48.
                    Bitmap bitmap = ((BitmapDrawable) markerFragment.getResources().getDrawable(R.drawable.journal_marker_pin)).getBitmap();
                    int width = (int) markerFragment.getResources().getDimension(R.dimen.journal_marker_width);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(),
                            false);
                    marker.setAnchor(new PointF(0.0F, 0.0F));
                    marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                    marker.setMarker(new BitmapDrawable(markerFragment.getResources(), scaledBitmap));
                    Marker addedMarker = ((VtmMapViewAdapter) markerFragment.mapView).addMarker(marker);
                    // The marker is stored only when addMarker returns one, so a failed add is
                    // tried again on the next onStart.
                    if (addedMarker != null) {
                        data.setMarker(addedMarker);
                    }
                }
                changed = true;
            }
            AppData.getInstance().removeDisplayMarkerMapData(removedIds);
            if (changed) {
                markerFragment.mapView.invalidate();
            }
        }

        backButton = (Button) findViewById(R.id.inventoryButton);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (fab != null) {
            // The floating button gets action code 9.
            fab.setOnClickListener(new RouteToolbarClickListener(this, 9));
        }

        updateTrackingButton();

        if (handler == null) {
            handler = new Handler();
        }
        // Posted on every start and removed again in onStop.
        handler.post(routeMapRunnable);

        // a view mode of 10 or more loads the local graph
        HashMap<String, String> modeMap = PreferenceStore.instance.getStringMap("citiesViewMode");
        String destId = PreferenceStore.instance.getDestinationIdOrEmpty();
        // The per-destination value is parsed as an integer; a missing or non-numeric value keeps
        // useOsm true. For example, "12" loads graph storage for the current sub-destination, or
        // for one found from the user position when none is set, while "3" only registers a graph
        // event listener with code 13.
        boolean useOsm = true;
        if (modeMap.get(destId) != null) {
            try {
                if (Integer.parseInt(modeMap.get(destId)) >= 10) {
                    useOsm = false;
                }
            } catch (Exception e) {
                //nothing
            }
        }
        if (!useOsm) {
            try {
                GraphHopperHelper.getInstance().loadGraphStorage(new HotelCallbackAdapter(RouteActivity.this),
                        (AppData.getInstance().getCurrentSubDestinationId() == null ? GraphHopperHelper.getInstance().getSubDestinationIdByUserPosition() : AppData.getInstance().getCurrentSubDestinationId()));
            }
            catch (Exception De) {}
        }
        else {
            GraphHopperHelper.getInstance().setGraphHopperEventListener(new TaggedHolder(this, 13));
        }

        // While AppData says a route is being set, the hint and the route area around the current
        // position are shown again; otherwise every calculated-route overlay is cleared.
        if (AppData.getInstance().isSettingRoute()) {
            AppData.getInstance().setSettingRoute(true);
            settingRouteHint.setVisibility(View.VISIBLE);
            drawRouteArea(null);
        }
        else
            clearCalculatedRoute();

        loadPlanningJournals();

        // The "my_routes_key" extra reopens the list on every start, and routesHidden is set first
        // because showRoutesList toggles. hideRoutesList clears the extra, so once hidden the list
        // stays closed on later starts.
        if (routeListFragment != null) {
            if (getIntent().getBooleanExtra("my_routes_key", false)) {
                routesHidden = true;
                showRoutesList();
                routeListFragment.setRouteListVisible(true);
            }
            else
                hideRoutesList();
        }

   }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the onStart registrations and stops the posted map runnable. RouteController's
        // activity is set to eventListener before that listener is removed.
        RouteController.getInstance().removeListener(ListEvent.class, this);
        RouteController.getInstance().activity = eventListener;
        RouteController.getInstance().removeListener(MessageEvent.class, eventListener);
        if (handler != null)
            handler.removeCallbacks(routeMapRunnable);

    }

    /**
     * These are declared last, but as field initialisers they are created when the activity object
     * is constructed, before onCreate. That way onStart and onStop always see the same instances.
     */
    public final RouteEventListener eventListener = new RouteEventListener(this);
    public final RouteMapRunnable routeMapRunnable = new RouteMapRunnable(this, 0);

    /**
     * Shared close listener for the route editor, with action code 7.
     */
    public final RouteToolbarClickListener toolbarClickListener = new RouteToolbarClickListener(this, 7);


}
