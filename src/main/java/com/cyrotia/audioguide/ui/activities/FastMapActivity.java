/*
 * Runs the POI map screen: onCreate builds the views and option panels in code, then either opens
 * the map at once when fine location is granted or asks first, and initMap picks the POIs from the
 * launch extras. Those POIs fill the sliding list's adapter, which is the single source that
 * reloadMarkers, findPoi and the filter read through shownPois. Markers are rebuilt from that
 * list, the favourites and the last address search each time the data or a display switch changes.
 * Listener classes get at the screen's state through its public fields and call back into these
 * methods, and a few static flags let other screens ask whether the map is running or has stale
 * markers.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.cyrotia.audioguide.data.places.Address;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.PoiPictureView;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.StatisticsObject;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import adapters.PoiListAdapter;
import app.guide.model.PoiMapItem;
import app.prefs.PreferenceStore;
import app.listeners.MapView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main POI map: the vector map with the destination's POI markers, the sliding POI list and
 * filter bar of its base, a popup panel for the selected marker, the user's favourites and the
 * route editor. Its listeners (FastMap*Listener, RouteSelectionListener2, PositionSelectorImpl...)
 * reach its state through the public fields below.
 */
public class FastMapActivity extends SlidingPanelActivity {

    /** True while an instance is in the foreground. */
    public static boolean active;
    /** True from onCreate until onDestroy. */
    public static boolean isRunning;
    /**
     * Set and cleared together with isRunning.
     */
    public static boolean running;
    /** Read by BottomBarManager only to load the class before it is started. */
    public static boolean classLoadFlag;
    /** Set when the POI data changed; the markers are rebuilt on the next resume. */
    public static boolean markersChanged;
    /** Address search results of the last search, or null. */
    public static List<Address> searchResults;

    /**
     * The same object as this, exposed as a field for code that reaches the activity through its
     * fields.
     */
    public FastMapActivity hostActivity = this;
    public Binding binding;
    public MapView2 mapView;
    public View compassView;
    public View infoView;
    public View headerView;
    public View searchBar;
    public View filterButton;
    public View itemPanel;
    public View routeFormContainer;
    public FilterViewFast filterView;
    public FloatingActionButton createRouteButton;
    public FloatingActionButton positionSelectorButton;
    public PoiPictureView poiPictureView;
    public RouteEditorPanel routeEditorPanel;
    public MapPanel editPanel;
    public MapPanel editablePanel;
    public MapPanel popupPanel;
    public MapPanel routePanel;
    public MapPanel poiPanel;
    public RouteForm routeForm;
    public NaviActionPanel naviActionPanel;
    public DistanceView distanceView;
    public View favoritesList;
    /**
     * Narrows the POI list to the filter and redraws the markers, in that order.
     */
    public final MapController mapController = new MapController(this);
    /**
     * Looks up the route list fragment by its tag on each use, so it finds whichever fragment is
     * attached at that moment.
     */
    public final RouteListRefresher fastMapAdapter = new RouteListRefresher(
            () -> (RouteListFragment2) getSupportFragmentManager().findFragmentByTag("mapListFragmentTag"));
    /**
     * Created with the screen but never put into overlays, so refreshMapLayers does not refresh
     * it.
     */
    public Overlay mapOverlay = new Overlay(this);
    public Overlay routeOverlay;
    public Overlay favoritesLayer;
    public final RouteEditor routeEditor = new RouteEditor(this);
    /**
     * Mixes Overlay objects (refreshed by refreshMapLayers) with the Marker of a picked position
     * (removed by clearPositionSelection); each method only handles its own type.
     */
    public final ArrayList<Object> overlays = new ArrayList<>();
    /**
     * The POI items that got a marker in the last reloadMarkers call; updateVisibleMarkers drops a
     * selection whose item is no longer here.
     */
    public final Set<Object> visibleObjects = new HashSet<>();
    public final View.OnClickListener routeFormCloseListener = v -> closeRouteList();
    public ActivityResultLauncher<Intent> locationSettingsLauncher;
    public Toast toast;
    public android.app.Dialog pathDialog;
    /**
     * Bound to the main looper so the timed dialog's dismissal runs on the UI thread; onDestroy
     * clears its pending callbacks.
     */
    private final android.os.Handler pathDialogHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    public boolean graphLoaded;

    public SpeechRecognizer firstSpeechRecognizer;
    public SpeechRecognizer secondSpeechRecognizer;
    public Intent firstRecognizerIntent;
    public Intent secondRecognizerIntent;
    public boolean firstListening;
    public boolean secondListening;

