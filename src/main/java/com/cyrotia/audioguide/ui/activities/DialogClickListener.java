/*
 * Holds an anchor view, a message and a parameter map from construction and passes them to the
 * activity when the dialog is clicked. The which argument is never read, so every button of the
 * dialog runs the same action.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;

import java.util.HashMap;

/**
 * Routes a dialog click by actionType. 0 calls removePartnerOffline, and any other value casts to
 * HotelInfoHotelAndCityEnterActivity, so that activity must be passed for those values.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final AGActionBarActivity activity;
    public final View anchorView;
    public final String message;
    public final HashMap params;
    public final int actionType;

    /**
     * The placesDetailsCheckMode argument is stored as actionType, which alone picks the target
     * method.
     */
    public DialogClickListener(AGActionBarActivity activity, View anchorView, String message, HashMap params, int placesDetailsCheckMode) {
        this.actionType = placesDetailsCheckMode;
        this.activity = activity;
        this.anchorView = anchorView;
        this.message = message;
        this.params = params;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String message = this.message;
        View v = this.anchorView;
        HashMap p = this.params;
        AGActionBarActivity ac = this.activity;

        // Only exactly 0 goes to removePartnerOffline; every other value, negative ones included,
        // takes the cast below.
        switch (actionType) {
            case 0:
                ac.removePartnerOffline(v, message, p);
                break;
            default:
                HotelInfoHotelAndCityEnterActivity hac = (HotelInfoHotelAndCityEnterActivity) ac;

                hac.handleDialogClick(v, message, p);
                break;
        }
    }
}
