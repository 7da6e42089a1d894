/*
 * Carries one scroll of a map view: the MapView2 that scrolled, its x and y values, and whether a
 * user action caused it, all read back through getters.
 */
package com.cyrotia.audioguide.data.map;

import app.listeners.MapView2;

public class ScrollEvent implements MapEvent {
	protected MapView2 source;
	protected int x, y;
	protected boolean userAction;

	public ScrollEvent(MapView2 source, int x, int y, boolean userAction) {
		this.source = source;
		this.x = x;
		this.y = y;
		this.userAction = userAction;
	}

	public MapView2 getSource() {
		return source;
	}

	public boolean getUserAction() {
		return userAction;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	
	@Override
	public String toString() {
		// The userAction flag is left out of the string form.
		return "ScrollEvent [source=" + source + ", x=" + x + ", y=" + y + "]";
	}
}
