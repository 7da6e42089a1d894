/*
 * Checks MemoryTileCache through the ITileCache writer and reader interfaces. write opens a tile's
 * output stream, writes the bytes, closes the stream and then commits with complete(true); read
 * drains the reader's input stream into a byte array. Tile keys are rebuilt from coordinates for
 * each lookup, so the cache is expected to match equal tiles rather than the same object. A small
 * limit is used to check the eviction order and that a rewritten tile is not counted twice.
 */
package com.cyrotia.audioguide.vtm.mvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The in-memory tile cache: a tile written (zipped) is read back as written, and the least
 * recently used tiles make room for new ones.
 */
public class MemoryTileCacheTest {

    static byte[] read(ITileCache.TileReader reader) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = reader.getInputStream()) {
            byte[] buffer = new byte[256];
            int n;
            // The loop stops at the first read that returns -1 at end of stream, or 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    static void write(MemoryTileCache cache, Tile tile, byte[] bytes) throws Exception {
        ITileCache.TileWriter writer = cache.writeTile(tile);
        try (OutputStream out = writer.getOutputStream()) {
            out.write(bytes);
        }
        writer.complete(true);
    }

    @Test
    public void zippedTileIsReadBackAsWritten() throws Exception {
        MemoryTileCache cache = new MemoryTileCache(true);
        Tile tile = new Tile(3, 5, (byte) 4);
        byte[] bytes = "tile bytes".getBytes("UTF-8");
        write(cache, tile, bytes);
        assertArrayEquals(bytes, read(cache.getTile(new Tile(3, 5, (byte) 4))));
    }

    @Test
    public void leastRecentlyUsedTileIsEvicted() throws Exception {
        // Per the assertions below, a limit of 20 admits two 8-byte tiles (16) but not a third
        // (24).
        MemoryTileCache cache = new MemoryTileCache(20, false);
        write(cache, new Tile(1, 1, (byte) 2), new byte[8]);
        write(cache, new Tile(2, 1, (byte) 2), new byte[8]);
        // This read makes tile (1,1) the most recently used, so tile (2,1) is the one the third
        // write pushes out.
        assertNotNull(cache.getTile(new Tile(1, 1, (byte) 2)));
        write(cache, new Tile(3, 1, (byte) 2), new byte[8]);
        assertNull(cache.getTile(new Tile(2, 1, (byte) 2)));
        assertNotNull(cache.getTile(new Tile(1, 1, (byte) 2)));
    }

    @Test
    public void refetchedTileIsCountedOnce() throws Exception {
        MemoryTileCache cache = new MemoryTileCache(20, false);
        write(cache, new Tile(1, 1, (byte) 2), new byte[8]);
        // If the rewrite were counted as a second 8 bytes, the total would reach 24 with tile
        // (2,1) and tile (1,1) would be evicted; the final assertion rules that out.
        write(cache, new Tile(1, 1, (byte) 2), new byte[8]);
        write(cache, new Tile(2, 1, (byte) 2), new byte[8]);
        assertNotNull(cache.getTile(new Tile(1, 1, (byte) 2)));
    }
}
