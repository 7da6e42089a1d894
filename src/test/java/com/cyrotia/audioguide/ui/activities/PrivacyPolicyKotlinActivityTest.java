/*
 * Starts the stub server and PrivacyPolicyKotlinActivity after a normal start. It waits for the
 * activity's WebView to load a page and expects the English policy address on the legal host.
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
public class PrivacyPolicyKotlinActivityTest {

    @Test
    public void showsThePolicyPageInTheAppLanguage() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        PrivacyPolicyKotlinActivity activity = Robolectric.buildActivity(PrivacyPolicyKotlinActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.getWebView());
        // Polls at most 400 times 50 ms, idling the main looper on each pass so work posted to the
        // main thread runs before the shadow is checked again.
        for (int i = 0; i < 400 && web.getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("https://legal.example/agbs/policy_en.html", web.getLastLoadedUrl());
    }
}
