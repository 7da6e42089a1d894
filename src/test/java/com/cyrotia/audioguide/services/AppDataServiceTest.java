/*
 * Creates AppDataService and ExitListenerService with Robolectric and calls their lifecycle
 * methods directly, checking through each service's shadow whether it stopped itself.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataServiceTest {

    @Test
    public void keepsAppDataUntilItIsToldToStop() {
        AppDataService service = Robolectric.buildService(AppDataService.class).create().get();

        // a restart by the system (no intent) counts as a start
        assertTrue(Service.START_STICKY == service.onStartCommand(null, 0, 1));
        // After a start, the service holds the same AppData singleton.
        assertSame(AppData.getInstance(), service.appData);
        // An action other than the stop action leaves the service running.
        service.onStartCommand(new Intent("other"), 0, 2);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The action stop_foreground_appd makes the service stop itself.
        service.onStartCommand(new Intent("stop_foreground_appd"), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void exitListenerStopsWhenTheTaskIsSwipedAway() {
        ExitListenerService service = Robolectric.buildService(ExitListenerService.class).create().get();
        // An empty intent is enough; only whether the service stopped itself is checked.
        service.onTaskRemoved(new Intent());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
