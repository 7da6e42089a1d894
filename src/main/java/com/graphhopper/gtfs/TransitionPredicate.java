/*
 * Gathers many tests behind one Predicate, picked by kind and holding no other state. Kinds 13 to
 * 15 and the default test GTFS Transfer records through Transfers. Kinds 8 to 12 test
 * GTFS-realtime feed entities, trip updates and stop time updates, and kind 7 tests a map entry.
 * Kinds 1 to 6 test trip legs or label transitions through TripFromLabel, and kind 0 tests a label
 * transition through the request handler.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.Trip;

import java.util.Map;
import java.util.function.Predicate;

// Tests various objects with the matching filter, chosen by kind.
public final class TransitionPredicate implements Predicate
{
    /**
     * Explicit values run from 0 to 15. Anything else, such as 16 or -1, reaches the default
     * Transfers test rather than failing.
     */
    public final int kind;
    
    public TransitionPredicate(final int kind) {
        this.kind = kind;
    }
    
    @Override
    public final boolean test(final Object o) {
        switch (this.kind) {
            default: {
                return Transfers.p((Transfer)o);
            }
            case 14: {
                return Transfers.c((Transfer)o);
            }
            case 13: {
                return Transfers.l((Transfer)o);
            }
            case 12: {
                // Reads the protobuf presence flag directly, so it is true only when the entity
                // carries a trip_update field.
                return ((GtfsRealtime.FeedEntity)o).hasTripUpdate();
            }
            case 11: {
                return RealtimeFeed.l((GtfsRealtime.TripUpdate.StopTimeUpdate)o);
            }
            case 10: {
                return RealtimeFeed.j((GtfsRealtime.FeedEntity)o);
            }
            case 9: {
                return RealtimeFeed.i((GtfsRealtime.TripUpdate)o);
            }
            case 8: {
                return RealtimeFeed.g((GtfsRealtime.TripUpdate)o);
            }
            case 7: {
                return GraphHopperGtfs.c((Map.Entry)o);
            }
            case 6: {
                return TripFromLabel.i((Trip.Leg)o);
            }
            case 5: {
                return TripFromLabel.h((Trip.Leg)o);
            }
            case 4: {
                return TripFromLabel.g((Trip.Leg)o);
            }
            case 3: {
                return TripFromLabel.e((Label.Transition)o);
            }
            case 2: {
                return TripFromLabel.a((Trip.Leg)o);
            }
            case 1: {
                return TripFromLabel.k((Label.Transition)o);
            }
            case 0: {
                return PtRouterImpl.RequestHandler.e((Label.Transition)o);
            }
            // Listed after case 0, but the switch selects by value, so its position does not
            // change behaviour.
            case 15: {
                return Transfers.j((Transfer)o);
            }
        }
    }
}
