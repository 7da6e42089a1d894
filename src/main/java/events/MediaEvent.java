package events;

import android.util.Log;

/**
 * A media error; handleError is where errors of background tasks that have no handler end up.
 */
public final class MediaEvent extends Event2 {

    public static void handleError(Throwable error) {
        Log.e("MediaEvent", "unhandled error", error);
    }
}
