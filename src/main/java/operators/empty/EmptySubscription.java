/*
 * Never holds data: cancel and dispose only set the volatile cancelled flag, requests are ignored,
 * it reports empty and polls null, and offer throws.
 */
package operators.empty;

import D2.a_2;
import D2.b_2;

import org.reactivestreams.Subscription;

public final class EmptySubscription implements b_2, Subscription, a_2 {
    public volatile boolean cancelled;

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void clear() {

    }

    @Override
    public final void dispose() {
        cancelled = true;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final void request(long n) {

    }

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final Object poll() {
        return null;
    }

    @Override
    public final int requestFusion(int requestedMode) {
        // Grants only the bit with value 2 of the requested mode, so 3 yields 2 and 1 yields 0.
        return requestedMode & 2;
    }
}
