package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import app.trust.CompatHelper;
import stubserver.P07Routes;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void smsIdentificationStartsAndIsConfirmedWithTheSentCode() throws Exception {
        ReplacementServer.start();
        // as StartupActivity.initializeApp sets up the app (its FirebaseApp step needs firebase-components)
        SyncHelper.config = ObjWatchDatabase.config = new CompatHelper(2);
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_test.db", null, 1);
        AppData.getInstance().setNormalStart();
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        activity.findViewById(R.id.textViewWifiAgreementSmsOption).performClick();
        assertEquals(WifiActivity.Screen.IDFORM, activity.currentScreen);
        activity.idInput.setText("+4915112345678");
        activity.idSubmitButton.performClick();
        await(() -> activity.optionsStep == WifiActivity.OptionsStep.CONFIRM);
        assertEquals(WifiActivity.OptionsStep.CONFIRM, activity.optionsStep);

        // a wrong code leaves the step, the code the server sent by SMS confirms
        activity.idInput.setText("wrong");
        activity.idSubmitButton.performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(WifiActivity.OptionsStep.CONFIRM, activity.optionsStep);
        activity.idInput.setText(P07Routes.smsCodes.get("+4915112345678"));
        activity.idSubmitButton.performClick();
        await(() -> activity.optionsStep == null);
        assertNull(activity.optionsStep);
        assertEquals(1, activity.userIdentification.getStatus());
    }
}
