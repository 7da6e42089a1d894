/*
 * Hides the loading view of the CustomHolderMessagesActivity held by an ImageLoadListener, and for
 * every type other than 0 also shows the send-error toast. ImageLoadListener posts it to the UI
 * thread with type 0 after an image is handled and type 1 after a load fails.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

import com.cyrotia.audioguide.R;

public final class HideViewRunnable implements Runnable {

    public final int type;
    public final ImageLoadListener owner;

    public HideViewRunnable(ImageLoadListener owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // owner.activity must be a CustomHolderMessagesActivity or the cast throws; a null
        // loadingView is skipped.
        switch(type) {
            case 0: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity)owner.activity;
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.loadingView.invalidate();
                }
                break;
            }
            // Any type other than 0 does the same hiding and then reports the send error.
            default: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity)owner.activity;
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.loadingView.invalidate();
                }
                androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.st_error_sending_message);
                break;
            }
        }
    }
}
