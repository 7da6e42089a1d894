package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The map screens' destination as the app holds it once loaded, with no search word: three POIs (p1 Old Tower, p2 Harbour,
 * p3 Museum), on request route r1 through p1 and p2, and a tag tree with no tags (the map's filters).
 */
public final class MapFixture {

    /** The city's map area as downloaded (with its routing areas) for the next destination; none when null. */
    static MapArea mapArea;

    private MapFixture() {
    }

    /** Starts the app and makes the destination the current one. */
    public static void destination(boolean withRoute) {
        StartupActivity.initializeApp();
        JsonDoc city = new JsonDoc("1");
        city.pois = new Gson().fromJson("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"location\":{\"lat\":48.85,\"lng\":2.35}},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"location\":{\"lat\":48.86,\"lng\":2.34}},"
                + "\"p3\":{\"id\":\"p3\",\"title\":\"Museum\",\"location\":{\"lat\":48.87,\"lng\":2.33}}}",
                new TypeToken<Map<String, Poi>>() { }.getType());
        if (withRoute) {
            city.routes = new Gson().fromJson("{\"r1\":{\"id\":\"r1\",\"name\":\"Old town\",\"waypoints\":["
                    + "{\"location\":{\"lat\":48.85,\"lng\":2.35},\"pois\":[\"p1\"]},"
                    + "{\"location\":{\"lat\":48.86,\"lng\":2.34},\"pois\":[\"p2\"]}]}}",
                    new TypeToken<Map<String, Route>>() { }.getType());
        }
        AppData.getInstance().setMapSearchWordFilter("");
        PoiTagIndexDoc tags = new Gson().fromJson("{\"poiTagIndex\":{}}", PoiTagIndexDoc.class);
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(city), null, null, tags,
                null, null, mapArea, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null));
    }

    /** Leaves no destination and no start behind for the next test class. */
    public static void clear() {
        AGApplication.initialized = false;
        mapArea = null;
        AppData.getInstance().setContainer(null);
    }
}
