/*
 * Packs a GtfsReader with a target, an index and an extra value into a BiConsumer of two Integers.
 * Each pair is forwarded with the captured values to one of two static GtfsReader helpers. Kind 0
 * reads target as an EdgeIterator and extra as a platform descriptor. Any other kind reads target
 * as a NavigableMap and extra as a ZoneId.
 */
package com.graphhopper.gtfs;

import com.graphhopper.util.EdgeIterator;

import java.io.Serializable;
import java.time.ZoneId;
import java.util.NavigableMap;
import java.util.function.BiConsumer;

// Forwards pairs of integers to one of the GtfsReader callbacks, chosen by kind.
public final class PlatformTimeBiConsumer implements BiConsumer
{
    public final int kind;
    public final GtfsReader reader;
    /**
     * Declared as Object because its type depends on kind. It is cast on every call rather than at
     * construction, so a wrong type only surfaces when accept runs.
     */
    public final Object target;
    public final int index;
    public final Serializable extra;
    
    public PlatformTimeBiConsumer(final GtfsReader reader, final Object target, final int index, final Serializable extra, final int kind) {
        this.kind = kind;
        this.reader = reader;
        this.target = target;
        this.index = index;
        this.extra = extra;
    }
    
    /**
     * Only the two Integer arguments vary between calls, and the reader, target, index and extra
     * stay fixed.
     */
    @Override
    public final void accept(final Object first, final Object second) {
        switch (this.kind) {
            default: {
                GtfsReader.d(this.reader, (NavigableMap)this.target, this.index, (ZoneId)this.extra, (Integer)first, (Integer)second);
                return;
            }
            case 0: {
                GtfsReader.z(this.reader, (EdgeIterator)this.target, this.index, (GtfsStorageI.PlatformDescriptor)this.extra, (Integer)first, (Integer)second);
                return;
            }
        }
    }
}
