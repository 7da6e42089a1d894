package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PreferenceStore;
import app.task.EventBus;
import stubserver.ReplacementServer;

/** A chosen city is confirmed with the server, kept and opened; a kept city is entered from the kept data; a new language is confirmed for it and the app switches. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadMultiCityActivityTest {

    private static Intent load(String cityId) throws InterruptedException {
        return load(new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                .putExtra("cityId", cityId));
    }

    private static Intent load(Intent choose) throws InterruptedException {
        Activity page = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, choose).setup().get();
        Intent city = null;
        for (int i = 0; i < 400 && city == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            city = shadowOf(page).getNextStartedActivity();
        }
        EventBus.bus.unregister(page);
        return city;
    }

    /** On a registered device, Rome is chosen and loaded; the screen it opens. */
    private static Intent romeOnARegisteredDevice() throws InterruptedException {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        HotelInfoPreferences.storeToken("t-device");
        HotelInfoPreferences.storeUserId("u-device");
        return load("d-rome");
    }

    @Test
    public void theCityIsConfirmedKeptAndOpened() throws Exception {
        Intent city = romeOnARegisteredDevice();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("d-rome", PreferenceStore.instance.getDestinationId());
        // data/api.tourbook.example/destinations.json, kept with the app's language
        String kept = PreferenceStore.instance.getStringMap("citiesData").get("d-rome");
        assertTrue(kept, kept.startsWith("Rome@@en@@"));

        // a city kept in the app's language is entered from the kept data, without asking the server (which knows no such city)
        java.util.HashMap<String, String> cities = PreferenceStore.instance.getStringMap("citiesData");
        cities.put("d-kept", "Kept@@en@@@@kept.jpg@@stay-1@@en");
        PreferenceStore.instance.putJsonMap(cities, "citiesData");
        city = load("d-kept");
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("d-kept", PreferenceStore.instance.getDestinationId());
        assertEquals("stay-1", PreferenceStore.instance.getStayId());
    }

    @Test
    public void aNewLanguageIsConfirmedForTheCityAndTheAppSwitchesToIt() throws Exception {
        romeOnARegisteredDevice();
        String before = PreferenceStore.instance.getCurrentLanguage();
        java.util.Locale defaultBefore = java.util.Locale.getDefault();
        try {
            // as the toolbar's language dialog opens it
            Intent city = load(new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                    .putExtra("cityId", "d-rome").putExtra("newLang", "de"));
            assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), city.getComponent().getClassName());
            assertEquals("de", PreferenceStore.instance.getCurrentLanguage());
            assertEquals("d-rome", PreferenceStore.instance.getDestinationId());
        } finally {
            ((android.content.SharedPreferences) PreferenceStore.instance.primary).edit().putString("current_language", before).commit();
            java.util.Locale.setDefault(defaultBefore);
        }
    }

    @Test
    public void aLanguageChangeThatCannotBeKeptClosesTheLoadingScreen() throws Exception {
        romeOnARegisteredDevice();
        String before = PreferenceStore.instance.getCurrentLanguage();
        // the stay's hotel is current, but no partner entry is kept for it
        PreferenceStore.instance.setHotelId("h-grand");
        PreferenceStore.instance.setHotelLanguage("en");
        try {
            Activity page = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                            .putExtra("cityId", "d-rome").putExtra("newLang", "de")).setup().get();
            for (int i = 0; i < 400 && !page.isFinishing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            EventBus.bus.unregister(page);
            // not left on the loading screen, whose back press does nothing
            assertTrue(page.isFinishing());
            assertEquals(before, PreferenceStore.instance.getCurrentLanguage());
        } finally {
            PreferenceStore.instance.setHotelId(null);
            ((android.content.SharedPreferences) PreferenceStore.instance.primary).edit().putString("current_language", before).commit();
        }
    }
}
