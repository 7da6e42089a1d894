package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The served city's routes are listed; a row opens the route's card with its name and summary, whose button opens
 * the route's map, and the selected route's row its map at once, where a POI's marker shows its picture or opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    private HotelInfoRouteActivity map;

    @After
    public void leaveTheStartForTheNextTest() {
        // the map's search answers arrive later through the process-wide event bus: no screen left on it
        app.task.EventBus.bus.unregister(map);
        AppData.clearFilter();
        MapFixture.clear();
    }

    @Test
    public void aServedRouteOpensFromTheListAndItsMapShowsItsPois() {
        // the route rows simpleroute-r-seine and -r-station of the city database the first start downloads
        MapFixture.destination(true);

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
        assertEquals(2, listView.getAdapter().getCount());
        // a route other than the selected one opens its card
        shadowOf(listView).performItemClick(1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
        RouteDetailActivity card = Robolectric.buildActivity(RouteDetailActivity.class, next).setup().get();
        assertEquals("To the station", ((TextView) card.findViewById(2131363509)).getText().toString());
        assertEquals("From the bridge to the Gare de Lyon", ((TextView) card.findViewById(2131363503)).getText().toString());

        // the card's button opens the route's map
        card.findViewById(2131362085).performClick();
        Intent mapIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(HotelInfoRouteActivity.class.getName(), mapIntent.getComponent().getClassName());
        map = Robolectric.buildActivity(HotelInfoRouteActivity.class, mapIntent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(new HashSet<>(Arrays.asList("p-bridge", "p-cafe")), map.mapFragment.markersByPoiId.keySet());
        assertEquals("the route's line", 1, ((VtmMapViewAdapter) map.mapFragment.mapView).pathLayers.size());
    }

    private void tapMarker(VtmMapViewAdapter mapView, String poiId) {
        mapView.onItemSingleTapUp(0, mapView.markerItems.get(map.mapFragment.markersByPoiId.get(poiId)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theRoutesMapShowsAPoisPictureAndOpensAPoisPage() {
        MapFixture.destination(true);
        // the word last typed in the map's filter: the cafe gets its own marker, the bridge stays a bubble
        AppData.getInstance().setMapSearchWordFilter("cafe");
        // the cafe opens as a node page and has a picture
        Poi cafe = AppData.getInstance().getPoiById("p-cafe").poi;
        cafe.setViewType(PoiViewType.node);
        cafe.setPhotos(Collections.singletonList(new String[] {"a", "b", ResourceProvider.DEFAULT_FAV_POI_IMAGE}));

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // the selected route (the first) goes straight to its map
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelInfoRouteActivity.class.getName(), next.getComponent().getClassName());
        map = Robolectric.buildActivity(HotelInfoRouteActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapFragment.mapView;
        assertEquals(View.GONE, map.previewCard.getVisibility());

        // the cafe's marker: its picture
        tapMarker(mapView, "p-cafe");
        assertEquals(View.VISIBLE, map.previewCard.getVisibility());
        assertEquals("Cafe de la Gare", map.previewTitle.getText().toString());
        // the bare map closes it
        FastMapActivityTest.tap(mapView, 48.85, 2.35, 80);
        assertEquals(View.GONE, map.previewCard.getVisibility());
        // a business's marker: its page
        cafe.setViewType(PoiViewType.business);
        tapMarker(mapView, "p-cafe");
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelInfoPOIBusinessActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p-cafe", page.getStringExtra("poiId"));
    }
}
