package notifications;

import subscriptions.SubscriptionThread;

/**
 * Background job chosen by kind. Kind 2: a revoked subscription is reported to the server, which
 * drops it from the stored subscriptions, so the paywall offers a new one.
 */
public final class NotificationLauncher extends Thread {
    public final Object target;
    public final int kind;

    public NotificationLauncher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            SubscriptionThread.registerSubscriptions(true);
        }
    }
}
