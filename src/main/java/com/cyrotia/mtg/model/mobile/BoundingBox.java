/*
 * Mutable box of four float edges, used as map bounds by MapArea. It only stores the values and
 * has no containment or size logic.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A box by its north and south latitudes and east and west longitudes.
 */
public class BoundingBox {

	private float north;
	private float south;
	private float east;
	private float west;

	public BoundingBox() {
	}

	/**
	 * Arguments go north, south, east, west; nothing checks that north is above south or that east
	 * lies east of west.
	 */
	public BoundingBox(float north, float south, float east, float west) {
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
	}

	public float getNorth() {
		return north;
	}

	public void setNorth(float north) {
		this.north = north;
	}

	public float getSouth() {
		return south;
	}

	public void setSouth(float south) {
		this.south = south;
	}

	public float getEast() {
		return east;
	}

	public void setEast(float east) {
		this.east = east;
	}

	public float getWest() {
		return west;
	}

	public void setWest(float west) {
		this.west = west;
	}
}
