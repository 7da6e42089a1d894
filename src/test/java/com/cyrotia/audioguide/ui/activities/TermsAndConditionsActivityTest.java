/*
 * Opens the terms screen and reads the HTML its WebView was given. It does this once with the stub
 * server running and once with every network removed. shownPage() polls because the page arrives
 * asynchronously, and it accepts either loadDataWithBaseURL or loadData as the source.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    /** The app was started from its launcher (else the screen relaunches it). */
    @Before
    public void startedNormally() {
        com.cyrotia.audioguide.data.AppData.getInstance().setNormalStart();
    }

    private static String shownPage() throws Exception {
        TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // Up to 400 rounds of 50 ms, about 20 seconds. Each round idles the main looper so that
        // callbacks posted by a background load get delivered.
        for (int i = 0; i < 400 && web.getLastLoadDataWithBaseURL() == null && web.getLastLoadData() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If both load calls were recorded, the one with a base URL wins.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data;
    }

    @Test
    public void showsTheAgreementFromTheServer() throws Exception {
        stubserver.ReplacementServer.start();
        String html = shownPage();
        // The HTML is passed as the assertion message, so a failure prints the page that was
        // actually loaded.
        assertTrue(html, html.contains("<b>User agreement</b><p>By using this app you agree"));
    }

    @Test
    public void offlineTheBundledTermsAreShown() throws Exception {
        app.monitor.AppState.instance = new app.monitor.AppState(); // as the start's initializeApp() sets it
        // Removing every network from the shadow ConnectivityManager makes the screen take its
        // offline path.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        String html = shownPage();
        String title = RuntimeEnvironment.getApplication().getString(R.string.terms_and_conditions_title);
        // Offline, the localized title is wrapped in bold and placed before the bundled terms
        // text.
        assertTrue(html, html.contains("<b>" + title + "</b><p><p>These terms apply to the use of the app."));
    }
}
