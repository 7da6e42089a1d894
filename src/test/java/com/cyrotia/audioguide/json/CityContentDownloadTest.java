/*
 * Downloads a city's content database from the replacement server through JsonRequestHelper. It
 * then checks the document held in memory, the stored timestamp, the database file written to app
 * storage, and searches over that database through GlobalSearchHelper. One test sets the
 * destination id and restores the earlier value in finally, since PreferenceStore outlives the
 * test.
 */
package com.cyrotia.audioguide.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A city's content database comes gzipped from the replacement server, is unpacked, kept on disk, read and searched. */
@RunWith(RobolectricTestRunner.class)
public class CityContentDownloadTest {

    @Before
    public void forgetLoadedCities() {
        // The map is static and shared by all tests; clearing it means the checks see only what
        // this test downloaded.
        JsonRequestHelper.jDocForCitiesMap.clear();
    }

    @Test
    public void cityDatabaseIsDownloadedAndRead() {
        stubserver.ReplacementServer.start();
        // The checks follow without any wait, so the document and the files are in place when this
        // call returns.
        JsonRequestHelper.downloadCityBasesAndFiles("paris", "en");

        JsonDoc lite = JsonRequestHelper.jDocForCitiesMap.get("paris");
        assertNotNull(lite);
        assertTrue(JsonRequestHelper.isLoadLiteCompleted.get("paris"));
        // A tolerance of 1e-6 on the centre latitude.
        assertEquals(48.8566, lite.mapArea.getCenterLat(), 1e-6);
        // The timestamp is stored per database name, city_paris_en here, and the same 1700000000
        // appears in the file name read below.
        assertEquals("1700000000", PreferenceStore.instance.getStringMap("latestLiteDbsTS").get("city_paris_en"));

        // The file name joins city, language and timestamp; readLite reads the full document from
        // it, including destination info and the tag index.
        JsonDoc full = JsonRequestHelper.readLite(new File(AppState.getStoragePath(), "city_paris_en_1700000000.sqlite"));
        assertEquals("Paris", full.destinationInfoDoc.name);
        assertEquals("1700000000", full.jsonDbTimestamp);
        assertNotNull(full.poiTagIndexDoc);
    }

    @Test
    public void theFirstStartsDestinationHasItsRootNode() {
        // the destination the start page fixes for a first start; its root node is "node-" + its id
        String destination = "5cbdbe6b9008572f353bb931";
        // Keeps the earlier destination id so finally can restore it.
        String before = PreferenceStore.instance.getDestinationId();
        stubserver.ReplacementServer.start();
        try {
            PreferenceStore.instance.setDestinationId(destination);
            JsonRequestHelper.downloadCityBasesAndFiles(destination, "en");
            JsonDoc full = JsonRequestHelper.readLite(new File(AppState.getStoragePath(), "city_" + destination + "_en_1700000000.sqlite"));
            // In the code, nodes is looked up by the destination id itself, and its children must
            // come in the order food, sights.
            assertEquals(Arrays.asList("food", "sights"), full.nodes.get(destination).getChildNodeIds());
        } finally {
            PreferenceStore.instance.setDestinationId(before);
        }
    }

    @Test
    public void searchAnswersFromTheDownloadedDatabase() {
        stubserver.ReplacementServer.start();
        JsonRequestHelper.downloadCityBasesAndFiles("paris", "en");
        // mDatabase is the open SQLite database of the loaded document; the search helpers query
        // it directly.
        SQLiteDatabase db = JsonRequestHelper.jDocForCitiesMap.get("paris").mDatabase;

        // The downloaded database yields 3 rows of node type and 2 of POI type.
        assertEquals(3, GlobalSearchHelper.getAllFromDbByType(db, GlobalSearchHelper.TYPE_NODE).size());
        assertEquals(2, GlobalSearchHelper.getAllFromDbByType(db, GlobalSearchHelper.TYPE_POI).size());
        // Ids with no matching POI are skipped, so two ids give one result.
        List<PoiMapItem> pois = GlobalSearchHelper.searchAGPoisInDbByIds(Arrays.asList("p-bridge", "sights"), db);
        assertEquals(1, pois.size());
        assertEquals("Pont Neuf", pois.get(0).poi.getTitle());

        // a word of a POI's text finds it under the city's group (the search reads the jsondata column)
        String found = "";
        // Results come as group headers whose child items are the hits; the second argument is
        // null.
        for (ILabelledImage group : GlobalSearchHelper.searchHotelsFirst("seine", null)) {
            // A group that is not a header, or has no children, adds nothing.
            for (ILabelledImage item : group instanceof GlobalSearchHeader && ((GlobalSearchHeader) group).getChildItems() != null
                    ? ((GlobalSearchHeader) group).getChildItems() : new ArrayList<ILabelledImage>()) {
                found += item.getId() + " ";
            }
        }
        // The collected ids become the failure message, and p-cafe must not match the word.
        assertTrue(found, found.contains("p-bridge") && !found.contains("p-cafe"));
    }
}
