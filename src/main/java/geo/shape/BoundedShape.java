/*
 * Either a circle (kind 0) with its center in second and a radius in metres in bound, or an
 * axis-aligned rectangle (any other kind, set to 1) with its min corner in bound and max corner in
 * second. For rectangles, contains shifts X by 360 when it lies a full turn outside the box before
 * comparing. For circles, it measures the distance from the center with the Android location API.
 */
package geo.shape;

import app.guide.model.LocationPoint;

public final class BoundedShape implements Shape {

    public final Object bound;
    public final Coordinate2 second; // max corner, or circle center
    public int kind; // 0=circle, 1=rectangle

    public BoundedShape(Point2 min, Point2 max) {
        kind = 1;
        this.bound = min;
        this.second = max;
    }

    public BoundedShape(Coordinate2 center, Double radius) {
        kind = 0;
        this.second = center;
        this.bound = radius;
    }

    public BoundedShape(Double minX, Double minY, Double maxX, Double maxY) {
        this(new Point2(minX, minY), new Point2(maxX, maxY));
        // The delegated constructor has already set kind to 1.
        kind = 1;
    }

    public BoundedShape(Double x, Double y, Double r) {
        this(new Point2(x, y), r);
        // The delegated constructor has already set kind to 0.
        kind = 0;
    }

    @Override
    public boolean contains(Coordinate2 coordinate) {
        switch (kind) {
            default: // rect
                double minX = ((Point2) bound).x;
                double maxX = ((Point2) second).x;
                double x = coordinate.getX();
                double _x;
                // Example: with minX=170, maxX=190 and x=-175, maxX-x is 365, so _x becomes 185,
                // which lies inside the box.
                if (x - minX >= 360.0) _x = coordinate.getX() - 360.0;
                else if (maxX - coordinate.getX() >= 360.0) _x = coordinate.getX() + 360.0;
                else _x = coordinate.getX();
                return _x >= minX
                        && _x <= maxX
                        && coordinate.getY() >= ((Point2) bound).y
                        && coordinate.getY() <= ((Point2) second).y;
            case 0: // circle
                // Y is passed as latitude and X as longitude; the coordinate must be a
                // LocationPoint or the cast throws ClassCastException.
                return distanceMeters(((LocationPoint) coordinate).getY(),
                        ((LocationPoint) coordinate).getX(),
                        second.getY(),
                        second.getX()) <= (Double) bound;
        }
    }

    @Override
    public String toString() {
        return switch (kind) {
            case 0 -> "Circle(c=" + second.toString() + ", r=" + bound + ")";
            // Any kind other than 0 is printed as a rectangle.
            default -> "minX: " + String.valueOf(((Point2) bound).x) + " minY: " + String.valueOf(((Point2) bound).y) + " maxX: " + ((Point2) second).x + " maxY: " + ((Point2) second).y;
        };
    }

    /**
     * Distance in metres between two positions given as latitude, longitude pairs.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        // distanceBetween writes the distance into result[0], so a one-element array receives only
        // the distance.
        float[] result = new float[1];
        android.location.Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
