package com.cyrotia.mtg.model.mobile;

/**
 * A map rectangle as stored in the content documents: edges in degrees.
 */
public class BoundingBox {

	private double north;
	private double south;
	private double east;
	private double west;

	public BoundingBox() {
		super();
	}

	public BoundingBox(double north, double south, double east, double west) {
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
	}

	public double getNorth() {
		return north;
	}

	public double getSouth() {
		return south;
	}

	public double getEast() {
		return east;
	}

	public double getWest() {
		return west;
	}
}
