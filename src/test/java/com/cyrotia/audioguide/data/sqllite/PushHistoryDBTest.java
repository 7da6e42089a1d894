package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PushHistoryDBTest {

    @Test
    public void aVisitOfTheHotelIsRecordedWithItsStars() {
        PreferenceStore.instance.setHotelId("hotel-5");
        PushHistoryDB.getInstance().insertSingleCaseOfVisit("hotel_location", null, 4);

        // the database is process-wide: other test classes' screens record visits of their own hotels in it
        List<SelfProtectionData> visits = PushHistoryDB.getInstance().getAllHotelStatisticsItems();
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
        PushHistoryDB.getInstance().insertBTContact(contact, 1);
        assertEquals(1, PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().size());

        contact.setData2("sent");
        PushHistoryDB.getInstance().insertBTContactAsSentToServer(contact);
        assertTrue(PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().isEmpty());
    }
}
