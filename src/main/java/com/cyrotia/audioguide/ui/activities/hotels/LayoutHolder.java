/*
 * Carries timer work back to an activity's UI thread: run executes on the Timer's thread and posts
 * a runnable chosen by mode. Mode 0 posts DispatchRunnable code 27 to a
 * HotelInfoHotelNotificationViewActivity, mode 1 posts code 29 to a HotelInfoInformationActivity,
 * and any other mode posts HotelRunnableTask code 3 to a HotelInfoPdfViewActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.tasks2.DispatchRunnable;

import java.util.TimerTask;

public final class LayoutHolder extends TimerTask {

    public final int mode;

    public final AGActionBarActivity activity;

    public final String label;

    /**
     * The activity passed in must be the type its mode casts to, or run throws ClassCastException
     * on the Timer thread.
     */
    public LayoutHolder(AGActionBarActivity activity2, String pdfDocumentName, int mode) {
        this.mode = mode;
        this.activity = activity2;
        this.label = pdfDocumentName;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DispatchRunnable runnable = new DispatchRunnable(this, 27);
                ((HotelInfoHotelNotificationViewActivity) this.activity).runOnUiThread(runnable);
                return;
            }
            case 1: {
                DispatchRunnable runnable = new DispatchRunnable(this, 29);
                ((HotelInfoInformationActivity) this.activity).runOnUiThread(runnable);
                return;
            }
            default: {
                HotelRunnableTask task = new HotelRunnableTask(this, 3);
                ((HotelInfoPdfViewActivity) this.activity).runOnUiThread(task);
                return;
            }
        }
    }
}
