package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrotia.audioguide.ui.activities.MapFixture;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The hotel map opens with the POIs its intent lists shown on the vector map, the destination's other POIs as bubbles. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteActivityTest {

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
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the listed POIs shown", Arrays.asList("p1", "p3"),
                map.mapFragment.cachedPois.stream().map(item -> item.poi.getId()).sorted().collect(Collectors.toList()));
        assertEquals("the others stay as bubbles", 3, ((VtmMapViewAdapter) map.mapFragment.mapView).getMarkers().size());
    }
}
