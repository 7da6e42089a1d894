/*
 * Puts a SpecialOffer into an Intent as a Parcelable extra, writes the Intent to a Parcel,
 * rebuilds it from that Parcel and checks that each of the five fields set survives the round
 * trip.
 */
package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferTest {

    @Test
    public void theCouponKeepsItsFiveMinutesAmountAndCurrencyOnTheWayToTheCouponScreen() {
        SpecialOffer offer = new SpecialOffer();
        offer.setTitle("Spa");
        offer.setDiscout(15);
        offer.setAmount(42.5f);
        offer.setCurrrency("EUR");
        // 1000 * 60 * 5 is 300000 ms, the long that the received offer must report.
        offer.setValidMillisecond(1000 * 60 * 5);

        Intent intent = new Intent().putExtra("specialOffer", offer);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading, or the read would begin after
        // the written data.
        parcel.setDataPosition(0);
        SpecialOffer received = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("specialOffer");

        assertEquals(300000L, received.getValidMilliseconds());
        // A delta of 0 demands the exact float, which 42.5 can be stored as exactly.
        assertEquals(42.5f, received.getAmount(), 0f);
        assertEquals("EUR", received.getCurrrency());
        assertEquals(15, received.getDiscout());
        assertEquals("Spa", received.getTitle());
    }
}
