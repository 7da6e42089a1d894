/*
 * Covers both ways WebActivityBackOffice2 opens. With a key_url extra and a browser installed, it
 * starts that browser's custom tab on the URL with a session extra and sets serviceBound. Without
 * a page, it gets the signed-in partner from the server and ends on the choose-hotel prompt. That
 * case uses the state prepared by WebActivityBackOfficeTest.partnerUserSignedIn.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManagerTest;

import app.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityBackOffice2Test {

    @Test
    public void backOfficeOpensInTheBrowsersCustomTab() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the browser package that the tab intent must target; this has to run before
        // the activity is built.
        BottomBarManagerTest.installBrowser(app);
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(app, WebActivityBackOffice2.class)
                .putExtra("key_url", "https://account.portal.example/v2/#/mob?u=user-5");
        WebActivityBackOffice2 activity = Robolectric.buildActivity(WebActivityBackOffice2.class, intent).setup().get();
        // Drains the main looper so everything posted during setup has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("browser.example", tab.getPackage());
        assertEquals("https://account.portal.example/v2/#/mob?u=user-5", tab.getDataString());
        // The session extra shows the tab was opened through a custom tabs session rather than as
        // a plain view intent.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(activity.serviceBound);
    }

    /** Opened without a page (the custom tab bar's back-office button), it asks the server for the logged-in partner and the apps of the partner's codes, then prompts to choose a hotel. */
    @Test
    public void withoutAPageTheLoggedInPartnersAppsAreLoaded() throws Exception {
        WebActivityBackOfficeTest.partnerUserSignedIn();
        Application app = RuntimeEnvironment.getApplication();
        WebActivityBackOffice2 activity = Robolectric.buildActivity(WebActivityBackOffice2.class,
                new Intent(app, WebActivityBackOffice2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // Waits up to 600 × 50 ms, about 30 seconds, for the loading layout to leave VISIBLE,
        // idling the main looper so server replies reach the UI.
        for (int i = 0; i < 600 && activity.loadingLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("hotel1a2b", PreferenceStore.instance.getBackofficeLoginPartnerId());
        assertEquals(activity.getString(R.string.str_choose_hotel_to_manage), activity.messageView.getText().toString());
        // The test checks only that a loadNewPartnerAfterRegister value was stored, not what it
        // holds.
        assertNotNull(PreferenceStore.instance.getString2("loadNewPartnerAfterRegister"));
    }
}
