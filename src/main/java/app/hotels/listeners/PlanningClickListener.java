/*
 * Click listener whose behavior is fixed by the action code given at construction. One class
 * serves several buttons of a PlanningView. Some codes apply the view's current action and refresh
 * the day editor, others add a day, return to the plans list or trigger the activity's back
 * handling. Any code outside 0–7 only refreshes the day editor.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;

public final class PlanningClickListener implements View.OnClickListener {

    public final PlanningView planningView;
    public final int action;

    public PlanningClickListener(PlanningView planningView, int action) {
        this.action = action;
        this.planningView = planningView;
    }

    @Override
    public final void onClick(View view) {
        // Cases 0, 1, 2 and 7 behave identically, as do cases 3 and 4.
        switch (action) {
            case 0:
                PlanningView.applyCurrentAction(planningView);
                planningView.refreshDayEditor();
                break;
            case 1:
                PlanningView.applyCurrentAction(planningView);
                planningView.refreshDayEditor();
                break;
            case 2:
                PlanningView.applyCurrentAction(planningView);
                planningView.refreshDayEditor();
                break;
            case 3:
                planningView.addDay();
                return;
            case 4:
                planningView.addDay();
                return;
            case 5:
                // With no current journal, showPlansList runs twice, here and below. Otherwise the
                // edit-day dialog's onCancel is called with null before the list is shown.
                if (planningView.currentJournal == null) planningView.showPlansList();
                else planningView.editDayDialog.onCancel(null);
                planningView.showPlansList();
                break;
            case 6:
                HotelInfoPlanningActivity activity = planningView.activity;
                // The activity may be null, in which case the click does nothing.
                if (activity != null) activity.handleBackPress();
                break;
            case 7:
                PlanningView.applyCurrentAction(planningView);
                planningView.refreshDayEditor();
                break;
            default:
                planningView.refreshDayEditor();
                return;
        }

    }
}
