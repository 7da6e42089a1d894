/*
 * Collects one tile's bytes in memory for a MemoryTileCache, gzip-compressing them when the cache
 * is zipped. The bytes are handed to the cache only when the write completes successfully.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class MemoryCacheTileWriter implements ITileCache.TileWriter {

    final MemoryTileCache cache;
    final Tile tile;
    final ByteArrayOutputStream baos;

    public MemoryCacheTileWriter(MemoryTileCache cache, Tile tile) {
        this.cache = cache;
        this.tile = tile;
        baos = new ByteArrayOutputStream();
    }

    @Override
    public void complete(boolean success) {
        // On failure the buffer is dropped, so the cache stays as it was.
        if (!success)
            return;
        byte[] bytes = baos.toByteArray();
        cache.saveTileBytes(tile, bytes);

    }

    @Override
    public Tile getTile() {
        return tile;
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            // Each call wraps the same byte buffer; null is returned when the gzip stream cannot
            // be created.
            return new BufferedOutputStream(cache.isZip()?new GZIPOutputStream(baos):baos);
        } catch (IOException e) {
            return null;
        }
    }
}
