/*
 * Runs SubscribeWorkerBatch directly, without WorkManager, and checks PreferenceStore afterwards.
 * Owners queued with addMustBePushOwner must end up in the enabled set, and the queue must be
 * emptied. A second run with an empty queue must still return success and leave both owners
 * enabled.
 */
package com.cyrotia.audioguide.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SubscribeWorkerBatchTest {

    private static ListenableWorker.Result run() {
        // Runnable::run as the background executor makes any work the worker hands to it run on
        // the calling thread; the null slots are not used by a direct doWork call.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        return new SubscribeWorkerBatch(RuntimeEnvironment.getApplication(), params).doWork();
    }

    @Test
    public void partnersThatMustPushGetTheirNoticesSwitchedOn() {
        PreferenceStore store = PreferenceStore.instance;
        store.addMustBePushOwner("p1");
        store.addMustBePushOwner("p2");
        assertEquals(ListenableWorker.Result.success(), run());
        assertEquals(new HashSet<>(Arrays.asList("p1", "p2")), store.getEnPushOwners());
        assertTrue(store.getMustBePushOwners().isEmpty());
        // a second run with nothing to do keeps the owners switched on
        assertEquals(ListenableWorker.Result.success(), run());
        assertEquals(2, store.getEnPushOwners().size());
    }
}
