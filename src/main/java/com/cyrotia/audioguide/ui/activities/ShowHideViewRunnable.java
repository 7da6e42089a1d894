/*
 * Runnable that shows the help button when mode is 0 and removes it from the layout for any other
 * mode. It looks the button up again on each run and stores it on the activity's helpButtonView
 * field.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;

public final class ShowHideViewRunnable implements Runnable {
    public final int mode;
    public final AGActionBarActivity activity;

    public ShowHideViewRunnable(AGActionBarActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // If the current layout has no help_button, the field is set to null and the
                // visibility is left unchanged.
                this.activity.helpButtonView = this.activity.findViewById(R.id.help_button);
                if (this.activity.helpButtonView != null) {
                    this.activity.helpButtonView.setVisibility(View.VISIBLE);
                }
                return;
            default:
                // GONE, unlike INVISIBLE, also frees the button's layout space.
                this.activity.helpButtonView = this.activity.findViewById(R.id.help_button);
                if (this.activity.helpButtonView != null) {
                    this.activity.helpButtonView.setVisibility(View.GONE);
                }
                return;
        }
    }
}
