/*
 * A shared monitor; the purchase screen synchronizes on it around preference-map reads.
 */
package com.cyrotia.audioguide.ui.activities.billing;

public abstract class BillingLocks {
    public static final Object lock = new Object();
}
