package com.cyrotia.audioguide.data.transport;

/**
 * Shape of a leg: "POINTS" followed by "x y;" per point, and the number of points.
 */
public class LegGeometry {

    private String points;
    private int length;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
