/*
 * Ties a Play Billing client to one buy screen and one node. purchase connects, launches the store
 * flow and raises the app-wide billing lock. The store's answer comes to onPurchasesUpdated, which
 * clears the lock and keeps entries whose purchaseState is "0". It saves each one under the node
 * id in boughtNodesMap, then starts a ClickListener with the saved string and its parts.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.ClickListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;

/**
 * Buys one paid node through Play Billing. A purchase is stored in boughtNodesMap as
 * "1@@@productId@@@purchaseToken" and then registered on the server, which hands out the node's key.
 */
public class BillingClientWrapperNonSingleton2 extends BillingBaseMarker implements PurchasesUpdatedListener {
    public final BuyNode2Activity activity;
    public final String nodeId;
    public final BillingClient billingClient;
    /**
     * Written by the connection callback; it is null until setup reports and again after the
     * service disconnects.
     */
    private BillingResult setupResult;

    public BillingClientWrapperNonSingleton2(BuyNode2Activity activity, String nodeId) {
        this.activity = activity;
        this.nodeId = nodeId;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects to the store; throws when billing can't be used, so the caller's error path runs.
     */
    public final void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                setupResult = result;
            }

            @Override
            public void onBillingServiceDisconnected() {
                setupResult = null;
            }
        });
        // Checked right after startConnection returns, so it sees only a result the callback has
        // already delivered; null counts as unavailable.
        if (setupResult == null || setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            throw new IllegalStateException("Billing not available: "
                    + (setupResult == null ? "disconnected" : setupResult.getDebugMessage()));
        }
    }

    /**
     * Opens the store's purchase screen for the product; the result comes to onPurchasesUpdated.
     */
    public final void purchase(String productId) {
        connect();
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductId(productId).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            throw new IllegalStateException("Purchase flow failed: " + result.getDebugMessage());
        }
        // Raised only after a successful launch; a failed launch throws first, so the lock is
        // never left set by it.
        AppData.getInstance().setAdditionalLockForBilling(true);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cleared first on every answer, errors and cancels included.
        AppData.getInstance().setAdditionalLockForBilling(false);
        // A null or empty list counts as a failure even with an OK code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            AGActionBarActivity.showToast(activity.getString(R.string.error_purchase));
            return;
        }
        for (Purchase purchase : purchases) {
            try {
                // A parse error skips only this purchase, through the catch below.
                Map<String, String> fields = new ObjectMapper().readValue(purchase.getOriginalJson(),
                        new BillingClientWrapperNonSingleton2$1(this));
                // A missing purchaseState yields null and is skipped too.
                if (!"0".equals(fields.get("purchaseState")))
                    continue;
                // Example: productId p1 and token t9 give "1@@@p1@@@t9", which splits into ["1",
                // "p1", "t9"].
                String stored = "1@@@" + fields.get("productId") + "@@@" + fields.get("purchaseToken");
                // Read, change and write happen under one lock, so concurrent updates to the map
                // are not lost.
                synchronized (BillingLocks.lock) {
                    HashMap<String, String> boughtNodes = PreferenceStore.instance.getStringMap("boughtNodesMap");
                    // A later purchase for the same node replaces the earlier value.
                    boughtNodes.put(nodeId, stored);
                    PreferenceStore.instance.putJsonMap(boughtNodes, "boughtNodesMap");
                }
                // Started only after the map is saved, so the entry persists even if this step
                // fails.
                new ClickListener(nodeId, stored, stored.split("@@@")).start();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("BillingClientWrapperNonSingleton", "Exception!!!", e);
            }
        }
    }
}
