/*
 * Offers a random token generator and lists the ad actions the current user has not redeemed. It
 * reads stored UserCoupon JSON rows from the objwatch table and keeps the action ids of coupons
 * whose user id matches the current user. It then walks every ad's actions and returns those whose
 * id is not among them.
 */
package advertisements;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.UserCoupon;

import app.sync.datatools.ObjWatchDatabase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CouponAdsHelper {

	/**
	 * Shared generator used by every randomString call.
	 */
	public static final SecureRandom random = new SecureRandom();
	public static CouponAdsHelper instance;

	public static CouponAdsHelper getInstance() {
		if (instance == null) {
			instance = new CouponAdsHelper();
		}
		return instance;
	}

	public static String randomString(int length) {
		StringBuffer hashTokenBuffer = new StringBuffer();
		// Each character is drawn uniformly from the fixed alphabet string; a length of 0 or less
		// gives an empty string.
		for (int j = 0; j < length; j++) {
			hashTokenBuffer.append(
				"0123456789abcdefghiklmnopqrstuvwxyz".charAt(random.nextInt("0123456789abcdefghiklmnopqrstuvwxyz".length())));
		}
		return hashTokenBuffer.toString();
	}

	@SuppressWarnings("unchecked")
	public static ArrayList getUnredeemedAdsActions() {
		ArrayList<AdsAction> result = new ArrayList<AdsAction>();

		// load the stored user coupons
		String type = "UserCoupon";
		SQLiteOpenHelper helper = ObjWatchDatabase.instance;
		ObjWatchDatabase.logDebug("getObjects(" + type);
		// The type is passed as a bound argument, selecting only rows stored as "UserCoupon".
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM objwatch where type=?", new String[] { type });
		ArrayList<UserCoupon> coupons;
		if (cursor == null) {
			coupons = null;
		} else {
			coupons = new ArrayList<UserCoupon>();
			Gson gson = ObjWatchDatabase.borrowGson();
			try {
				while (cursor.moveToNext()) {
					coupons.add(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), UserCoupon.class));
				}
			} finally {
				// Closing in finally releases the cursor even when parsing a row throws.
				cursor.close();
			}
			ObjWatchDatabase.releaseGson(gson);
		}

		ArrayList couponsAdsAction = new ArrayList<String>();
		for (UserCoupon uc : coupons) {
			// Only coupons of the current user count; coupons of other users do not hide actions.
			if (uc.getUserId().equals(HotelInfoPreferences.getUserId())) {
				couponsAdsAction.add(uc.getAdsActionId());
			}
		}

		// Called for its side effect: the first call loads the shared ad list read below.
		AdvertisementManager.getInstance();
		Iterator iterator = AdvertisementManager.advertisements.iterator();
		while (iterator.hasNext()) {
			AdvertisementItem advertisementItem = (AdvertisementItem) iterator.next();
			for (AdsAction adsAction : (List<AdsAction>) advertisementItem.adsActions) {

				// An action is returned once per ad that lists it, so an action shared by two ads
				// appears twice.
				if (!couponsAdsAction.contains(adsAction.getId())) result.add(adsAction);
			}
		}

		return result;
	}

}
