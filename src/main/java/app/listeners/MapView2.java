/*
 * Map view contract covering zoom with its minimum and maximum, centre, rotation, user-location
 * tracking mode, accuracy drawing, visibility, clicks and screen or map bounding boxes. It also
 * gives access to the underlying ThrottledMap and a MapViewListener hook.
 */
package app.listeners;

import android.view.View;

import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.mtg.model.mobile.LatLng;

public interface MapView2
{
	void setZoom(float f);

	float getZoomLevel();

	LatLng getMapCenter();

	void setMapCenter(LatLng p);

	void setDrawAccuracyEnabled(boolean b);

	void setUserLocationTrackingMode(TrackingMode mode);

	TrackingMode getUserLocationTrackingMode();

	void setMapViewListener(MapViewListener listener);

	ThrottledMap getMap();

	void invalidate();

	float getMaxZoomLevel();

	float getMinZoomLevel();

	float getMapRotation();

	void setMapRotation(float angle);

	void setVisibility(int v);

	void setOnClickListener(View.OnClickListener listener);

	BoundingBox getScreenBoundingBox();

	BoundingBox getMapBoundingBox();
}
