package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cyrotia.audioguide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The app was started from its launcher (else the screen relaunches it). */
    @Before
    public void startedNormally() {
        com.cyrotia.audioguide.data.AppData.getInstance().setNormalStart();
        // the screen's layout listener sizes the web view again on every layout pass, each asking for
        // the next frame: frames run only as the test steps the clock
        ShadowChoreographer.setPaused(true);
    }

    private static WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlExtraOrTheIntentData() {
        Intent byExtra = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("key_url", "portal.example/news").putExtra("title", "News");
        WebActivity news = open(byExtra);
        assertEquals("https://portal.example/news", shadowOf(news.webView).getLastLoadedUrl());
        assertEquals("News", news.titleView.getText().toString());

        Intent byData = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/spa"),
                RuntimeEnvironment.getApplication(), WebActivity.class);
        WebActivity spa = open(byData);
        assertEquals("https://portal.example/spa", shadowOf(spa.webView).getLastLoadedUrl());
        assertEquals(spa.getString(R.string.legal_view_service_title), spa.titleView.getText().toString());
    }
}
