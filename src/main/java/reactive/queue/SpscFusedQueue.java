/*
 * Single-value fused queue whose AtomicInteger state tracks progress: requestFusion sets 8,
 * dispose sets 4, and a held value is readable only in state 16, after which poll or clear move
 * the state to 32. None of these methods sets 16.
 */
package reactive.queue;

import reactive.d_2;

public final class SpscFusedQueue extends AbstractFusedQueue {
    public final d_2 downstream;
    public Object value;

    public SpscFusedQueue(d_2 downstream) {
        this.downstream = downstream;
    }

    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }

    @Override
    public final Object poll() {
        if (get() == 16) {
            Object v = value;
            this.value = null;
            lazySet(32);
            return v;
        }
        return null;
    }

    @Override
    public final void clear() {
        lazySet(32);
        value = null;
    }

    @Override
    public final void dispose() {
        set(4);
        value = null;
    }

    @Override
    public final int requestFusion(int requestedMode) {
        // Only mode bit 2 is accepted; any request without it gets 0, declining fusion.
        if ((requestedMode & 2) == 0) {
            return 0;
        }
        lazySet(8);
        return 2;
    }
}
