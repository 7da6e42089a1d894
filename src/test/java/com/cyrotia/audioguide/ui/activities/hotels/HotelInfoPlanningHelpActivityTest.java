/*
 * Checks that ticking the help page's checkbox and pressing its go button starts the planner and
 * stores "yes" under doNotShow. It then builds the planner from that started intent and finds its
 * planning view active and visible.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import app.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Planning: the help page's button opens the planner (and "don't show again" is kept); the planner shows its days view. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPlanningHelpActivityTest {

    @Test
    public void theHelpOpensThePlannerWhichShowsItsDays() {
        AppData.getInstance().setNormalStart();
        HotelInfoPlanningHelpActivity help = Robolectric.buildActivity(HotelInfoPlanningHelpActivity.class).setup().get();
        // The box is ticked before the click, because the preference is written when the button is
        // pressed.
        help.doNotShowCheckBox.setChecked(true);

        help.findViewById(R.id.planning_help_go).performClick();

        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(HotelInfoPlanningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", PreferenceStore.instance.getString("doNotShow"));

        // The planner is built from the intent the help page started, so whatever that intent
        // carries reaches it.
        HotelInfoPlanningActivity planning = Robolectric.buildActivity(HotelInfoPlanningActivity.class, next).setup().get();
        assertTrue(planning.planningView.active);
        assertEquals(View.VISIBLE, planning.planningView.getVisibility());
    }
}
