package com.cyrotia.audioguide.ui.activities.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class GreenLaunchPageActivityTest {

    @Test
    public void showsTheExpiryAndOpensTheTerms() {
        ActivityController<GreenLaunchPageActivity> controller = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup();
        GreenLaunchPageActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.green_no_certificate), page.expireDateText.getText().toString());

        // a certificate stored meanwhile shows when the page comes back
        ((SharedPreferences) PreferenceStore.instance.preferences).edit()
                .putLong(GreenLaunchPageActivity.EXPIRY_PREF, System.currentTimeMillis() + 86_400_000L).apply();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.expireDateText.getText().toString().startsWith("Valid until "));

        page.onTermsPressed(null);
        assertEquals("https://portal.example/agbs/agb_EN.html",
                shadowOf(page).getNextStartedActivity().getStringExtra(GreenWebActivity.KEY_URL));
    }

    @Test
    public void termsLinkOnAPageShowsTheTermsFromTheServer() throws Exception {
        ReplacementServer.start();
        GreenWebActivity web = Robolectric.buildActivity(GreenWebActivity.class,
                new android.content.Intent().putExtra(GreenWebActivity.KEY_URL, "https://portal.example/green/")).create().start().resume().get();
        // not laid out: the page's layout listener sets new layout parameters on every pass, which under the test's
        // looper never ends
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.green_view_web_content));
        assertEquals("https://portal.example/green/", page.getLastLoadedUrl());

        WebView pageView = web.findViewById(R.id.green_view_web_content);
        page.getWebViewClient().shouldOverrideUrlLoading(pageView, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://portal.example/agbs/agb_EN.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        ShadowWebView terms = shadowOf((WebView) web.findViewById(R.id.green_view_web_content2));
        for (int i = 0; i < 100 && terms.getLastLoadData() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(terms.getLastLoadData().data.contains("The green pass is checked on entry."));
    }
}
