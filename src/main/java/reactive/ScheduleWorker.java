/*
 * Disposable worker that schedules runnables; execute passes a task to schedule with a nanosecond
 * unit, since schedule takes no delay amount.
 */
package reactive;

import java.util.concurrent.TimeUnit;

import disposable.ArrowStateHolder;

import tasks.WorkerTask;

public abstract class ScheduleWorker implements ArrowStateHolder {

    public abstract ArrowStateHolder schedule(Runnable runnable, TimeUnit timeUnit);

    public void execute(WorkerTask task) {
        schedule(task, TimeUnit.NANOSECONDS);
    }
}
