package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The destination's routes are listed; a row opens the route's card with its name and summary, the selected route's
 * row its map, where a POI's marker shows its picture or opens its page.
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
    public void aListedRouteOpensItsCard() {
        StartupActivity.initializeApp();
        JsonDoc doc = new JsonDoc("1");
        for (String name : new String[] {"Old town", "Along the Seine"}) {
            Route route = new Route();
            route.setId(name);
            route.setName(name);
            route.setSummary("Bridges and quays");
            doc.routes.put(route.getId(), route);
        }
        AppData.getInstance().setDestination(new DestinationDAO(doc));

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(1);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("item_id"));

        RouteDetailActivity card = Robolectric.buildActivity(RouteDetailActivity.class, next).setup().get();
        assertEquals(AppData.getInstance().getRoutes().get(1).name, ((TextView) card.findViewById(2131363509)).getText().toString());
        assertEquals("Bridges and quays", ((TextView) card.findViewById(2131363503)).getText().toString());
    }

    private void tapMarker(VtmMapViewAdapter mapView, String poiId) {
        mapView.onItemSingleTapUp(0, mapView.markerItems.get(map.mapFragment.markersByPoiId.get(poiId)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theRoutesMapShowsAPoisPictureAndOpensAPoisPage() {
        MapFixture.destination(true);
        // the word last typed in the map's filter: the Old Tower and the Museum show, the Harbour stays a bubble
        AppData.getInstance().setMapSearchWordFilter("e");
        // the Old Tower opens as a node page and has a picture; the Museum is a business
        Poi tower = AppData.getInstance().getPoiById("p1").poi;
        tower.setViewType(PoiViewType.node);
        tower.setPhotos(Collections.singletonList(new String[] {"a", "b", ResourceProvider.DEFAULT_FAV_POI_IMAGE}));
        AppData.getInstance().getPoiById("p3").poi.setViewType(PoiViewType.business);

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

        // the Old Tower's marker: its picture
        tapMarker(mapView, "p1");
        assertEquals(View.VISIBLE, map.previewCard.getVisibility());
        assertEquals("Old Tower", map.previewTitle.getText().toString());
        // the bare map closes it
        FastMapActivityTest.tap(mapView, 48.85, 2.35, 80);
        assertEquals(View.GONE, map.previewCard.getVisibility());
        // the Museum's marker: its page
        tapMarker(mapView, "p3");
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelInfoPOIBusinessActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p3", page.getStringExtra("poiId"));
    }
}
