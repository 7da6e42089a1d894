package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The served city's route is listed; its row opens the route's map with its POIs. */
@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    @After
    public void leaveTheStartForTheNextTest() {
        MapFixture.clear();
    }

    @Test
    public void aServedRouteOpensFromTheListAndItsMapShowsItsPois() {
        // the route row simpleroute-r-seine of the city database the first start downloads
        MapFixture.destination(true);

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
        assertEquals(1, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(0);

        // the selected route (the first) opens its map at once
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), map.getComponent().getClassName());
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, map).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) route.mapFragment.mapView;
        assertEquals("the bridge and the cafe", 2, mapView.getMarkers().size());
        assertEquals("the route's line", 1, mapView.pathLayers.size());
        app.task.EventBus.bus.unregister(route);
    }
}
