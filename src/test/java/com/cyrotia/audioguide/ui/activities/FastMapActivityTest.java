package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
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

/** The POI map lists the given POIs in its sliding list, puts a marker on each, and a tapped marker opens its POI. */
@RunWith(RobolectricTestRunner.class)
public class FastMapActivityTest {

    @After
    public void leaveTheStartForTheNextTest() {
        MapFixture.clear();
    }

    @Test
    public void aTappedMarkerOpensItsPoi() {
        MapFixture.destination(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastMapActivity.class)
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p2")));
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, intent).setup().get();
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapView;
        assertEquals(2, map.poiListView.getAdapter().getCount());
        assertEquals(2, mapView.getMarkers().size());

        // A tap just above the pin's foot, where the viewport draws p1
        Point onScreen = new Point();
        mapView.map.viewport().toScreenPoint(new GeoPoint(48.85, 2.35), false, onScreen);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) onScreen.x, (float) onScreen.y - 8, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) onScreen.x, (float) onScreen.y - 8, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("poiId"));
    }
}
