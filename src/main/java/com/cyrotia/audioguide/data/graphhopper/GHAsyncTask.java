package com.cyrotia.audioguide.data.graphhopper;

import android.os.AsyncTask;

/**
 * AsyncTask that runs saveDoInBackground and keeps any error it throws.
 * If the operation failed, the error and its message are available afterwards.
 */
public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
    private Throwable error;

    /**
     * Any Throwable, Errors included, is stored and the result becomes null, so callers check
     * hasError before using it.
     */
    @Override
    public C doInBackground(A... params) {
        try {
            return saveDoInBackground(params);
        } catch (Throwable t) {
            error = t;
            return null;
        }
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Can return null when the stored error has no message.
     */
    public String getErrorMessage() {
        if (hasError()) {
            return error.getMessage();
        }
        return "No Error";
    }

    public boolean hasError() {
        return error != null;
    }

    public abstract C saveDoInBackground(A... params);
}
