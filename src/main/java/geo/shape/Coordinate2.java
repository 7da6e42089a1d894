/*
 * X and Y values of a point, read by Shape implementations that unbox them into double arithmetic.
 */
package geo.shape;

public interface Coordinate2 {

    Double getX();

    Double getY();
}
