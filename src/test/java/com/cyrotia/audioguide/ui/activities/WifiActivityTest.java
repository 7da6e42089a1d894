/*
 * Drives WifiActivity against the routes in NoticesAndWifiRoutes. The first test covers SMS
 * identification, where a wrong code and then the code the server sent are typed. It then accepts
 * Rome's provider agreement and switches between the Wi-Fi and tools panels. The second test saves
 * valid file content from the tools panel through a create-document picker. Before each test,
 * setUp resets the routes' confirmed list, the current user, the sync configuration and database,
 * then stores a logged-in user and a destination.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.prefs.PreferenceStore;
import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import app.trust.CompatHelper;
import debug.DebugFlags;
import stubserver.NoticesAndWifiRoutes;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    /**
     * Polls up to 400 × 50 ms, about 20 seconds, idling the main looper each time so callbacks
     * posted by background work can run. It returns quietly on timeout, which is why each call is
     * followed by an assertion on the same condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void setUp() {
        ReplacementServer.start();
        // Holding the NoticesAndWifiRoutes class monitor, it removes entries from the front until
        // confirmed is empty, so an earlier test's confirmations do not carry over.
        synchronized (NoticesAndWifiRoutes.class) {
            while (NoticesAndWifiRoutes.confirmed.length() > 0) {
                NoticesAndWifiRoutes.confirmed.remove(0);
            }
        }
        DebugFlags.currentUser = null;
        // as StartupActivity.initializeApp sets up the app (its FirebaseApp step needs firebase-components)
        SyncHelper.config = ObjWatchDatabase.config = new CompatHelper(2);
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_test.db", null, 1);
        AppData.getInstance().setNormalStart();
        // a logged-in user in Rome
        HotelInfoPreferences.storeUserId("user-7");
        PreferenceStore.instance.setDestinationId("d-rome");
    }

    @Test
    public void smsIdentificationThenTheCityAgreementIsAcceptedAndTheWifiListOpens() throws Exception {
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        // the user has no identification yet: the server's options are offered
        await(() -> activity.currentScreen == WifiActivity.Screen.IDOPTIONS);
        assertEquals(WifiActivity.Screen.IDOPTIONS, activity.currentScreen);
        activity.findViewById(R.id.textViewWifiAgreementSmsOption).performClick();
        // Choosing the SMS option switches to the ID form at once, so no wait is needed here.
        assertEquals(WifiActivity.Screen.IDFORM, activity.currentScreen);
        activity.idInput.setText("+4915112345678");
        activity.idSubmitButton.performClick();
        // Submitting the number goes to the server, so the test waits until the options step
        // reaches CONFIRM.
        await(() -> activity.optionsStep == WifiActivity.OptionsStep.CONFIRM);
        assertEquals(WifiActivity.OptionsStep.CONFIRM, activity.optionsStep);

        // a wrong code leaves the step, the code the server sent by SMS confirms
        activity.idInput.setText("wrong");
        activity.idSubmitButton.performClick();
        // its answer is in before the next code is typed (both requests send the screen's one identification)
        await(() -> SyncHelper.executor.getCompletedTaskCount() == SyncHelper.executor.getTaskCount());
        ShadowLooper.idleMainLooper();
        assertEquals(WifiActivity.OptionsStep.CONFIRM, activity.optionsStep);
        // smsCodes maps each phone number to the code the server issued for it.
        activity.idInput.setText(NoticesAndWifiRoutes.smsCodes.get("+4915112345678"));
        activity.idSubmitButton.performClick();
        await(() -> activity.currentScreen == WifiActivity.Screen.PROVIDERS);
        // Confirming ends the options flow, leaving optionsStep null. The identification status
        // becomes 1, and the current user holds exactly one identification.
        assertNull(activity.optionsStep);
        assertEquals(1, activity.userIdentification.getStatus());
        assertEquals(1, DebugFlags.currentUser.getIdentifications().size());

        // back on the screen, the agreement of Rome's provider is to be accepted
        WifiActivity again = Robolectric.buildActivity(WifiActivity.class).setup().get();
        LinearLayout terms = again.agreementLayout;
        // The second screen finds the user identified and shows PROVIDERS. Its agreement layout
        // fills in two rows once the server has answered.
        await(() -> terms.getChildCount() == 2);
        assertEquals(WifiActivity.Screen.PROVIDERS, again.currentScreen);
        // Tapping the second row accepts the agreement. One row is left, and tapping it opens the
        // Wi-Fi networks screen.
        terms.getChildAt(1).performClick();
        // the accepted agreement is stored as the user's WIFI act, and the Wi-Fi list is offered
        assertTrue(again.userActsByName.containsKey("rome-city-net-terms"));
        assertEquals(1, terms.getChildCount());
        terms.getChildAt(0).performClick();
        assertEquals(WifiActivity.Screen.WIFINETS, again.currentScreen);

        // the Tools and Wi-Fi tabs switch between their panels
        again.findViewById(R.id.buttonWifiAgreemnetTools).performClick();
        assertEquals(View.VISIBLE, again.toolsLayout.getVisibility());
        assertEquals(View.GONE, again.wifiNetsLayout.getVisibility());
        // its regular-expression tool gets the run button
        again.regexpRadio.performClick();
        assertEquals(View.VISIBLE, again.regexpRunButton.getVisibility());
        again.findViewById(R.id.buttonWifiAgreemnetWifi).performClick();
        assertEquals(View.VISIBLE, again.wifiNetsLayout.getVisibility());
        assertEquals(View.GONE, again.toolsLayout.getVisibility());
        // Neither screen is destroyed, so both are taken off the event bus by hand.
        app.task.EventBus.bus.unregister(activity);
        app.task.EventBus.bus.unregister(again);
    }

    @Test
    public void validFileContentPassesTheToolsCheckAndIsSaved() throws Exception {
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        activity.findViewById(R.id.buttonWifiAgreemnetTools).performClick();
        // The content is an empty JSON object. toolError stays null when the format check finds no
        // fault.
        activity.fileContentInput.setText("{}");
        // the format check finds no fault
        activity.fileSaveButton.performClick();
        assertNull(activity.toolError);
        // next checks the content, then asks where to save it
        activity.nextButton.performClick();
        // Next starts an ACTION_CREATE_DOCUMENT request. The test answers with a file in the app's
        // cache directory, and the read-back shows the activity wrote exactly the typed content
        // there.
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scenario.txt");
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertNull(activity.toolError);
        assertEquals("{}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The screen stays undestroyed, so it is unregistered to keep later tests' events from
        // reaching it.
        app.task.EventBus.bus.unregister(activity);
    }
}
