package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.MapFixture;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotions list shows its title row and only the special (SPE) ads of the served city. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoBannersListActivityTest {

    @After
    public void leaveNoCityBehind() {
        MapFixture.clear();
    }

    @Test
    public void onlySpecialAdsAreListedUnderTheTitleRow() {
        // the city's bannerContent rows: two banners (BNR) and one promotion (SPE)
        MapFixture.destination(true);
        AppData.getInstance().setNormalStart();
        AdvertisementManager.reset();
        HotelInfoBannersListActivity activity = Robolectric.buildActivity(HotelInfoBannersListActivity.class).setup().get();

        assertEquals(2, activity.bannerList.getAdapter().getItemCount());
        assertEquals("Market day", ((AdvertisementItem) activity.items.get(1)).title);
        TextView title = activity.bannerList.getChildAt(0).findViewById(R.id.section_title);
        assertEquals(activity.getString(R.string.promotions_messages), title.getText().toString());
    }
}
