/*
 * Serves vector tiles from an MBTiles SQLite file, set up through a chainable builder. Each
 * getDataSource call reads the JSON overzoom descriptors from the file's metadata table and falls
 * back to an empty OverzoomDescriptors when they cannot be read. It then wraps a new
 * MBTilesDataSource in an MBTilesOverzoomTileDataSource, passing the builder's default overzoom.
 * open and close hold no state, so the database connections belong to the data sources each call
 * creates.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;

import java.util.Objects;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.TileSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBTiles4TileSource extends TileSource {
    public static final Logger log = LoggerFactory.getLogger(MBTiles4TileSource.class);
    private final String fileName;
    private final String locale;
    private final boolean useGZIP;
    private final boolean inverted;
    private final int defaultOverzoom;

    @SuppressWarnings("rawtypes")
    public static Builder<?> builder() {
        return new Builder();
    }

    public MBTiles4TileSource() {
        this(builder());
    }

    public MBTiles4TileSource(String fileName) {
        this(builder().fileName(fileName));
    }

    /**
     * Unset builder values arrive as an empty fileName and locale, false flags and a default
     * overzoom of 0.
     */
    public MBTiles4TileSource(Builder<?> builder) {
        super(builder);
        locale = builder.locale;
        fileName = builder.fileName;
        inverted = builder.inverted;
        useGZIP = builder.useGZIP;
        defaultOverzoom = builder.defaultOverzoom;
    }

    @Override
    public OpenResult open() {
        return OpenResult.SUCCESS;
    }

    @Override
    public void close() {

    }

    @Override
    public ITileDataSource getDataSource() {
        System.currentTimeMillis();
        OverzoomDescriptors overzoomDescriptors = null;
        // This helper and handle exist only to read metadata and are closed in the finally block,
        // before the tile data source opens its own connection.
        SQLiteMetadataHelper dbHelper = new SQLiteMetadataHelper(AGApplication.instance, fileName);
        SQLiteClosable db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor =  dbHelper.getReadableDatabase().rawQuery(
                    "select value from metadata where name  =  ?",
                    new String[]{"overzoomDescriptors"});
            // When no metadata row matches, moveToFirst fails and getString throws, so control
            // reaches the catch with the descriptors still null.
            cursor.moveToFirst();
            int columnValue = cursor.getColumnIndex("value");
            String data = cursor.getString(columnValue);
            Gson gson = new Gson();
            overzoomDescriptors = gson.fromJson(data, OverzoomDescriptors.class);
        }
        catch (Exception e) {
            log.error("{} DB Error: {}", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            // Null covers a failed read, a missing row and Gson returning null for a null value,
            // so the overzoom data source always receives a descriptor object.
            if (overzoomDescriptors == null) {
                overzoomDescriptors = new OverzoomDescriptors();
            }
        }
        System.currentTimeMillis();
        Objects.toString(overzoomDescriptors);
        return new MBTilesOverzoomTileDataSource(
                new MBTilesDataSource(this, new MvtTileDecoder(locale), fileName, inverted, useGZIP),
                defaultOverzoom,
                overzoomDescriptors);
    }

    public class SQLiteMetadataHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public SQLiteMetadataHelper(Context context, String dbName) {
            // Version 1 with empty callbacks opens the MBTiles file as it is, with no schema
            // creation or migration.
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
            // Delegating to the empty onUpgrade lets a file with a higher stored version open,
            // instead of failing with SQLiteOpenHelper's default downgrade error.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Builder for the MBTiles4TileSource.
     */
    public static class Builder<T extends Builder<T>> extends TileSource.Builder<T> {
        private String fileName = "";
        private String locale = "";
        private boolean inverted;
        private boolean useGZIP;
        private int defaultOverzoom;

        public Builder() {
            // defaultOverzoom is still 0 here, so the base overzoom is set to 0; a later
            // defaultOverzoom call changes only the value handed to the overzoom data source.
            overZoom(defaultOverzoom);
        }

        @Override
        public MBTiles4TileSource build() {
            return new MBTiles4TileSource(this);
        }

        public T defaultOverzoom(int level) {
            defaultOverzoom = level;
            return self();
        }

        public T fileName(String fileName) {
            this.fileName = fileName;
            return self();
        }

        public T inverted(boolean inverted) {
            this.inverted = inverted;
            return self();
        }

        public T locale(String locale) {
            this.locale = locale;
            return self();
        }

        public T useGZIP(boolean useGZIP) {
            this.useGZIP = useGZIP;
            return self();
        }
    }
}
