/*
 * Types a URL without a scheme into GoToUrlActivity and checks that WebActivity2 is started with
 * the typed text unchanged. It then opens that screen from the same intent and checks the URL its
 * WebView loads.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyrotia.audioguide2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoToUrlActivityTest {

    /** The app was started from its launcher (else the screen relaunches it). */
    @Before
    public void startedNormally() {
        com.cyrotia.audioguide.data.AppData.getInstance().setNormalStart();
    }

    @Test
    public void typedUrlOpensInThePortalScreen() {
        GoToUrlActivity activity = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.url_input)).setText("portal.example/start");
        // Called with a null view, so the method does not depend on the clicked view.
        activity.goToUrl(null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity2.class.getName(), next.getComponent().getClassName());
        // The "key_url" extra carries the typed text as it was, still without a scheme.
        assertEquals("portal.example/start", next.getStringExtra("key_url"));

        // the portal page gets the https scheme the user left out
        WebActivity2 web = Robolectric.buildActivity(WebActivity2.class, next).setup().get();
        // The Robolectric WebView shadow records the last URL passed to it.
        assertEquals("https://portal.example/start", shadowOf(web.webView).getLastLoadedUrl());
    }
}
