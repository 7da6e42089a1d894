package com.cyrotia.audioguide.ui.activities.billing;

/** Guards the stored content keys (subscriptionKeys, nodesKeys) while they are rewritten. */
public final class BillingLock {
    public static final Object lock = new Object();

    private BillingLock() {
    }
}
