/*
 * Base for fused queues that keep their state in the inherited AtomicInteger; offer always throws.
 */
package reactive.queue;

import java.util.concurrent.atomic.AtomicInteger;

import D2.a_2;

public abstract class AbstractFusedQueue extends AtomicInteger implements a_2 {

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }


}
