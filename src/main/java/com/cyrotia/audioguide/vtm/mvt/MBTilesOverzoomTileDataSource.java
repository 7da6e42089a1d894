package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.OverzoomTileDataSource;

/**
 * Reads tiles from an offline map; a tile above the highest zoom the map has at that place is
 * cut from its ancestor at that zoom. defaultOverzoom is that zoom where no descriptor says
 * otherwise (0: no limit).
 */
public class MBTilesOverzoomTileDataSource implements ITileDataSource {

    final ITileDataSource source;
    final int defaultOverzoom;
    final OverzoomDescriptors descriptors;

    public MBTilesOverzoomTileDataSource(ITileDataSource source, int defaultOverzoom, OverzoomDescriptors descriptors) {
        this.source = source;
        this.defaultOverzoom = defaultOverzoom;
        this.descriptors = descriptors;
    }

    @Override
    public void query(MapTile tile, ITileDataSink sink) {
        int maxZoom = descriptors.maxZoomAt(tile, defaultOverzoom);
        if (maxZoom > 0 && tile.zoomLevel > maxZoom) {
            new OverzoomTileDataSource(source, maxZoom).query(tile, sink);
        } else {
            source.query(tile, sink);
        }
    }

    @Override
    public void dispose() {
        source.dispose();
    }

    @Override
    public void cancel() {
        source.cancel();
    }
}
