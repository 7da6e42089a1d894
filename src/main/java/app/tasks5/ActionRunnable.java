/*
 * Runs one fixed UI or data action on whatever thread executes it, picked by the integer code
 * given at construction. Codes 0 and 1 show a localized toast, 2 loads emoji support, and 3 to 8
 * refresh the shared app data container; any other code does nothing.
 */
package app.tasks5;

import com.cyrotia.audioguide.R;
import android.os.Trace;

import androidx.emoji2.text.EmojiCompat;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class ActionRunnable implements Runnable {

    public final int action;

    public ActionRunnable(int action) {
        this.action = action;
    }

    private final void doNothing() {}

    @Override
    public final void run() {
        // Codes 4 to 7 make the identical call with true as the second argument, while 3 and 8
        // pass false; the two groups differ in nothing else.
        switch (action) {
                case 0:
                    AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.saving_failed));
                    break;
                case 1:
                    AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.comment_saved));
                    break;
                case 2:
                    try {
                        Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                        // load only once an instance has been set
                        if (EmojiCompat.isConfigured()) {
                            EmojiCompat.get().load();
                        }
                    } finally {
                        // Runs in finally so the trace section opened above is always closed, even
                        // when the load throws; an unpaired begin call would leave the section
                        // open.
                        Trace.endSection();
                    }
                    break;
                case 3:
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                    break;
                case 4:
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
                    break;
                case 5:
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
                     break;
                case 6:
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
                    break;
                case 7:
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
                    break;
                case 8:
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public String toString() {
            // Code 9 has no branch in run, so it falls to the default there and does nothing; only
            // its string form is named.
            switch (action) {
                case 9:
                    return "EmptyRunnable";
                default:
                    return super.toString();
            }
        }
}
