package app.runner;

import app.tasks.ActivityLifecycleRecreater;

import events.ObserverEvent;
import events.ObserverHolder;

import app.dispatch.BaseBean;

import app.core.ActionCallback;

import app.tasks4.ScopedLock;
import app.tasks4.TaskExecutor;

import futures.ForegroundTracker;

import app.audio.CommentCallback;
import app.audio.PlaybackQueue;

import taskqueue.TaskKey;
import taskqueue.TaskSet;
import taskqueue.TaskQueue;
import taskqueue.TaskException;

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
import com.cyrotia.audioguide.ui.activities.chat.ChatCleaner;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import reporting.ErrorReporter;

import handles.TaskHandle;

import queues.RunnableQueue;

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

import scanning.ScanCallback;
import scanning.ScanManager;
import scanning.ScanResultConverter;
import scanning.ScanThrottle;

import pools.ThreadPools;

import scheduling.WorkScheduler;

import contexts.ErrorTags;

import workers.WorkerRunnable;

import playback.QueueHolder;

import guide.player.Utterance;
import speech.UtteranceQueue;

import util.StringUtils;

import app.monitor.AppState;

import app.tasks2.DispatchRunnable;

import crashlog.FileLogger;

import app.prefs.PreferenceStore;

/**
 * One Runnable type whose behaviour is chosen by kind. The expected types of payload and target
 * depend on kind, and a mismatch fails with a ClassCastException when run() reaches the cast. Any
 * kind above 12 runs the default branch.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object payload;
    public final Object target;
    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    public TaskRunnable(Object target, int kind, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 0 needs only the cleaner, so payload starts as null and is only set if cleanup throws.
     */
    public TaskRunnable(ChatCleaner cleaner) {
        kind = 0;
        target = cleaner;
    }

    private final void loadHotelInfo() {
        try {
            String fixedHtml = AGActionBarActivity.fixFontUrls(((HtmlHolder)payload).html);
            HotelInfoHotelNotificationView2Activity activity6 = (HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary;
            int NO_CODE = HotelInfoHotelNotificationView2Activity.NO_CODE;
            String filtered4 = activity6.filterUserProfileBlocks(fixedHtml);
            ((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).webView.loadDataWithBaseURL(null, filtered4, "text/html", "utf-8", null);
            // The stored notification is removed while holding FirebaseService.lock. The system
            // notification is then cancelled using the pushId's hashCode as its id.
            synchronized (FirebaseService.lock) {
                PreferenceStore.instance.removeNotification(((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).pushId);
            }
            FirebaseService.cancelNotifications(((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).pushId.hashCode(), ((HotelInfoHotelNotificationView2Activity)((ActionCallback)target).secondary).pushId);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    ChatCleaner.cleanup((ChatCleaner) this.target);
                } catch (Throwable throwable) {
                    this.payload = throwable;
                }
                break;
            case 1:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((ActivityLifecycleRecreater) this.target);
                break;
            case 2:
                ((ObserverHolder) this.target).observers.dispatch((ObserverEvent) this.payload);
                break;
            case 3:
                try {
                    ((Runnable) this.target).run();
                    return;
                } finally {
                    Object simpleArrayList = this.payload;
                    // The finally block runs scheduleNext under the ScopedLock's lock even when
                    // the target throws.
                    synchronized (((ScopedLock) simpleArrayList).lock) {
                        ((ScopedLock) this.payload).scheduleNext();
                    }
                }
            case 4: {
                HotelCallbackAdapter generalCallback = (HotelCallbackAdapter)this.payload;
                BaseBean fontTarget = (BaseBean)generalCallback.target;
                // With no target, nothing is delivered and the Typeface is dropped.
                if (fontTarget != null) {
                    fontTarget.onFontRetrieved((Typeface)this.target);
                    return;
                }
                break;
            }
            case 5: {
                String value = (String) this.payload;
                QueueHolder holder = (QueueHolder) this.target;
                // A callback tagged "#instruction" comes from an utterance played below, so it
                // does not advance the source index.
                if (!value.equals("#instruction")) {
                    PlaybackQueue ttsManager1 = (PlaybackQueue)holder.queue;
                    ttsManager1.index++;
                    if (ttsManager1.sources.size() > 0) {
                        PlaybackQueue ttsManager8 = (PlaybackQueue)holder.queue;
                        // Integer division happens before the Double wrap, so the value is
                        // truncated. For example, index 3 of 8 sources gives 300 / 8 = 37. The
                        // size check above keeps the divisor non-zero.
                        int progress = Double.valueOf(ttsManager8.index * 100 / ttsManager8.sources.size()).intValue();
                        ArrayList holders = ttsManager8.urls;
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
                if (((LinkedList)UtteranceQueue.getInstance().entryQueue).isEmpty()) {
                    ((PlaybackQueue)holder.queue).playNext();
                    return;
                }
                PlaybackQueue queue2 = (PlaybackQueue)holder.queue;
                // Each queued utterance is played with the "#instruction" tag, so its completion
                // returns here without moving the progress. The queued sources resume only once
                // entryQueue is empty.
                String text = ((Utterance)((LinkedList)UtteranceQueue.getInstance().entryQueue).poll()).text;
                CommentCallback.getInstance().playNowAndSave(text, 0, queue2.runnable, "#instruction");
                break;
            }
            case 6: {
                TaskHandle handle1 = (TaskHandle)this.payload;
                handle1.owner.verify();
                // Locks are taken in this order: the handle's lock, then the queue's monitor.
                synchronized (handle1.lock) {
                    synchronized ((TaskQueue)this.target) {
                        TaskSet registry = ((TaskQueue)this.target).registry;
                        TaskHandle handle3 = (TaskHandle)this.payload;
                        TaskExecutor defaultExecutor1 = ThreadPools.defaultExecutor;
                        TaskKey taskKey = new TaskKey(handle3, defaultExecutor1);
                        boolean registered = registry.items.contains(taskKey);
                        if (registered) {
                            ((TaskQueue)this.target).executorService.reset();
                            TaskQueue queue3 = (TaskQueue)this.target;
                            TaskHandle handle2 = (TaskHandle)this.payload;
                            try {
                                // Any failure while completing is rethrown as a TaskException. In
                                // that case finish() and drain() are skipped for this run.
                                handle2.complete(queue3.executorService, queue3.timeout, queue3.unit);
                            } catch (Throwable throwable6) {
                                throw new TaskException(throwable6);
                            }
                            ((TaskQueue)this.target).finish((TaskHandle)this.payload);
                        }
                        ((TaskQueue)this.target).drain();
                        return;
                    }
                }
            }
            case 7: {
                ForegroundTracker foregroundTracker = (ForegroundTracker)this.payload;
                try {
                    // A failure to obtain the foreground info goes to the tracker and is not
                    // thrown from run().
                    foregroundTracker.setForegroundInfo(((Worker)this.target).getForegroundInfo());
                    return;
                } catch (Throwable throwable7) {
                    foregroundTracker.fail(throwable7);
                    return;
                }
            }
            case 8:
                DispatchRunnable runnable = new DispatchRunnable(this, 14);
                ((FastMapActivity)this.target).runOnUiThread(runnable);
                break;
            case 9:
                this.loadHotelInfo();
                break;
            case 10: {
                StringBuilder builder1 = new StringBuilder();
                builder1.append(AppState.getStoragePath());
                String separator = File.separator;
                StringUtils.appendAll(builder1, separator, "RESTImageCache", separator);
                // The download goes to a file with a trailing "_", renamed once the progress reaches 100.
                String partPath = StringUtils.appendToString(builder1, (String)this.payload, "_");
                OutputStream outputStream = null;
                BufferedInputStream inputStream = null;
                HttpURLConnection connection = null;
                try {
                    String pdfUrl = (String)this.target;
                    connection = (HttpURLConnection)new URL(pdfUrl).openConnection();
                    // A progress entry is created only when none exists, so an entry already being
                    // tracked for this key is not reset to 0.
                    if (AppData.getInstance().getLoadedPdfProgress((String)this.payload) == null) {
                        AtomicInteger startProgress = new AtomicInteger(0);
                        AppData.getInstance().setLoadedPdfProgress((String)this.payload, startProgress);
                    }
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    outputStream = new BufferedOutputStream(new FileOutputStream(partPath), 100000);
                    byte[] buffer = new byte[100000];
                    while (true) {
                        int read = inputStream.read(buffer, 0, 100000);
                        if (read < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    // Progress reaches 100 only after the whole stream has been copied. An
                    // exception leaves it unchanged, so the partial file keeps its trailing "_".
                    AtomicInteger doneProgress = new AtomicInteger(100);
                    AppData.getInstance().setLoadedPdfProgress((String)this.payload, doneProgress);
                } catch (Exception ex7) {
                    FileLogger.logErrorWithThrowable("HotelInfoPdfViewActivity", "Exception!!!", ex7);
                } finally {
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
                    // Streams and the connection are closed before the rename, so the file is
                    // complete when it gets its final name.
                    AtomicInteger loadedPdfProgress = AppData.getInstance().getLoadedPdfProgress((String)this.payload);
                    if (loadedPdfProgress != null && loadedPdfProgress.get() >= 100) {
                        try {
                            File partFile = new File(partPath);
                            // Dropping the last character removes the "_" suffix added above.
                            String finalPath = partPath.substring(0, partPath.length() - 1);
                            partFile.renameTo(new File(finalPath));
                            HashMap map = PreferenceStore.instance.getStringMap("pdfCreateTime");
                            // The creation time is stored per key as a millisecond string in the
                            // "pdfCreateTime" map.
                            map.put((String)this.payload, "" + System.currentTimeMillis());
                            PreferenceStore.instance.putJsonMap(map, "pdfCreateTime");
                        } catch (Exception | Error ex9) {
                            FileLogger.logErrorWithThrowable("HotelInfoPdfViewActivity", "Exception!!!", ex9);
                        }
                    }
                }
                return;
            }
            case 11: {
                int ix = 0;
                RunnableQueue queue;
                // Runs up to 16 queued tasks, then hands itself back to the scheduler.
                do {
                    try {
                        ((Runnable)this.payload).run();
                    } catch (Throwable throwable11) {
                        ErrorReporter.handle(ErrorTags.DEFAULT, throwable11);
                    }
                    queue = (RunnableQueue)this.target;
                    Runnable runnable7 = queue.nextTask();
                    // An empty queue ends the loop without re-dispatching this runnable.
                    if (runnable7 == null) {
                        return;
                    }
                    this.payload = runnable7;
                } while (++ix < 16);
                // After 16 tasks the runnable is handed back to the dispatcher instead of draining
                // the whole queue in one run.
                WorkScheduler scheduler = queue.dispatcher;
                scheduler.dispatch(queue, this);
                return;
            }
            case 12: {
                long now = SystemClock.elapsedRealtime();
                ScanThrottle throttle = (ScanThrottle)this.target;
                long lastTime = throttle.lastTime;
                ScanCallback callback = throttle.callback;
                // Throttle with a 5 ms slack. For example, with interval 1000 and lastTime 10000,
                // a call at 10996 passes because 10000 <= 10996 - 1000 + 5 = 10001. Results
                // arriving sooner are dropped, not queued.
                if (lastTime <= now - callback.config.interval + 5L) {
                    throttle.lastTime = now;
                    ScanResultConverter converter = (ScanResultConverter)ScanManager.getInstance();
                    ArrayList list3 = new ArrayList<>();
                    for (ScanResult result : (List<ScanResult>)this.payload) {
                        list3.add(converter.convert(result));
                    }
                    callback.onResults(list3);
                }
                break;
            }
            default: {
                String workName = (String)this.payload;
                WorkerRunnable workerRunnable = (WorkerRunnable)this.target;
                try {
                    androidx.work.r_2 result = (androidx.work.r_2) workerRunnable.future.get();

                    // A null result is only logged. workerRunnable.result is left as it was.
                    if (result == null) {
                        androidx.work.t_2.d().b(WorkerRunnable.TAG, workerRunnable.workSpec.workerClassName + " returned a null result. Treating it as a failure.");
                    } else {
                        androidx.work.t_2.d().a(WorkerRunnable.TAG, workerRunnable.workSpec.workerClassName + " returned a " + result + ".");
                        workerRunnable.result = result;
                    }

                } catch (CancellationException ex4) {
                    androidx.work.t_2 logger = androidx.work.t_2.d();
                    // The cancellation is logged only when the logger's level allows info output
                    // (Log.INFO is 4).
                    if (logger.a <= 4) {
                        Log.i(WorkerRunnable.TAG, workName + " was cancelled", ex4);
                    }
                } catch (InterruptedException ex2) {
                    androidx.work.t_2.d().c(WorkerRunnable.TAG, workName + " failed because it threw an exception/error", ex2);
                } catch (ExecutionException ex6) {
                    androidx.work.t_2.d().c(WorkerRunnable.TAG, workName + " failed because it threw an exception/error", ex6);
                } finally {
                    // finishWork runs after every outcome, including cancellation and failure.
                    workerRunnable.finishWork();
                }
                break;
            }
        }
    }
}
