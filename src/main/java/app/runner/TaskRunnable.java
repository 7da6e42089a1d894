/*
 * Runs one of several jobs chosen by an integer kind, with payload and target carrying that job's
 * inputs. Kind 5 advances an audio playback queue and pushes its percentage to seek bars, then
 * plays either the next source or the next queued instruction utterance. Kind 8 posts a kind-14
 * DispatchRunnable wrapping this object to a map activity's UI thread. Kind 9 loads filtered hotel
 * HTML into a web view and clears the matching stored and system notification. Kind 10 downloads a
 * URL to a partial cache file, tracks progress in shared AppData state keyed by payload, and on
 * completion renames the file and records its creation time.
 */
package app.runner;




import app.core.ActionCallback;



import app.audio.CommentCallback;
import app.audio.PlaybackQueue;
import app.haptics.MultiTypeListener;


import android.app.Application;
import android.bluetooth.le.ScanResult;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.Worker;

import app.listeners.TtsPlayerHolder;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HtmlHolder;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;




import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;








import util.StringUtils;

import app.monitor.AppState;

import app.tasks2.DispatchRunnable;

import crashlog.FileLogger;

import app.prefs.PreferenceStore;

/**
 * One Runnable type whose behaviour is chosen by kind. The expected types of payload and target
 * depend on kind, and a mismatch fails with a ClassCastException when run() reaches the cast. Any
 * other kind does nothing.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); only 5, 8, 9 and 10 do any work.
     */
    public final int kind;
    /**
     * Not final, unlike kind and target; it is read as a String for kinds 5 and 10 and as an
     * HtmlHolder for kind 9.
     */
    public Object payload;
    /**
     * Read as a MultiTypeListener for kind 5, a FastMapActivity for kind 8, an ActionCallback for
     * kind 9 and a URL string for kind 10.
     */
    public final Object target;
    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Takes target first and ignores flag, so it builds the same object as the other constructor.
     */
    public TaskRunnable(Object target, int kind, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes font URLs in the payload HTML, filters it through the activity held in the callback's
     * secondary field, and loads the result into that activity's web view with a null base URL.
     */
    private final void loadHotelInfo() {
        try {
            String fixedHtml = AGActionBarActivity.fixFontUrls(((HtmlHolder)payload).html);
            HotelInfoHotelNotificationView2Activity activity = (HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary;
            int NO_CODE = HotelInfoHotelNotificationView2Activity.NO_CODE;
            String filteredHtml = activity.filterUserProfileBlocks(fixedHtml);
            ((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).webView.loadDataWithBaseURL(null, filteredHtml, "text/html", "utf-8", null);
            // The stored notification is removed while holding FirebaseService.lock. The system
            // notification is then cancelled using the pushId's hashCode as its id.
            synchronized (FirebaseService.lock) {
                PreferenceStore.instance.removeNotification(((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).pushId);
            }
            FirebaseService.cancelNotifications(((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).pushId.hashCode(), ((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).pushId);
        } catch (Exception e) {
            // Any failure here, including a cast of the wrong payload or target, is logged and not
            // rethrown.
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5: {
                String value = (String) this.payload;
                MultiTypeListener holder = (MultiTypeListener) this.target;
                // A payload of "#instruction" skips the index advance and seek bar update; the
                // same tag goes with the instruction playback at the end of this case.
                if (!value.equals("#instruction")) {
                    PlaybackQueue queue = (PlaybackQueue)holder.target;
                    queue.index++;
                    if (queue.sources.size() > 0) {
                        // Example: index 3 of 8 sources gives 300 / 8, reported as 37; the size
                        // check above keeps this from dividing by zero.
                        int progress = Double.valueOf(queue.index * 100 / queue.sources.size()).intValue();
                        // Every entry of urls is cast to TtsPlayerHolder, so any other element
                        // type fails here.
                        ArrayList holders = queue.urls;
                        if (holders != null) {
                            int size = holders.size();
                            int index = 0;
                            while (index < size) {
                                Object item = holders.get(index);
                                index++;
                                AudioSeekBar view = ((TtsPlayerHolder)item).playerView.seekBar;
                                // Leave the seek bar alone while the user is dragging it.
                                if (!view.touching) {
                                    view.setProgress(progress);
                                }
                            }
                        }
                    }
                }
                // This is the singleton guide.player.PlaybackQueue, a different class from the
                // app.audio queue in holder.target; with no pending utterance, normal playback
                // continues.
                if (((LinkedList)guide.player.PlaybackQueue.getInstance().entryQueue).isEmpty()) {
                    ((PlaybackQueue)holder.target).playNext();
                    return;
                }
                PlaybackQueue queue = (PlaybackQueue)holder.target;
                // poll removes the head utterance, so each queued instruction is played once
                // before playback returns to the sources.
                String text = ((guide.player.Utterance)((LinkedList)guide.player.PlaybackQueue.getInstance().entryQueue).poll()).text;
                CommentCallback.getInstance().playNowAndSave(text, 0, queue.runnable, "#instruction");
                break;
            }
            case 8:
                DispatchRunnable runnable = new DispatchRunnable(this, 14);
                ((FastMapActivity)this.target).runOnUiThread(runnable);
                break;
            case 9:
                this.loadHotelInfo();
                break;
            case 10: {
                // Example: payload "menu.pdf" gives <storage>/RESTImageCache/menu.pdf_.
                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(AppState.getStoragePath());
                String separator = File.separator;
                StringUtils.appendAll(pathBuilder, separator, "RESTImageCache", separator);
                // The download goes to a file with a trailing "_", renamed once the progress reaches 100.
                String partPath = StringUtils.appendToString(pathBuilder, (String)this.payload, "_");
                OutputStream outputStream = null;
                BufferedInputStream inputStream = null;
                HttpURLConnection connection = null;
                try {
                    String pdfUrl = (String)this.target;
                    // For this kind the target is the URL string and the payload is the cache key
                    // and file name.
                    connection = (HttpURLConnection)new URL(pdfUrl).openConnection();
                    // A progress entry is created when none exists or the previous one finished, so
                    // an entry still being tracked for this key is not reset to 0.
                    AtomicInteger previousProgress = AppData.getInstance().getLoadedPdfProgress((String)this.payload);
                    if (previousProgress == null || previousProgress.get() >= 100) {
                        AtomicInteger startProgress = new AtomicInteger(0);
                        AppData.getInstance().setLoadedPdfProgress((String)this.payload, startProgress);
                    }
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    // The same 100000 bytes size both the output buffer and each read chunk.
                    outputStream = new BufferedOutputStream(new FileOutputStream(partPath), 100000);
                    byte[] buffer = new byte[100000];
                    while (true) {
                        // The progress entry is not updated inside this loop; it goes from 0
                        // straight to 100 once the stream ends.
                        int read = inputStream.read(buffer, 0, 100000);
                        if (read < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    // Reached only after every byte was written, so an exception leaves the entry
                    // below 100.
                    AtomicInteger doneProgress = new AtomicInteger(100);
                    AppData.getInstance().setLoadedPdfProgress((String)this.payload, doneProgress);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoPdfViewActivity", "Exception!!!", e);
                } finally {
                    // Each close swallows its own error so the later cleanup still runs; the
                    // output is closed, and so flushed, before the rename below.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ignored) {}
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {}
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Checks the stored entry instead of a local flag; a failure before completion
                    // leaves the file with its trailing underscore.
                    AtomicInteger loadedPdfProgress = AppData.getInstance().getLoadedPdfProgress((String)this.payload);
                    if (loadedPdfProgress != null && loadedPdfProgress.get() >= 100) {
                        try {
                            File partFile = new File(partPath);
                            // Drops the final "_": ".../menu.pdf_" becomes ".../menu.pdf".
                            String finalPath = partPath.substring(0, partPath.length() - 1);
                            partFile.renameTo(new File(finalPath));
                            // The whole pdfCreateTime map is read, given this key's time in
                            // milliseconds as a string, and written back.
                            HashMap map = PreferenceStore.instance.getStringMap("pdfCreateTime");
                            map.put((String)this.payload, "" + System.currentTimeMillis());
                            PreferenceStore.instance.putJsonMap(map, "pdfCreateTime");
                        } catch (Exception | Error e) {
                            FileLogger.logErrorWithThrowable("HotelInfoPdfViewActivity", "Exception!!!", e);
                        }
                    }
                }
                return;
            }
            default:
                break;
        }
    }
}
