/*
 * Callback for a selected map marker, called with the marker and its position and returning a
 * boolean result.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

public interface MarkerClickListener {
    boolean onMarkerSelected(LatLng position, Marker marker);
}
