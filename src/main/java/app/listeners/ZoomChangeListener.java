/*
 * Callback with a single method that receives a zoom level as a float.
 */
package app.listeners;

public interface ZoomChangeListener {

	void onZoomChanged(float zoom);
}
