/*
 * Packs a GtfsReader, an index and one extra value into a BiConsumer whose argument types kind
 * decides. Kinds 0 and 1 treat extra as a Stop and receive a platform descriptor with a
 * NavigableMap. Any other kind treats extra as a ZoneId and receives two Integers. The reader,
 * index and extra are captured at construction and passed unchanged to the chosen static
 * GtfsReader helper on every call.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Stop;

import java.io.Serializable;
import java.time.ZoneId;
import java.util.NavigableMap;
import java.util.function.BiConsumer;

// Forwards platform entries or integer pairs to one of the GtfsReader callbacks, chosen by kind.
public final class PlatformStopBiConsumer implements BiConsumer
{
    public final int kind;
    public final GtfsReader reader;
    public final int index;
    /**
     * Holds a Stop for kinds 0 and 1 and a ZoneId otherwise. A mismatch with kind is only detected
     * when accept casts it, as ClassCastException.
     */
    public final Serializable extra;
    
    public PlatformStopBiConsumer(final GtfsReader reader, final int index, final Serializable extra, final int kind) {
        this.kind = kind;
        this.reader = reader;
        this.index = index;
        this.extra = extra;
    }
    
    /**
     * first and second are cast as (PlatformDescriptor, NavigableMap) for kinds 0 and 1, and as
     * (Integer, Integer) for the default.
     */
    @Override
    public final void accept(final Object first, final Object second) {
        switch (this.kind) {
            case 1: {
                GtfsReader.e(this.reader, this.index, (Stop)this.extra, (GtfsStorageI.PlatformDescriptor)first, (NavigableMap)second);
                return;
            }
            case 0: {
                GtfsReader.q(this.reader, this.index, (Stop)this.extra, (GtfsStorageI.PlatformDescriptor)first, (NavigableMap)second);
                return;
            }
            default: {
                GtfsReader.w(this.reader, this.index, (ZoneId)this.extra, (Integer)first, (Integer)second);
                return;
            }
        }
    }
}
