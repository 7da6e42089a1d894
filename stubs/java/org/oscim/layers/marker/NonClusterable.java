// Stand-in for VTM's MarkerItem.NonClusterable, which the served vtm 0.21.0 does not hold: a
// marker item that a cluster renderer keeps apart. With the stand-in renderer, which does not
// cluster, it is a plain MarkerItem.
package org.oscim.layers.marker;

import org.oscim.core.GeoPoint;

public class NonClusterable extends MarkerItem {

    public NonClusterable(String title, String description, GeoPoint geoPoint) {
        super(title, description, geoPoint);
    }
}
