package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The health menu lists its topics; the self-protection row opens the self-protection topics. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartHealthActivityTest {

    @Test
    public void theSelfProtectionRowOpensItsTopics() {
        AppData.getInstance().setNormalStart();
        HotelInfoStartHealthActivity activity =
                Robolectric.buildActivity(HotelInfoStartHealthActivity.class).setup().get();
        View row = activity.findViewById(R.id.lstFavorites).findViewWithTag("mysafety");
        assertEquals(activity.getString(R.string.self_protection), ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.performClick();
        assertEquals(HotelInfoSelfProtectionMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
