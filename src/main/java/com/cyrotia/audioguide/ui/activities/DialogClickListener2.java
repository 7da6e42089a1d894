/*
 * Dialog button listener whose behavior is chosen by an integer option: option 7 dismisses the
 * dialog, and every other value ignores the click.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

/**
 * Dialog Click Listener
 */

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final int option;

    private void doNothing(DialogInterface dialog, int which) {

    }

    public DialogClickListener2(int kind) {
        this.option = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which) {
        switch (option) {
            case 7:
                // Just close the dialog
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
