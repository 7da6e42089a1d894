/*
 * JobService for content-change jobs. When the application context is the AGApplication, it takes
 * the URIs that triggered the job and passes each non-null one to the picture handler or the video
 * handler, chosen by the job id. The work runs synchronously inside onStartJob, which returns
 * false so that the scheduler treats the job as finished. onStopJob returns true, which asks for a
 * reschedule when the job is stopped early. Needs API level N, where triggered content URIs are
 * available.
 */
package com.cyrotia.audioguide.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.cyrotia.audioguide.AGApplication;

import java.util.Collection;
import java.util.Objects;

import crashlog.FileLogger;

@TargetApi(Build.VERSION_CODES.N)
public class PhotoSaveJobService extends JobService {

    static {
        new Handler();
    }


    public PhotoSaveJobService() {
        super();
    }

    @Override
    public final boolean onStartJob(final JobParameters jobParams) {
        Context ctx = getApplicationContext();

        if(ctx instanceof AGApplication) {
            Objects.toString(jobParams);
            // Android returns null here when no URIs were recorded or too many changed to list.
            Uri[] uris = jobParams.getTriggeredContentUris();

            // generic emptiness test, as used for strings and collections
            Object urisValue = uris;
            boolean empty;
            // For an array, this chain comes down to: null or length 0 means empty, and then
            // nothing is processed.
            if (urisValue == null) {
                empty = true;
            } else if (urisValue instanceof CharSequence) {
                empty = String.valueOf(urisValue).trim().length() == 0;
            } else if (urisValue instanceof StringBuilder) {
                empty = String.valueOf(urisValue).trim().length() == 0;
            } else if (urisValue instanceof Collection) {
                empty = ((Collection<?>) urisValue).isEmpty();
            } else {
                empty = uris.length == 0;
            }

            if (!empty) {
                if (uris != null && uris.length != 0) {
                    StringBuilder sb = new StringBuilder(uris.length * 30);
                    for (int i = 0; i < uris.length; i++) {
                        uris[i].toString();
                    }
                }
                // An IllegalStateException from processing is logged, and the job still ends here.
                try {
                    // The job id selects the handler, and a job with any other id processes no
                    // URIs.
                    if (jobParams.getJobId() == 7863457) {
                        for (int i = 0; i < uris.length; i++) {
                            // processUri is given uris[i].
                            if (uris[i] != null) {
                                new PictureTakenReceiver();
                                PictureTakenReceiver.processUri(uris[i], (AGApplication) ctx);
                            }
                        }
                    } else if (jobParams.getJobId() == 4566456) {
                        for (int i = 0; i < uris.length; i++) {
                            if (uris[i] != null) {
                                new VideoTakenReceiver();
                                VideoTakenReceiver.processUri(uris[i], (AGApplication) ctx);
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    //eat it
                    FileLogger.logErrorWithThrowable("com.cyrotia.audioguide.services.PhotoSaveJobService", "IllegalStateException @53", e);
                }
            }
        }
        // Returning false tells JobScheduler the work is already done.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParams) {
        return true;
    }

}
