/*
 * Route state: the POI list, a spatial index over it, the previous point and a numeric mark, plus
 * a nearby-POI query.
 */
package app.dispatch3;

import app.trust.CompatHelper;

import android.location.Location;

import geo.index.SpatialIndex;

import java.util.ArrayList;
import java.util.List;

import geo.shape.BoundedShape;

public final class RouteState {
    public CompatHelper primary;
    public SpatialIndex poiIndex;
    public double marked;
    public List pois;
    public Point3 previous;

    /**
     * Returns null when no index exists; otherwise queries the index with a shape built from the
     * fix's longitude and latitude and the given d.
     */
    public final ArrayList findNearby(Location location, double d) {
        SpatialIndex index = this.poiIndex;
        if (index == null) {
            return null;
        }
        return index.query(new BoundedShape(
                Double.valueOf(location.getLongitude()), Double.valueOf(location.getLatitude()), Double.valueOf(d)));
    }
}
