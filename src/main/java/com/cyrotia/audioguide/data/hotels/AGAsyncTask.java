/*
 * Adds optional reporting to AsyncTask. Each lifecycle hook forwards to the TaskCallbacks given by
 * setCallbacks, using the overload that takes an id when setId gave one and the plain overload
 * otherwise. With no callbacks set, the hooks do nothing.
 */
package com.cyrotia.audioguide.data.hotels;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports to the TaskCallbacks set on it (the activity that hosts its
 * TaskFragment). A task with an id reports through the callbacks that take that id.
 */
public abstract class AGAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface TaskCallbacks {
        void onPreExecute(String id);

        void onProgressUpdate(Object progress, String id);

        void onPostExecute(Object result, String id);

        void onCancelled(String id);

        void onPreExecute();

        void onProgressUpdate(Object progress);

        void onPostExecute(Object result);

        void onCancelled();
    }

    /**
     * May be null, and it can be replaced at any time; each hook reads the current value when it
     * runs.
     */
    private TaskCallbacks callbacks;
    private String id;

    public void setCallbacks(TaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Choose the id-taking overloads; leave null for the plain ones.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        // Without callbacks the task still runs, but nothing is told.
        if (callbacks == null) {
            return;
        }
        if (id != null) {
            callbacks.onPreExecute(id);
        } else {
            callbacks.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        if (callbacks == null) {
            return;
        }
        // Only the first published value is forwarded. publishProgress() with no values forwards
        // null.
        Object progress = values != null && values.length > 0 ? values[0] : null;
        if (id != null) {
            callbacks.onProgressUpdate(progress, id);
        } else {
            callbacks.onProgressUpdate(progress);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callbacks == null) {
            return;
        }
        if (id != null) {
            callbacks.onPostExecute(result, id);
        } else {
            callbacks.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (callbacks == null) {
            return;
        }
        if (id != null) {
            callbacks.onCancelled(id);
        } else {
            callbacks.onCancelled();
        }
    }
}
