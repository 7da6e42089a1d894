/*
 * Retained fragment without UI that owns one AGAsyncTask and keeps the task's callbacks pointed at
 * whichever activity is currently attached. onAttach casts the activity to TaskCallbacks and
 * rewires any existing task. onDetach clears the callbacks so that the task never reports to a
 * detached activity. startTask needs the fragment to be attached and tagged.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;

public class TaskFragment<Params, Progress, Result> extends Fragment {
    public AGAsyncTask<Params, Progress, Result> task;
    public AGAsyncTask.TaskCallbacks callbacks;

    public final void startTask(AGAsyncTask<Params, Progress, Result> theTask,
                          Params params) {
        task = theTask;
        // A tag that starts with "task_fragment" does not become the task id. Any other tag does;
        // for example, the tag "partnersRemove" gives the task the id "partnersRemove". A null tag
        // fails here.
        if (!getTag().startsWith("task_fragment")) {
            task.setId(getTag());
        }
        // The callbacks are set before execute so that the task reports to the current activity
        // from the start.
        task.setCallbacks(callbacks);
        task.execute(params);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TaskCallbacks, or this cast throws.
        callbacks = (AGAsyncTask.TaskCallbacks) activity;
        if (task != null) {
            if (!getTag().startsWith("task_fragment")) {
                task.setId(getTag());
            }
            task.setCallbacks(callbacks);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callbacks = null;
        if (task != null) {
            task.setCallbacks(null);
        }
    }
}
