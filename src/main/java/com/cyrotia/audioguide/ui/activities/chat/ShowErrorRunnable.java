/*
 * Shows the error_purchase toast on the activity held in owner.secondary; that value must be a
 * CustomHolderMessagesActivity, or the cast throws ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import androidx.recyclerview.widget.ViewHelpers;

import com.cyrotia.audioguide.R;

import app.core.ActionCallback;

public final class ShowErrorRunnable implements Runnable {
    public final ActionCallback owner;
    public final int mode;

    public ShowErrorRunnable(ActionCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Modes 0, 1 and any other value all show the same string, so mode doesn't change the
        // output.
        switch (mode) {
            case 0 -> ViewHelpers.showToast((CustomHolderMessagesActivity)owner.secondary, R.string.error_purchase);
            case 1 -> ViewHelpers.showToast((CustomHolderMessagesActivity)owner.secondary, R.string.error_purchase);
            default -> ViewHelpers.showToast((CustomHolderMessagesActivity)owner.secondary, R.string.error_purchase);
        }
    }
}
