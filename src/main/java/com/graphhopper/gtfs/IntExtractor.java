/*
 * Adapts several int-valued callbacks to one ToIntFunction. The constructor fixes kind, and each
 * applyAsInt call casts its argument to the type that kind expects. Kinds 0 to 3 forward the cast
 * argument to a static helper, and the default reads the stop sequence of a GTFS-realtime stop
 * time update.
 */
package com.graphhopper.gtfs;

import com.carrotsearch.hppc.cursors.ObjectCursor;
import com.conveyal.gtfs.model.StopTime;
import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.ResponsePath;

import java.util.function.ToIntFunction;

// Extracts an int key from various objects, chosen by kind.
public final class IntExtractor implements ToIntFunction
{
    /**
     * Fixed for the object's life, so one instance always expects the same argument type.
     */
    public final int kind;
    
    public IntExtractor(final int kind) {
        this.kind = kind;
    }
    
    /**
     * Kinds 0 to 3 have their own cases, and every other value, negatives included, falls to the
     * default. An argument of the wrong type for the kind fails with ClassCastException.
     */
    @Override
    public final int applyAsInt(final Object o) {
        switch (this.kind) {
            default: {
                return ((GtfsRealtime.TripUpdate.StopTimeUpdate)o).getStopSequence();
            }
            case 3: {
                return RealtimeFeed.d((StopTime)o);
            }
            case 2: {
                return WrapperGraph$1.a((ObjectCursor)o);
            }
            case 1: {
                return PtRouterImpl.RequestHandler.a((ResponsePath)o);
            }
            case 0: {
                return GtfsReader.p((GtfsReader.TripWithStopTimes)o);
            }
        }
    }
}
