/*
 * Answers tile queries from an MBTiles SQLite database and checks the tile source's cache first
 * when one is configured. A cache hit that decodes completes the sink without touching the
 * database. Otherwise the tile blob is looked up by zoom, column and row, copied into the cache,
 * decoded, and the sink is completed in a finally block. Static maps shared by all instances count
 * the loads of each tile and record which threads made them. The database handle opened in the
 * constructor stays open until dispose.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same as {@link MBTilesFileDataSource} but use MB Tiles SQLite DB as a source of data
 */
public class MBTilesDataSource implements ITileDataSource {
    static final Logger log = LoggerFactory.getLogger(MBTilesDataSource.class);
    protected final boolean mInverted;
    protected final boolean mUseCache;
    protected final ITileDecoder mTileDecoder;
    protected final TileSource mTileSource;
    protected final boolean mUseGZIP;
    private final SQLiteDatabase mDatabase;
    /**
     * Keyed by the tile's toString value, it counts how many times each tile went down the
     * database path; it is only changed inside synchronized(tileLoads).
     */
    public static Map<String, Integer> tileLoads = new HashMap<>();
    /**
     * Holds the ids of the threads that loaded each tile, uses the same keys as tileLoads and is
     * guarded by the same lock.
     */
    public static Map<String, Set<String>> tileThreads = new HashMap<>();

    public MBTilesDataSource(TileSource tileSource, ITileDecoder tileDecoder, String fileName, boolean inverted, boolean useGZIP) {
        this.mTileDecoder = tileDecoder;
        this.mTileSource = tileSource;
        // Whether a cache is used is fixed at construction, so a cache assigned to the tile source
        // later is ignored by this instance.
        this.mUseCache = tileSource.tileCache != null;
        this.mInverted = inverted;
        this.mUseGZIP = useGZIP;
        SQLiteOpenHelper dbHelper = new SQLiteMapHelper(AGApplication.instance, fileName);
        this.mDatabase = dbHelper.getReadableDatabase();
    }

    @Override
    public void cancel() {
    }

    @Override
    public void dispose() {
        // The isOpen check means repeated dispose calls do not close the database twice.
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {
        System.currentTimeMillis();
        ITileCache cacheDatabase = mTileSource.tileCache;
        QueryResult result = QueryResult.FAILED;
        ITileCache.TileWriter cacheWriter = null;
        Cursor cursor = null;
        if (mUseCache) {
            ITileCache.TileReader c = cacheDatabase.getTile(tile);
            if (c != null) {
                InputStream is = c.getInputStream();
                try {
                    // Cached bytes are the raw database blob, so they are unzipped the same way as
                    // a database read; a false decode or an IOException falls through to the
                    // database query.
                    if (mTileDecoder.decode(tile, mapDataSink,
                            mUseGZIP ? new GZIPInputStream(is) : is)) {
                        mapDataSink.completed(QueryResult.SUCCESS);
                        return;
                    }
                } catch (IOException e) {
                    log.error("{} Cache read: {}", tile, e);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }
        }
        try {
            long y = tile.tileY;
            if (mInverted)
                y = (1 << (int) tile.zoomLevel) - tile.tileY - 1;
            String tileName = tile.toString();
            // Every loader thread has its own data source, but the maps are shared.
            synchronized (tileLoads) {
                // A tile's first load creates its counter at 1 and a new thread set; each later
                // load increments the counter and adds the current thread id.
                if (tileLoads.containsKey(tileName)) {
                    tileLoads.put(tileName, tileLoads.get(tileName) + 1);
                    tileThreads.get(tileName).add(String.valueOf(Thread.currentThread().getId()));
                    Objects.toString(tileLoads.get(tileName));
                    tileThreads.get(tileName).size();
                } else {
                    tileLoads.put(tileName, 1);
                    tileThreads.put(tileName, new HashSet<>());
                    tileThreads.get(tileName).add(String.valueOf(Thread.currentThread().getId()));
                }
            }
            // Fetch the tile from the DB if it is not yet in the cache;
            String where = "zoom_level = ? AND tile_column = ? AND tile_row = ?";
            String[] params = new String[] { "" + (int) tile.zoomLevel, "" + tile.tileX, "" + y};
            cursor = mDatabase.query("tiles", new String[]{"tile_data"}, where, params, null, null, null);
            // Returning here still runs the finally block, which completes the sink with FAILED.
            if (!cursor.moveToFirst()) {
                // No row for this tile
                return;
            }

            int blobColumn = cursor.getColumnIndex("tile_data");
            if (blobColumn < 0) {
                // No tile_data column in the result
                return;
            }
            byte[] tileData = cursor.getBlob(blobColumn);
            if (mUseCache) {
                // A writer is only obtained on the database path; its complete call in the finally
                // block keeps or drops the bytes according to the decode result.
                cacheWriter = cacheDatabase.writeTile(tile);
                // Put the tile in the cache as well
                if (mTileSource.tileCache != null) {
                    OutputStream os = cacheWriter.getOutputStream();
                    // The blob goes in unchanged, still compressed when useGZIP is set, so a later
                    // cache read unzips it as shown above.
                    os.write(tileData);
                }
            }
            // Parse the SQLite Blob data
            if (mTileDecoder.decode(tile, mapDataSink,
                    mUseGZIP ? new GZIPInputStream(new ByteArrayInputStream(tileData)) : new ByteArrayInputStream(tileData))) {
                result = QueryResult.SUCCESS;
            }
        } catch (IOException e) {
            log.error("{} IO Error: {}", tile, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Only a decode that returned true counts as success; early returns and exceptions all
            // reach the sink as FAILED, once.
            boolean success = result == QueryResult.SUCCESS;
            if (!success)
                result = QueryResult.FAILED;
            if (cacheWriter != null) {
                cacheWriter.complete(success);
            }
            mapDataSink.completed(result);
            System.currentTimeMillis();
            Objects.toString(tile);
        }
    }

    public static class SQLiteMapHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public SQLiteMapHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // As in the tile source, a file with a newer stored version opens rather than raising
            // the default downgrade error.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
