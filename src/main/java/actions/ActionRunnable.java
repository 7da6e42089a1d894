package actions;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.ClickListener;
import com.cyrotia.audioguide.ui.activities.TermsAndConditionsActivity;

/**
 * UI step posted by a ClickListener job; kind says which one.
 */
public final class ActionRunnable implements Runnable {
    public final ClickListener listener;
    public final int kind;

    public ActionRunnable(ClickListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 20) {
            // The terms text job has ended (with text or without): show the page.
            ((TermsAndConditionsActivity) listener.argument).webView.setVisibility(View.VISIBLE);
        }
    }
}
