/*
 * Tests WebActivityBackOffice. After a page finishes, stopping the screen checks the partner
 * session against the server and stores the partner id, and a sync for a guest clears it. Close
 * finishes the activity even when the page has history. partnerUserSignedIn prepares the signed-in
 * state that WebActivityBackOffice2Test also uses.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import app.prefs.PreferenceStore;
import app.task.EventBus;

@RunWith(RobolectricTestRunner.class)
public class WebActivityBackOfficeTest {

    /** The server's partner user (data/server.example/mobile-users.json) is signed in; no back-office session is known yet. */
    static void partnerUserSignedIn() {
        // Starts the server the app's requests reach in these tests, then stores the partner
        // user's token and id as the signed-in account.
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        HotelInfoPreferences.storeToken("t0k3n");
        HotelInfoPreferences.storeUserId("user-partner-1");
        // Clearing the stored partner id means any non-null value read later was written by a
        // sync.
        PreferenceStore.instance.setBackofficeLoginPartnerId(null);
    }

    @Test
    public void partnerSessionIsCheckedAgainstTheServer() throws Exception {
        partnerUserSignedIn();
        // a back-office page whose cookies hold a partner session token (nothing in the app opens this screen)
        String page = "https://account.portal.example/v2/";
        CookieManager.getInstance().setCookie(page, "lang=en");
        CookieManager.getInstance().setCookie(page, "token=s1");
        ActivityController<WebActivityBackOffice> screen = Robolectric.buildActivity(WebActivityBackOffice.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivityBackOffice.class)
                        .putExtra("key_url", page).putExtra("key_hide_toolbar", true)).setup();
        // onPageFinished is called by hand because Robolectric's WebView loads no page, so the
        // client's end-of-page handling runs only this way.
        shadowOf(screen.get().webView).getWebViewClient().onPageFinished(screen.get().webView, page);
        // leaving the screen checks the session against the server
        screen.pause().stop();
        // Waits up to 1000 × 20 ms, about 20 seconds, for the partner id to be stored. The main
        // looper is not idled in this loop.
        for (int i = 0; i < 1000 && PreferenceStore.instance.getBackofficeLoginPartnerId() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("hotel1a2b", PreferenceStore.instance.getBackofficeLoginPartnerId());
        // The screen is never destroyed, so it is taken off the event bus by hand to keep later
        // tests' events from reaching it.
        EventBus.bus.unregister(screen.get());

        // a guest without a partner has no back-office session
        HotelInfoPreferences.storeUserId("user-guest-2");
        // syncPartnerSession is static and runs without the screen. No wait follows it, so the id
        // must already be cleared when it returns for user-guest-2.
        WebActivityBackOffice.syncPartnerSession();
        assertNull(PreferenceStore.instance.getBackofficeLoginPartnerId());
    }

    @Test
    public void closeLeavesWithoutWalkingThePageHistory() {
        AppData.getInstance().setNormalStart();
        ActivityController<WebActivityBackOffice> screen = Robolectric.buildActivity(WebActivityBackOffice.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivityBackOffice.class)
                        .putExtra("key_url", "https://account.portal.example/v2/").putExtra("key_hide_toolbar", true)).setup();
        WebActivityBackOffice activity = screen.get();
        // the page has a history that back would walk
        shadowOf(activity.webView).setCanGoBack(true);
        // the screen leaves at most once in 5 s
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        ArrayList<View> close = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(close, activity.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(activity.isFinishing());
        // Takes the activity through destroy so it does not outlive the test.
        screen.pause().stop().destroy();
    }
}
