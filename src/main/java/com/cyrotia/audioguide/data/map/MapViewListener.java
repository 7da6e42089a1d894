/*
 * Callback contract for a map view: each method receives the MapView2 that raised the event, plus
 * the marker, tapped or long-pressed point, or rotation angle involved.
 */
package com.cyrotia.audioguide.data.map;

import app.listeners.MapView2;

import com.cyrotia.mtg.model.mobile.LatLng;

public interface MapViewListener {
	abstract void onHideMarker(MapView2 source, Marker marker);
	abstract void onLongPressMap(MapView2 source, LatLng point);
	abstract void onLongPressMarker(MapView2 source, Marker marker);
	abstract void onMapMove(MapView2 source);
	abstract void onMapRotate(MapView2 source, float rotationAngle);
	abstract void onShowMarker(MapView2 source, Marker marker);
	abstract void onTapMap(MapView2 source, LatLng point);
	abstract void onTapMarker(MapView2 source, Marker marker);
}
