/*
 * Captures three objects into a Consumer whose argument type kind sets. Kind 0 passes each
 * conveyal Transfer to a GtfsReader helper with a NavigableMap and a platform descriptor. Kind 1
 * passes each GTFS-realtime TripUpdate to a RealtimeFeed helper with a ZoneId, a BitSet and the
 * reader. Any other kind passes each PtLeg to a TripFromLabel helper with a ResponsePath and a
 * fare Trip.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.ResponsePath;
import com.graphhopper.gtfs.fare.Trip;

import java.time.ZoneId;
import java.util.BitSet;
import java.util.NavigableMap;
import java.util.function.Consumer;

// Forwards transfers, trip updates or legs to the matching callback, chosen by kind.
public final class TripLegConsumer implements Consumer
{
    public final int kind;
    public final Object target;
    public final Object context;
    public final Object extra;
    
    /**
     * Argument order is target, kind, context, extra, and what the three objects must be depends
     * on kind as read in accept.
     */
    public TripLegConsumer(final Object target, final int kind, final Object context, final Object extra) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.extra = extra;
    }
    
    /**
     * Shortcut for kind 1 that stores zoneId as context, set as extra and the reader as target,
     * exactly the slots case 1 casts them from.
     */
    public TripLegConsumer(final ZoneId zoneId, final BitSet set, final GtfsReader gtfsReader) {
        this.kind = 1;
        this.context = zoneId;
        this.extra = set;
        this.target = gtfsReader;
    }
    
    @Override
    public final void accept(final Object o) {
        switch (this.kind) {
            default: {
                // Two Trip types are in play here: the imported one is the fare Trip, while the
                // leg type is written out in full as com.graphhopper.Trip.PtLeg.
                TripFromLabel.s((TripFromLabel)this.target, (ResponsePath)this.context, (Trip)this.extra, (com.graphhopper.Trip.PtLeg)o);
                return;
            }
            case 1: {
                RealtimeFeed.b((ZoneId)this.context, (BitSet)this.extra, (GtfsReader)this.target, (GtfsRealtime.TripUpdate)o);
                return;
            }
            case 0: {
                GtfsReader.k((GtfsReader)this.target, (NavigableMap)this.context, (GtfsStorageI.PlatformDescriptor)this.extra, (Transfer)o);
                return;
            }
        }
    }
}
