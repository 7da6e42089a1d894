/*
 * Checks that an address typed into the POI map's filter is looked up through the stub server and
 * marked on the map. The test gives the destination a map area, opens FastMapActivity, opens the
 * filter and fires the search action on the address field. It then polls the map's markers for an
 * address marker and checks its title and the stored result count. The shared
 * FastMapActivity.searchResults list and the MapFixture state are reset after each test so the
 * next one starts empty.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.MapArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.guide.model.PoiMapItem;
import stubserver.ReplacementServer;

/** The POI map's filter: an address typed in its address field is looked up and shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    @After
    public void leaveTheStartForTheNextTest() {
        // searchResults is static, so a list left here would carry into the next test's result
        // count.
        FastMapActivity.searchResults = null;
        MapFixture.clear();
    }

    @Test
    public void theNearestAddressInsideTheMapIsMarkedOnIt() throws InterruptedException {
        ReplacementServer.start();
        // The fixture destination is laid down first, and its map area is then replaced by the box
        // below.
        MapFixture.destination(false);
        // the map of the destination: its box around Paris, its centre by the Louvre
        JsonDoc doc = new JsonDoc("1");
        doc.mapArea = new MapArea();
        // The box spans latitudes 48.81 to 48.91 and longitudes 2.25 to 2.42, which is why the
        // Berlin hit falls outside it.
        doc.mapArea.setBoundingBox(new BoundingBox(48.91f, 48.81f, 2.42f, 2.25f));
        doc.mapArea.setCenterLat(48.861);
        doc.mapArea.setCenterLng(2.336);
        AppData.getInstance().setDestination(new DestinationDAO(doc));
        // Cleared again just before the activity opens, so only this search can fill the list
        // checked at the end.
        FastMapActivity.searchResults = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();

        map.findViewById(R.id.toolbar_filter_icon).performClick();
        assertEquals(View.VISIBLE, map.filterView.getVisibility());
        // "paris" names two Paris streets and a square in Berlin, outside the box
        map.filterView.searchWordTextAddress.setText("paris");
        map.filterView.searchWordTextAddress.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        PoiMapItem found = null;
        // Polls up to 1500 × 20 ms, about 30 s of real time, idling the main looper each round so
        // the lookup's result reaches the map; found stays null on timeout and the title assertion
        // then throws.
        for (int i = 0; i < 1500 && found == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            // Every pass scans all markers and keeps the last one whose POI id starts with
            // "address_"; the POI markers of the destination are skipped by that prefix.
            for (Marker marker : ((VtmMapViewAdapter) map.mapView).getMarkers().keySet()) {
                if (marker.getRelatedObject() instanceof PoiMapItem
                        && ((PoiMapItem) marker.getRelatedObject()).poi.getId().startsWith("address_")) {
                    found = (PoiMapItem) marker.getRelatedObject();
                }
            }
        }
        assertEquals("Rue de Rivoli, Paris, France", found.poi.getTitle());
        // Of the three "paris" candidates, exactly one must remain after the search.
        assertEquals(1, FastMapActivity.searchResults.size());
    }
}
