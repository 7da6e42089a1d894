/*
 * Immutable pair of boxed X and Y values, used by BoundedShape as rectangle corners and circle
 * centers.
 */
package geo.shape;

public final class Point2 implements Coordinate2 {

	public final Double x;
	public final Double y;

	public Point2(Double x, Double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Double getX() { return x; }

	@Override
	public Double getY() { return y; }

	@Override
	public String toString() { return "Point: x=" + x + " y=" + y; }
}
