/*
 * Mutable point with longitude, latitude and bearing; RouteNavigator stores one as the state's
 * previous point.
 */
package app.dispatch3;

public final class Point3 {

    public double longitude;
    public double latitude;
    public double bearing;
}
