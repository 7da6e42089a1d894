/*
 * Builds a tile URL path from the source's tile path segments. Each single-character segment X, Y
 * or Z is replaced by the tile's column, row or zoom level after the source's conversion; every
 * other segment is copied unchanged.
 */
package app.listeners;

import org.oscim.core.Tile;
import org.oscim.tiling.source.UrlTileSource;

public final class TilePathFormatter implements UrlTileSource.TileUrlFormatter {

    @Override
    public String formatTilePath(final UrlTileSource tileSource, final Tile tile) {

        final StringBuilder sb = new StringBuilder();

        for (final String s : tileSource.getTilePath()) {
            // Only segments of exactly one character are tokens, so "XY" or a lowercase "x" stays
            // literal text.
            if (s.length() == 1) {
                final char token = s.charAt(0);
                switch (token) {
                    case 'X':
                        sb.append(tileSource.tileXToUrlX(tile.tileX));
                        continue;
                    case 'Y':
                        sb.append(tileSource.tileYToUrlY(tile.tileY));
                        continue;
                    case 'Z':
                        sb.append(tileSource.tileZToUrlZ(tile.zoomLevel));
                        continue;
                    default:
                        break;
                }
            }
            sb.append(s);
        }

        return sb.toString();
    }
}
