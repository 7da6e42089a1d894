/*
 * Opens WebviewActivity with an address in the "extra.url" extra. It checks that the web view
 * loaded that address, that the title shows the same text, and that the home item finishes the
 * activity.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void showsTheLinkTitledWithItsAddressAndUpCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("extra.url", "https://portal.example/news/spa");
        // setup() runs create, start and resume, so the URL is loaded before the asserts read it.
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("https://portal.example/news/spa", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("https://portal.example/news/spa", activity.getTitle().toString());
        // A RoboMenuItem with android.R.id.home plays the action bar's Up button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
