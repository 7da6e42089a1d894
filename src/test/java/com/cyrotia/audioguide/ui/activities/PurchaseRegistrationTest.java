/*
 * Checks that opening a paid node's page registers a stored purchase that is not yet marked sent.
 * The stub server records the token with its product, the stored purchase string gains a sent
 * marker, and a key for the node is saved. PaidPartner.load(2) gives a per-node paid partner.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

import app.prefs.PreferenceStore;
import app.task.EventBus;
import stubserver.PaidContentRoutes;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRegistrationTest {

    @Test
    public void purchaseIsPostedMarkedSentAndItsKeyFetched() throws InterruptedException {
        stubserver.ReplacementServer.start();
        PaidContentRoutes.purchases.clear();
        PaidPartner.load(2);
        // the store's answer, as the billing wrapper keeps it after a paid purchase (set here by the test alone)
        String stored = "1@@@prod1@@@token-42";
        // The fields are joined with @@@, and the last one, token-42, is the key under which the
        // stub route records prod1.
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("n1", stored), "boughtNodesMap");
        // nodesKeys starts empty, so the wait below ends only when this run stores a key for n1.
        PreferenceStore.instance.putJsonMap(new HashMap<>(), "nodesKeys");

        // the node's page registers the purchase it finds unsent
        WebActivityForHtmlCustomNode page = Robolectric.buildActivity(WebActivityForHtmlCustomNode.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class).putExtra("nodeId", "n1")).create().get();
        // Nothing idles the looper here, so the registration and key fetch must finish on their
        // own; the loop only waits, for at most 1000 passes of 20 ms.
        for (int i = 0; i < 1000 && PreferenceStore.instance.getStringMap("nodesKeys").get("n1") == null; i++) {
            Thread.sleep(20);
        }
        // Unregistering from the shared EventBus keeps the page from receiving events during later
        // tests.
        EventBus.bus.unregister(page);

        assertEquals("prod1", PaidContentRoutes.purchases.get("token-42"));
        assertEquals(stored + "@@@sentToMgcServer", PreferenceStore.instance.getStringMap("boughtNodesMap").get("n1"));
        assertTrue(PreferenceStore.instance.getStringMap("nodesKeys").get("n1").contains("MMPxmDoteX5yZlkK7Ce9ZydhjTi6hJDEx3AoBoEyGw0="));
    }
}
