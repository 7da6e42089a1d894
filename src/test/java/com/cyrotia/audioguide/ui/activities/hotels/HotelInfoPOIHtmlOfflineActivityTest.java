/*
 * Runs the POI web screen under Robolectric against a fixture city that holds one web POI, w1,
 * whose body is a single link. loadCity sets that city up again before each test, and each test
 * opens a new screen through open(). The online test checks that the link is loaded, then rates
 * through the dialog and follows the Map button. The offline test clears the networks and checks
 * that the web view stays hidden until a page.jpg file exists in w1's cache folder.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.rating.RatingHelper;

import app.monitor.AppState;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A POI's web page, opened by a link node to it: online its first link is loaded, offline its page.jpg snapshot; the rating given in the dialog is kept and shown. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIHtmlOfflineActivityTest {

    @Before
    public void loadCity() {
        HotelFixture.destination("{\"w1\":{\"id\":\"w1\",\"viewType\":\"web\",\"title\":\"Museum\","
                + "\"body\":\"<a href=\\\"https://service.example/museum\\\">site</a>\"}}", null);
    }

    private static HotelInfoPOIHtmlOfflineActivity open() {
        // setup() runs create, start and resume. Each call builds a new activity, so the offline
        // test's second call sees the file made after its first call.
        return Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class, HotelFixture.linkToPoi("w1")).setup().get();
    }

    @Test
    public void onlineTheBodysLinkIsLoadedAndTheGivenRatingIsKept() {
        HotelInfoPOIHtmlOfflineActivity activity = open();
        // Online, the URL taken from the body's link is loaded, not the body's HTML.
        assertEquals("https://service.example/museum", shadowOf(activity.webView).getLastLoadedUrl());
        // w1 has no rating yet, so the rating icon is hidden until the dialog's OK stores one.
        assertEquals(View.GONE, activity.ratingIconView.getVisibility());

        activity.findViewById(R.id.rate_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.rateView.starFour.performClick();
        // The OK button has the id dialog_button_negative. Checking its label makes sure this is
        // the button that confirms the chosen star.
        TextView ok = dialog.findViewById(R.id.dialog_button_negative);
        assertEquals(activity.getString(R.string.invite_to_rate_ok), ok.getText().toString());
        ok.performClick();

        // Tapping the fourth star before OK stores 4 for w1.
        assertEquals(4, RatingHelper.getRating("w1"));
        assertEquals(View.VISIBLE, activity.ratingIconView.getVisibility());
        // its Map button shows the point on the map
        HotelFixture.find(activity.getWindow().getDecorView(), activity.getString(R.string.map)).performClick();
        // The Map button's intent carries the POI's id under "poiId".
        assertEquals("w1", shadowOf(activity).getNextStartedActivity().getStringExtra("poiId"));
    }

    @Test
    public void offlineTheSnapshotIsShownOrTheMissingPageSaid() throws Exception {
        // With every network cleared, the activity sees no connection and takes its offline path.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // Offline with no snapshot file, the web view stays hidden.
        assertEquals(View.GONE, open().webView.getVisibility());

        File page = new File(AppState.getStoragePath() + "/cache/w1/page.jpg");
        page.getParentFile().mkdirs();
        // An empty file is enough, because only the file's presence and the loaded URL are
        // checked.
        page.createNewFile();
        HotelInfoPOIHtmlOfflineActivity activity = open();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals("file:///" + AppState.getStoragePath() + "/cache/w1//page.jpg", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
