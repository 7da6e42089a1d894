/*
 * Runs one TaskRunnable and then disposes the worker it came from, whether the task returns or
 * throws. While the task runs, runner holds the running thread, which lets dispose tell a call
 * from inside the task from an outside one.
 */
package reactive;

import disposable.ArrowStateHolder;

import events.MediaEvent;

import app.runner.TaskRunnable;

import schedulers.AGPermissionListener;

public final class ScheduledRunnable implements ArrowStateHolder, Runnable {

    public final TaskRunnable task;
    public final ScheduleWorker worker;

    /**
     * Non-null only while run is executing.
     */
    public Thread runner;

    public ScheduledRunnable(TaskRunnable task, ScheduleWorker worker) {
        this.task = task;
        this.worker = worker;
    }

    @Override
    public final void dispose() {
        // On the worker's own thread an executor-backed worker is shut down directly.
        if (runner == Thread.currentThread() && worker instanceof AGPermissionListener) {
            AGPermissionListener executorScheduleWorker = (AGPermissionListener) worker;
            if (!executorScheduleWorker.disposed) {
                executorScheduleWorker.disposed = true;
                executorScheduleWorker.executor.shutdown();
            }
        } else {
            worker.dispose();
        }
    }

    @Override
    public final void run() {
        runner = Thread.currentThread();
        try {
            task.run();
        } catch (Throwable th) {
            try {
                MediaEvent.handleError(th);
                throw th;
            } finally {
                dispose();
                runner = null;
            }
        }
        // runner is still set here, so an executor-backed worker takes the direct shutdown path.
        dispose();
        runner = null;
    }
}