    /**
     * The trimmed text of the last address search.
     */
    public String addressQuery = "";
    public String editedPoiId;
    /**
     * The ids the filter let through; null or empty means every POI passes.
     */
    public List<String> filteredPoiIds;
    public Object selectedItem;
    public Marker selectedMarker;
    public Node selectedNode;
    public Node defaultNode;
    public LatLng lastPosition;
    public UserRoute currentRoute;
    public ArrayList routes;
    public StatisticsObject statisticsObject;
    public int favoritesMode;
    public int favoritesLayerMode;
    public boolean gpsStarted;
    public boolean routesRequested;
    public boolean filterInitialized;
    public boolean filterClosed;
    public boolean itemPanelShown;
    public boolean itemPanelDismissed;
    public boolean nothingFound;
    public boolean planningMode;
    public boolean poiListVisible;
    public boolean viewRouteVisible;
    public boolean showFavorites;
    /**
     * POI markers are shown from the start, favourites only once showFavorites(true) is called.
     */
    public boolean showPois = true;
    /**
     * The map's location tracking mode; setTrackingMode keeps this and the map view in step.
     */
    public TrackingMode trackingMode = TrackingMode.NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static running flags are raised before any view exists, so they are true even while
        // the location question is still open.
        isRunning = true;
        running = true;
        setContentView(R.layout.activity_fast_map);
        // The two microphone buttons must exist in the layout; Binding keeps them for the speech
        // search listeners.
        binding = new Binding(findViewById(R.id.firstMicButton), findViewById(R.id.secondMicButton));
        mapView = findViewById(R.id.fastMapView);
        mapView.setMapViewListener(new FastMapListener2(this));
        compassView = findViewById(R.id.compassView);
        infoView = findViewById(R.id.infoView);
        headerView = findViewById(R.id.headerView);
        searchBar = findViewById(R.id.searchBar);
        filterButton = findViewById(R.id.toolbar_filter_icon);
        filterView = findViewById(R.id.filterView);
        // Gives the filter view a way back to this screen before any filter data is loaded.
        filterView.setFma(this);
        // the filter's result (TaskRunnable 8) comes back to the map through it
        filterView.setFilterResultReadyListener(new RouteDataListener(this));
        // Only the keyboard's search action starts a search; returning false for other actions
        // leaves them to the default handling.
        filterView.searchWordTextAddress.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            searchAddress(v.getText().toString());
            return true;
        });
        itemPanel = findViewById(R.id.itemPanel);
        routeFormContainer = findViewById(R.id.routeFormContainer);
        createRouteButton = findViewById(R.id.createRouteButton);
        positionSelectorButton = findViewById(R.id.positionSelectorButton);
        createRouteButton.setOnClickListener(new FastMapClickListener(this, 0));
        positionSelectorButton.setOnClickListener(new FastMapClickListener(this, 6));
        poiPictureView = findViewById(R.id.poiPictureView);
        routeEditorPanel = findViewById(R.id.routeEditorPanel);
        favoritesList = findViewById(R.id.favoritesList);
        filterLayout = findViewById(R.id.filterLayout);
        poiListView = findViewById(R.id.poiList);
        // The list and the adapter share the same ArrayList, so the adapter's items and this list
        // are one object from the start.
        ArrayList<PoiMapItem> poiItems = new ArrayList<>();
        poiAdapter = new PoiListAdapter(this, R.layout.row_poi, R.id.poi_item_title, poiItems);
        poiAdapter.activity = this;
        poiAdapter.items = poiItems;
        poiListView.setAdapter(poiAdapter);

        // Each panel is created in code, hidden, and stacked into panelContainer; they only appear
        // when a selection, route or distance makes them visible.
        LinearLayout panels = findViewById(R.id.panelContainer);
        editPanel = new MapPanel(this);
        editablePanel = new MapPanel(this);
        popupPanel = new MapPanel(this);
        routePanel = new MapPanel(this);
        poiPanel = new MapPanel(this);
        routeForm = new RouteForm(this);
        naviActionPanel = new NaviActionPanel(this);
        distanceView = new DistanceView(this);
        ((android.view.ViewGroup) routeFormContainer).addView(routeForm);
        View[] children = {editPanel, editablePanel, popupPanel, routePanel, poiPanel, naviActionPanel, distanceView};
        for (View child : children) {
            child.setVisibility(View.GONE);
            panels.addView(child);
        }

        // Registered in onCreate because result launchers must be registered before the activity
        // is started; whatever the location settings screen returns, the map is then opened with
        // the launch extras.
        locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> initMap(getIntent().getExtras()));
        firstRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        secondRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The recognizers are created only when the device offers speech recognition, so both stay
        // null otherwise and onDestroy checks for that.
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            firstSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            secondSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        }
        Bundle extras = getIntent().getExtras();
        // With fine location already granted the map opens at once with GPS marked as started;
        // otherwise the dialog's two listeners decide how the map is opened.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            gpsStarted = true;
            initMap(extras);
        } else {
            // Asks before the location permission request; either answer opens the map.
            app.ui.dialog.DialogManagerHolder.instance.createTwoButtonDialog(this, getString(R.string.no_gps_title),
                    getString(R.string.no_gps_msg), getString(R.string.dest_ok), getString(R.string.dest_cancel),
                    new FastMapDialogClickListener(this, extras, 0), new FastMapDialogClickListener(this, extras, 1),
                    R.layout.dialog_yes_no).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // A data change made while the map was in the background is applied once here; the flag is
        // cleared first so the reload is not repeated on the next resume.
        if (markersChanged) {
            markersChanged = false;
            reloadMarkers(false);
        }
    }

    @Override
    public void onPause() {
        // Cleared before the base pause so code run during it already sees the map as inactive.
        active = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        running = false;
        // Recognizers exist only when speech recognition was available in onCreate.
        if (firstSpeechRecognizer != null) {
            firstSpeechRecognizer.destroy();
        }
        if (secondSpeechRecognizer != null) {
            secondSpeechRecognizer.destroy();
        }
        // Dropping the pending dismiss callback keeps it from running after the screen is gone;
        // the open dialog is dismissed here instead.
        pathDialogHandler.removeCallbacksAndMessages(null);
        if (pathDialog != null) {
            pathDialog.dismiss();
            pathDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The mode is stored even while the map view is not set, so it is known once the map exists.
     */
    public static void setTrackingMode(FastMapActivity activity, TrackingMode mode) {
        activity.trackingMode = mode;
        if (activity.mapView != null) {
            activity.mapView.setUserLocationTrackingMode(mode);
        }
    }

    /** Centres on the last known position; the position argument, when given, is used instead. */
    public static void centerOnMyLocation(FastMapActivity activity, LatLng position) {
        // Example: with no position given and no fix yet (lastPosition null), the map does not
        // move but tracking still switches to FOLLOW.
        LatLng target = position != null ? position : activity.lastPosition;
        if (target != null) {
            activity.centerOnPosition(target);
        }
        setTrackingMode(activity, TrackingMode.FOLLOW);
    }

    /**
     * Shows the map for the given extras (poiId, poiList, nodeList, routes): the POIs of the poiList,
     * else the nodes of the nodeList, else all of the destination's, fill the sliding list and get their markers.
     */
    public void initMap(Bundle extras) {
        // Missing extras count as neither list being given, so all the destination's POIs are
        // shown.
        ArrayList<String> poiIds = extras == null ? null : extras.getStringArrayList("poiList");
        ArrayList<String> nodeIds = extras == null ? null : extras.getStringArrayList("nodeList");
        // The poiList wins over the nodeList; the nodeList is used only when no poiList was
        // passed, and with neither, every POI of the current destination fills the list.
        setPoiList(poiIds == null && nodeIds != null ? nodeItems(nodeIds)
                : new ArrayList<>(poiIds != null ? AppData.getInstance().getPOIs(poiIds) : AppData.getInstance().getDestAGPOIs()));
        // Runs after setPoiList because a poiId in the extras is looked up in the list just set.
        if (extras != null) {
            applyBundle(extras);
        }
        // The first marker load fits the map to the POIs; later reloads keep the user's view.
        reloadMarkers(true);
        updateMapControls();
    }

    /** The nodes of the ids (a node's located children) as map items of the node view type, which open as nodes. */
    private static ArrayList<PoiMapItem> nodeItems(List<String> nodeIds) {
        ArrayList<PoiMapItem> items = new ArrayList<>();
        for (String id : nodeIds) {
            // Ids without a known node are skipped, so the list can be shorter than the ids given.
            Node node = AppData.getInstance().getNodeById(id);
            if (node != null) {
                // A node that already is a NodeDocWrapper is used as it is; any other node is
                // wrapped in a new NodeDoc copy first.
                NodeDocWrapper item = node instanceof NodeDocWrapper ? (NodeDocWrapper) node : new NodeDocWrapper(new NodeDoc(node));
                // The item takes the requested id, which is what findPoi and the markers match
                // against.
                item.setId(id);
                items.add(new PoiMapItem(item));
            }
        }
        return items;
    }

    public void continueWithoutLocation(Bundle extras) {
        // Marks that the map was opened without location, then shows it just as the granted path
        // does.
        gpsStarted = false;
        initMap(extras);
    }

    /** Selects the POI named by the extras' poiId, or centres on the extras' lat/lng. */
    public void applyBundle(Bundle extras) {
        // A missing "routes" key keeps the current value instead of resetting it to false.
        routesRequested = extras.getBoolean("routes", routesRequested);
        // the partner's position sent with "Show on map", near which a tap records its route case
        if (extras.containsKey("statistics_object")) {
            statisticsObject = extras.getParcelable("statistics_object");
        }
        String poiId = extras.getString("poiId");
        // A poiId takes priority over lat/lng; an id that is not in the shown list selects nothing
        // and leaves the map where it is.
        if (poiId != null) {
            PoiMapItem poi = findPoi(poiId);
            if (poi != null) {
                selectPoi(poi);
            }
        } else if (extras.containsKey("lat") && extras.containsKey("lng")) {
            centerMap(new LatLng(extras.getDouble("lat"), extras.getDouble("lng")));
        }
    }

    /** The POI of the list with that id, or null. */
    public PoiMapItem findPoi(String poiId) {
        // A linear search over a fresh copy of the adapter's items; the first match wins.
        for (PoiMapItem poi : shownPois()) {
            if (poi.poi.getId().equals(poiId)) {
                return poi;
            }
        }
        return null;
    }

    /** The POIs of the sliding list (set through setPoiList). */
    public List<PoiMapItem> shownPois() {
        // Returns a new list each time, so callers may pass the result to setPoiList without
        // changing the adapter's items while reading them.
        ArrayList<PoiMapItem> pois = new ArrayList<>();
        if (poiAdapter != null) {
            for (int i = 0; i < poiAdapter.getCount(); i++) {
                pois.add((PoiMapItem) poiAdapter.getItem(i));
            }
        }
        return pois;
    }

    /** Builds the filter on first use: its tags, the default selection, and a first filter run. */
    public void initFilter() {
        filterInitialized = true;
        filterClosed = false;
        // The filter's result arrives later through the RouteDataListener set in onCreate.
        filterView.loadFilterData();
    }

    /**
     * Keeps only the shown POIs that pass filteredPoiIds and makes them the new list; POIs dropped
     * here are not in the list for later calls.
     */
    public void updateFilteredPois() {
        ArrayList<PoiMapItem> pois = new ArrayList<>();
        for (PoiMapItem poi : shownPois()) {
            if (filteredPoiIds == null || filteredPoiIds.isEmpty() || filteredPoiIds.contains(poi.poi.getId())) {
                pois.add(poi);
            }
        }
        setPoiList(pois);
    }

    /**
     * Asks the geocoding host for the address typed in the filter (ClickListener kind 0); the
     * nearest hit inside the destination's map comes back in searchResults, and reloadMarkers
     * shows it.
     */
    public void searchAddress(String query) {
        // The trimmed query is also kept in preferences, keyed by the destination id and "@@", so
        // the search can be tied to the destination it was made for.
        addressQuery = query.trim();
        PreferenceStore.instance.setSearchedAddressOnMap(PreferenceStore.instance.getDestinationIdOrEmpty() + "@@" + addressQuery);
        // The query is URL-encoded into the search address and at most 50 results are asked for in
        // JSON.
        new ClickListener(this, "addressSearch", "https://nominatim.openstreetmap.org/search.php?q="
                + android.net.Uri.encode(addressQuery) + "&limit=50&format=json", addressQuery).start();
    }

    public void updateAddressSearch(boolean show) {
        if (searchBar != null) {
            // Without a search bar in the layout this does nothing.
            searchBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // ---- markers ----

    /** Drops every marker and adds one per shown POI (and favourite). */
    public void reloadMarkers(boolean fit) {
        // Markers are only managed on the VTM map adapter; with any other map view nothing is
        // drawn or cleared.
        if (!(mapView instanceof VtmMapViewAdapter)) {
            return;
        }
        VtmMapViewAdapter map = (VtmMapViewAdapter) mapView;
        // Walks a copy of the marker keys so the removals cannot disturb the loop.
        for (Marker marker : new ArrayList<>(map.getMarkers().keySet())) {
            map.removeMarker(marker);
        }
        // Cleared together with the markers so it lists exactly the items that get a marker below.
        visibleObjects.clear();
        ArrayList<LatLng> points = new ArrayList<>();
        if (showPois) {
            for (PoiMapItem poi : shownPois()) {
                // Same test as updateFilteredPois: a null or empty filter lets every POI through.
                if (filteredPoiIds == null || filteredPoiIds.isEmpty() || filteredPoiIds.contains(poi.poi.getId())) {
                    addPoiMarker(poi);
                    // Only POIs and address results count for fitting; favourites get markers but
                    // do not move the map.
                    points.add(poi.location);
                }
            }
        }
        if (showFavorites) {
            // Favourites are added on top of the POIs, so a favourite that is also a shown POI
            // gets two markers.
            for (PoiMapItem poi : FavoritesHelper.getFavoritePois().values()) {
                addPoiMarker(poi);
            }
        }
        if (searchResults != null) {
            for (Address address : searchResults) {
                // an "address_" marker only shows its name when tapped (FastMapListener2)
                Poi poi = new Poi();
                // Each result gets an id built from its position in the results, e.g. the third
                // result becomes "address_2".
                poi.setId("address_" + searchResults.indexOf(address));
                poi.setTitle(address.getDisplay_name());
                poi.setLocation(new LatLng(address.getLat(), address.getLon()));
                addMarker(address.getLat(), address.getLon()).setRelatedObject(new PoiMapItem(poi));
                points.add(poi.getLocation());
            }
        }
        // With no points, for example every POI filtered out and no search results, the map is not
        // moved.
        if (fit && !points.isEmpty()) {
            fitToPoints(points);
        }
        refreshMapLayers();
    }

    public Marker addPoiMarker(PoiMapItem poi) {
        Marker marker = new Marker(poi.location);
        marker.setRelatedObject(poi);
        // The POI's sign, as the route map draws it
        marker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this, 0));
        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        visibleObjects.add(poi);
        // Expects the VTM map adapter; reloadMarkers checks for it before calling this.
        return ((VtmMapViewAdapter) mapView).addMarker(marker);
    }

    public Marker addMarker(double lat, double lng) {
        Marker marker = new Marker(new LatLng(lat, lng));
        // A plain red pin with no related object; the caller attaches one when the tap should open
        // something.
        marker.setMarker(getResources().getDrawable(R.drawable.ic_pin_location_red_36dp));
        if (mapView instanceof VtmMapViewAdapter) {
            ((VtmMapViewAdapter) mapView).addMarker(marker);
            mapView.invalidate();
        }
        // The marker is returned even when the map view could not take it, so callers always get
        // an object to keep.
        return marker;
    }

    public void refreshMarkers() {
        reloadMarkers(false);
    }

    public void updateVisibleMarkers() {
        // A selection whose item lost its marker in the last reload, address results included, is
        // cleared, which also hides the popup.
        if (selectedMarker != null && !visibleObjects.contains(selectedMarker.getRelatedObject())) {
            selectMarker(null);
        }
    }

    public void refreshMapLayers() {
        for (Object overlay : overlays) {
            // Only Overlay entries are refreshed; picked-position markers in the same list are
            // skipped.
            if (overlay instanceof Overlay) {
                ((Overlay) overlay).refresh();
            }
        }
        if (mapView != null) {
            mapView.invalidate();
        }
    }

    public void refreshMap() {
        refreshMapLayers();
    }

    public void refreshView() {
        updateMapControls();
        refreshMap();
    }

    public void updateMapControls() {
        // The compass only shows while the map is rotated; at exactly 0 degrees it is hidden.
        if (compassView != null && mapView != null) {
            compassView.setVisibility(mapView.getMapRotation() != 0f ? View.VISIBLE : View.GONE);
        }
    }

    public void fitToPoints(ArrayList points) {
        if (points.isEmpty() || mapView == null) {
            return;
        }
        // Centres on the middle of the points' bounding box without changing the zoom, e.g. north
        // 48.2 and south 48.0 give latitude 48.1.
        com.cyrotia.audioguide.data.map.BoundingBox box = com.cyrotia.audioguide.data.map.BoundingBox.fromLatLngs(points);
        mapView.setMapCenter(new LatLng((box.north + box.south) / 2, (box.east + box.west) / 2));
    }

    // ---- position ----

    public void centerMap(LatLng center) {
        // A null centre or a map not yet created leaves the map where it is.
        if (mapView != null && center != null) {
            mapView.setMapCenter(center);
        }
    }

    public void centerOnPosition(LatLng position) {
        centerMap(position);
    }

    public void moveToPosition(LatLng position, boolean animate) {
        if (position == null) {
            return;
        }
        // Animated moves take 500 ms and need the VTM adapter; other map views, or animate false,
        // jump straight there.
        if (animate && mapView instanceof VtmMapViewAdapter) {
            ((VtmMapViewAdapter) mapView).animateMapTo(position, null, 500);
        } else {
            centerMap(position);
        }
    }

    /** Marks the position picked on the map; the route editor adds it as a point. */
    public void showSelectedPosition(LatLng position) {
        // Only one picked position is shown at a time; the previous pin is removed first.
        clearPositionSelection();
        Marker marker = addMarker(position.getLat(), position.getLng());
        // Kept in overlays so clearPositionSelection can find and remove it later.
        overlays.add(marker);
    }

    public void clearPositionSelection() {
        // Iterates a copy because entries are removed from overlays inside the loop.
        for (Object o : new ArrayList<>(overlays)) {
            if (o instanceof Marker) {
                ((VtmMapViewAdapter) mapView).removeMarker((Marker) o);
                overlays.remove(o);
            }
        }
    }

    /**
     * True when the point lies farther than 50 m from every point of the edited route, i.e. the
     * route has to be split to take it.
     */
    public boolean checkTrackSplit(LatLng point, boolean strict) {
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        // Without an edited route or with no points in it, no split is ever reported.
        if (route == null || route.getPoints() == null || route.getPoints().isEmpty()) {
            return false;
        }
        for (Point p : route.getPoints()) {
            float[] distance = new float[1];
            // Distances come in metres from the platform's geodesic calculation into the
            // one-element array.
            android.location.Location.distanceBetween(p.getLat(), p.getLng(), point.getLat(), point.getLng(), distance);
            // Strict mode narrows the radius to 20 m: a point 30 m from the nearest route point
            // gives false in the normal mode (30 < 50) but true in strict mode (30 >= 20 for every
            // point).
            if (distance[0] < (strict ? 20 : 50)) {
                return false;
            }
        }
        return true;
    }

    // ---- selection ----

    public void selectMarker(Marker marker) {
        // A null marker clears the selection and hides the popup; any other marker becomes the
        // selection even if it has no POI.
        selectedMarker = marker;
        if (marker == null) {
            popupPanel.hide();
            return;
        }
        Object related = marker.getRelatedObject();
        // Only markers carrying a PoiMapItem open the popup; others, such as a bare
        // picked-position pin, are just kept as selected.
        if (related instanceof PoiMapItem) {
            selectPoi((PoiMapItem) related);
        }
    }

    /** Centres the map on the POI and shows it in the popup panel. */
    public void selectPoi(PoiMapItem poi) {
        centerMap(poi.location);
        popupPanel.poi = poi;
        // Old option buttons are removed, so a plain POI shows no options and showFavoritePoi adds
        // its own after this call.
        popupPanel.optionsLayout.removeAllViews();
        popupPanel.titleView.setText(poi.poi.getTitle());
        popupPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The POI list, then the popup panel, close first; the map closes when neither is shown.
     * (The base's back handling works on RouteActivity's sliding POI panel, which this map has not.)
     */
    @Override
    public void onBackPressed() {
        // The list is only hidden this way while something is selected in it (the base's
        // selectedCount); otherwise back goes on to the popup or closes the map.
        if (poiListView.getVisibility() == View.VISIBLE && selectedCount > 0) {
            poiListView.setVisibility(View.GONE);
        } else if (popupPanel.getVisibility() == View.VISIBLE) {
            popupPanel.hide();
            // The popup's selection is cleared along with hiding it, so a later refresh does not
            // act on the old point or POI.
            popupPanel.clearSelection();
        } else {
            finish();
        }
    }

    public void refreshPoi(PoiMapItem poi) {
        // Rebuilding the markers first means the popup then shows the POI's current state.
        refreshMarkers();
        selectPoi(poi);
    }

    public void addFavoritePoi(PoiMapItem poi) {
        FavoritesHelper.saveFavoritePoi(poi);
        // The favourites list is refreshed in its current mode, and the favourites layer only if
        // it exists.
        updateFavoritesList(favoritesMode);
        if (favoritesLayer != null) {
            updateFavoritesLayer(favoritesLayerMode);
        }
    }

    /** A favourite's popup offers to move it to a picked position, remove it or share its link (FastMapPoiClickListener's kinds). */
    public void showFavoritePoi(PoiMapItem poi) {
        selectPoi(poi);
        // Each option hands the same POI and its own kind (0 move, 1 remove, 2 share) to one
        // listener class.
        popupPanel.addOption(R.drawable.edit_location, R.string.routeEditLocationPoi, new FastMapPoiClickListener(this, poi, 0));
        popupPanel.addOption(R.drawable.map_maker, R.string.routeEditDeletePoi, new FastMapPoiClickListener(this, poi, 1));
        popupPanel.addOption(R.drawable.ic_share_black_24dp, R.string.label_share_favorite_link_on_my_point, new FastMapPoiClickListener(this, poi, 2));
    }

    public void showFavorites(boolean show) {
        // Each switch rebuilds all markers without moving the map.
        showFavorites = show;
        reloadMarkers(false);
    }

    public void showPois(boolean show) {
        showPois = show;
        reloadMarkers(false);
    }

    public void updateFavoritesList(int mode) {
        favoritesMode = mode;
        // Only a list-type view with a BaseAdapter is told its data changed; any other view is
        // left as it is.
        if (favoritesList instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) favoritesList).getAdapter();
            if (adapter instanceof android.widget.BaseAdapter) {
                ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    public void updateFavoritesLayer(int mode) {
        favoritesLayerMode = mode;
        if (favoritesLayer != null) {
            favoritesLayer.refresh();
        }
    }

    public void updateDistance() {
        // Cleared first, so the distance stays hidden unless both a selection and a known position
        // exist.
        distanceView.clear();
        if (selectedMarker != null && lastPosition != null) {
            float[] result = new float[1];
            android.location.Location.distanceBetween(lastPosition.getLat(), lastPosition.getLng(),
                    selectedMarker.getPoint().getLat(), selectedMarker.getPoint().getLng(), result);
            // The distance is rounded to whole metres, e.g. 1234.6 m shows as "1235 m".
            distanceView.setText(Math.round(result[0]) + " m");
            distanceView.setVisibility(View.VISIBLE);
        }
    }

    /** Opens a node's screen through the node navigation of the base class. */
    public void navigateTo(Node node) {
        if (node != null) {
            startNodeActivity(node);
        }
    }

    /** Opens the activity given relative to the activities package, with the given extras. */
    public void openActivity(String name, HashMap params) {
        Intent intent = new Intent();
        // The name is appended directly to the package name, so it must carry its own leading dot:
        // ".X" opens com.cyrotia.audioguide.ui.activities.X.
        intent.setClassName(this, "com.cyrotia.audioguide.ui.activities" + name);
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Every extra is sent as a string, whatever its original type, and a null key or
                // value becomes the text "null".
                intent.putExtra(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        startActivity(intent);
    }

    // ---- routes ----

    /** The filter's result (RouteDataListener): the sliding list and the markers show the POIs that match. */
    public void drawLoadedRoutes() {
        // The routes field holds the filter's result here, which replaces the POI list before the
        // markers are redrawn.
        setPoiList(routes);
        reloadMarkers(false);
    }

    public void showRoutes(ArrayList routes) {
        // Created and registered in overlays on first use only, so later calls reuse the same
        // overlay.
        if (routeOverlay == null) {
            routeOverlay = new Overlay(this);
            overlays.add(routeOverlay);
        }
        // Cleared before filling, so a null argument leaves the overlay empty.
        routeOverlay.items.clear();
        if (routes != null) {
            routeOverlay.items.addAll(routes);
        }
        routeOverlay.refresh();
    }

    public void drawRoute(UserRoute route) {
        currentRoute = route;
        // A null route is still stored as the current route but nothing is loaded into the editor
        // panel.
        if (route != null) {
            routeEditorPanel.loadRoute(route);
        }
    }

    public void showRoute(UserRoute route) {
        // The route becomes AppData's edited route first, which checkTrackSplit and
        // updateEditedRoute read.
        AppData.getInstance().setEditedUserRoute(route);
        drawRoute(route);
        routeEditorPanel.setVisibility(View.VISIBLE);
    }

    public void updateEditedRoute() {
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        if (route != null) {
            // Saves the edited route to the favourites before redrawing it; with no edited route
            // nothing happens.
            FavoritesHelper.addFavoriteRoute(route);
            drawRoute(route);
        }
    }

    public void startRouteSetting(boolean edit) {
        // Sets the shared route-setting flag that stopRouteSetting clears again; the two calls are
        // meant as a pair.
        AppData.getInstance().setSettingRoute(true);
        routePanel.setVisibility(View.VISIBLE);
        routePanel.setEditMode(edit);
        positionSelectorButton.setVisibility(View.VISIBLE);
    }

    public void stopRouteSetting() {
        AppData.getInstance().setSettingRoute(false);
        routePanel.hide();
        // The picker button is deactivated but stays visible, and any picked-position pin is
        // removed.
        positionSelectorButton.setActivated(false);
        clearPositionSelection();
    }

    /** The route list's close button and background toggle it, as on RouteActivity. */
    public void onRouteListClicked() {
        if (routeFormContainer.getVisibility() == View.VISIBLE) {
            closeRouteList();
        } else {
            routeFormContainer.setVisibility(View.VISIBLE);
        }
    }

    public void closeRouteList() {
        routeFormContainer.setVisibility(View.GONE);
        // Hides the form along with its container, so it must be made visible again when a route
        // is shown in it.
        routeForm.setVisibility(View.GONE);
    }

    public void onMenuButtonClick() {
        openOptionsMenu();
    }

    public void loadPlanningList(boolean show) {
        planningMode = show;
        // The header view follows the planning mode: shown while planning, hidden otherwise.
        updatePlanningView(show);
    }

    public void updatePlanningView(boolean show) {
        if (headerView != null) {
            headerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showFooterWithLabel(String label) {
        distanceView.setText(label);
        distanceView.setVisibility(View.VISIBLE);
    }

    public void showHelpStep(int step) {
        String[] steps = getResources().getStringArray(R.array.fast_map_help_steps);
        // A step past the end of the help texts is ignored.
        if (step < steps.length) {
            // Five seconds is above the 2000 ms limit, so each help step shows as a long toast.
            showMessage(5000L, steps[step]);
        }
    }

    public void showHint(long duration, String text) {
        showMessage(duration, text);
    }

    public void showMessage(long duration, String text) {
        // The previous toast is cancelled so messages replace each other instead of queuing.
        if (toast != null) {
            toast.cancel();
        }
        // Android toasts only come in two lengths: anything over 2000 ms is shown long, the rest
        // short.
        toast = Toast.makeText(this, text, duration > 2000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public void showMessage(int duration, String text) {
        showMessage((long) duration, text);
    }

    /**
     * Shows the message in a dialog that closes by itself after the given time; it is kept as
     * pathDialog so a path result can close it earlier.
     */
    public void showTimedDialog(long millis, String message) {
        // Only one timed dialog is kept at a time; a new one closes the previous one.
        if (pathDialog != null) {
            pathDialog.dismiss();
        }
        final android.app.Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(message).create();
        pathDialog = dialog;
        dialog.show();
        pathDialogHandler.postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clears the field only if no newer dialog has taken its place, so the newer one can
            // still be closed early.
            if (pathDialog == dialog) {
                pathDialog = null;
            }
        }, millis);
    }

    /** The routing graph is loaded: routes between points can be built from now on. */
    public void onGraphDataLoaded() {
        graphLoaded = true;
        // The create-route button is only enabled here; route building has to wait for the graph.
        if (createRouteButton != null) {
            createRouteButton.setEnabled(true);
        }
    }

    /** Called by StateListener when the app state changed: the markers follow the new POI data. */
    public void updateState() {
        reloadMarkers(false);
        // The distance is recomputed since the selection or position may refer to changed data.
        updateDistance();
    }

    // ---- helpers the listeners reach through the fields above ----

    /** The speech buttons of the address search. */
    public static final class Binding {
        /**
         * Button of the first speech recognizer, paired with firstSpeechRecognizer and
         * firstRecognizerIntent.
         */
        public final ImageView firstMicButton;
        public final ImageView secondMicButton;

        public Binding(ImageView firstMicButton, ImageView secondMicButton) {
            this.firstMicButton = firstMicButton;
            this.secondMicButton = secondMicButton;
        }
    }

    /** A panel of options for a POI or a route point. */
    public static class MapPanel extends LinearLayout {
        /**
         * The panel is built in code as a title line above a row of option buttons.
         */
        public final TextView titleView;
        public final LinearLayout optionsLayout;
        /**
         * The route point shown by showPoint; null when the panel shows a POI or nothing.
         */
        public Point point;
        /**
         * The POI shown by selectPoi; cleared by clearSelection.
         */
        public PoiMapItem poi;
        public boolean editMode;

        public MapPanel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            titleView = new TextView(context);
            optionsLayout = new LinearLayout(context);
            addView(titleView);
            addView(optionsLayout);
        }

        public void addOption(int icon, int text, View.OnClickListener listener) {
            addButton(optionsLayout, icon, text, listener);
        }

        /** Adds a labelled button with its icon to the given row. */
        public static void addButton(LinearLayout row, int icon, int text, View.OnClickListener listener) {
            // The text and icon are resource ids; the icon is drawn left of the label.
            TextView button = new TextView(row.getContext());
            button.setText(text);
            button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            button.setOnClickListener(listener);
            row.addView(button);
        }

        public void showPoint(Point point) {
            this.point = point;
            titleView.setText(point.getName());
            setVisibility(VISIBLE);
        }

        public void setEditMode(boolean editMode) {
            // Only stored; the panel's options do not change with it here.
            this.editMode = editMode;
        }

        public void hide() {
            setVisibility(GONE);
        }

        /**
         * Same as hide; the panel has no collapsed state of its own.
         */
        public void collapse() {
            hide();
        }

        public void clearSelection() {
            point = null;
            poi = null;
        }

        public void reset() {
            // Unlike clearSelection, this also empties the options and the title.
            clearSelection();
            optionsLayout.removeAllViews();
            titleView.setText("");
        }

        public void refresh() {
            // Only a route point refreshes the title; a POI selection keeps what selectPoi wrote.
            if (point != null) {
                titleView.setText(point.getName());
            }
        }
    }

    /** The card of a favourite route with its menu buttons. */
    public static final class RouteForm extends MapPanel {
        /**
         * Menu buttons go into their own row below the inherited title and options rows.
         */
        public final LinearLayout menuContainer;
        public UserRoute route;

        public RouteForm(Context context) {
            super(context);
            menuContainer = new LinearLayout(context);
            addView(menuContainer);
        }

        public void setCloseListener(View.OnClickListener listener) {
            // Tapping the route's title closes the form.
            titleView.setOnClickListener(listener);
        }

        public void setRoute(UserRoute route) {
            this.route = route;
            // Expects a non-null route, since its name is read at once.
            titleView.setText(route.getName());
        }

        public void addMenuButton(int icon, int text, View.OnClickListener listener) {
            addButton(menuContainer, icon, text, listener);
        }
    }

    /** One action button for the navigation to a POI. */
    public static final class NaviActionPanel extends TextView {
        public NaviActionPanel(Context context) {
            super(context);
        }

        /**
         * Replaces any earlier action: text, icon and listener are all overwritten and the panel
         * is shown.
         */
        public void showAction(int icon, int text, View.OnClickListener listener) {
            setText(text);
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            setOnClickListener(listener);
            setVisibility(VISIBLE);
        }
    }

    /** Distance to the chosen POI. */
    public static final class DistanceView extends TextView {
        public DistanceView(Context context) {
            super(context);
        }

        /**
         * Empty and hidden is the state updateDistance starts from.
         */
        public void clear() {
            setText("");
            setVisibility(GONE);
        }
    }

    /** A set of items drawn over the map; refresh redraws the map. */
    public static final class Overlay {
        public final FastMapActivity activity;
        /**
         * The items are not drawn by this class; it only keeps them for whoever reads the overlay.
         */
        public final ArrayList<Object> items = new ArrayList<>();

        public Overlay(FastMapActivity activity) {
            this.activity = activity;
        }

        public void clear() {
            items.clear();
        }

        /**
         * Refreshing does not look at the items; it only asks the map view to redraw.
         */
        public void refresh() {
            if (activity.mapView != null) {
                activity.mapView.invalidate();
            }
        }
    }

    /** Reloads the POIs shown on the map. */
    public static final class MapController {
        public final FastMapActivity activity;

        public MapController(FastMapActivity activity) {
            this.activity = activity;
        }

        public void refreshPois() {
            // The list is narrowed before the markers are rebuilt, so the markers follow the
            // filtered list.
            activity.updateFilteredPois();
            activity.reloadMarkers(false);
        }
    }

    /** Adds points to the edited route. */
    public static final class RouteEditor {
        public final FastMapActivity activity;

        public RouteEditor(FastMapActivity activity) {
            this.activity = activity;
        }

        public void addPoint(double lat, double lng, String poiId) {
            // The point goes straight into the editor panel; an empty poiId is up to the panel to
            // handle.
            activity.routeEditorPanel.addPoint(lat, lng, poiId);
        }

        public void updateRoute(UserRoute route) {
            // The route becomes the activity's current route and, if not null, is loaded into the
            // editor panel.
            activity.drawRoute(route);
        }
    }
}
