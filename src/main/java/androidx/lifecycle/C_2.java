/*
 * Extends B_2 with two setters: f takes a value from any thread and schedules j on the main
 * looper, while e stores its value right after calling B_2.a.
 */
package androidx.lifecycle;

import android.os.Looper;

import executor.MainThreadExecutor;
import executor.TaskDispatcher;

public class C_2 extends B_2 {
    public final void f(Object obj) {
        boolean postTask;

        // Only a call that finds f still equal to k posts j. Calls that find f already changed
        // just overwrite it, so the last value wins.
        synchronized (a) {
            postTask = f == k;
            f = obj;
        }

        if (!postTask) {
            return;
        }
        TaskDispatcher taskDispatcher = TaskDispatcher.getInstance();
        MainThreadExecutor mainExecutor = taskDispatcher.delegate;

        // Lazily create the main-thread handler under the executor's lock
        if (mainExecutor.mainHandler == null) {
            synchronized (mainExecutor.lock) {
                // The check is repeated inside the lock so that two threads passing the outer
                // check together create only one handler.
                if (mainExecutor.mainHandler == null) {
                    mainExecutor.mainHandler = MainThreadExecutor.createAsyncHandler(Looper.getMainLooper());
                }
            }
        }
        (mainExecutor.mainHandler).post(j);
    }

    @Override
    public final void e(Object obj) {
        B_2.a("setValue");
        // g is bumped before e is stored, so g counts every value set; for example, three calls
        // raise it by 3.
        g++;
        e = obj;
        c(null);
    }
}
