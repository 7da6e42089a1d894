/*
 * Builds the preliminary scan page with ReplacementServer started and a device id in
 * Settings.Secure, taps the scan button and polls until the scanner is started. It then checks the
 * token and user id left in HotelInfoPreferences. Next it taps the partner search button, whose
 * activity is started without any polling. Finally it takes the page off the process-wide
 * EventBus.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.task.EventBus;
import stubserver.ReplacementServer;

/** A first scan registers the device with the server and then opens the scanner; "find your hotel" opens the partner search. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoQRScanPreliminaryActivityTest {

    @Test
    public void theDeviceIsRegisteredBeforeTheScannerOpens() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // a device has its id (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        HotelInfoQRScanPreliminaryActivity page = Robolectric.buildActivity(HotelInfoQRScanPreliminaryActivity.class).setup().get();
        page.findViewById(R.id.qr_scan_button).performClick();
        Intent scanner = null;
        // Up to 400 × 50 ms, about 20 seconds, for the registration to come back and the scanner
        // to be started.
        for (int i = 0; i < 400 && scanner == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            scanner = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(HotelInfoQRScanActivity.class.getName(), scanner.getComponent().getClassName());
        // the server's anonymous account for this device
        assertTrue(HotelInfoPreferences.getToken().startsWith("t-"));
        assertTrue(HotelInfoPreferences.getUserId().startsWith("u-"));

        page.findViewById(R.id.load_partner_button).performClick();
        // No polling is needed here: this intent is there as soon as the click returns.
        Intent load = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadPartnerActivity.class.getName(), load.getComponent().getClassName());
        assertTrue(load.getBooleanExtra("isFromMenu", false));
        // Takes the page off the shared bus, so events sent during later tests do not reach it.
        EventBus.bus.unregister(page);
    }
}
