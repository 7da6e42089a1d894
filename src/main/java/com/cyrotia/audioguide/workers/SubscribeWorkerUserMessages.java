/*
 * Narrows SubscribeWorker to the user id from HotelInfoPreferences alone, without the base
 * disabled-owners filter. doWork adds that id to the enabled owners and skips it when it is null
 * or empty.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.util.Collection;
import java.util.Collections;

/** Subscribes to the signed-in user's own messages. */
public class SubscribeWorkerUserMessages extends SubscribeWorker {

    public SubscribeWorkerUserMessages(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected Collection<String> owners() {
        return Collections.singletonList(HotelInfoPreferences.getUserId());
    }
}
