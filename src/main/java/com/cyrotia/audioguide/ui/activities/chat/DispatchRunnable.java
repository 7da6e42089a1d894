package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.work.ForegroundInfo;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteDataListener;
import com.cyrotia.audioguide.ui.activities.customtab.AppServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.activities.hotels.PendingAction;
import com.cyrotia.audioguide.ui.activities.hotels.SpecKeys;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

import ble.ScanDispatcher;
import constraints.ConstraintWatcher;
import delay.DelayedScheduler;
import engine.CallbackEntry;
import engine.CallbackFailure;
import engine.CallbackList;
import engine.LoadJob;
import executor.SerialTaskExecutor;
import executors.ExecutorPool;
import filter.FilterListener;
import foreground.ForegroundDispatcher;
import functional.ValueConsumer;
import futures.Cancellation;
import futures.SettableResult;
import imagerequest.ImageRequest;
import jobs.ActiveJob;
import jobs.JobDispatcher;
import crashlog.FileLogger;
import popup.AnchoredPopup;
import recreation.RecreationHelper;
import recreation.RecreationState;
import spec.ResultCallback;
import spec.WorkItem;
import workrun.WorkProcessor;
import workrun.WorkRunner;
import workutil.DirectExecutor;
import workutil.ForegroundUpdateRunnable;
import workutil.ForegroundUpdateTask;
import workutil.ForegroundUpdater;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * One Runnable type that carries many unrelated deferred actions. kind picks the action, and
 * argument and state are cast differently for each kind, so a mismatched pair fails with
 * ClassCastException only when run() executes.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public Object state;
    public final Object argument;

    /**
     * Used only for kind 0. state starts null and later receives any Throwable the task throws.
     */
    public DispatchRunnable(ThreadQuitRunnable task) {
        this.kind = 0;
        this.argument = task;
    }

    /**
     * The flag parameter is accepted but never stored.
     */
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
            case 0:
                try {
                    ThreadQuitRunnable.perform((ThreadQuitRunnable) argument);
                } catch (Throwable e) {
                    // The failure is kept in state for a caller to read afterwards instead of
                    // escaping run().
                    state = e;
                }
                return;
            case 1:
                ((RecreationState) state).token = argument;
                return;
            case 2:
                try {
                    // The stop method that takes a reason string is preferred; the older
                    // two-argument form is used when that one is null.
                    Method performStopWithReason = RecreationHelper.performStopWithReason;
                    if (performStopWithReason != null) {
                        performStopWithReason.invoke(state, argument, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreationHelper.performStop.invoke(state, argument, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only an exact RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are swallowed.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    // Reflection and invocation failures are logged and ignored, so recreation
                    // carries on.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
                return;
            case 3: {
                ForegroundDispatcher dispatcher = (ForegroundDispatcher) argument;
                WorkProcessor processor = dispatcher.workManager.processor;
                String workId = (String) state;
                WorkItem spec;
                // The runner is looked up under the processor lock. A missing runner leaves spec
                // null, and nothing is tracked.
                synchronized (processor.lock) {
                    WorkRunner runner = processor.getRunner(workId);
                    if (runner != null) {
                        spec = runner.spec;
                    } else {
                        spec = null;
                    }
                }
                if (spec != null && spec.hasConstraints()) {
                    // Both maps use the same spec key and are updated under one lock, so specsById
                    // and trackedJobs stay in step.
                    synchronized (dispatcher.lock) {
                        dispatcher.specsById.put(SpecKeys.keyOf(spec), spec);
                        ActiveJob job = ConstraintWatcher.listen(dispatcher.constraintsTracker, spec,
                                (JobDispatcher) ((SerialTaskExecutor) dispatcher.taskExecutor).dispatcher, dispatcher);
                        dispatcher.trackedJobs.put(SpecKeys.keyOf(spec), job);
                    }
                }
                return;
            }
            case 4: {
                ForegroundUpdateTask task = (ForegroundUpdateTask) argument;
                // A cancelled outer future is left untouched. Otherwise every failure, including a
                // null ForegroundInfo, goes into task.future rather than out of run().
                if (!(task.future.value instanceof Cancellation)) {
                    try {
                        ForegroundInfo foregroundInfo = (ForegroundInfo) ((SettableResult) state).get();
                        if (foregroundInfo == null) {
                            String message = "Worker was marked important (" + task.spec.workerClassName
                                    + ") but did not provide ForegroundInfo";
                            throw new IllegalStateException(message);
                        }
                        androidx.work.t_2.d().a(ForegroundUpdateTask.TAG, "Updating notification for " + task.spec.workerClassName);
                        SettableResult future = task.future;
                        ForegroundUpdater updater = task.foregroundUpdater;
                        Context context = task.context;
                        UUID id = task.worker.getId();
                        SettableResult updateFuture = new SettableResult();
                        ForegroundUpdateRunnable updateRunnable = new ForegroundUpdateRunnable(updater, updateFuture, id, foregroundInfo, context);
                        updater.taskExecutor.execute(updateRunnable);
                        // The outer future completes with whatever the update future produces.
                        future.setFuture(updateFuture);
                    } catch (Throwable e) {
                        task.future.setException(e);
                    }
                }
                return;
            }
            case 5:
                ((ValueConsumer) state).accept(argument);
                return;
            case 6: {
                ImageRequest request = (ImageRequest) state;
                request.stateVerifier.verify();
                // Locks are taken request first, then job. Keeping that order wherever both are
                // held avoids deadlock.
                synchronized (request.requestLock) {
                    synchronized ((LoadJob) argument) {
                        LoadJob job = (LoadJob) argument;
                        CallbackList callbacks = job.callbacks;
                        DirectExecutor executor = ExecutorPool.direct;
                        CallbackEntry entry = new CallbackEntry(request, executor);
                        // The result is delivered only if an equal entry is still in the job's
                        // callbacks.
                        if (callbacks.entries.contains(entry)) {
                            try {
                                request.onResourceReady(job.engineResource, 5);
                            } catch (Throwable e) {
                                // Callback failures leave run() wrapped as CallbackFailure.
                                throw new CallbackFailure(e);
                            }
                        }
                        // Runs whether or not the result was delivered.
                        job.releaseCallback();
                    }
                }
                return;
            }
            case 7: {
                AppServicesActivity activity = (AppServicesActivity) argument;
                try {
                    FrameLayout layout = (FrameLayout) activity.findViewById(2131363578);
                    Fragment fragment = activity.sideFragment;
                    // If the fragment view or container is not ready, the Handler in state retries
                    // after 500 ms. There is no retry limit.
                    if (fragment != null && fragment.getView() != null && layout != null) {
                        activity.sideFragment.getView().setVisibility(0);
                        // Width is capped at the shorter screen side, e.g. 1080x2340 gives 1080,
                        // so the panel fits in either orientation.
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
            case 8: {
                FilterViewFast filterView = (FilterViewFast) argument;
                // The title is set before listeners are notified. The listener is cast to
                // RouteDataListener, so any other FilterListener type fails here.
                filterView.titleView.setText((String) state);
                FilterListener listener = filterView.filterListener;
                if (listener != null) {
                    ArrayList items = filterView.selectedItems;
                    ((RouteDataListener) listener).onItemsChanged(items);
                }
                return;
            }
            case 9:
                try {
                    ((ImageViewHolder) argument).imageView.setImageDrawable((Drawable) state);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImageDownloader", "Exception!!!", e);
                }
                return;
            case 10: {
                ResultCallback callback = (ResultCallback) argument;
                try {
                    // state must be a Throwable. The finally block hides the progress view (8 is
                    // GONE) even if building the toast throws.
                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", (Throwable) state);
                    AGActionBarActivity.showToast(((HotelInfoHotelNotificationView2Activity) callback.owner)
                            .getString(2131887310));
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
                } finally {
                    View progressView = ((HotelInfoHotelNotificationView2Activity) callback.owner).progressView;
                    if (progressView != null) {
                        progressView.setVisibility(8);
                    }
                }
                return;
            }
            case 11: {
                // Example: an anchor at screen (100, 200), 50x30, with offsets (10, 5) gives
                // Rect(110, 205, 160, 235).
                int[] location = new int[2];
                AnchoredPopup popup = (AnchoredPopup) argument;
                View anchor = popup.anchorView;
                anchor.getLocationOnScreen(location);
                int x = location[0];
                int left = popup.offsetX + x;
                int top = location[1] + popup.offsetY;
                int right = anchor.getWidth() + x + popup.offsetX;
                int y = location[1];
                int bottom = anchor.getHeight() + y + popup.offsetY;
                popup.anchorBounds = new Rect(left, top, right, bottom);
                ((PendingAction) state).run();
                return;
            }
            case 12:
                ((ScanDispatcher) argument).scanner.callbackHandler.deliver(4, (ScanResult) state);
                return;
            case 13: {
                WorkRunner runner = (WorkRunner) argument;
                // Work starts only when not cancelled and the state future yields without error.
                // Any failure, including one from startWork, goes into resultFuture.
                if (!(runner.resultFuture.value instanceof Cancellation)) {
                    try {
                        ((SettableResult) state).get();
                        androidx.work.t_2.d().a(WorkRunner.TAG, "Starting work for " + runner.spec.workerClassName);
                        runner.resultFuture.setFuture(runner.worker.startWork());
                    } catch (Throwable e) {
                        runner.resultFuture.setException(e);
                    }
                }
                return;
            }
            // Covers every kind not listed above.
            default: {
                androidx.work.t_2 logger = androidx.work.t_2.d();
                WorkItem spec = (WorkItem) state;
                logger.a(DelayedScheduler.TAG, "Scheduling work " + spec.id);
                ((DelayedScheduler) argument).scheduler.schedule(spec);
                return;
            }
        }
    }
}
