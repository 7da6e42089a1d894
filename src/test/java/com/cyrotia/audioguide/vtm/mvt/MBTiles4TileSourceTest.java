/*
 * Checks the offline tile source against an MBTiles database the test writes itself. mapFile
 * creates an SQLite file in the cache directory with one metadata row, overzoomDescriptors, and
 * exactly one tile at zoom 14. query builds a fresh source with inverted rows and reads the
 * QueryResult back through the Sink from the online-map test. The tests cover reading the stored
 * tile, cutting a zoom-15 child with and without parsable descriptors, and four threads querying
 * at once.
 */
package com.cyrotia.audioguide.vtm.mvt;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The offline map of a destination: tiles are read from its MBTiles file (rows counted from the
 * bottom), and where the file's descriptors say the tiles stop at a lower zoom, deeper tiles are
 * cut from their ancestor.
 */
@RunWith(RobolectricTestRunner.class)
public class MBTiles4TileSourceTest {

    static String mapFile(String descriptors) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dest.mbtiles");
        // Deleting first gives each test a new database; otherwise the create table statements
        // would hit tables left by an earlier test.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table metadata (name text, value text)");
        db.execSQL("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
        ContentValues meta = new ContentValues();
        meta.put("name", "overzoomDescriptors");
        meta.put("value", descriptors);
        db.insert("metadata", null, meta);
        ContentValues tile = new ContentValues();
        tile.put("zoom_level", 14);
        tile.put("tile_column", 8800);
        // MBTiles numbers rows from the bottom, so y = 5373 at zoom 14 is stored as 16384 − 5373 −
        // 1 = 11010; inverted(true) in query undoes this flip.
        tile.put("tile_row", (1 << 14) - 5373 - 1);
        // The path is relative to the working directory and points at the same tile file the
        // online source test fetches from ReplacementServer.
        tile.put("tile_data", Files.readAllBytes(new File("stubs/server/data/localhost/pub/map2/14/8800/5373.pbf.pict").toPath()));
        db.insert("tiles", null, tile);
        db.close();
        return file.getPath();
    }

    static QueryResult query(String fileName, MapTile tile) {
        OpenMapTilesGZIPMvtTileSourceTest.Sink sink = new OpenMapTilesGZIPMvtTileSourceTest.Sink();
        MBTiles4TileSource.builder().fileName(fileName).inverted(true).locale("en").build()
                .getDataSource().query(tile, sink);
        return sink.result;
    }

    @Test
    public void storedTileIsReadAndDeeperTilesAreCutFromIt() throws Exception {
        // One descriptor covering the whole world up to zoom 14. The zoom-15 tile (17601, 10747)
        // is (2·8800 + 1, 2·5373 + 1), the bottom-right quarter of the stored tile, so its success
        // means it was cut from that ancestor.
        String file = mapFile("{\"descriptors\":[{\"north\":90,\"south\":-90,\"east\":180,\"west\":-180,\"maxZoom\":14}]}");
        assertEquals(QueryResult.SUCCESS, query(file, new MapTile(8800, 5373, 14)));
        assertEquals(QueryResult.SUCCESS, query(file, new MapTile(17601, 10747, 15)));
    }

    /** The map's tile loaders each read through their own data source, at the same time. */
    @Test
    public void loadersAskingForTheSameTilesAtOnceAllGetAnAnswer() throws Exception {
        // Unparsable descriptors leave the source with no overzoom areas, as the last test shows;
        // only stored tiles can answer here.
        String file = mapFile("not json");
        int loaders = 4;
        // The barrier releases all four threads together before each query, so the same tile is
        // asked for by every loader at once; a 10 s wait timeout surfaces as an ExecutionException
        // from answer.get().
        CyclicBarrier together = new CyclicBarrier(loaders);
        ExecutorService threads = Executors.newFixedThreadPool(loaders);
        List<Future<Integer>> answers = new ArrayList<>();
        for (int l = 0; l < loaders; l++) {
            answers.add(threads.submit(() -> {
                ITileDataSource source = MBTiles4TileSource.builder().fileName(file).inverted(true).locale("en").build().getDataSource();
                int answered = 0;
                for (int x = 0; x < 2000; x++) {
                    OpenMapTilesGZIPMvtTileSourceTest.Sink sink = new OpenMapTilesGZIPMvtTileSourceTest.Sink();
                    together.await(10, TimeUnit.SECONDS);
                    // Only x = 0 hits the stored tile; the other 1999 columns are missing, so most
                    // answers are not successes.
                    source.query(new MapTile(8800 + x, 5373, 14), sink);
                    // Any completed result counts, success or failure: the assertion is that no
                    // query ends without calling completed.
                    if (sink.result != null)
                        answered++;
                }
                return answered;
            }));
        }
        for (Future<Integer> answer : answers)
            assertEquals(2000, (int) answer.get());
        threads.shutdown();
    }

    @Test
    public void withoutDescriptorsDeeperTilesAreMissing() throws Exception {
        String file = mapFile("not json");
        // This is the same zoom-15 child that succeeds with a whole-world descriptor, now failing
        // because nothing says the tiles stop at zoom 14.
        assertEquals(QueryResult.FAILED, query(file, new MapTile(17601, 10747, 15)));
    }
}
