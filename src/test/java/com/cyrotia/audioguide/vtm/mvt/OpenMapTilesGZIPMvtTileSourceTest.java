/*
 * Fetches one vector tile over HTTP from ReplacementServer and checks what the decoder emits.
 * source builds an OpenMapTilesGZIPMvtTileSource with an OkHttp engine, the {Z}/{X}/{Y} tile path
 * and gzip off, then installs TilePathFormatter. Sink, which the MBTiles test also uses, collects
 * the decoded elements and the final QueryResult. The tile at zoom 14, column 8800, row 5373 must
 * decode to one lake polygon, and a tile the server lacks must not succeed.
 */
package com.cyrotia.audioguide.vtm.mvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.listeners.TilePathFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.source.OkHttpEngine;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/**
 * The online map: tiles come from the server the map.tiles.url setting names (this machine in
 * tests) and are decoded into map elements.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMapTilesGZIPMvtTileSourceTest {

    /**
     * Collects whatever a data source emits; result stays null until completed is called, so a
     * null means the query never finished.
     */
    static final class Sink implements ITileDataSink {
        final List<MapElement> elements = new ArrayList<>();
        QueryResult result;

        @Override
        public void process(MapElement element) {
            // Stores a copy, so the list holds its own element rather than the instance passed in.
            elements.add(new MapElement(element));
        }

        @Override
        public void setTileImage(Bitmap bitmap) {
        }

        @Override
        public void completed(QueryResult result) {
            this.result = result;
        }
    }

    static OpenMapTilesGZIPMvtTileSource source(String url) {
        OpenMapTilesGZIPMvtTileSource source = OpenMapTilesGZIPMvtTileSource.builder()
                .locale("en")
                .httpFactory(new OkHttpEngine.OkHttpFactory())
                .url(url)
                .tilePath("/{Z}/{X}/{Y}.pbf.pict")
                .useGzip(false)
                .build();
        // Set after build, so this formatter shapes the tile path for every query the returned
        // source makes.
        source.setUrlFormatter(new TilePathFormatter());
        return source;
    }

    @Test
    public void tileIsFetchedFromTheConfiguredServerAndDecoded() {
        ReplacementServer.start();
        Sink sink = new Sink();
        // The map.tiles.url system property can point the test at another server; without it, the
        // localhost address served by ReplacementServer is used.
        source(System.getProperty("map.tiles.url", "http://localhost/pub/map2")).getDataSource()
                .query(new MapTile(8800, 5373, 14), sink);
        assertEquals(QueryResult.SUCCESS, sink.result);
        assertEquals(1, sink.elements.size());
        assertTrue(sink.elements.get(0).isPoly());
        assertEquals("lake", sink.elements.get(0).tags.getValue("class"));
    }

    @Test
    public void missingTileFails() {
        ReplacementServer.start();
        Sink sink = new Sink();
        source("http://localhost/pub/map2").getDataSource().query(new MapTile(1, 1, 3), sink);
        // Any outcome other than SUCCESS passes, since the tile at zoom 3, (1,1), is not among the
        // served files.
        assertTrue(sink.result != QueryResult.SUCCESS);
    }
}
