/*
 * Dialog click listener that stores the button number it is built with and takes no action on any
 * click, for dialogs that need a listener but no handling.
 */
package com.cyrotia.utils.hotels;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int button;

    public DialogButtonListener(final int button) {
        this.button = button;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // No action on click
    }

    private void onPositiveClick(final DialogInterface dialog, final int which) {
    }

    private void onNegativeClick(final DialogInterface dialog, final int which) {
    }

}
