/*
 * Checks that tapping the contacts page's office and mobile numbers each starts an ACTION_DIAL
 * intent whose data holds that number.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts page's office and mobile numbers open the dialler with their numbers. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoContactsActivityTest {

    @Test
    public void officeAndMobileNumbersDial() {
        AppData.getInstance().setNormalStart();
        HotelInfoContactsActivity activity = Robolectric.buildActivity(HotelInfoContactsActivity.class).setup().get();

        // getSchemeSpecificPart drops the URI's scheme, so only the number is compared, "+" sign
        // included for the office line.
        activity.findViewById(R.id.office_phone_num).performClick();
        Intent office = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, office.getAction());
        assertEquals("+75550100000", office.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.mobile_phone_num).performClick();
        // getNextStartedActivity consumes the intents one at a time, so this call sees the mobile
        // tap's intent, not the office one.
        assertEquals("85550100001", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}
