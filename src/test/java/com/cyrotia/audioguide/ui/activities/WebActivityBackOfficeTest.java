package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class WebActivityBackOfficeTest {

    @Test
    public void partnerSessionIsCheckedAgainstTheServer() {
        stubserver.ReplacementServer.start();
        HotelInfoPreferences.storeToken("t0k3n");
        HotelInfoPreferences.storeUserId("user-partner-1");
        WebActivityBackOffice.syncPartnerSession();
        assertEquals("hotel1a2b", PreferenceStore.instance.getBackofficeLoginPartnerId());

        // a guest without a partner has no back-office session
        HotelInfoPreferences.storeUserId("user-guest-2");
        WebActivityBackOffice.syncPartnerSession();
        assertNull(PreferenceStore.instance.getBackofficeLoginPartnerId());
    }
}
