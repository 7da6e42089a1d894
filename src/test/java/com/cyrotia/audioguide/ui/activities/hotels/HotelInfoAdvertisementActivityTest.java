/*
 * Builds one AdvertisementItem with campaign id "31" and a single coupon, and makes it the
 * manager's only ad. It then opens HotelInfoAdvertisementActivity with adId "31". The checks cover
 * the landing title, the description rendered from HTML, and the visible coupon strip with its one
 * coupon label.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.model.ads.AdsAction;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import app.sync.datatools.ObjWatchDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One offer shows its landing title and text with a strip of its coupons not yet taken (HotelInfoCouponActivationActivityTest opens one). */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementActivityTest {

    @Test
    public void theOfferShowsItsTextAndItsCouponStrip() {
        AppData.getInstance().setNormalStart();
        // The static database instance is replaced with one opened on this test's application,
        // named "TGDB_test.db" at version 1.
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_test.db", null, 1);
        AdsAction coupon = new AdsAction();
        coupon.setId("a1");
        coupon.setName("10% off");
        AdvertisementItem ad = new AdvertisementItem();
        ad.campaignId = "31";
        ad.landingTitle = "Spa week";
        ad.landingDescription = "<b>Two</b> massages";
        ad.imageUrl = "spa.jpg";
        ad.adsActions = Arrays.asList(coupon);
        // The list is assigned only after reset, so the manager holds exactly this one ad when the
        // activity asks for it.
        AdvertisementManager.reset();
        AdvertisementManager.advertisements = Arrays.asList(ad);
        // The adId extra equals the ad's campaignId, "31".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoAdvertisementActivity.class).putExtra("adId", "31");
        HotelInfoAdvertisementActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementActivity.class, intent).setup().get();

        assertEquals("Spa week", activity.titleView.getText().toString());
        // The description "<b>Two</b> massages" appears as "Two massages": the tags are rendered,
        // not shown as text.
        assertTrue(((TextView) activity.textContainer.getChildAt(0)).getText().toString().contains("Two massages"));
        assertEquals(View.VISIBLE, activity.couponView.container.getVisibility());
        // One coupon, "a1", gives one adapter item.
        assertEquals(1, activity.couponView.couponList.getAdapter().getItemCount());

        View strip = activity.couponView.couponList.getChildAt(0);
        assertEquals("10% off", ((TextView) strip.findViewById(R.id.labelledImageTitle)).getText().toString());
    }
}
