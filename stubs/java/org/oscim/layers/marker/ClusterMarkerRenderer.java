// Stand-in for VTM's ClusterMarkerRenderer (org.oscim.layers.marker), which the served vtm 0.21.0
// does not hold. It draws the markers as the plain MarkerRenderer does, without grouping them;
// it keeps the cluster style and the bitmap hook that the app's renderer overrides.
package org.oscim.layers.marker;

import org.oscim.backend.canvas.Bitmap;
import org.oscim.layers.marker.utils.ScreenUtils;

public class ClusterMarkerRenderer extends MarkerRenderer {

    /** Colours of a cluster icon: text and ring, and the disc behind them. */
    public static class ClusterStyle {
        final int foreground;
        final int background;

        public ClusterStyle(int foreground, int background) {
            this.foreground = foreground;
            this.background = background;
        }
    }

    protected int mStyleForeground;
    protected int mStyleBackground;

    public ClusterMarkerRenderer(MarkerLayer markerLayer, MarkerSymbol defaultSymbol, ClusterStyle style) {
        super(markerLayer, defaultSymbol);
        mStyleForeground = style.foreground;
        mStyleBackground = style.background;
    }

    /** The icon of a cluster of the given size. */
    public Bitmap getClusterBitmap(int size) {
        return new ScreenUtils.ClusterDrawable(54 + size, mStyleForeground, mStyleBackground, String.valueOf(size)).getBitmap();
    }
}
