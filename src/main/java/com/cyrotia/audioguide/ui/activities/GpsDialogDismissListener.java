/*
 * Records when the user asks to stop seeing the GPS dialog. On dismiss, a checked gpsCheckBox in
 * the dialog stores hideGPSDialog as "true" in the shared PreferenceStore. Every chartNo branch
 * runs this same check, so the value selects a branch but never changes the outcome.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyrotia.audioguide.R;

import app.prefs.PreferenceStore;

public final class GpsDialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Any int is accepted; cases 0, 1 and 2 and the default all behave the same.
     */
    public final int chartNo;
    public final Dialog dialog;

    public GpsDialogDismissListener(Dialog dialog, int chartNo) {
        this.chartNo = chartNo;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.chartNo) {
            case 0:
                CheckBox checkBox = (CheckBox) this.dialog.findViewById(R.id.gpsCheckBox);
                // A missing or unchecked box writes nothing, so a "true" stored earlier is not
                // cleared here.
                if (checkBox != null && checkBox.isChecked()) {
                    PreferenceStore.instance.putString("hideGPSDialog", "true");
                    return;
                }
                return;
            case 1:
                CheckBox checkBox2 = (CheckBox) this.dialog.findViewById(R.id.gpsCheckBox);
                if (checkBox2 != null && checkBox2.isChecked()) {
                    PreferenceStore.instance.putString("hideGPSDialog", "true");
                    return;
                }
                return;
            case 2:
                CheckBox checkBox3 = (CheckBox) this.dialog.findViewById(R.id.gpsCheckBox);
                if (checkBox3 != null && checkBox3.isChecked()) {
                    PreferenceStore.instance.putString("hideGPSDialog", "true");
                    return;
                }
                return;
            default:
                CheckBox checkBox4 = (CheckBox) this.dialog.findViewById(R.id.gpsCheckBox);
                if (checkBox4 != null && checkBox4.isChecked()) {
                    PreferenceStore.instance.putString("hideGPSDialog", "true");
                    return;
                }
                return;
        }
    }
}
