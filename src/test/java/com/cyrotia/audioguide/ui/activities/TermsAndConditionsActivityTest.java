package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    /** The app was started from its launcher (else the screen relaunches it). */
    @Before
    public void startedNormally() {
        com.cyrotia.audioguide.data.AppData.getInstance().setNormalStart();
    }

    @Test
    public void showsTheAgreementFromTheServer() throws Exception {
        stubserver.ReplacementServer.start();
        TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null && web.getLastLoadData() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data;
        assertTrue(html, html.contains("<b>User agreement</b><p>By using this app you agree"));
    }
}
