/*
 * Starts whatever activity the manifest names as launcher and walks through a first start: the GPS
 * notice, its dismissal, the permission request, and the grant that runs initializeApp(). It then
 * checks what initialization sets up: the route controller as a state listener, the location
 * tracker, the connectivity receiver, the watch database and lazySodium. Finally it checks that a
 * second launch in the same process shows no dialog. launch() idles the main looper so that posted
 * work such as showing the dialog has run before anything is asserted.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;

import app.dispatch3.RouteController;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.sync.datatools.ObjWatchDatabase;
import location2.LocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /** Starts the manifest's launcher, as the launcher icon does. */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class is resolved from the manifest's launch intent instead of being named directly,
        // so the test follows whatever the launcher entry points to.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstStartShowsTheGpsNoticeThenAsksAndInitializesASecondStartSkipsTheNotice() throws Exception {
        stubserver.ReplacementServer.start();
        // a first start: no earlier test in this JVM has started the app
        AGApplication.initialized = false;
        Activity first = launch();
        assertTrue(first instanceof StartupActivity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        assertEquals(first.getString(R.string.gps_first_start_notice),
                ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
        // The notice is recorded as shown before any of its buttons is pressed.
        assertEquals("yes", PreferenceStore.instance.getString("gps_popup_shown"));
        // Initialization waits for the permission grant, not for the notice to appear.
        assertFalse(AGApplication.initialized);

        // the notice's one button (the first slot) closes it; then the permissions are asked for, and granting them
        // runs initializeApp()
        notice.findViewById(R.id.dialog_button_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // required permission reads as granted.
        int[] granted = new int[StartupActivity.REQUIRED_PERMISSIONS.length];
        first.onRequestPermissionsResult(
                shadowOf(first).getLastRequestedPermission().requestCode, StartupActivity.REQUIRED_PERMISSIONS, granted);
        ShadowLooper.idleMainLooper();
        assertTrue(AGApplication.initialized);
        assertTrue(AppState.instance.stateListeners.contains(RouteController.getInstance()));
        assertNotNull(LocationTracker.instance);
        boolean connectivityReceiverRegistered = false;
        // The shadow only lists the registered receivers, so this compares each one by identity
        // against the receiver that AppState holds.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            connectivityReceiverRegistered |= w.broadcastReceiver == AppState.instance.connectivityReceiver;
        }
        assertTrue(connectivityReceiverRegistered);
        assertNotNull(ObjWatchDatabase.instance);
        assertNotNull(AGApplication.lazySodium);

        // Clearing the dialog history means any dialog seen after this came from the second
        // launch.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
