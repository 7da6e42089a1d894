/*
 * Checks that TermsAndConditionsPartnerKotlinActivity loads the English partner terms page into
 * its web view. The URL arrives asynchronously, so the test polls the shadow WebView while running
 * the main looper.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsPartnerKotlinActivityTest {

    @Test
    public void loadsThePartnerTermsInTheAppLanguage() throws Exception {
        AppData.getInstance().setNormalStart();
        TermsAndConditionsPartnerKotlinActivity activity =
                Robolectric.buildActivity(TermsAndConditionsPartnerKotlinActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // Polls up to 400 times at 50 ms, about 20 seconds, and idles the main looper on each pass
        // so posted work can run; it stops as soon as any URL has been loaded.
        for (int i = 0; i < 400 && web.getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("https://legal.example/agbs/partner_terms_en.html", web.getLastLoadedUrl());
    }
}
