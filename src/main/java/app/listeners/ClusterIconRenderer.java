/*
 * Draws cluster icons labelled with the cluster's marker count, and caches each bitmap by count in
 * the static VtmMapViewAdapter.bitmapPool, so every renderer instance shares one bitmap per count.
 */
package app.listeners;

import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import org.oscim.backend.canvas.Bitmap;
import org.oscim.layers.marker.ClusterMarkerRenderer;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.marker.utils.ScreenUtils;

/** Cluster renderer with cached bitmaps showing the cluster size. */
public final class ClusterIconRenderer extends ClusterMarkerRenderer {

    public ClusterIconRenderer(MarkerLayer layer, MarkerSymbol markerSymbol, ClusterStyle style) {
        super(layer, markerSymbol, style);
    }

    // Bitmap with the number of markers in the cluster, cached per size
    @Override
    public Bitmap getClusterBitmap(final int size) {
        final String text;
        final int normalizedSize;
        // Counts of 99 or more share slot 99 and show "+" instead of a number; for example 150
        // uses slot 99, while 12 uses slot 12 with the text "12".
        if (size >= 99) {
            normalizedSize = 99;
            text = "+";
        } else {
            normalizedSize = size;
            text = String.valueOf(size);
        }
        final int drawable = 54 + normalizedSize;
        // The pool must have at least 100 entries to reach slot 99. A bitmap is built only on the
        // first request for its slot, so later style changes do not alter icons that are already
        // cached.
        return VtmMapViewAdapter.bitmapPool[normalizedSize] != null ?
                VtmMapViewAdapter.bitmapPool[normalizedSize] :
                (VtmMapViewAdapter.bitmapPool[normalizedSize] = new ScreenUtils.ClusterDrawable(drawable, mStyleForeground, mStyleBackground, text).getBitmap());
    }
}
