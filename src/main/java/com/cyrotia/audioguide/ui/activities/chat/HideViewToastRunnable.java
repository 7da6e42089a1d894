/*
 * Clears a CustomHolderMessagesActivity's loading view and reports a send error, choosing by type.
 * Type 0 does both, type 1 only hides the view, and any other value only shows the toast.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

import com.cyrotia.audioguide.R;

public final class HideViewToastRunnable implements Runnable {
    public final ImageSaveListener owner;
    public final int type;

    public HideViewToastRunnable(ImageSaveListener owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Every branch returns right away; a null loadingView only skips the hiding step.
        switch(type) {
            case 0: {
                CustomHolderMessagesActivity activity = owner.activity;
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.loadingView.invalidate();
                }
                androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.st_error_sending_message);
                return;
            }
            case 1: {
                CustomHolderMessagesActivity activity = owner.activity;
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.loadingView.invalidate();
                }
                return;
            }
            // Shows the toast without touching the loading view.
            default: {
                androidx.recyclerview.widget.ViewHelpers.showToast(owner.activity, R.string.st_error_sending_message);
                return;
            }
        }
    }
}
