/*
 * Takes every disabled owner out of the enabled owners and stores what remains; owners in neither
 * set are untouched.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.prefs.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

/** Unsubscribes from the owners the user disabled: they leave the enabled owners. */
public class UnsubscribeWorker extends Worker {

    public UnsubscribeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Set<String> enabled = new HashSet<>(PreferenceStore.instance.getEnPushOwners());
        // A missing disabled set reads as empty, which leaves the enabled set as it was and saves
        // it back unchanged.
        enabled.removeAll(SubscribeWorker.prefs().getStringSet("dis_push_owners", new HashSet<>()));
        SubscribeWorker.prefs().edit().putStringSet("en_push_owners", enabled).apply();
        return Result.success();
    }
}
