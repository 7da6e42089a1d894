/*
 * Opens the hotel map screen with an intent that lists POI ids over a MapFixture destination, then
 * lets the main looper run for a second. After that it inspects the map fragment's cached POIs and
 * the markers of the map view. The second test taps a marker through the map view's own tap
 * handler and checks that the preview card opens and then closes. The screen is kept in a field,
 * so the teardown can unregister it from the event bus and clear MapFixture after each test.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.ui.activities.MapFixture;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The hotel map opens with the POIs its intent lists shown on the vector map, the destination's other POIs as bubbles; a tapped POI's picture shows until tapped. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteActivityTest {

    /**
     * Set by each test and read by the teardown, so it must hold the screen each test built.
     */
    private HotelInfoRouteActivity map;

    @After
    public void leaveTheStartForTheNextTest() {
        // the screen's search answers arrive later through the process-wide event bus: no screen left on it
        app.task.EventBus.bus.unregister(map);
        MapFixture.clear();
    }

    @Test
    public void theListedPoisAreMarkersOnTheMap() {
        MapFixture.destination(false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoRouteActivity.class)
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p3")));
        map = Robolectric.buildActivity(HotelInfoRouteActivity.class, intent).setup().get();
        // Runs everything posted within the next second, so the screen's delayed loading has
        // reached the fragment before it is inspected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the listed POIs shown", Arrays.asList("p1", "p3"),
                map.mapFragment.cachedPois.stream().map(item -> item.poi.getId()).sorted().collect(Collectors.toList()));
        assertEquals("the others stay as bubbles", 3, ((VtmMapViewAdapter) map.mapFragment.mapView).getMarkers().size());
    }

    @Test
    public void aTappedPoiShowsItsPictureAndATapOnThePictureClosesIt() {
        MapFixture.destination(false);
        // p1 opens as a node page and has a picture
        Poi p1 = AppData.getInstance().getPoiById("p1").poi;
        p1.setViewType(PoiViewType.node);
        // A single photo entry of three strings, whose third is the provider's default favourite
        // image, so the preview card has a picture to show.
        p1.setPhotos(Collections.singletonList(new String[] {"a", "b", ResourceProvider.DEFAULT_FAV_POI_IMAGE}));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoRouteActivity.class)
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1")));
        map = Robolectric.buildActivity(HotelInfoRouteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapFragment.mapView;
        // The marker is looked up through the fragment's POI-id map and passed to the view's tap
        // handler with index 0, the same path a real tap takes.
        view.onItemSingleTapUp(0, view.markerItems.get(map.mapFragment.markersByPoiId.get("p1")));
        assertEquals(View.VISIBLE, map.previewCard.getVisibility());

        map.previewCard.performClick();
        assertEquals(View.GONE, map.previewCard.getVisibility());
    }
}
