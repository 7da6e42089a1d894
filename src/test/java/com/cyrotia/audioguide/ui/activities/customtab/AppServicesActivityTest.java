/*
 * A Robolectric test of the services screen: with the stub server running and the cached service
 * list cleared, it opens the activity for destination city1. It waits until the side panel's list
 * has an adapter, checks the service slugs in order, then taps the first one. Finally it checks
 * that the currency converter it opens uses the rates the server gave.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.CurrencyConverterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.hotels.adapters.ServiceListAdapter;
import app.hotels.adapters.ServiceViewHolder;
import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppServicesActivityTest {

    @Test
    public void showsTheServicesFromTheServerAndTheConverterConvertsWithTheirRates() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // The static cache is cleared, so the panel fetches the services for city1 instead of
        // reusing an earlier test's list.
        CommonServicesListFragment.cachedServices = null;
        CommonServicesListFragment.cachedDestinationId = null;
        PreferenceStore.instance.setDestinationId("city1");

        AppServicesActivity activity = Robolectric.buildActivity(AppServicesActivity.class).setup().get();
        CommonServicesListFragment panel = (CommonServicesListFragment) activity.sideFragment;
        // Each of up to 400 rounds sleeps 50 ms and runs 100 ms of main-looper time, until the
        // fetched list gets its adapter.
        for (int i = 0; i < 400 && panel.servicesList.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One more second of looper time, so the rows are bound before
        // findViewHolderForAdapterPosition.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, panel.getView().getVisibility());
        List<String> slugs = new ArrayList<>();
        for (Object service : ((ServiceListAdapter) panel.servicesList.getAdapter()).items) {
            slugs.add(((ServiceData) service).getSlug());
        }
        assertEquals(List.of("currencyconverter", "weather"), slugs);

        // the converter opens from the panel with the rates the server gave for it (servicesCache.json)
        AppData.getInstance().setSelectedCurrencyFrom(null);
        AppData.getInstance().setSelectedCurrencyTo(null);
        ((ServiceViewHolder) panel.servicesList.findViewHolderForAdapterPosition(0)).leftContainer.performClick();
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("ECB 2026-12-16", converter.titleText.getText().toString());
        // a device in the US converts dollars into the destination's pounds
        converter.amountInput.setText("100");
        // 100 dollars gives 64.00 pounds, a rate of 0.64. It is formatted with the default locale,
        // as the expected text is.
        assertEquals(String.format("%.2f", 64.0), converter.resultText.getText().toString());
    }
}
