package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.MapArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    /** The map of the destination: its box around Paris, its centre by the Louvre. */
    @Test
    public void searchKeepsTheNearestAddressInsideTheMapAndTellsTheMap() {
        ReplacementServer.start();
        JsonDoc doc = new JsonDoc("1");
        doc.mapArea = new MapArea();
        doc.mapArea.setBoundingBox(new BoundingBox(48.91f, 48.81f, 2.42f, 2.25f));
        doc.mapArea.setCenterLat(48.861);
        doc.mapArea.setCenterLng(2.336);
        AppData.getInstance().setDestination(new DestinationDAO(doc));
        // the map screen stops in VTM's native GL under Robolectric: the search gets it uncreated
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).get();
        map.nothingFound = true;

        // "paris" names two Paris streets and a square in Berlin, outside the box
        new ClickListener(map, "addressSearch", "https://nominatim.openstreetmap.org/search.php?q=paris&limit=50&format=json", "paris").run();

        assertEquals(1, FastMapActivity.searchResults.size());
        assertEquals("Rue de Rivoli, Paris, France", FastMapActivity.searchResults.get(0).getDisplay_name());
        assertFalse(map.nothingFound);
    }
}
