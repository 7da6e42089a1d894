/*
 * Hosts a PlanningView and sends back, tick and cancel presses through one handler that first
 * deals with an open editing dialog. An active text dialog is confirmed and the press stops there.
 * An active day dialog is cancelled and the activity closes as well. On destroy the last page id
 * is recorded as the user-notes service.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;
import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;

import app.prefs.PreferenceStore;

public class HotelInfoPlanningActivity extends AGActionBarActivity {

    public PlanningView planningView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_planning);
        planningView = findViewById(R.id.hiPlanningView);
        planningView.setActive(true);
        planningView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes no action on the dialogs when the planning view is inactive, and simply closes.
     */
    public final void handleBackPress() {
        if (planningView.active) {
            EditTextDialog editTextDialog = planningView.editTextDialog;
            if (editTextDialog.active) {
                editTextDialog.onConfirm(null);
                return;
            }
            EditDayDialog editDayDialog = planningView.editDayDialog;
            if (editDayDialog.active) {
                editDayDialog.active = false;
                editDayDialog.onCancel(null);
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        handleBackPress();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The view's active state is applied again after a restore, but only when the view is
        // still visible.
        if (planningView.getVisibility() == View.VISIBLE) {
            planningView.setActive(true);
            planningView.setVisibility(View.VISIBLE);
        }
    }

    public void onTickPressed(View v) {
        handleBackPress();
    }

    public void onCancelButtonPressed(View v) {
        handleBackPress();
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        PreferenceStore.instance.setLastPageId("service:usernotes");
    }
}
