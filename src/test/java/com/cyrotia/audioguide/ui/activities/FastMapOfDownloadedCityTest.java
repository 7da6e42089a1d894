package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.hotels.adapters.ImageItemViewHolder;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The POI map of a city downloaded from the server marks the POIs of its database; its filter starts on the sights, named above it, and a tag tile, with its image, adds its POIs. */
@RunWith(RobolectricTestRunner.class)
public class FastMapOfDownloadedCityTest {

    @After
    public void leaveNoCityBehind() {
        AppData.clearFilter();
        MapFixture.clear();
    }

    /** Runs the main looper until the map shows that many markers; at most 30 s. */
    private static void awaitMarkers(VtmMapViewAdapter mapView, int count) throws InterruptedException {
        for (int i = 0; i < 1500 && mapView.getMarkers().size() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, mapView.getMarkers().size());
    }

    @Test
    public void theDownloadedCitysPoisAreMarkedAndATagTileAddsItsPois() throws InterruptedException {
        stubserver.ReplacementServer.start();
        StartupActivity.initializeApp();
        JsonRequestHelper.jDocForCitiesMap.remove("paris");
        AppData.getInstance().getLiteDbs().clear();
        AppData.getInstance().getLiteJsonDocs().clear();
        PreferenceStore.instance.setHotelId(null);
        PreferenceStore.instance.setDestinationId("paris");
        PreferenceStore.instance.setDestinationLanguage("en");
        assertNotNull(JsonRequestHelper.fillAppDataContainer(null, true, false));
        AppData.clearFilter();
        AppData.getInstance().setMapSearchWordFilter("");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapView;
        // the cafe and the bridge
        assertEquals(2, map.poiListView.getAdapter().getCount());
        assertEquals(2, mapView.getMarkers().size());

        // the filter starts on the sights: the bridge; the food tag waits as a tile with its image
        map.findViewById(R.id.toolbar_filter_icon).performClick();
        awaitMarkers(mapView, 1);
        // the selected tag above the filter shows its name, a node row of the city's database
        ArrayList<View> sights = new ArrayList<View>();
        map.filterView.selectedTagsLayout.findViewsWithText(sights, "Sights", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, sights.size());
        map.filterView.tagsRecyclerView.measure(0, 0);
        map.filterView.tagsRecyclerView.layout(0, 0, 1080, 1000);
        ImageItemViewHolder food = (ImageItemViewHolder) map.filterView.tagsRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Food and drink", food.titleView.getText().toString());
        for (int i = 0; i < 1500 && !(food.imageView.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(food.imageView.getDrawable() instanceof BitmapDrawable);

        food.container.performClick();
        awaitMarkers(mapView, 2);
        assertEquals(2, map.poiListView.getAdapter().getCount());
    }
}
