/*
 * Hands a cached tile's bytes back to the tile loader as a stream. When the owning MemoryTileCache
 * reports that it stores zipped data, the bytes are unzipped with GZIP on the way out.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A tile read from a MemoryTileCache.
 */
public class CacheTileReader implements ITileCache.TileReader {

    final MemoryTileCache cache;
    final Tile tile;
    final byte[] bytes;

    public CacheTileReader(MemoryTileCache cache, Tile tile, byte[] bytes) {
        this.cache = cache;
        this.tile = tile;
        this.bytes = bytes;
    }

    @Override
    public Tile getTile() {
        return tile;
    }

    /**
     * A cache that zips what it stores gives back the unzipped bytes.
     */
    @Override
    public InputStream getInputStream() {
        InputStream in = new ByteArrayInputStream(bytes);
        if (!cache.isZip()) {
            return in;
        }
        try {
            // The GZIP constructor reads the header at once, so bytes that are not GZIP fail here
            // and the caller gets null instead of a stream.
            return new GZIPInputStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
