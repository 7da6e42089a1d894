/*
 * Runs deferred UI actions picked by kind. Kind 7 sizes and shows a side fragment once its view
 * exists. Kind 9 places a downloaded drawable into an image view. Kind 10 reports a notification
 * feed load failure and hides its progress view. The two constructors take the same values in
 * different orders, and other kinds do nothing when run.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.customtab.AppServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import app.core.ActionCallback;
import crashlog.FileLogger;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public Object state;
    public final Object argument;

    public DispatchRunnable(final Object argument, final int kind, final Object state, final boolean flag) {
        this.kind = kind;
        this.argument = argument;
        this.state = state;
    }

    public DispatchRunnable(int kind, Object state, Object argument) {
        this.kind = kind;
        this.state = state;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // kind selects which deferred action this runnable performs
        switch (kind) {
            case 7: {
                AppServicesActivity activity = (AppServicesActivity) argument;
                try {
                    FrameLayout layout = (FrameLayout) activity.findViewById(R.id.start_page_side_container);
                    Fragment fragment = activity.sideFragment;
                    // Until the fragment's view and the container exist, the runnable reposts
                    // itself every 500 ms on the Handler held in state. So for kind 7, state must
                    // be a Handler.
                    if (fragment != null && fragment.getView() != null && layout != null) {
                        activity.sideFragment.getView().setVisibility(View.VISIBLE);
                        // The width is capped at the shorter screen side. On a 1080 by 2340
                        // display the cap is 1080, so a width of 1200 becomes 1080 while 900 is
                        // left alone.
                        int min = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
                                Resources.getSystem().getDisplayMetrics().heightPixels);
                        if (activity.sideFragment.getView().getLayoutParams().width > min) {
                            activity.sideFragment.getView().getLayoutParams().width = min;
                        }
                    } else {
                        ((Handler) state).postDelayed(this, 500L);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("AppServicesActivity", "Exception!!!", e);
                }
                return;
            }
            case 9:
                // For kind 9, argument is the load task and state is the drawable to show.
                try {
                    ((ChatImageLoadTask) argument).imageView.setImageDrawable((Drawable) state);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImageDownloader", "Exception!!!", e);
                }
                return;
            case 10: {
                ActionCallback callback = (ActionCallback) argument;
                try {
                    // For kind 10, state holds the Throwable to log, and argument is an
                    // ActionCallback whose secondary is the notification activity.
                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", (Throwable) state);
                    AGActionBarActivity.showToast(((HotelInfoHotelNotificationView2Activity) callback.secondary)
                            .getString(R.string.rss_load_error));
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
                } finally {
                    View progressView = ((HotelInfoHotelNotificationView2Activity) callback.secondary).loadingLayout;
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
    }
}
