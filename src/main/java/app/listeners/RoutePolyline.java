/*
 * Mutable model of a route line. It holds LatLng points appended in call order by addPoint, a
 * Paint for drawing, a title that starts as null, a label and an untyped list of overlays.
 */
package app.listeners;

import android.graphics.Paint;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

public final class RoutePolyline {
    public final ArrayList overlays;
    public Paint paint;
    public String label;
    public String title;
    public ArrayList<LatLng> points;

    public RoutePolyline() {
        title = null;
        points = new ArrayList<>();
        overlays = new ArrayList<>();
    }

    public final void addPoint(LatLng point) {
        this.points.add(point);
    }

}
