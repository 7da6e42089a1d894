/*
 * Exercises the process-wide PushHistoryDB through four stores: a hotel visit with its stars,
 * Bluetooth contacts and whether they were sent, the intro pages HotelInfoIntroActivity loads from
 * the replacement server, and a reminder text that HotelInfoSelfProtectionActivity keeps between
 * two openings of its settings topic. The activity tests build real activities with Robolectric
 * and take them down, so that a later opening reads what an earlier one stored.
 */
package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushHistoryDBTest {

    @Test
    public void aVisitOfTheHotelIsRecordedWithItsStars() {
        PreferenceStore.instance.setHotelId("hotel-5");
        // Recorded for the hotel id set just above; the 4 comes back as the string "4" in param5.
        PushHistoryDB.getInstance().insertSingleCaseOfVisit("hotel_location", null, 4);

        // the database is process-wide: other test classes' screens record visits of their own hotels in it
        List<SelfProtectionData> visits = PushHistoryDB.getInstance().getAllHotelStatisticsItems();
        // Keeps only this hotel's rows, so that visits recorded by other tests do not change the
        // count.
        visits.removeIf(visit -> !"hotel-5".equals(visit.getParam2()));
        assertEquals(1, visits.size());
        assertEquals("hotel-5", visits.get(0).getParam2());
        assertEquals("NOT_DEFINED", visits.get(0).getParam3());
        assertEquals("4", visits.get(0).getParam5());
    }

    @Test
    public void aBluetoothContactIsKeptOnceUntilItWasSent() {
        BTContactData contact = new BTContactData();
        contact.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(new Date()));
        contact.setData1("device-1");
        PushHistoryDB.getInstance().insertBTContact(contact, 1);
        // Inserting the same contact twice still leaves a single unsent row.
        PushHistoryDB.getInstance().insertBTContact(contact, 1);
        assertEquals(1, PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().size());

        contact.setData2("sent");
        // Once the contact is stored as sent, it no longer appears among the unsent contacts.
        PushHistoryDB.getInstance().insertBTContactAsSentToServer(contact);
        assertTrue(PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().isEmpty());
    }

    @Test
    public void theIntroPagesFromTheServerAreKeptForAStartWithoutNetwork() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // Emptying the table first means any rows found later came from this opening of the intro.
        PushHistoryDB.getInstance().deleteAllRowsInIntroHelp();
        // as the start page opens the intro on a first start
        Intent toIntro = new Intent(RuntimeEnvironment.getApplication(), HotelInfoIntroActivity.class)
                .putExtra("activityClassName", ".hotels.HotelInfoStartPageActivity").putExtra("isFromMenu", false);
        // setup brings the activity to the resumed, visible state; the loop below then polls until
        // rows appear.
        ActivityController<HotelInfoIntroActivity> intro = Robolectric.buildActivity(HotelInfoIntroActivity.class, toIntro).setup();
        for (int i = 0; i < 400 && PushHistoryDB.getInstance().getAllIntroHelpRows().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The activity is destroyed once the rows are in, before they are read back.
        intro.destroy();

        List<HelpData> kept = PushHistoryDB.getInstance().getAllIntroHelpRows();
        // Two rows are kept, and the one at index 1 carries the checked title.
        assertEquals(2, kept.size());
        assertEquals("Discover the city", kept.get(1).getTitle());
    }

    @Test
    public void theOwnReminderTextOfTheHealthSettingsIsKeptForTheNextVisit() {
        AppData.getInstance().setNormalStart();
        // as the health menu opens its settings topic
        Intent toSettings = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSelfProtectionActivity.class)
                .putExtra("topic", "settings").putExtra("title", "Settings");
        ActivityController<HotelInfoSelfProtectionActivity> first = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, toSettings).setup();
        ((EditText) first.get().findViewById(R.id.self_protection_item_2_img_title_1)).setText(" Vitamin D ");
        // Taking the activity down through pause, stop and destroy ends its life before the second
        // opening reads the text.
        first.pause().stop().destroy();

        // A new activity built from the same intent shows the value kept from the first one.
        ActivityController<HotelInfoSelfProtectionActivity> again = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, toSettings).setup();
        // The text comes back without the spaces typed around it.
        assertEquals("Vitamin D", ((EditText) again.get().findViewById(R.id.self_protection_item_2_img_title_1)).getText().toString());
        again.pause().stop().destroy();
    }
}
