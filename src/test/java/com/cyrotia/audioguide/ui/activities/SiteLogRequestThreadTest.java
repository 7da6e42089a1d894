/*
 * Checks that postKeyValuesAsJson sends a map as a JSON object to the stub server's site-log
 * route.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.PaidContentRoutes;

@RunWith(RobolectricTestRunner.class)
public class SiteLogRequestThreadTest {

    @Test
    public void keyValuesArePostedToTheSiteLog() throws Exception {
        stubserver.ReplacementServer.start();
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "qr_scan");
        AGActionBarActivity.postKeyValuesAsJson(params);
        // The post finishes on another thread, so this polls up to 400 times at 50 ms, about 20
        // seconds, for that exact serialized body.
        for (int i = 0; i < 400 && !PaidContentRoutes.siteLogs.contains("{\"event\":\"qr_scan\"}"); i++) {
            Thread.sleep(50);
        }
        assertTrue(PaidContentRoutes.siteLogs.contains("{\"event\":\"qr_scan\"}"));
    }
}
