/*
 * Counts down a coupon's remaining validity in one-second ticks, writing the remaining
 * milliseconds back into the owning HotelInfoOfferCouponActivity and showing them as text in its
 * header. When the time runs out, the content layout is hidden (8 is GONE) and the warning layout
 * is shown (0 is VISIBLE).
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.CountDownTimer;

import com.cyrotia.audioguide.R;

import java.util.concurrent.TimeUnit;

public final class CouponCountdownTimer extends CountDownTimer {
   public final HotelInfoOfferCouponActivity activity;

   public CouponCountdownTimer(HotelInfoOfferCouponActivity activity, long millisInFuture) {
      super(millisInFuture, 1000L);
      this.activity = activity;
   }

   @Override
   public final void onFinish() {
      this.activity.contentLayout.setVisibility(8);
      this.activity.warningLayout.setVisibility(0);
   }

   @Override
   public final void onTick(long millis) {
      // The activity keeps the latest remaining time, updated on every tick.
      this.activity.validMillis = millis;
      TimeUnit unit = TimeUnit.MILLISECONDS;
      long hours = unit.toHours(millis);
      // Minutes and seconds are the remainders after whole hours and whole minutes; for example,
      // 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds.
      long minutes = unit.toMinutes(millis) - TimeUnit.HOURS.toMinutes(unit.toHours(millis));
      long seconds = unit.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millis));
      String validityText;
      // The hour and minute parts become empty strings when zero, while the seconds part is always
      // added, so 45,000 ms shows only the seconds text.
      if (hours > 0L) {
         validityText = this.activity.getString(R.string.COUPON_VALIDITY_HOURS, hours);
      } else {
         validityText = "";
      }

      String minutesText;
      if (minutes > 0L) {
         minutesText = this.activity.getString(R.string.COUPON_VALIDITY_MINUTES, minutes);
      } else {
         minutesText = "";
      }

      validityText = validityText + minutesText + this.activity.getString(R.string.COUPON_VALIDITY_SECONDS, seconds);
      this.activity.headerView.setText(validityText);
   }
}
