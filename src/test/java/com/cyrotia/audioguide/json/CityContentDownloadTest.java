package com.cyrotia.audioguide.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A city's content database comes from the replacement server, is kept on disk and is read. */
@RunWith(RobolectricTestRunner.class)
public class CityContentDownloadTest {

    @Test
    public void cityDatabaseIsDownloadedAndRead() {
        stubserver.ReplacementServer.start();
        JsonRequestHelper.downloadCityBasesAndFiles("paris", "en");

        JsonDoc lite = JsonRequestHelper.jDocForCitiesMap.get("paris");
        assertNotNull(lite);
        assertTrue(JsonRequestHelper.isLoadLiteCompleted.get("paris"));
        assertEquals(48.8566, lite.mapArea.getCenterLat(), 1e-6);
        assertEquals("1700000000", PreferenceStore.instance.getStringMap("latestLiteDbsTS").get("city_paris_en"));

        JsonDoc full = JsonRequestHelper.readLite(new File(AppState.getStoragePath(), "city_paris_en_1700000000.sqlite"));
        assertEquals("Paris", full.destinationInfoDoc.name);
        assertEquals("1700000000", full.jsonDbTimestamp);
        assertNotNull(full.poiTagIndexDoc);
    }
}
