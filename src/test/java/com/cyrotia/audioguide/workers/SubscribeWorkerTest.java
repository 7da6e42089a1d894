/*
 * Walks PreferenceStore's push-owner sets through three workers, each called with doWork directly.
 * SubscribeWorker enables queued owners except those also marked disabled.
 * SubscribeWorkerHotelSystemMessages adds the hotel id set in the store. UnsubscribeWorker drops
 * owners that have since been disabled. The steps depend on their order, since each worker reads
 * the sets the previous step left in the shared PreferenceStore.instance.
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

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SubscribeWorkerTest {

    private static WorkerParameters params() {
        // The executor argument is Runnable::run, so anything a worker posts to it runs
        // synchronously on the calling thread before doWork returns.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
    }

    @Test
    public void ownersAreSubscribedAndUnsubscribed() {
        PreferenceStore.instance.addMustBePushOwner("demo-hotel");
        PreferenceStore.instance.addMustBePushOwner("demo-city");
        // demo-city is both queued and disabled, so the first worker skips it and only demo-hotel
        // is enabled.
        PreferenceStore.instance.addDisPushOwner("demo-city");

        assertEquals(ListenableWorker.Result.success(), new SubscribeWorker(RuntimeEnvironment.getApplication(), params()).doWork());
        // an owner the user disabled is not subscribed
        assertEquals(new HashSet<>(Collections.singletonList("demo-hotel")), PreferenceStore.instance.getEnPushOwners());

        PreferenceStore.instance.setHotelId("hotel-5");
        new SubscribeWorkerHotelSystemMessages(RuntimeEnvironment.getApplication(), params()).doWork();
        assertTrue(PreferenceStore.instance.getEnPushOwners().contains("hotel-5"));

        // Disabling demo-hotel only after it was enabled is what gives UnsubscribeWorker something
        // to remove, while hotel-5 remains.
        PreferenceStore.instance.addDisPushOwner("demo-hotel");
        new UnsubscribeWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        assertEquals(new HashSet<>(Collections.singletonList("hotel-5")), PreferenceStore.instance.getEnPushOwners());
    }
}
