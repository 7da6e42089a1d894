/*
 * Polls AppData for a just-made comment and hands it to a hotel comments or POI grid screen, or
 * refreshes the start page's list, depending on kind. Kinds 3 and 4 use counter as their try
 * count, sleeping 500 ms after each empty read, and post their UI work with runOnUiThread. Kind 5
 * uses counter as the position to scroll to. A comment whose id is "error" is cleared from AppData
 * and nothing is posted.
 */
package app.tasks3;

import app.tasks.TaskRunnable;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelTaskRunnable;

public final class DeferredActionTask implements Runnable {

    public final Object target;
    /**
     * Not final: the polling kinds advance it on each pass and force it to 10 to stop.
     */
    public int counter;

    public final int kind;


    /**
     * Starting counter above zero shortens polling; a counter of 7 leaves 3 tries.
     */
    public DeferredActionTask(int counter, int kind, Object hotelActivity) {
        this.kind=kind;
        this.target=hotelActivity;
        this.counter=counter;
    }
    /**
     * Counter starts at 0, so a polling kind gets the full 10 tries, with at most about 5 seconds
     * of sleep.
     */
    public DeferredActionTask(AGActionBarActivity activity, int whichTask) {
        this.kind=whichTask;
        this.target=activity;
        this.counter = 0;
    }



    @Override
    public void run() {

        switch (kind)
        {
            case 3:
                while (counter < 10) {
                    counter++;
                    Comment comment = AppData.getInstance().getJustMadeComment();
                    if (comment != null) {
                        counter = 10; // end loop
                        if (comment.getId().equals("error")) {
                            AppData.getInstance().setJustMadeComment(null);
                        } else {
                            // A successful comment stays in AppData. If the comments activity's
                            // userPoiDate is today in UTC, scrollToEnd is set and TaskRunnable 28
                            // is posted; otherwise HotelTaskRunnable 0 gets this task and the
                            // comment.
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
                        try {
                            // An interrupted sleep is ignored and polling continues.
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }

                break;

            case 4:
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
                            // The POI grid gets HotelTaskRunnable 1, with no date check.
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
                // The whole adapter is refreshed before scrolling, so the position refers to the
                // new data.
                activity.recyclerView.getAdapter().notifyDataSetChanged();
                activity.recyclerView.scrollToPosition(counter);

                break;

            // Unknown kinds do nothing.
            default:
                break;
        }


    }
}
