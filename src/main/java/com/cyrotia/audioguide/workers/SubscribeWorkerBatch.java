package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/** Subscribes all owners that must be pushed at once, after the first notice-permission offer. */
public class SubscribeWorkerBatch extends SubscribeWorker {

    public SubscribeWorkerBatch(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
}
