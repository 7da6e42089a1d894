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

/** A chosen city is confirmed with the server, kept and opened; a kept city is entered from the kept data. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadMultiCityActivityTest {

    private static Intent load(String cityId) throws InterruptedException {
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                .putExtra("cityId", cityId);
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

    @Test
    public void theCityIsConfirmedKeptAndOpened() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // a registered device
        HotelInfoPreferences.storeToken("t-device");
        HotelInfoPreferences.storeUserId("u-device");
        Intent city = load("d-rome");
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
}
