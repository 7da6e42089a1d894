/*
 * Checks the special-offer coupon: it shows the amount typed on the offer screen and, once its
 * five minutes have run out, hides its content, shows a warning and refuses the camera button.
 * Time is moved by idling the main looper for set durations, which runs delayed tasks that fall
 * due. A second test checks that a coupon rebuilt mid-count ends when the first instance would
 * have, not five minutes after the rebuild.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

/** The special-offer coupon shows its amount and runs out after the offer screen's five minutes. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoOfferCouponActivityTest {

    @Test
    public void theCouponExpiresAfterFiveMinutesAndThenRefusesTheCamera() {
        AppData.getInstance().setNormalStart();
        SpecialOffer offer = new SpecialOffer();
        offer.setTitle("Spa");
        // the offer screen's confirm button opens the coupon with its five minutes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferActivity.class).putExtra("specialOffer", offer);
        HotelInfoOfferActivity offerScreen = Robolectric.buildActivity(HotelInfoOfferActivity.class, intent).setup().get();
        // Typed as "42.5", the amount comes back on the coupon unchanged.
        offerScreen.amountInput.setText("42.5");
        offerScreen.confirmButton.performClick();
        // The coupon is built from the intent the confirm button started, so it carries the offer
        // screen's five minutes.
        HotelInfoOfferCouponActivity activity = Robolectric.buildActivity(HotelInfoOfferCouponActivity.class,
                shadowOf(offerScreen).getNextStartedActivity()).setup().get();
        assertEquals("42.5", activity.amountView.getText().toString());

        // Four minutes in, still short of five, the coupon must still be valid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        assertEquals(View.GONE, activity.warningLayout.getVisibility());

        // Another 1:01 takes the total to 5:01, past the five minutes, so the expiry task has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.warningLayout.getVisibility());

        ViewGroup root = (ViewGroup) activity.warningLayout.getParent();
        // The warning layout's parent ends with the camera button; once expired, its click shows a
        // toast instead of starting the camera.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(activity.getString(R.string.coupon_expired_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRecreatedCouponCountsOnFromWhatWasLeft() {
        AppData.getInstance().setNormalStart();
        SpecialOffer offer = new SpecialOffer();
        // 1000 × 60 × 5 = 300000 ms, five minutes.
        offer.setValidMillisecond(1000 * 60 * 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferCouponActivity.class)
                .putExtra("specialOffer", offer);
        ActivityController<HotelInfoOfferCouponActivity> controller =
                Robolectric.buildActivity(HotelInfoOfferCouponActivity.class, intent).setup();
        // Three of the five minutes pass before the rebuild, leaving two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        HotelInfoOfferCouponActivity recreated = controller.recreate().get();
        // 2:02 more brings the total to 5:02; a countdown restarted at the rebuild would still
        // show content here, so this passes only when the remaining time is carried over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2).plusSeconds(2));

        assertEquals(View.GONE, recreated.contentLayout.getVisibility());
        assertEquals(View.VISIBLE, recreated.warningLayout.getVisibility());
    }
}
