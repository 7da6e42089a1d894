package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The beacon grid opens as the beacon service opens it; with no beacon in range it shows its empty state. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoBeaconItemsGridActivityTest {

    @Test
    public void withoutBeaconsInRangeTheGridIsEmptyAndSaysSo() {
        AppData.getInstance().setNormalStart();
        HotelInfoBeaconItemsGridActivity activity =
                Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class).setup().get();

        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.emptyTextView.getVisibility());
        assertEquals(View.VISIBLE, activity.emptyImageView.getVisibility());
        assertTrue(AppData.getInstance().isBeaconsGridActivityRunning());
    }
}
