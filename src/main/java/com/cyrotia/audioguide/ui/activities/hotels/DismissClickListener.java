/*
 * Click listener that closes the popup window owned by a DropdownPopup; both switch branches call
 * dismiss on holder.popup, so the action value never changes the outcome.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.hotels.listeners.DropdownPopup;

public final class DismissClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its popup field must be non-null when a click arrives.
     */
    public final DropdownPopup holder;

    // Every action dismisses the popup window.
    public DismissClickListener(DropdownPopup holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 1:{
                this.holder.popup.dismiss();
                break;
            }
            default:{
                this.holder.popup.dismiss();
            }
        }
    }
}
