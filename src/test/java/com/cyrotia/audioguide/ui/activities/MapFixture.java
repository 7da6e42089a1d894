package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertNotNull;

/**
 * The map screens' destination as the app holds it once loaded, with no search word: three POIs (p1 Old Tower, p2 Harbour,
 * p3 Museum) and a tag tree with no tags (the map's filters); on request, the city the first start downloads instead,
 * whose route r-seine leads through its two POIs (p-bridge Pont Neuf, p-cafe).
 */
public final class MapFixture {

    /** The city's map area as downloaded (with its routing areas) for the next destination; none when null. */
    static MapArea mapArea;

    /** The id of the destination a first start opens. */
    public static final String CITY = "5cbdbe6b9008572f353bb931";

    private MapFixture() {
    }

    /** Starts the app and makes the destination the current one. */
    public static void destination(boolean withRoute) {
        StartupActivity.initializeApp();
        if (withRoute) {
            servedCity();
            return;
        }
        JsonDoc city = new JsonDoc("1");
        city.pois = new Gson().fromJson("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"location\":{\"lat\":48.85,\"lng\":2.35}},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"location\":{\"lat\":48.86,\"lng\":2.34}},"
                + "\"p3\":{\"id\":\"p3\",\"title\":\"Museum\",\"location\":{\"lat\":48.87,\"lng\":2.33}}}",
                new TypeToken<Map<String, Poi>>() { }.getType());
        AppData.getInstance().setMapSearchWordFilter("");
        PoiTagIndexDoc tags = new Gson().fromJson("{\"poiTagIndex\":{}}", PoiTagIndexDoc.class);
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(city), null, null, tags,
                null, null, mapArea, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null));
    }

    /** The city the first start downloads, loaded as the app loads it: downloaded from the replacement server and read. */
    public static void servedCity() {
        ReplacementServer.start();
        JsonRequestHelper.jDocForCitiesMap.remove(CITY);
        AppData.getInstance().getLiteDbs().clear();
        AppData.getInstance().getLiteJsonDocs().clear();
        PreferenceStore.instance.setHotelId(null);
        PreferenceStore.instance.setDestinationId(CITY);
        PreferenceStore.instance.setDestinationLanguage("en");
        assertNotNull(JsonRequestHelper.fillAppDataContainer(null, true, false));
        AppData.getInstance().setMapSearchWordFilter("");
    }

    /** Leaves no destination and no start behind for the next test class. */
    public static void clear() {
        AGApplication.initialized = false;
        mapArea = null;
        AppData.getInstance().setContainer(null);
        AppData.getInstance().setSelectedRouteId(0);
    }
}
