package app.tasks3;

import app.core.FileUtils2;
import app.dispatch.BaseBean;
import app.tasks.TaskRunnable;

import androidx.emoji2.text.i_2;
import androidx.work.impl.foreground.SystemForegroundService;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelTaskRunnable;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

import scan.BleScanner;
import scan.ScanCallbackRelay;
import scan.ScanSession;

/**
 * Runnable whose kind selects the action. Counter is mutable because kinds 3 and 4 count their
 * polling attempts in it.
 */
public final class DeferredActionTask implements Runnable {

    public final Object target;
    public int counter;

    public final int kind;


    /**
     * A counter above 0 shortens the polling of kinds 3 and 4; at 10 or more they never poll.
     */
    public DeferredActionTask(int counter, int kind, Object hotelActivity) {
        this.kind=kind;
        this.target=hotelActivity;
        this.counter=counter;
    }
    /**
     * Counter starts at 0, so kinds 3 and 4 poll up to ten times.
     */
    public DeferredActionTask(AGActionBarActivity activity, int whichTask) {
        this.kind=whichTask;
        this.target=activity;
        this.counter = 0;
    }



    /**
     * Kind is always 2. The list is copied, so later changes to the caller's list don't alter
     * which callbacks run; th is not kept.
     */
    public DeferredActionTask(List list, int i, Throwable th) {
        this.kind=2;

        FileUtils2.checkNotNull(list, "initCallbacks cannot be null");

        this.target = (new ArrayList(list));
        this.counter = i;
    }



    @Override
    public void run() {

        switch (kind)
        {
            // Counter is used as the notification id to cancel.
            case 0:
                ((SystemForegroundService) target).e.cancel(counter);
                break;
            case 1:
                HotelCallbackAdapter callbackAdapter=(HotelCallbackAdapter) target;
                int index = counter;
                BaseBean bb = (BaseBean) callbackAdapter.target;
                // With no bean attached, the failure is dropped.
                if (bb != null) {
                    bb.onFontRetrievalFailed(index);
                }
                break;
            case 2:
                ArrayList callbacks = (ArrayList) target;
                int s = callbacks.size();
                // Counter 1 calls b() on every callback; any other value calls a().
                if ((counter != 1)) {
                    for (int o = 0; o < s; ++o) {
                        ((i_2) callbacks.get(o)).a();
                    }}
                 else {
                    for (int o = 0; o < s; ++o) {
                        ((i_2) callbacks.get(o)).b();
                    }
                }
                break;
            case 3:
                // Polls for the just-made comment up to ten times, 500 ms apart, so at most about
                // 5 s. It blocks its thread; UI work is posted with runOnUiThread.
                while (counter < 10) {
                    counter++;
                    Comment comment = AppData.getInstance().getJustMadeComment();
                    if (comment != null) {
                        // Setting 10 ends the loop after this pass while still letting the
                        // handling below run.
                        counter = 10; // end loop
                        // An "error" comment is cleared and nothing is shown.
                        if (comment.getId().equals("error")) {
                            AppData.getInstance().setJustMadeComment(null);
                        } else {
                            // A comment dated today scrolls the list to its end via TaskRunnable
                            // 28; otherwise HotelTaskRunnable 0 handles it.
                            if (HotelInfoPOICommentsGridActivity.isTodayDate(UserDb.getDateInUTC(((HotelInfoPOICommentsGridActivity)target).userPoiDate))) {
                                ((HotelInfoPOICommentsGridActivity)target).scrollToEnd = true;
                                final HotelInfoPOICommentsGridActivity i = (HotelInfoPOICommentsGridActivity) target;
                                i.runOnUiThread(new TaskRunnable(i,28));
                            } else {

                                HotelInfoPOICommentsGridActivity activity = (HotelInfoPOICommentsGridActivity) target;

                                activity.runOnUiThread(new HotelTaskRunnable(0,this,comment));
                            }
                        }
                    } else {
                        // An interrupt is swallowed, so the next attempt follows at once.
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }

                break;

            case 4:
                // Same polling as kind 3, but a found comment always goes to HotelTaskRunnable 1
                // on the POI grid screen.
                while (counter < 10) {
                    counter++;

                    Comment c = AppData.getInstance().getJustMadeComment();

                    if (c != null) {
                        // comment arrived, end the loop
                        counter = 10;
                        if (c.getId().equals("error")) {
                            AppData.getInstance().setJustMadeComment(null);
                        } else {

                            HotelInfoPOIGridActivity activity = (HotelInfoPOIGridActivity) target;
                            HotelTaskRunnable runnable = new HotelTaskRunnable(1, this, c);
                            activity.runOnUiThread(runnable);


                        }

                    } else {
                        // delay and loop again
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }

                break;

            case 5:

                HotelInfoStartPageActivity activity=(HotelInfoStartPageActivity)target;
                activity.adapter.notifyDataSetChanged();
                // Counter is the adapter position, scrolled to after the refresh.
                activity.recyclerView.scrollToPosition(counter);

                break;

            default:

                ScanSession scanManager = ((ScanCallbackRelay)target).session;
                // Counter is reported as the error code unless m is set and d is not 1. Clearing m
                // before the retry means a second failure reports instead.
                if (!scanManager.settings.m || scanManager.settings.d== 1) {
                    scanManager.reportError(counter);
                } else {
                    // retry the scan once with the flag switched off
                    scanManager.settings.m = false;

                    BleScanner bluetooth = BleScanner.getInstance();
                    // Stop and start are guarded separately, so a failing stop still lets the
                    // restart run.
                    try {
                        bluetooth.stopScan(scanManager.callback);
                    } catch (Exception e) {}
                    try {
                        bluetooth.startScan(scanManager.filters, scanManager.settings, scanManager.callback, scanManager.handler);
                    } catch (Exception e) {}
                }

                break;

        }


    }
}
