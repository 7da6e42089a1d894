package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.dispatch3.NavigationNotifier;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A route opens on the vector map, its line and its POIs' markers drawn; a POI chosen from the list shows in the POI panel. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @After
    public void leaveTheStartForTheNextTest() {
        AGApplication.initialized = false;
    }

    @Test
    public void theRoutesPoisAreOnTheMapAndAChosenOneFillsThePanel() {
        StartupActivity.initializeApp();
        JsonDoc city = new JsonDoc("1");
        city.pois = new Gson().fromJson("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"location\":{\"lat\":48.85,\"lng\":2.35}},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"location\":{\"lat\":48.86,\"lng\":2.34}}}",
                new TypeToken<Map<String, Poi>>() { }.getType());
        city.routes = new Gson().fromJson("{\"r1\":{\"id\":\"r1\",\"name\":\"Old town\",\"waypoints\":["
                + "{\"location\":{\"lat\":48.85,\"lng\":2.35},\"pois\":[\"p1\"]},"
                + "{\"location\":{\"lat\":48.86,\"lng\":2.34},\"pois\":[\"p2\"]}]}}",
                new TypeToken<Map<String, Route>>() { }.getType());
        AppData.getInstance().setDestination(new DestinationDAO(city));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("key_route_id", 0);
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VtmMapViewAdapter map = (VtmMapViewAdapter) route.mapFragment.mapView;
        assertEquals(2, map.getMarkers().size());
        assertEquals("the route's line", 1, map.pathLayers.size());

        // What a row of the POI list does (PoiItemClickListener)
        NavigationNotifier.navigateToPoi("p2");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Harbour", route.panelController.titleView.getText().toString());
    }
}
