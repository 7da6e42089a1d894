package com.cyrotia.audioguide.vtm.mvt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

/**
 * Memory-based cache implementation that stores up to X bytes of tiles
 *
 */
public class MemoryTileCache implements ITileCache {
    /**
     * Limit on the summed lengths of stored arrays; currentSize tracks that sum.
     */
    private long size = 5_000_000; // bytes
    private long currentSize = 0;
    /**
     * Insertion order doubles as recency order: the first entry is the least recently used and is
     * evicted first.
     */
    private final Map<String, byte[]> tiles = new LinkedHashMap<String, byte[]>();
    private final boolean zip;

    /**
     * Constructor
     */
    public MemoryTileCache() {
        this.zip = false;
    }

    public MemoryTileCache(boolean zip) {
        this.zip = zip;
    }

    public MemoryTileCache(long size, boolean zip) {
        this.size = size;
        this.zip = zip;
    }

    @Override
    public synchronized TileReader getTile(Tile tile) {
        // Key is "x-y-zoom", for example "3-5-4". saveTileBytes must build the same format.
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoomLevel;
        if (tiles.containsKey(key)) {
            byte[] bytes = tiles.get(key);
            // Move the tile to the end of the map, marking it as the most recently used
            tiles.remove(key);
            tiles.put(key, bytes);
            return new CacheTileReader(this, tile, bytes);
        }
        return null;
    }

    @Override
    public TileWriter writeTile(Tile tile) {
        return new MemoryCacheTileWriter(this, tile);
    }

    @Override
    public void setCacheSize(long bytes) {
        // Does not evict now; the new limit is enforced on the next saveTileBytes.
        this.size = bytes;
    }

    public boolean isZip() {
        return zip;
    }

    /**
     * Saves tile content into the cache
     * @param tile tile
     * @param bytes tile content
     */
    public synchronized void saveTileBytes(Tile tile, byte[] bytes) {
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoomLevel;
        byte[] previous = tiles.remove(key);
        if (previous != null) {
            currentSize -= previous.length;
        }
        // Clean up memory if we have exceeded
        if (currentSize + bytes.length > size) {
            List<String> keys = new ArrayList<>(tiles.keySet());
            byte[] removedValue;
            // Repeat until the new tile fits into the cache or nothing is left to remove
            while (!keys.isEmpty() && currentSize + bytes.length > size) {
                // Start removing elements from the beginning of the map
                removedValue = tiles.get(keys.get(0));
                tiles.remove(keys.get(0));
                keys.remove(0);
                currentSize -= removedValue.length;
            }
        }
        currentSize += bytes.length;
        tiles.put(key, bytes);
    }
}
