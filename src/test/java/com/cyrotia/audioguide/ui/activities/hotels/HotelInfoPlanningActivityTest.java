/*
 * Exercises the planner screen, with a new ObjWatchDatabase for each test; the two file names
 * differ so the tests share no rows. Each test first waits until the journals have loaded, which
 * it detects once the visibilities of newDayButton and emptyStateButton differ. It then presses
 * whichever button applies to create a day. The first test switches the day's way and closes the
 * screen with the views next to the planning view. The second returns to the list and deletes the
 * new day from its row.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;

import app.hotels.adapters.JournalViewHolder2;
import app.sync.datatools.ObjWatchDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ReplacementServer;

/** The planner adds a day to the plan once the journals are loaded, and the day's way is walk, car or bus; its tick and cancel buttons close it; a day's row deletes it once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPlanningActivityTest {

    @Test
    public void aDayIsAddedAndItsWayChosen() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // The shared instance is replaced before the activity is built, so the planner reads and
        // writes this file.
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_planning.db", null, 1);
        HotelInfoPlanningActivity planning = Robolectric.buildActivity(HotelInfoPlanningActivity.class).setup().get();
        PlanningView view = planning.planningView;
        // Waits at most 400 × 50 ms, which is 20 s. Idling the main looper lets the load's result
        // set the two buttons' visibilities.
        for (int i = 0; i < 400 && view.newDayButton.getVisibility() == view.emptyStateButton.getVisibility(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        (view.journals.isEmpty() ? view.emptyStateButton : view.newDayButton).performClick();

        // The dialog edits the day just created, and that day sits at index 0 of journals, so new
        // days go first.
        EditDayDialog day = view.editDayDialog;
        Journal plan = day.journal;
        assertSame(view.journals.get(0), plan);
        // The new journal is a plan, and its title begins with the day label string.
        assertEquals(Journal.JTYPE.plan, plan.getJtype());
        assertTrue(plan.getTitle().startsWith(planning.getString(R.string.day_label)));
        assertEquals(View.VISIBLE, day.getVisibility());

        day.carButton.performClick();
        assertEquals(Way.WTYPE.car, day.getCurrentWayType());
        // The way buttons act as one choice: picking bus selects it and deselects car.
        day.busButton.performClick();
        assertEquals(Way.WTYPE.bus, day.getCurrentWayType());
        assertTrue(day.busButton.isSelected());
        assertFalse(day.carButton.isSelected());
        day.footButton.performClick();
        assertEquals(Way.WTYPE.foot, day.getCurrentWayType());

        ((ViewGroup) view.getParent()).getChildAt(1).performClick();
        // The planning view's parent's second child closes the day dialog and finishes the
        // activity in one click.
        assertFalse(day.active);
        assertEquals(View.GONE, day.getVisibility());
        assertTrue(planning.isFinishing());
        // A new activity is built because the first is already finishing. Its parent's third child
        // also finishes it.
        HotelInfoPlanningActivity again = Robolectric.buildActivity(HotelInfoPlanningActivity.class).setup().get();
        ((ViewGroup) again.planningView.getParent()).getChildAt(2).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aDayIsDeletedFromItsRowOnceConfirmed() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_planning_delete.db", null, 1);
        // The activity is built and only its planning view is kept.
        PlanningView view = Robolectric.buildActivity(HotelInfoPlanningActivity.class).setup().get().planningView;
        for (int i = 0; i < 400 && view.newDayButton.getVisibility() == view.emptyStateButton.getVisibility(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        (view.journals.isEmpty() ? view.emptyStateButton : view.newDayButton).performClick();
        Journal plan = view.editDayDialog.journal;
        // back from the day to the plan's list
        view.findViewById(R.id.cancel_planning_button).performClick();
        // Idling lets the return to the list finish, after which the header shows again.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.headerLayout.getVisibility());

        // Only attached rows are checked, and a row is matched by the identical journal object, so
        // only the new day's delete button is pressed. If its row were not attached, no
        // confirmation would open.
        for (int i = 0; i < view.recyclerView.getChildCount(); i++) {
            View row = view.recyclerView.getChildAt(i);
            if (((JournalViewHolder2) view.recyclerView.getChildViewHolder(row)).journal == plan) {
                row.findViewById(R.id.journal_delete_button).performClick();
            }
        }
        // the confirmation's Yes
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
        // The day leaves journals right after the confirmation, with no idling needed.
        assertFalse(view.journals.contains(plan));
    }
}
