/*
 * Binds a GtfsReader and a ZoneId into a BiConsumer over a String key and a Map value. Each pair
 * is forwarded, with both captured objects, to one of two static GtfsReader helpers: kind 0
 * selects one, and every other kind selects the other.
 */
package com.graphhopper.gtfs;

import java.time.ZoneId;
import java.util.Map;
import java.util.function.BiConsumer;

// Forwards (String, Map) pairs to one of the GtfsReader callbacks, chosen by kind.
public final class ZonedReaderBiConsumer implements BiConsumer
{
    public final int kind;
    public final GtfsReader reader;
    /**
     * Passed unchanged on every call, so both helpers see the same zone for all pairs.
     */
    public final ZoneId zoneId;
    
    public ZonedReaderBiConsumer(final GtfsReader reader, final ZoneId zoneId, final int kind) {
        this.kind = kind;
        this.reader = reader;
        this.zoneId = zoneId;
    }
    
    /**
     * key must be a String and value a Map. Other types throw ClassCastException before any helper
     * runs.
     */
    @Override
    public final void accept(final Object key, final Object value) {
        switch (this.kind) {
            default: {
                GtfsReader.u(this.reader, this.zoneId, (String)key, (Map)value);
                return;
            }
            case 0: {
                GtfsReader.o(this.reader, this.zoneId, (String)key, (Map)value);
                return;
            }
        }
    }
}
