/*
 * Builds a URL tile source whose data source fetches each tile over HTTP by the {Z}/{X}/{Y}.pbf
 * path, optionally unzips it, and decodes it as a Mapbox vector tile with names in the chosen
 * language. The builder carries locale and useGzip into the source. getDataSource then wraps the
 * URL fetcher in an overzoom source, so tiles deeper than the over-zoom level are cut from their
 * ancestor at that level.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.OverzoomTileDataSource;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.UrlTileSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Online vector tiles in the OpenMapTiles schema from the tile server at url, decoded as Mapbox
 * vector tiles; useGzip unzips each tile first. Names are taken in the given language.
 */
public class OpenMapTilesGZIPMvtTileSource extends UrlTileSource {

    private static final String DEFAULT_PATH = "/{Z}/{X}/{Y}.pbf";

    public static class Builder<T extends Builder<T>> extends UrlTileSource.Builder<T> {
        /**
         * Empty by default and handed unchanged to MvtTileDecoder.
         */
        String locale = "";
        boolean useGzip;

        protected Builder() {
            super(null, DEFAULT_PATH);
            // Tiles above zoom 14 come from their zoom-14 ancestor unless overZoom is set again on
            // the builder after this.
            overZoom(14);
        }

        public T locale(String locale) {
            this.locale = locale;
            return self();
        }

        public T useGzip(boolean useGzip) {
            this.useGzip = useGzip;
            return self();
        }

        @Override
        public OpenMapTilesGZIPMvtTileSource build() {
            return new OpenMapTilesGZIPMvtTileSource(this);
        }
    }

    @SuppressWarnings("rawtypes")
    public static Builder<?> builder() {
        return new Builder();
    }

    private final String locale;
    private final boolean useGzip;

    public OpenMapTilesGZIPMvtTileSource(Builder<?> builder) {
        super(builder);
        this.locale = builder.locale;
        this.useGzip = builder.useGzip;
    }

    @Override
    public ITileDataSource getDataSource() {
        final MvtTileDecoder mvt = new MvtTileDecoder(locale);
        // With gzip on, each tile stream is wrapped in a GZIPInputStream before the decoder reads
        // it; otherwise the decoder reads the raw stream.
        ITileDecoder decoder = useGzip ? new ITileDecoder() {
            @Override
            public boolean decode(Tile tile, ITileDataSink sink, InputStream is) throws IOException {
                return mvt.decode(tile, sink, new GZIPInputStream(is));
            }
        } : mvt;
        // A new decoder and fetcher are made on each call, so separate data sources share neither.
        return new OverzoomTileDataSource(new UrlTileDataSource(this, decoder, getHttpEngine()), mOverZoom);
    }
}
