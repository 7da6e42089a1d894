/*
 * Containment test shared by BoundedShape and Polygon, taking a two-coordinate point.
 */
package geo.shape;

public interface Shape {

    boolean contains(Coordinate2 coordinate);
}
