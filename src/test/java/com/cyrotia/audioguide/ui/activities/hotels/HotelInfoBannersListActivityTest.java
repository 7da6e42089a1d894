package com.cyrotia.audioguide.ui.activities.hotels;

import static com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivityTest.ad;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotions list shows its title row and only the special (SPE) ads. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoBannersListActivityTest {

    @Test
    public void onlySpecialAdsAreListedUnderTheTitleRow() {
        AppData.getInstance().setNormalStart();
        AdvertisementManager.reset();
        AdvertisementManager.advertisements = Arrays.asList(ad("21", null, "SPE"), ad("22", null, "BNR"), ad("23", null, null), ad("24", null, "SPE"));
        HotelInfoBannersListActivity activity = Robolectric.buildActivity(HotelInfoBannersListActivity.class).setup().get();

        assertEquals(3, activity.bannerList.getAdapter().getItemCount());
        assertEquals("24", ((AdvertisementItem) activity.items.get(2)).campaignId);
        TextView title = activity.bannerList.getChildAt(0).findViewById(R.id.section_title);
        assertEquals(activity.getString(R.string.promotions_messages), title.getText().toString());
    }
}
