package com.cyrotia.audioguide.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.prefs.PreferenceStore;

/**
 * Subscribes the device to the notices of push owners (hotels, destinations, the user): their ids go
 * into the enabled owners ("en_push_owners"), for which FirebaseSyncTask asks the server for new
 * notices at its next synchronization. This worker takes every owner that must be pushed and that
 * the user did not disable.
 */
public class SubscribeWorker extends Worker {

    public SubscribeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** The owner ids to subscribe to. */
    protected Collection<String> owners() {
        Set<String> owners = new HashSet<>(PreferenceStore.instance.getMustBePushOwners());
        owners.removeAll(prefs().getStringSet("dis_push_owners", new HashSet<>()));
        return owners;
    }

    @NonNull
    @Override
    public Result doWork() {
        Set<String> enabled = new HashSet<>(PreferenceStore.instance.getEnPushOwners());
        for (String owner : owners()) {
            if (owner != null && !owner.isEmpty()) {
                enabled.add(owner);
            }
        }
        prefs().edit().putStringSet("en_push_owners", enabled).apply();
        return Result.success();
    }

    static SharedPreferences prefs() {
        return (SharedPreferences) PreferenceStore.instance.preferences;
    }
}
