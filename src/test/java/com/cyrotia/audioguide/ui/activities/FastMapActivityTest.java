/*
 * Exercises FastMapActivity on a MapFixture destination, with fine location granted. Most tests
 * open the map for the two POIs p1 and p2 passed in the "poiList" extra; one opens it without that
 * extra to run the filter over all fixture POIs. Taps are sent as real touch events at the screen
 * point where the viewport draws a coordinate. The tests then check the POI screen a marker opens,
 * the favourite a picked point creates and the share intent from its popup. They also check how
 * the tag and word filters narrow the list and the markers. Favourites, the route flag, the
 * position selector, the filter and the fixture are shared state and are reset after each test.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.guide.model.PoiMapItem;

/**
 * The POI map lists the given POIs in its sliding list, puts a marker on each, and a tapped marker opens its POI; with
 * route setting on, a point picked on it becomes a favourite, whose popup shares its link; its filter narrows both to the tag and word chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class FastMapActivityTest {

    private final ArrayList<PoiMapItem> favourites = new ArrayList<>();

    @After
    public void leaveTheStartForTheNextTest() {
        for (PoiMapItem poi : favourites) {
            // Removes only the favourites this test added; any that existed before stay.
            FavoritesHelper.removeFavoritePoi(poi);
        }
        AppData.getInstance().setSettingRoute(false);
        AppData.getInstance().setPositionSelector(null);
        // The filter lives in AppData, so a tag or word left set would narrow the next test's map.
        AppData.clearFilter();
        MapFixture.clear();
    }

    private static FastMapActivity open() {
        // The fixture is passed false here, as in the other map tests.
        MapFixture.destination(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastMapActivity.class)
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p2")));
        return Robolectric.buildActivity(FastMapActivity.class, intent).setup().get();
    }

    /** A tap dy pixels below where the viewport draws the point. */
    static void tap(VtmMapViewAdapter mapView, double lat, double lng, int dy) {
        Point onScreen = new Point();
        // The viewport turns the coordinate into the pixel where it is drawn; dy then moves the
        // touch below it (positive) or above it (negative).
        mapView.map.viewport().toScreenPoint(new GeoPoint(lat, lng), false, onScreen);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) onScreen.x, (float) onScreen.y + dy, 0));
        // A down and an up event at the same point, 50 ms apart, so the map reads them as a tap
        // rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) onScreen.x, (float) onScreen.y + dy, 0));
        // A second of looper time lets the tap's handler run and start any activity or popup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTappedMarkerOpensItsPoi() {
        FastMapActivity map = open();
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapView;
        assertEquals(2, map.poiListView.getAdapter().getCount());
        // One marker for each of the two POIs passed in.
        assertEquals(2, mapView.getMarkers().size());

        // A tap just above the pin's foot, where the viewport draws p1
        tap(mapView, 48.85, 2.35, -8);

        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("poiId"));
    }

    @Test
    public void withRouteSettingOnAPointPickedOnTheMapBecomesAFavourite() {
        FastMapActivity map = open();
        map.createRouteButton.performClick();
        assertTrue(AppData.getInstance().isSettingRoute());

        // Snapshot of favourite ids before the pick, so the new favourite can be told apart from
        // older ones.
        HashSet<String> earlier = new HashSet<>(FavoritesHelper.getUserFavoritePois().keySet());
        map.positionSelectorButton.performClick();
        // bare map below p1's pin
        tap((VtmMapViewAdapter) map.mapView, 48.85, 2.35, 60);
        for (PoiMapItem poi : FavoritesHelper.getUserFavoritePois().values()) {
            if (!earlier.contains(poi.poi.getId())) {
                favourites.add(poi);
            }
        }
        assertEquals(1, favourites.size());
        // A tap 60 px lower on screen lies further south, so its latitude is below p1's 48.85.
        assertTrue("south of p1", favourites.get(0).location.getLat() < 48.85);
        assertEquals("shown in the popup", favourites.get(0).poi.getId(), map.popupPanel.poi.poi.getId());

        // A second click on the same button turns route setting off again.
        map.createRouteButton.performClick();
        assertFalse(AppData.getInstance().isSettingRoute());
    }

    @Test
    public void aFavouritesPopupSharesItsLink() {
        FastMapActivity map = open();
        map.createRouteButton.performClick();
        map.positionSelectorButton.performClick();
        tap((VtmMapViewAdapter) map.mapView, 48.85, 2.35, 60);
        PoiMapItem point = map.popupPanel.poi;
        // Recorded so the @After method removes this favourite too.
        favourites.add(point);

        // the popup's last option: share
        android.view.ViewGroup options = map.popupPanel.optionsLayout;
        // Clicks the last child of the popup's options layout.
        options.getChildAt(options.getChildCount() - 1).performClick();
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with "_", the longitude, "_" and then the latitude of the picked
        // point.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "_" + point.location.getLng() + "_" + point.location.getLat()));
        assertFalse("the popup closes", map.popupPanel.isShown());
    }

    /** The filter's run ends when its result count shows; at most 30 s. */
    private static void awaitFilter(FastMapActivity map) throws InterruptedException {
        // Up to 1500 × 20 ms of real time; the result count reads "--" until the filter run ends.
        for (int i = 0; i < 1500 && map.filterView.resultCountText.getText().toString().equals("--"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theFilterNarrowsTheMarkersAndTheListToTheTagAndWordChosen() throws InterruptedException {
        MapFixture.destination(false);
        // the tag the filter starts with: p1 Old Tower and p3 Museum
        PoiTagIndex sight = new PoiTagIndex("sight");
        sight.getPoiIds().addAll(Arrays.asList("p1", "p3"));
        // Registers the "sight" tag in the shared filter cache before the map opens, so the filter
        // starts on it.
        AppData.getInstance().getFilterPoiCache().getChildTags().put("sight", sight);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With no "poiList" extra the map lists every fixture POI, three here.
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapView;
        assertEquals(3, map.poiListView.getAdapter().getCount());

        map.findViewById(R.id.toolbar_filter_icon).performClick();
        awaitFilter(map);
        // The sight tag holds p1 and p3, so two of the three POIs remain in the list and on the
        // map.
        assertEquals(2, map.poiListView.getAdapter().getCount());
        assertEquals(2, mapView.getMarkers().size());

        map.filterView.searchWordText.setText("tower");
        // the word applies once typing pauses
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The word filter then finishes off the main thread, so this polls in real time until a
        // single item is left.
        for (int i = 0; i < 1500 && map.poiListView.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Old Tower", ((PoiMapItem) map.poiListView.getAdapter().getItem(0)).poi.getTitle());
        assertEquals(1, mapView.getMarkers().size());
        // The only remaining marker is p1, whose title contains "tower".
        assertEquals("p1", ((PoiMapItem) mapView.getMarkers().keySet().iterator().next().getRelatedObject()).poi.getId());
    }

    @Test
    public void aMapOpenedForGivenPoisKeepsThemWhenTheFilterRuns() throws InterruptedException {
        FastMapActivity map = open();
        map.findViewById(R.id.toolbar_filter_icon).performClick();
        awaitFilter(map);
        // no tag holds p1 or p2, yet the map stays on the POIs it was opened for
        assertEquals("0", map.filterView.resultCountText.getText().toString());
        assertEquals(2, map.poiListView.getAdapter().getCount());
        assertEquals(2, ((VtmMapViewAdapter) map.mapView).getMarkers().size());
    }
}
