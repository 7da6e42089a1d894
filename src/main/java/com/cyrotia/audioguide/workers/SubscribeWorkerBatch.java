/*
 * Moves each owner in the must-be-pushed list into the enabled owners, then removes it from the
 * must-be list, so a second run finds nothing left to add.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashSet;
import java.util.Set;

import app.prefs.PreferenceStore;

/**
 * Turns on notices for every partner whose notices must be on (must_be_push_owners): each moves
 * into en_push_owners, whose notices the app then fetches.
 */
public final class SubscribeWorkerBatch extends Worker {

    public SubscribeWorkerBatch(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Set<String> mustBe = new HashSet<>(PreferenceStore.instance.getMustBePushOwners());
        // Nothing is pending, so the stored enabled set is left untouched.
        if (mustBe.isEmpty())
            return Result.success();
        Set<String> enabled = new HashSet<>(PreferenceStore.instance.getEnPushOwners());
        enabled.addAll(mustBe);
        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putStringSet("en_push_owners", enabled).apply();
        // The must-be entries are dropped one owner at a time, only after the enlarged enabled set
        // has been handed to the editor.
        for (String owner : mustBe)
            PreferenceStore.instance.removeMustBePushOwner(owner);
        return Result.success();
    }
}
