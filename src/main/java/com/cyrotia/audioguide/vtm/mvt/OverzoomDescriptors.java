package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of an offline map whose tiles stop at a lower zoom than the rest, read from the
 * "overzoomDescriptors" row of the map file's metadata: each gives its edges in degrees and the
 * highest zoom its tiles have.
 */
public class OverzoomDescriptors {

    public static class Descriptor {
        public double north;
        public double south;
        public double east;
        public double west;
        public int maxZoom;
    }

    public List<Descriptor> descriptors = new ArrayList<>();

    /**
     * The highest zoom with tiles at the tile's centre: that of the first part holding it, else
     * the given default.
     */
    public int maxZoomAt(Tile tile, int defaultMaxZoom) {
        if (descriptors == null) {
            return defaultMaxZoom;
        }
        double scale = 1L << tile.zoomLevel;
        double lat = MercatorProjection.toLatitude((tile.tileY + 0.5) / scale);
        double lon = MercatorProjection.toLongitude((tile.tileX + 0.5) / scale);
        for (Descriptor d : descriptors) {
            if (lat <= d.north && lat >= d.south && lon <= d.east && lon >= d.west) {
                return d.maxZoom;
            }
        }
        return defaultMaxZoom;
    }
}
