/*
 * Drives GreenLaunchPageActivity through its lifecycle. With no stored expiry, the page shows the
 * no-certificate text. Once EXPIRY_PREF is written and the page is paused and resumed, the text
 * starts with "Valid until ". The terms button then starts GreenWebActivity with the terms address
 * under KEY_URL.
 */
package com.cyrotia.audioguide.ui.activities.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class GreenLaunchPageActivityTest {

    @Test
    public void showsTheExpiryAndOpensTheTerms() {
        ActivityController<GreenLaunchPageActivity> controller = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup();
        GreenLaunchPageActivity page = controller.get();
        // Work posted to the main looper during setup must run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.green_no_certificate), page.expireDateText.getText().toString());

        // a certificate stored meanwhile shows when the page comes back
        ((SharedPreferences) PreferenceStore.instance.preferences).edit()
                .putLong(GreenLaunchPageActivity.EXPIRY_PREF, System.currentTimeMillis() + 86_400_000L).apply();
        // The expiry stored above is now plus 86,400,000 ms (one day), so it lies in the future.
        // Pausing and resuming brings the page back so it shows the new value.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.expireDateText.getText().toString().startsWith("Valid until "));

        // The started intent is read from the activity's shadow, not the application's.
        page.onTermsPressed(null);
        assertEquals("https://portal.example/agbs/agb_EN.html",
                shadowOf(page).getNextStartedActivity().getStringExtra(GreenWebActivity.KEY_URL));
    }
}
