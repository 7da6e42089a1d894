/*
 * Answers tile queries from one file per tile under the app storage path, laid out as
 * map/zoom/x/y.pbf.pict. The row number is flipped when the source is inverted, and the file is
 * unzipped when useGZIP is set before being passed to the decoder. The sink is completed in a
 * finally block and gets SUCCESS only when decoding returned true. The constructor also opens the
 * named database through SQLiteMapHelper, and dispose closes it.
 */
package com.cyrotia.audioguide.vtm.mvt;

import app.monitor.AppState;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.ITileDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ITileDataSource implementation that reads tiles from files on storage
 */
public class MBTilesFileDataSource implements ITileDataSource {

    static final Logger log = LoggerFactory.getLogger(MBTilesFileDataSource.class);
    protected final boolean mInverted;
    protected final boolean mUseCache;
    protected final ITileDecoder mTileDecoder;
    protected final TileSource mTileSource;
    private SQLiteDatabase mDatabase;
    private SQLiteOpenHelper dbHelper;
    protected final boolean mUseGZIP;

    public MBTilesFileDataSource(TileSource tileSource, ITileDecoder tileDecoder, String fileName, boolean inverted, boolean useGZIP) {
        this.mTileDecoder = tileDecoder;
        this.mTileSource = tileSource;
        this.mUseCache = tileSource.tileCache != null;
        this.mInverted = inverted;
        this.mUseGZIP = useGZIP;
        dbHelper = new SQLiteMapHelper(AGApplication.instance, fileName);
        mDatabase = dbHelper.getReadableDatabase();
    }

    @Override
    public void cancel() {
    }

    @Override
    public void dispose() {
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {
        System.currentTimeMillis();
        Objects.toString(tile);
        ITileCache cacheDatabase = mTileSource.tileCache;
        QueryResult result = QueryResult.FAILED;
        try {
            long y = tile.tileY;
            if (mInverted)
                y = (1 << (int) tile.zoomLevel) - tile.tileY - 1;
            // For zoom 12, x 2200 and flipped y 1343 the path ends in map/12/2200/1343.pbf.pict
            // under the storage path.
            String fileName = AppState.getStoragePath() + File.separator + "map" + File.separator + (int) tile.zoomLevel + File.separator + tile.tileX + File.separator + y + ".pbf.pict";
            File file = new File(fileName);
            // A missing file throws FileNotFoundException, which is an IOException and so is
            // logged and reported as FAILED. try-with-resources closes the stream, gzip wrapper
            // included, before the finally block runs.
            try (InputStream is = mUseGZIP ? new GZIPInputStream(new FileInputStream(file)) : new FileInputStream(file)) {
                // Only a decode that returns true is reported as SUCCESS.
                if (mTileDecoder.decode(tile, mapDataSink, is))
                    result = QueryResult.SUCCESS;
            }
        } catch (IOException e) {
            log.error("{} IO Error: {}", tile, e);
        } finally {
            // Any result other than SUCCESS is reported as FAILED, including when an unchecked
            // exception leaves result unset.
            mapDataSink.completed(result == QueryResult.SUCCESS?result:QueryResult.FAILED);
            System.currentTimeMillis();
            Objects.toString(tile);
        }
    }

    public class SQLiteMapHelper extends SQLiteOpenHelper {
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
            // Lets files with a newer stored version open instead of failing on downgrade.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
