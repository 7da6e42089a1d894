/*
 * Drives the contact tracing screen against the stub server. The first test stores one Bluetooth
 * contact, confirms an illness report through the help panel and waits for the background
 * submission. It then matches the server's received report to the confirm code saved in
 * preferences. The second test presets an issued code and checks that a new confirm sends nothing.
 * The third test uses checkedStatus to read the infected-contact status, first with no reports on
 * the server and then with one report added.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;

import app.prefs.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.HealthRoutes;
import stubserver.ReplacementServer;

/** Reporting illness sends the stored Bluetooth contacts with a confirm code; the server's receipt shows the code. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoContactTracingActivityTest {

    @Test
    public void theContactsAreSubmittedWithTheirConfirmCode() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // PushHistoryDB's private static instance field is set to null through reflection, because
        // the field can't be reached otherwise; the getInstance call below then starts from that
        // cleared field rather than one set by an earlier test.
        java.lang.reflect.Field db = PushHistoryDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        SharedPreferences prefs = (SharedPreferences) PreferenceStore.instance.preferences;
        // Each test in this class writes the screen's name into intro_health_files_set before
        // building the screen. Removing contact_tracing here means no code is issued yet, so the
        // screen takes the confirm path rather than showing a stored result.
        prefs.edit().putStringSet("intro_health_files_set", Collections.singleton(".hotels.HotelInfoContactTracingActivity"))
                .remove("contact_tracing").commit();
        BTContactData contact = new BTContactData();
        contact.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(new Date()));
        contact.setData1("key-near-7");
        PushHistoryDB.getInstance().insertBTContact(contact, 14);
        ActivityController<HotelInfoContactTracingActivity> controller =
                Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup();
        HotelInfoContactTracingActivity screen = controller.get();

        // Tapping not_sure_card has to open help_panel first; the first child of confirm_panel is
        // the confirm control that starts the submission.
        screen.findViewById(R.id.not_sure_card).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.help_panel).getVisibility());
        ((ViewGroup) screen.findViewById(R.id.confirm_panel)).getChildAt(0).performClick();
        // The submission runs off the main thread against ReplacementServer. The loop sleeps in
        // real time and drains the main looper so that posted results land. It stops once
        // confirmed is set, or after 400 × 50 ms, about 20 s.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 400 && !screen.confirmed; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(screen.confirmed);
        // contact_tracing is stored as two fields joined by "|", and the code is the second field;
        // the pipe is escaped because split takes a regex. With "86400000|QWERTYUI", this gives
        // "QWERTYUI".
        String code = prefs.getString("contact_tracing", "").split("\\|")[1];
        // The code is shown one character per view; code_digit_0 holds the first character.
        assertEquals(code.substring(0, 1), ((TextView) screen.findViewById(R.id.code_digit_0)).getText().toString());
        JSONObject report = null;
        for (String r : HealthRoutes.contactReports) {
            if (code.equals(new JSONObject(r).getString("confirmCode"))) {
                report = new JSONObject(r);
            }
        }
        // Each entry of userKeys maps a contact's data1 value to its time, so the key-near-7 entry
        // must carry the stored time unchanged.
        assertEquals(contact.getTime(), report.getJSONArray("userKeys").getJSONObject(0).getString("key-near-7"));
        // Once the report is accepted, no contact is left marked as unsent.
        assertTrue(PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().isEmpty());
        controller.destroy();
    }

    @Test
    public void anIssuedCodeIsShownAndNotReportedAgain() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        ((SharedPreferences) PreferenceStore.instance.preferences).edit()
                .putStringSet("intro_health_files_set", Collections.singleton(".hotels.HotelInfoContactTracingActivity"))
                .putString("contact_tracing", "86400000|QWERTYUI").commit();
        ActivityController<HotelInfoContactTracingActivity> controller =
                Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup();
        HotelInfoContactTracingActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_panel).getVisibility());
        // code_digit_7 is the eighth view, which shows the eighth character of QWERTYUI, "I".
        assertEquals("I", ((TextView) screen.findViewById(R.id.code_digit_7)).getText().toString());

        // The report count is taken before the tap, so that any growth caused by the tap would
        // show.
        int reports = HealthRoutes.contactReports.size();
        ((ViewGroup) screen.findViewById(R.id.confirm_panel)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // With a code already issued, the confirm still marks the screen as submitted, but it
        // builds no payload and the server's list keeps its size.
        assertTrue(screen.submitted);
        assertNull(screen.payload);
        assertEquals(reports, HealthRoutes.contactReports.size());
        controller.destroy();
    }

    @Test
    public void theInfectedContactCheckShowsItsStatus() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        ((SharedPreferences) PreferenceStore.instance.preferences).edit()
                .putStringSet("intro_health_files_set", Collections.singleton(".hotels.HotelInfoContactTracingActivity")).commit();
        // The clear is done under the HealthRoutes class lock, the same lock that is taken when a
        // report is added below.
        synchronized (HealthRoutes.class) {
            HealthRoutes.contactReports.clear();
        }
        Context app = RuntimeEnvironment.getApplication();
        // With no reports on the server, the check finds no contact.
        assertEquals(app.getString(R.string.contact_tracing_no_contact), checkedStatus());

        // another user's illness report names a contact: the check shows a possible contact
        synchronized (HealthRoutes.class) {
            // A report naming a contact key is added, as if another user had reported illness; the
            // next check then shows a possible contact.
            HealthRoutes.contactReports.add("{\"userKeys\": [{\"key-near-9\":\"2020-05-04 10:00:00\"}], \"confirmCode\":\"4821\"}");
        }
        assertEquals(app.getString(R.string.contact_tracing_possible_contact), checkedStatus());
    }

    /** Opens the screen and returns the status that its infected-contact check shows. */
    private static String checkedStatus() throws Exception {
        // A new controller is built for each call, so each check runs a fresh screen against the
        // server's current reports.
        ActivityController<HotelInfoContactTracingActivity> controller =
                Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup();
        HotelInfoContactTracingActivity screen = controller.get();

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The check answers asynchronously. The loop waits, at most 400 × 50 ms, for reportPanel
        // to become visible before the status text is read.
        for (int i = 0; i < 400 && screen.reportPanel.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.VISIBLE, screen.reportPanel.getVisibility());
        String status = screen.subtitleView2.getText().toString();
        // The screen is destroyed before returning, so the first call's screen doesn't stay alive
        // while the second call runs.
        controller.destroy();
        return status;
    }
}
