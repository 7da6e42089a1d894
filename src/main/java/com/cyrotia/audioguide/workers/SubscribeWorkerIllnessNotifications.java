/*
 * Narrows SubscribeWorker to the stored destination id alone, bypassing the disabled-owners filter
 * of the base owners(). doWork adds that id to the enabled owners unless it is empty or null.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.prefs.PreferenceStore;

import java.util.Collection;
import java.util.Collections;

/** Subscribes to the illness (contact tracing) notices of the stored destination. */
public class SubscribeWorkerIllnessNotifications extends SubscribeWorker {

    public SubscribeWorkerIllnessNotifications(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected Collection<String> owners() {
        return Collections.singletonList(PreferenceStore.instance.getDestinationIdOrEmpty());
    }
}
