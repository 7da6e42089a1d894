package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.activities.StartupActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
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
        AGApplication.initialized = false;
        AppData.getInstance().setContainer(null);
    }

    @Test
    public void theListedPoisAreMarkersOnTheMap() {
        StartupActivity.initializeApp();
        JsonDoc city = new JsonDoc("1");
        city.pois = new Gson().fromJson("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"location\":{\"lat\":48.85,\"lng\":2.35}},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"location\":{\"lat\":48.86,\"lng\":2.34}},"
                + "\"p3\":{\"id\":\"p3\",\"title\":\"Museum\",\"location\":{\"lat\":48.87,\"lng\":2.33}}}",
                new TypeToken<Map<String, Poi>>() { }.getType());
        // A destination's tag tree (the map's filters), here with no tags
        PoiTagIndexDoc tags = new Gson().fromJson("{\"poiTagIndex\":{}}", PoiTagIndexDoc.class);
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(city), null, null, tags,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoRouteActivity.class)
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p3")));
        map = Robolectric.buildActivity(HotelInfoRouteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the listed POIs shown", Arrays.asList("p1", "p3"),
                map.mapFragment.cachedPois.stream().map(item -> item.poi.getId()).sorted().collect(Collectors.toList()));
        assertEquals("the others stay as bubbles", 3, ((VtmMapViewAdapter) map.mapFragment.mapView).getMarkers().size());
    }
}
