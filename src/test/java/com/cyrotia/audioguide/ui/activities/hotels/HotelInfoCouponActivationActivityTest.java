/*
 * Walks a coupon from an offer to its activation. It sets up a fresh ObjWatchDatabase and a user
 * id, and places one advertisement with one coupon in AdvertisementManager. It opens that ad's
 * offer screen by campaign id and taps its coupon strip. Then it builds the activation screen from
 * the intent that tap started, activates the coupon and checks that no unredeemed coupons remain.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.ads.AdsAction;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import advertisements.CouponAdsHelper;
import app.sync.datatools.ObjWatchDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A coupon opened from its offer's strip is activated: a user coupon is stored and the coupon leaves the unredeemed ones. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoCouponActivationActivityTest {

    @Test
    public void activatingTheCouponStoresAUserCoupon() {
        AppData.getInstance().setNormalStart();
        // The static database instance is replaced with one on its own file, TGDB_coupon.db at
        // version 1, so the user coupon is written there and not into a database shared with other
        // tests.
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_coupon.db", null, 1);
        HotelInfoPreferences.storeUserId("u-coupon");
        AdsAction coupon = new AdsAction();
        coupon.setId("c-activate");
        coupon.setName("Free drink");
        AdvertisementItem ad = new AdvertisementItem();
        ad.campaignId = "77";
        ad.imageUrl = "drink.jpg";
        ad.adsActions = Arrays.asList(coupon);
        // The manager is reset and then given a list with this single ad; its campaignId "77" is
        // what the offer's adId extra matches below.
        AdvertisementManager.reset();
        AdvertisementManager.advertisements = Arrays.asList(ad);
        // the offer's coupon strip opens the activation
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoAdvertisementActivity.class).putExtra("adId", "77");
        HotelInfoAdvertisementActivity offer = Robolectric.buildActivity(HotelInfoAdvertisementActivity.class, intent).setup().get();
        // The ad has exactly one coupon, so the strip's first child is the coupon "Free drink".
        offer.couponView.couponList.getChildAt(0).performClick();
        HotelInfoCouponActivationActivity activity = Robolectric.buildActivity(HotelInfoCouponActivationActivity.class,
                shadowOf(offer).getNextStartedActivity()).setup().get();
        assertEquals("Free drink", activity.couponName.getText().toString());

        // The control tapped is the last child of the layout holding couponName, and it is what
        // activates the coupon.
        ViewGroup root = (ViewGroup) activity.couponName.getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(CouponAdsHelper.getUnredeemedAdsActions().isEmpty());
        // AdvertisementManager's list is static, so it is emptied to keep this ad out of later
        // tests.
        AdvertisementManager.advertisements = new java.util.ArrayList();
    }
}
