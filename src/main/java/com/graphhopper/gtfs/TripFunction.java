/*
 * Binds a target into a Function whose input type kind decides. Kind 0 maps a conveyal Trip and
 * kind 1 maps a TripWithStopTimes, each through a static GtfsReader helper with the reader as
 * target. Any other kind maps an Integer through a helper on a StopsFromBoardHopDwellEdges target.
 * Each result is returned as the helper produced it.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Trip;

import java.util.function.Function;

// Maps trips or stop indices through the matching callback, chosen by kind.
public final class TripFunction implements Function
{
    public final int kind;
    /**
     * A GtfsReader for kinds 0 and 1, and a StopsFromBoardHopDwellEdges otherwise.
     */
    public final Object target;
    
    public TripFunction(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            default: {
                return TripFromLabel.StopsFromBoardHopDwellEdges.e((TripFromLabel.StopsFromBoardHopDwellEdges)this.target, (Integer)o);
            }
            case 1: {
                return GtfsReader.j((GtfsReader)this.target, (GtfsReader.TripWithStopTimes)o);
            }
            case 0: {
                return GtfsReader.A((GtfsReader)this.target, (Trip)o);
            }
        }
    }
}
