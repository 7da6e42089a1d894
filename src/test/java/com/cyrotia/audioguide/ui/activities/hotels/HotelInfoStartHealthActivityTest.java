/*
 * Tests, under Robolectric, that opening the "contacttracing" service from a link-navigation
 * activity leads to the health menu, and that the menu's self-protection row starts the
 * self-protection activity. The helper puts AppData in its normal-start state and asks a
 * GoToUrlActivity to go to the service. It then builds the health activity from the intent that
 * call started, so the test runs on the screen that real navigation produces. The row is found by
 * its tag in the favorites list and checked by its title before it is clicked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The health service opens the health menu, which lists its topics; the self-protection row opens the self-protection topics. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartHealthActivityTest {

    /** The services panel's "contacttracing" service opens the health menu. */
    static HotelInfoStartHealthActivity openHealthService() {
        AppData.getInstance().setNormalStart();
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        assertTrue(from.goToService(from, "contacttracing"));
        // getNextStartedActivity takes the intent that goToService started, so the health activity
        // is built with whatever data that intent carried.
        return Robolectric.buildActivity(HotelInfoStartHealthActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theSelfProtectionRowOpensItsTopics() {
        HotelInfoStartHealthActivity activity = openHealthService();
        // The row is looked up by its "mysafety" tag rather than by position, so the order of the
        // list's rows does not matter.
        View row = activity.findViewById(R.id.lstFavorites).findViewWithTag("mysafety");
        assertEquals(activity.getString(R.string.self_protection), ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.performClick();
        // Only the class of the next started intent is checked; the self-protection activity is
        // never built.
        assertEquals(HotelInfoSelfProtectionMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
