/*
 * Builds the map's marker renderer: a black pin symbol for single markers and a
 * ClusterIconRenderer whose count bitmaps use two colours from the app resources.
 */
package app.listeners;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.layers.marker.ClusterMarkerRenderer;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerRenderer;
import org.oscim.layers.marker.MarkerRendererFactory;
import org.oscim.layers.marker.MarkerSymbol;

public final class ClusterRendererFactory implements MarkerRendererFactory {

    public final VtmMapViewAdapter mapViewAdapter;

    public ClusterRendererFactory(final VtmMapViewAdapter mapViewAdapter) {
        this.mapViewAdapter = mapViewAdapter;
    }

    @Override
    public MarkerRenderer create(final MarkerLayer markerLayer) {
        // BOTTOM_CENTER puts the bottom middle of the pin bitmap on the marker's coordinate.
        final MarkerSymbol symbol = new MarkerSymbol(
                AndroidGraphics.drawableToBitmap(mapViewAdapter.getResources(), R.drawable.poi_marker_black),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
        // The foreground is OffBlack and the background is White; these become the style colours
        // ClusterIconRenderer passes when it draws count bitmaps.
        final ClusterMarkerRenderer.ClusterStyle clusterStyle = new ClusterMarkerRenderer.ClusterStyle(
                mapViewAdapter.getContext().getResources().getColor(R.color.OffBlack), mapViewAdapter.getContext().getResources().getColor(R.color.White));
        return new ClusterIconRenderer(markerLayer, symbol, clusterStyle);
    }
}
