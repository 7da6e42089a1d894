package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.prefs.PreferenceStore;
import stubserver.P03Routes;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRegistrationTest {

    @Test
    public void purchaseIsPostedMarkedSentAndItsKeyFetched() {
        stubserver.ReplacementServer.start();
        // the store's answer, as the billing wrapper keeps it after a paid purchase (set here by the test alone)
        String stored = "1@@@node_tour_1@@@token-42";
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("paid-node-1", stored), "boughtNodesMap");

        new ClickListener("paid-node-1", stored, stored.split("@@@")).run();

        assertEquals("node_tour_1", P03Routes.purchases.get("token-42"));
        assertEquals(stored + "@@@sentToMgcServer", PreferenceStore.instance.getStringMap("boughtNodesMap").get("paid-node-1"));
        assertTrue(PreferenceStore.instance.getStringMap("nodesKeys").get("paid-node-1").contains("MMPxmDoteX5yZlkK7Ce9ZydhjTi6hJDEx3AoBoEyGw0="));
    }
}
