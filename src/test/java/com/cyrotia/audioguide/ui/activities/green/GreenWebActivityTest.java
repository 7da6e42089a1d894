package com.cyrotia.audioguide.ui.activities.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cyrotia.audioguide.R;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GreenWebActivityTest {

    @Test
    public void aTermsLinkShowsTheServersTermsInTheSecondView() throws Exception {
        stubserver.ReplacementServer.start();
        // The screen's layout listener sizes the web views again on every layout pass, so each pass
        // asks for the next frame: frames run only as the test steps the clock.
        ShadowChoreographer.setPaused(true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent intent = new Intent().putExtra(GreenWebActivity.KEY_URL, "https://portal.example/index.html");
        GreenWebActivity activity = Robolectric.buildActivity(GreenWebActivity.class, intent).setup().get();
        looper.idleFor(Duration.ofMillis(100));
        WebView page = activity.findViewById(R.id.green_view_web_content);
        WebView terms = activity.findViewById(R.id.green_view_web_content2);
        assertEquals("https://portal.example/index.html", shadowOf(page).getLastLoadedUrl());
        // the page leaves the bottom bar's height (45 dp at this size) under the root view
        assertEquals(activity.findViewById(android.R.id.content).getHeight() - 45, page.getLayoutParams().height);

        Uri link = Uri.parse("https://portal.example/agbs/agb_EN.html");
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> link);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, terms.getVisibility());
        ShadowWebView shownTerms = shadowOf(terms);
        for (int i = 0; i < 400 && shownTerms.getLastLoadData() == null; i++) {
            Thread.sleep(50);
            looper.idleFor(Duration.ofMillis(20));
        }
        assertTrue(shownTerms.getLastLoadData().data.contains("<h3>Terms of use</h3>"));
        assertEquals(View.GONE, activity.spinnerRL.getVisibility());

        // back leaves the terms for the page
        activity.onBackPressed();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, terms.getVisibility());

        // the menu's terms item shows them again
        activity.findViewById(R.id.menu).performClick();
        activity.popup.gridView.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, terms.getVisibility());
    }
}
