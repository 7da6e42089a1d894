package tasks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.GotoMgcKotlinActivity;

/**
 * UI step for an activity; kind says which one.
 */
public final class ActivityRunnable implements Runnable {
    public final Object activity;
    public final int kind;

    public ActivityRunnable(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 19) {
            // The companion-app page has loaded: hide the loading panel over it.
            GotoMgcKotlinActivity gotoMgc = (GotoMgcKotlinActivity) activity;
            if (gotoMgc.getContentLayout() != null)
                gotoMgc.getContentLayout().setVisibility(View.GONE);
        }
    }
}
