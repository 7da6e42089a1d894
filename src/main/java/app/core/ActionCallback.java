/*
 * Gathers several callbacks in one class, and each callback casts the two untyped fields to the
 * type it needs, so the constructor arguments must match the callback that will run. As a
 * recording listener it expects a recording name and a CustomHolderMessagesActivity. Starting sets
 * the output path and timer base, finishing reads both to size-check and send the file, and
 * cancelling resets the recording UI. As an Observer it posts each hotel notification result or
 * error to the activity's UI thread. As a filter listener it expects the parent list item and a
 * DropdownPopup, while the remaining constructors only fill color and position arrays.
 */
package app.core;

import com.cyrotia.audioguide.R;
import android.view.View;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import app.hotels.listeners.DropdownPopup;
import app.hotels.listeners.FilterChangeListener;
import app.hotels.listeners.ListItem;
import app.util.AppUtils2;
import com.cyrotia.audioguide.data.hotels.HtmlHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.DispatchRunnable;
import com.cyrotia.audioguide.ui.activities.chat.ShowErrorRunnable;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import crashlog.FileLogger;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import app.runner.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActionCallback implements player.RecordingListener, Observer, FilterChangeListener {
    /**
     * Holds a different type depending on the callback in use: the recording name String, the
     * parent ListItem, or an int array of colors.
     */
    public final Object primary;
    /**
     * Holds the activity or popup the callbacks act on, or, for the color constructors, a float
     * array of stop positions that pairs with primary.
     */
    public final Object secondary;

    public ActionCallback(Object primary, Object secondary, boolean primaryFirst) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ActionCallback(Object secondary, Object primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Copies the two lists into parallel primitive arrays of the same length. positions must have
     * at least as many entries as colors, or get throws IndexOutOfBoundsException, and a null
     * element fails when it is unboxed.
     */
    public ActionCallback(final ArrayList<Integer> colors, final ArrayList<Float> positions) {
        final int size = colors.size();
        int[] colorArray = new int[size];
        this.primary = colorArray;
        float[] positionArray = new float[size];
        this.secondary = positionArray;
        for (int i = 0; i < size; i++) {
            colorArray[i] = colors.get(i);
            positionArray[i] = positions.get(i);
        }
    }

    /**
     * Gives two stops at positions 0 and 1, so the colors run from start at one end to end at the
     * other.
     */
    public ActionCallback(final int startColor, final int endColor) {
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * Gives three stops, with the center color placed exactly halfway at 0.5.
     */
    public ActionCallback(final int startColor, final int centerColor, final int endColor) {
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    @Override
    public void toggleVisibility(final ListItem listItem) {
        // The cast only works if this instance was built with the popup as its second argument.
        final DropdownPopup panel = (DropdownPopup) this.secondary;
        // Selecting always shows the arrow. Deselecting has to scan the other
        // items first.
        if (listItem.selected) {
            listItem.selected = false;
            // the arrow stays visible while any item is still selected
            final Iterator<ListItem> iterator = (Iterator<ListItem>) ((ListItem) this.primary).getComments().iterator();
            while (true)  {
                if (!iterator.hasNext()) {
                    // This point is reached only when no item remains selected.
                    panel.arrowImage.setVisibility(View.GONE);
                    break;
                }
                if (iterator.next().selected) {
                    panel.arrowImage.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        else {
            listItem.selected = true;
            panel.arrowImage.setVisibility(View.VISIBLE);
        }
        // The adapter is told to redraw on both branches, so the row shows its new selected state.
        panel.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onRecordingCancelled() {
        // Cancelling only resets the recording UI and never touches the recorder's output file.
        final CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.secondary;
        try {
            if (activity.recordOverlay != null) {
                activity.recordOverlay.setVisibility(View.GONE);
                activity.recordOverlay.invalidate();
            }
            activity.recordTimer.stop();
            activity.stopRecordButton.setEnabled(false);
            if (activity.recordingLayout != null) {
                activity.recordingLayout.setVisibility(View.GONE);
            }
            // Resetting the text keeps the next recording from briefly showing the old elapsed
            // time.
            activity.recordTimer.setText("00:00");
            activity.recordingLayout = null;
        }
        catch (Exception e) {
            // On failure the layout reference is still dropped before the error is shown, matching
            // the success path.
            if (activity.recordingLayout != null) {
                activity.recordingLayout = null;
            }
            // The error is shown through the UI thread, with code 0 here as opposed to the 1 used
            // by onRecordingFinished.
            activity.runOnUiThread(new ShowErrorRunnable(this, 0));
            FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
        }
    }
    
    @Override
    public void onRecordingFinished() {
        final String recordingName = (String) this.primary;
        final CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.secondary;
        try {
            if (activity.recordOverlay != null) {
                activity.recordOverlay.setVisibility(View.GONE);
                activity.recordOverlay.invalidate();
            }
            activity.recordTimer.stop();
            activity.stopRecordButton.setEnabled(false);
            if (activity.recordingLayout != null) {
                activity.recordingLayout.setVisibility(View.GONE);
            }
            activity.recordTimer.setText("00:00");
            // The path and the timer base both come from onRecordingStarted, so that call must
            // have run first.
            final String path = activity.recorder.outputPath;
            // outputPath is assigned in onRecordingStarted. Without it there is nothing to save, so only
            // a message is shown.
            if (path == null) {
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.city_not_found));
            }
            else {
                final File file = new File(path);
                // recordings above 10 MB are rejected and deleted
                if (file.length() > 10485760L) {
                    // Float division then truncation gives whole megabytes. For example,
                    // 15,728,640 bytes gives 15, and 11,000,000 bytes gives 10.49, shown as 10.
                    final int megabytes = (int) (file.length() / 1048576.0f);
                    final String template = activity.getResources().getString(R.string.recording_too_large);
                    final StringBuilder sb = new StringBuilder();
                    sb.append(megabytes);
                    sb.append("");
                    // The template takes the measured size first and the 10 MB limit second.
                    AGActionBarActivity.showToast(String.format(template, sb.toString(), "10"));
                    try {
                        // A failed delete is ignored, and the size warning has already been shown.
                        file.delete();
                    }
                    catch (Exception ex) {}
                }
                else {
                    // This is the duration in whole seconds since the timer base set in
                    // onRecordingStarted. For example, 65,400 ms gives 65.
                    final int seconds = (int) ((SystemClock.elapsedRealtime() - activity.recordTimer.getBase()) / 1000L);
                    // A short-lived background thread named after the recording takes the posted
                    // task, which hands the send back to the UI thread.
                    final HandlerThread handlerThread = new HandlerThread(recordingName);
                    handlerThread.start();
                    new Handler(handlerThread.getLooper()).post(() -> {
                        // The recording (CHAT_DIRECTORY/<name>.mp4) is sent as a voice message of that many seconds.
                        activity.runOnUiThread(() -> activity.sendMediaFile(activity.buildMediaEntry(recordingName, seconds, "AUDIO", ".mp4")));
                        // The thread's looper is quit once the send is queued, so each recording
                        // leaves no thread behind.
                        handlerThread.quit();
                    });
                }
            }
            // Both branches end here, so the layout reference is dropped whether the file was
            // sent, rejected or missing.
            if (activity.recordingLayout != null) {
                activity.recordingLayout = null;
            }
            return;
        }
        catch (Exception e) {
            if (activity.recordingLayout != null) {
                activity.recordingLayout = null;
            }
            activity.runOnUiThread(new ShowErrorRunnable(this, 1));
            FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
        }
    }
    
    @Override
    public void onRecordingStarted() {
        final CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.secondary;
        try {
            final String child = ChatMessagesActivity.CHAT_DIRECTORY;
            // The chat directory is created first so the recorder can write into it.
            AppUtils2.ensureDirectory(child);
            final StringBuilder sb = new StringBuilder();
            sb.append((String) this.primary);
            sb.append(".mp4");
            final String fileName = sb.toString();
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(child);
            sb2.append(File.separator);
            sb2.append(fileName);
            // For a name "rec1" the path becomes CHAT_DIRECTORY, the platform separator, then
            // "rec1.mp4".
            activity.recorder.outputPath = sb2.toString();
            // Resetting the base here is what makes onRecordingFinished's elapsed seconds start at this
            // point.
            activity.recordTimer.setBase(SystemClock.elapsedRealtime());
            activity.recordTimer.start();
            // The stop button is enabled only once the path and timer are set, and both end
            // callbacks disable it again.
            activity.stopRecordButton.setEnabled(true);
        }
        catch (Exception e) {
            // A failure is only logged. outputPath may then stay unset, and onRecordingFinished handles
            // that case.
            FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
        }
    }
    
    @Override
    public void onComplete() {
    }
    
    @Override
    public void onError(final Throwable t) {
        ((HotelInfoHotelNotificationView2Activity) this.secondary).currentActivity.runOnUiThread(new DispatchRunnable(this, 10, t, false));
    }
    
    @Override
    public void onNext(final Object o) {
        final ResponseHolder responseHolder = (ResponseHolder) o;
        final HtmlHolder htmlHolder = (HtmlHolder) responseHolder.getResponse();
        final HotelInfoHotelNotificationView2Activity activity = (HotelInfoHotelNotificationView2Activity) this.secondary;
        // Success needs a holder, non-null html and no response code, in which case the html goes
        // to task 9. Anything else, such as a set error code, posts dispatch code 24 with no data.
        if (htmlHolder != null && htmlHolder.html != null && responseHolder.getResponseCode() == null) {
            activity.currentActivity.runOnUiThread(new TaskRunnable(this, 9, htmlHolder, false));
        }
        else {
            activity.currentActivity.runOnUiThread(new app.tasks2.DispatchRunnable(this, 24));
        }
    }
    
    @Override
    public void onSubscribe(final Disposable subscription) {
    }
}
