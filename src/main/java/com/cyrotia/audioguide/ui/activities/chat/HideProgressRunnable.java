package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;
import com.cyrotia.audioguide.R;

/**
 * Runnable to hide the progress view; kind 0 also shows an error.
 */
public final class HideProgressRunnable implements Runnable {
    public final int kind;
    public final ImageLoadListener owner;

    public HideProgressRunnable(ImageLoadListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both kinds hide the progress view. Kind 0 also passes the activity and a resource id to
        // ViewHelpers.showToast.
        switch (kind) {
            case 0:
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) owner.activity;
                // progressView may be null. Skipping it still lets kind 0 go on to its second
                // call.
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.loadingView.invalidate();
                }
                androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.rss_load_error);
                break;
            default:
                activity = (CustomHolderMessagesActivity) owner.activity;
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.loadingView.invalidate();
                }
                break;
        }
    }
}
