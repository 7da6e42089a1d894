/*
 * Shows one coupon chosen by the couponId extra and, on activation, stores a UserCoupon for the
 * user. onCreate finds the matching entry among the unredeemed ads actions, wraps it in
 * actionWrapper and shows its name and image. activateCoupon reads the same wrapper to build a
 * UserCoupon with a hashed random id. It stores the coupon through ObjWatchDatabase and then
 * closes the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.json.ActionWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.UserCoupon;

import advertisements.CouponAdsHelper;
import app.sync.datatools.ObjWatchDatabase;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.ArrayList;

public class HotelInfoCouponActivationActivity extends AGActionBarActivity {

    public ImageView couponImage;
    public TextView couponName;
    /**
     * Null when the intent has no extras or no couponId, in which case actionWrapper also stays
     * null.
     */
    public String couponId;
    public ActionWrapper actionWrapper;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_coupon_activation);

		couponImage = (ImageView) findViewById(R.id.coupon_image);
		couponName = (TextView) findViewById(R.id.coupon_text);
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {

        	couponId = extras.getString("couponId");
        }

        // The first action whose id equals couponId wins. With no match the wrapper is still
        // created around null, so actionWrapper is set even then, and activateCoupon checks
        // getAction for null.
        if (couponId != null) {

	        CouponAdsHelper.getInstance();
	        ArrayList actions = CouponAdsHelper.getUnredeemedAdsActions();
	        AdsAction found = null;

	        for (Object item : actions) {
		        AdsAction action = (AdsAction) item;
		        if (action.getId().equals(couponId)) {
			        found = action;
			        break;
		        }
	        }

	        actionWrapper = new ActionWrapper(found);
        }
        
		String couponText = "";
        
        if (actionWrapper != null) {
        	
        	couponText = actionWrapper.getName();
        	couponName.setText(couponText);
	        AppData appData = AppData.getInstance();
	        Drawable image = appData.getImageByName(actionWrapper.getImg(), couponImage);
	        couponImage.setImageDrawable(image);
        }
        
        // The title is the coupon name, or empty when no couponId was given.
        updateToolbarTitle(couponText);
    }

    /**
     * Builds and stores a coupon only when a wrapper with a non-null action exists, yet always
     * finishes the activity, so a click with no coupon just closes the screen.
     */
    public void activateCoupon(View view) {
        if (actionWrapper != null) {
            CouponAdsHelper.getInstance();
            AdsAction action = actionWrapper.getAction();

            if (action != null) {
                UserCoupon coupon = new UserCoupon();
                String randomPart = CouponAdsHelper.randomString(40);
                // The seed joins the user id, 40 random characters, the current millis and 16 more
                // random characters, and a further 16 are appended just before hashing.
                String seed = HotelInfoPreferences.getUserId() + "_" + randomPart + "_" + System.currentTimeMillis() + "."
                        + CouponAdsHelper.randomString(16);

                MessageDigest digest;
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("AGCouponManager",
                            "getRandomStrUsuallyBasedOnMD5Hash: MD5 probably not available", e);
                    digest = null;
                }

                String couponCode;
                // Without MD5 the id falls back to 32 random characters, so both paths give a
                // 32-character id.
                if (digest == null) {
                    couponCode = CouponAdsHelper.randomString(32);
                } else {
                    String input = seed + CouponAdsHelper.randomString(16);
                    digest.update(input.getBytes(), 0, input.length());
                    // BigInteger drops leading zero nibbles, so a digest whose first byte is 0x0a
                    // yields 31 hex digits and the loop below adds one "0".
                    couponCode = new BigInteger(1, digest.digest()).toString(16);
                    // pad the hex digest to 32 characters
                    while (couponCode.length() < 32) {
                        couponCode = "0".concat(couponCode);
                    }
                }

                coupon.setId(couponCode);
                coupon.setUserId(HotelInfoPreferences.getUserId());
                coupon.setDeviceCode(AppState.getDeviceId());
                coupon.setDestinationId(PreferenceStore.instance.getDestinationId());
                coupon.setAdsActionId(action.getId());
                // The campaign id is stored in its string form.
                coupon.setCampaignId(String.valueOf(action.getCampaignId()));
                coupon.setDt(new Timestamp(System.currentTimeMillis()));
                // The coupon is stored as soon as it is built; nothing here waits for or checks a
                // result before finishing.
                ObjWatchDatabase.instance.putUserObject(0L, coupon);
            }
        }
        this.finish();
    }
}
