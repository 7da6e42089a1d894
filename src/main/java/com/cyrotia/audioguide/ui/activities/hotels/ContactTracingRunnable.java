/*
 * Runs one of three jobs for the contact tracing screen, picked by actionType: 0 uploads the
 * screen's payload of nearby-user keys, 1 asks the server for an infected contact, and any other
 * value scrolls the screen to the bottom. Both network jobs set the stored token on
 * HttpRequestHelper before their request and report back through the activity, job 0 via uiHandler
 * or a toast and job 1 via handler messages. An exception in either is logged and ends the run.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Handler;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import crashlog.FileLogger;

public final class ContactTracingRunnable implements Runnable {
    public final int actionType;
    public final HotelInfoContactTracingActivity activity;

    public ContactTracingRunnable(HotelInfoContactTracingActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionType) {
            default:
                activity.scrollView.fullScroll(View.FOCUS_DOWN);
                return;
            case 0:
                // The lock is this runnable itself, so it only keeps two runs of the same instance
                // from overlapping; separate instances do not wait for each other.
                synchronized (this) {
                    try {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

                        ResponseHolder holder = HttpRequestHelper.sendHttpRequestForContact("https://tours.example/rest/health/saveNearUserKeys", activity.payload, ResponseData.class, true);
                        // A holder with neither response nor code counts as success and message 2
                        // goes to uiHandler; a null holder, or one carrying either value, takes
                        // the error path.
                        if(holder != null && holder.getResponse() == null && holder.getResponseCode() == null) {
                            activity.uiHandler.sendEmptyMessage(2);
                        } else {
                            // On failure the screen's submit state is undone: the stamp is
                            // cleared, submitted is lowered and both labels get full opacity back
                            // before the error toast.
                            activity.codeStamp = null;
                            activity.submitted = false;
                            if(activity.confirmLabel != null) {
                               activity.confirmLabel.setAlpha(1.0F);
                            }
                            if(activity.subtitleView2 != null) {
                               activity.subtitleView2.setAlpha(1.0F);
                            }
                            AGActionBarActivity.showToast(activity.getString(R.string.msg_errorOccurred));
                        }

                        return;
                    } catch (Exception exception) {
                        FileLogger.logErrorWithThrowable("HotelInfoContactTracingActivity", "Exception!!!", exception);
                        return;
                    }
                }
            case 1:
                synchronized (this) {
                    try {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

                        ResponseHolder holder = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/health/findInfectedContact", "", Object.class, true);
                        // A holder with a response and no code carries the contacts found; its
                        // text goes with message 3, which shows them as a possible contact.
                        Handler handler = activity.handler;
                        if (holder != null && holder.getResponse() != null && holder.getResponseCode() == null) {
                            if (handler != null) {
                                handler.obtainMessage(3, String.valueOf(holder.getResponse())).sendToTarget();
                            }
                            return;
                        }

                        // Any other outcome, whether a null holder, one with a code or one with no
                        // response, sends message 4; with a null handler nothing is sent at all.
                        if(handler != null) {
                            handler.sendEmptyMessage(4);
                        }

                        return;
                    } catch (Exception exception) {
                        FileLogger.logErrorWithThrowable("HotelInfoContactTracingActivity", "Exception!!!", exception);
                        return;
                    }
                }
        }
    }
}
