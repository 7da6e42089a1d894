package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import app.prefs.PreferenceStore;

import app.monitor.AppState;
import location2.LocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/**
 * The capture entry points of every screen: with location allowed but off, a photo first offers
 * to turn GPS on, and answering "no" goes on to the camera; a video goes straight to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AGActionBarActivityTest {

    @Test
    public void captureAsksAboutGpsThenOpensTheCamera() {
        AppData.getInstance().setNormalStart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AGActionBarActivity.locationPermissions);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // what the start's initializeApp() sets up
        AppState.instance = new AppState();
        if (LocationTracker.instance == null) {
            LocationTracker.instance = new LocationTracker();
        }
        AGActionBarActivity screen = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();

        ShadowDialog.reset();
        screen.handleMediaCapture("photo", screen);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        gps.findViewById(R.id.dialog_button_neutral).performClick();
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        screen.mediaCaptureInProgress = false;
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.handleMediaCapture("video", screen);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void languageSwitchStoresTheLanguageAndSwitchesTheResources() {
        AppData.getInstance().setNormalStart();
        AGActionBarActivity screen = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        String before = PreferenceStore.instance.getCurrentLanguage();
        Locale defaultBefore = Locale.getDefault();
        try {
            screen.applyLocale("de");
            assertEquals("de", PreferenceStore.instance.getCurrentLanguage());
            assertEquals("de", screen.getResources().getConfiguration().locale.getLanguage());
            assertEquals("de", Locale.getDefault().getLanguage());
        } finally {
            screen.applyLocale(before);
            Locale.setDefault(defaultBefore);
        }
    }
}
