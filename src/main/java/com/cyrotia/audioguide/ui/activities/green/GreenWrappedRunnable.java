package com.cyrotia.audioguide.ui.activities.green;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class GreenWrappedRunnable implements Runnable {
    public final Runnable target;
    public final int kind;

    public GreenWrappedRunnable(Runnable runnable, int kind) {
        this.kind = kind;
        target = runnable;
    }

	@Override
	public final void run() {
		switch (kind) {
        default:
            final GreenPageDownloadThread activity$4 = (GreenPageDownloadThread) target;
            AGActionBarActivity.showToast(activity$4.webActivity.getResources().getString(R.string.msg_connection_error));
            if (activity$4.webActivity.spinnerRL != null)
                activity$4.webActivity.spinnerRL.setVisibility(View.GONE);
            return;
        case 0:
            GreenExpireDateTicker.refreshExpireDateText((GreenExpireDateTicker) target);
            return;
        case 1:
            GreenExpireDateRefresh.refreshExpireDateText((GreenExpireDateRefresh) target);
            return;
		}
	}
}
