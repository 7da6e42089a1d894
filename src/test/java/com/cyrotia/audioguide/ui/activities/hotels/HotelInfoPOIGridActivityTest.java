package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.services.PictureTakenReceiverTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The journal of a destination: signed in, its one year and month open on the entries; signed out, the journal's help shows. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIGridActivityTest {
    /** Where a photo taken with no known position is kept: the journal's trip. */
    private static final String TRIP = "000000000000";

    @Before
    public void journalOfThisTestsApp() {
        // the journal keeps the folder of the app it was first made for
        UserDb.setInstanceToNull();
    }

    private static HotelInfoPOIGridActivity openJournal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIGridActivity.class).putExtra("destinationId", TRIP);
        return Robolectric.buildActivity(HotelInfoPOIGridActivity.class, intent).setup().get();
    }

    @Test
    public void aPhotoTakenOnTheTripIsInItsJournal() throws Exception {
        AppData.getInstance().setNormalStart();
        HotelInfoPreferences.storeLogin("ann.guest@mail.example");
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        PictureTakenReceiver.processUri(Uri.fromFile(PictureTakenReceiverTest.takePhoto(app, "IMG_0007.jpg")), app);

        // the day's entries (other tests' photos of today may be among them)
        List<PoiMapItem> entries = (List<PoiMapItem>) openJournal().pois;
        String photo = AppData.getInstance().getJustMadeComment().getId();
        assertTrue(entries.stream().anyMatch(entry -> photo.equals(entry.poi.getId())));
    }

    @Test
    public void signedOutTheJournalShowsItsHelp() {
        AppData.getInstance().setNormalStart();
        HotelInfoPOIGridActivity journal = openJournal();
        assertNull(journal.pois);
        assertEquals(View.VISIBLE, journal.findViewById(R.id.helpSv1).getVisibility());
    }
}
