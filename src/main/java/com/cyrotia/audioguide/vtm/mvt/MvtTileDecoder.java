package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.tiling.source.mapzen.TileDecoder;

/**
 * Decodes Mapbox vector tiles (protocol buffers) into map elements, with names in the given
 * language where a tile has them. VTM's Mapzen decoder reads this format.
 */
public class MvtTileDecoder extends TileDecoder {

    public MvtTileDecoder(String locale) {
        super(locale);
    }
}
