/*
 * Wraps a target in a Predicate whose meaning kind picks. Kind 0 treats target as a Stop and tests
 * Transfer arguments. Any other kind treats target as a PtRouterImpl.RequestHandler and tests
 * Label arguments.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Stop;
import com.conveyal.gtfs.model.Transfer;

import java.util.function.Predicate;

// Tests transfers against a stop, or labels against a request handler, depending on kind.
public final class StopTransferPredicate implements Predicate
{
    public final int kind;
    /**
     * Cast on each test, so a target that does not match kind fails at the first call with
     * ClassCastException.
     */
    public final Object target;
    
    public StopTransferPredicate(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final boolean test(final Object o) {
        switch (this.kind) {
            default: {
                return PtRouterImpl.RequestHandler.b((PtRouterImpl.RequestHandler)this.target, (Label)o);
            }
            case 0: {
                return GtfsReader.x((Stop)this.target, (Transfer)o);
            }
        }
    }
}
