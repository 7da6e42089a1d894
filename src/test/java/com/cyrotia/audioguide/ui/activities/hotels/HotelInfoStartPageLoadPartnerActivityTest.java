/*
 * Tests the partner-loading screen opened with isFromMenu. In the first test, the server's cities
 * arrive, one city row is chosen, and that city can be loaded on its own. A name search then lists
 * its partners, and confirming one stores the hotel and destination. The second test shows that a
 * first load writes the cities to placesCache.json. A later 503 answer shows a toast ending in the
 * status and leaves that file byte for byte as it was. Each test unregisters its activities from
 * the static EventBus so they get no events after the test ends.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.places.City;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.task.EventBus;
import stubserver.AccountRoutes;
import stubserver.ReplacementServer;

/** From the menu: a destination is chosen, its partner found by name and loaded. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadPartnerActivityTest {

    /** Binds the list's row at position as the list does, and clicks its card. */
    static void clickRow(RecyclerView list, int position, int card) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating the holder for the position's own view type and binding it lets the adapter
        // attach that item's click listener, without relying on the list laying out its rows.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.findViewById(card).performClick();
    }

    @Test
    public void aPartnerOfTheChosenCityIsFoundAndLoaded() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        HotelInfoPreferences.storeToken("t-device");
        HotelInfoPreferences.storeUserId("u-device");
        // Cleared so that the final check shows loading the partner is what sets the destination
        // to d-rome.
        PreferenceStore.instance.setDestinationId(null);
        // as the QR preliminary screen opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadPartnerActivity.class).putExtra("isFromMenu", true);
        HotelInfoStartPageLoadPartnerActivity page = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, open).setup().get();
        RecyclerView cities = page.findViewById(R.id.cityRecyclerView);
        // The adapter is set only once the cities request has returned, so the test waits for it
        // before reading page.cities.
        HotelInfoLoginActivityTest.await(() -> cities.getAdapter() != null);
        int rome = 0;
        // Finds Rome's position in the page's own city list; the loop has no bound and stops only
        // when d-rome is found.
        while (!"d-rome".equals(page.cities.get(rome).getId())) {
            rome++;
        }
        clickRow(cities, rome, 2131362127);
        assertEquals("d-rome", page.selectedCityId);
        // the chosen city itself can be loaded
        HotelFixture.find(page.getWindow().getDecorView(), "Load city").performClick();
        // Taking the started intent removes it, so later checks see only newer starts.
        Intent load = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadMultiCityActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("d-rome", load.getStringExtra("cityId"));

        ((EditText) page.findViewById(R.id.searchInputField)).setText("Grand");
        // The search runs from the icon's click after the text is set.
        page.findViewById(R.id.searchInputIcon).performClick();
        RecyclerView partners = page.findViewById(R.id.partnersRecyclerView);
        HotelInfoLoginActivityTest.await(() -> partners.getAdapter() != null);
        // data/api.tourbook.example/partners.json: Rome's partners named like the search
        assertEquals(1, partners.getAdapter().getItemCount());
        clickRow(partners, 0, 2131363270);
        // The partner click opens a confirmation dialog; clicking its view confirms the choice.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(2131362406).performClick();
        // Loading the partner finishes in the background, so the test waits until the hotel id is
        // stored.
        HotelInfoLoginActivityTest.await(() -> "h-grand".equals(PreferenceStore.instance.getHotelId()));
        assertEquals("h-grand", PreferenceStore.instance.getHotelId());
        assertEquals("d-rome", PreferenceStore.instance.getDestinationId());
        EventBus.bus.unregister(page);
    }

    @Test
    public void aFailedCitiesRequestKeepsTheCachedCities() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        PreferenceStore.instance.setDestinationId(null);
        File cache = new File(AppState.getStoragePath(), "placesCache.json");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadPartnerActivity.class).putExtra("isFromMenu", true);
        HotelInfoStartPageLoadPartnerActivity page = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, open).setup().get();
        RecyclerView cities = page.findViewById(R.id.cityRecyclerView);
        HotelInfoLoginActivityTest.await(() -> cities.getAdapter() != null);
        EventBus.bus.unregister(page);
        // The cache written by the first, successful load is kept to compare with the file after
        // the failed request.
        String cached = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertTrue(cached, cached.contains("d-rome"));

        // the next time the server answers an error: the cities cached before stay
        AccountRoutes.destinationsError = 503;
        try {
            // Clearing earlier toasts lets the wait below end only on the toast from this second
            // activity.
            ShadowToast.reset();
            HotelInfoStartPageLoadPartnerActivity again = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, open).setup().get();
            HotelInfoLoginActivityTest.await(() -> ShadowToast.getLatestToast() != null);
            EventBus.bus.unregister(again);
        } finally {
            AccountRoutes.destinationsError = 0;
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("503"));
        // The failed request must leave the cache file unchanged, byte for byte.
        assertEquals(cached, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }
}
