/*
 * Shows a map of points of interest and routes, and lets a tap either set a route end point or
 * pick a position. Markers are kept in markersByPoiId, keyed by POI id. updateMarkers rebuilds
 * them, addPoiMarker adds or updates one, and refreshMarkerIcons restyles them when onZoomChanged
 * sees the zoom cross 15.9. The calculated route path, its end marker, the selected route and the
 * display data live in the AppData singleton, so a recreated view can draw them again.
 * onCreateView restores the route, picks a map center, places markers and binds listeners. onPause
 * takes display routes off the map, onSaveInstanceState keeps the map position and POI ids, and
 * onDestroy stores the last position that findInitialCenter reads later.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MarkerMapData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import app.dispatch3.CallbackHolder;
import app.dispatch3.RouteController;
import events.ConnectionEvent;
import events.PoiEvent;
import app.guide.model.PoiMapItem;
import app.guide.model.Route2;
import app.guide.model.RouteInfo;
import app.utils.GuideUtils;
import app.audio.StateListener;
import crashlog.FileLogger;
import app.listeners.EventDispatcher;
import app.listeners.MapView2;
import app.listeners.RoutePolyline;
import app.prefs.PreferenceStore;
import app.monitor.AppState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.oscim.core.MapPosition;

public class RouteMapFragment extends Fragment {

	/**
	 * Host activity whose flags and views this fragment reads: calculatingRoute,
	 * clusteringEnabled, routeHintView, routeEditorPanel, routeControls and showTimedDialog.
	 * Nothing in this class assigns it.
	 */
	public RouteActivity activity = null;
	public MapView2 mapView;
	public Animation animation = null;
	/**
	 * Route shown by this fragment. If still null, onCreate fetches it from AppData. When it is a
	 * RouteInfo, onCreateView draws its waypoints and opens the route editor instead of placing
	 * POI markers.
	 */
	public Route2 selectedRoute = null;
	public LinearLayout headerLayout, firstActionLayout, secondActionLayout;
	public ImageView iconImage;
	public String extraText;
	/**
	 * When non-null, refreshMarkerIcons restyles these POIs instead of the POI list from AppData.
	 */
	public ArrayList<PoiMapItem> cachedPois;
	/**
	 * POIs to display. When non-empty, their mean location becomes the initial center and
	 * updateMarkers draws them as signs. refreshMarkerIcons and onDestroy also test it.
	 */
	public List routePois;
	/**
	 * Single POI to focus on. When set, onCreateView places only its marker and centers on it. It
	 * is kept across recreation under the key "curiousPoiId".
	 */
	public PoiMapItem curiousPoi;
	/**
	 * Id of the highlighted POI, drawn with sign style 2. It is saved under "lastSelectedPoiId".
	 */
	public String selectedPoiId;
	/**
	 * Map bounds taken once in onCreateView. drawRoute keeps only waypoints inside it, and while
	 * it is null the drawn path gets no points.
	 */
	public BoundingBox mapBounds;
	/**
	 * Listener handed to the map view in onCreateView, built with code 13.
	 */
	public final CallbackHolder mapListener = new CallbackHolder(this, 13);
	/**
	 * Maps a POI id string to the marker currently on the map. addPoiMarker reuses an existing
	 * entry, and clearMarkers empties it.
	 */
	public final HashMap markersByPoiId = new HashMap();
	/**
	 * Starts at 17 and is replaced by the map view's zoom when that is non-zero.
	 */
	public float zoomLevel = 17.0F;
	/**
	 * True while the zoom is below 15.9. updateMarkers and onZoomChanged set it; getSignStyle and
	 * refreshMarkerIcons read it.
	 */
	public boolean zoomedOut = false;
	/**
	 * Copied from the activity in onCreateView. Decides whether markers whose POI is not enabled
	 * may be clustered.
	 */
	public boolean clusterEnabled = true;

	/**
	 * Registered for ConnectionEvent in onCreate and removed in onDestroy.
	 */
	public final EventDispatcher poiEventListener = new EventDispatcher(this);
	/**
	 * Registered for PoiEvent in onCreateView and removed in onDestroy.
	 */
	public final StateListener locationListener = new StateListener(this, 5);

	/**
	 * Picks a start center in this order: the current subdestination node's location, then the
	 * stored location if it lies inside the first map area, then that area's center, then the mean
	 * of the destination POIs, else 0,0.
	 */
	public static LatLng findInitialCenter() {
		LatLng center = null;

		// A subdestination whose node or location is missing falls through to the next source.
		if (AppData.getInstance().getCurrentSubDestinationId() != null) {
			Node subdestination = AppData.getInstance().getNodeById(AppData.getInstance().getCurrentSubDestinationId());
			if (subdestination != null && subdestination.getLocation() != null) {
				center = new LatLng(subdestination.getLocation().getLat(), subdestination.getLocation().getLng());
			}
		}

		// peek into saved location if any and if within boundingbox
		// and dest not null
		float lat = ((SharedPreferences) PreferenceStore.instance.preferences).getFloat("stored_latitude", 0.0F);
		float lng = ((SharedPreferences) PreferenceStore.instance.preferences).getFloat("stored_longitude", 0.0F);
		// The stored location is skipped when it is the default 0,0 or the -1,-1 that onDestroy
		// writes when it has no position.
		if ((center == null) && !(lat == 0 && lng == 0) && !(lat == -1.0F && lng == -1.0F) && (AppData.getInstance().getDestination() != null)) {
			List<MapArea> mapAreas = AppData.getInstance().getDestination().getMaps();
			if (mapAreas != null && mapAreas.size() > 0 && mapAreas.get(0) != null) {
				// The bounds test below uses strict inequalities, so a stored point exactly on an
				// edge is rejected. For example, with north 48.3, south 48.1, east 16.5 and west
				// 16.2, the point 48.2,16.37 is accepted.
				com.cyrotia.mtg.model.mobile.BoundingBox bb = mapAreas.get(0).getBoundingBox();
				// check if the location lies inside the first map area
				if ( (lng < bb.getEast()) 
					&& (lng > bb.getWest()) 
					&& (lat < bb.getNorth() )
					&& (lat > bb.getSouth() ) ) {
					// accept location
					center = new LatLng(lat, lng);
				}
			}
		}

		if (center == null) {
			// use offline map center if available
			if (AppData.getInstance().getDestination() != null) {
				List<MapArea> mapAreas = AppData.getInstance().getDestination().getMaps();
				if (mapAreas != null && mapAreas.size() > 0 && mapAreas.get(0) != null) {
					// Used only when the destination has a first map area.
					center = new LatLng(mapAreas.get(0).getCenterLat(), mapAreas.get(0).getCenterLng());

				}
			}
		}

		if (center == null) {
			List<PoiMapItem> poiList = new ArrayList<>();
			// Without a destination the list stays empty and the result is 0,0. Example: POIs at
			// (10,20) and (12,24) give the center (11,22).
			if (AppData.getInstance().getDestination() != null)
				poiList = AppData.getInstance().getDestAGPOIs();

			double sumLat = 0;
			double sumLng = 0;

			for (PoiMapItem poi : poiList) {
				sumLat += poi.location.getLat();
				sumLng += poi.location.getLng();
			}

			if (!poiList.isEmpty())
				center = new LatLng(sumLat / poiList.size(), sumLng / poiList.size());
			else
				center = new LatLng(0, 0);
		}

		return center;
	}

	/**
	 * Only style 0 changes: it becomes 3 while zoomed out. Example: at zoom 15, getSignStyle(0)
	 * returns 3 and getSignStyle(2) returns 2.
	 */
	public final int getSignStyle(int style) {
		int mState = style;
		if (style == 0 && zoomedOut) {
			mState = 3;
		}

		return mState;
	}

	/**
	 * Highlights a POI with sign style 2. If the POI id is unknown or has no marker, nothing
	 * changes and selectedPoiId stays as it was.
	 */
	public final void selectPoi(String poi) {
		PoiMapItem curious = AppData.getInstance().getPoiById(poi);
		if(curious == null) return;
		Marker myMarker = (Marker) markersByPoiId.get(poi);
		if(myMarker != null) {
			activity.getClass();
			Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(curious, this.getActivity()
				, getSignStyle(2));

			// deselect last selected poi
			Marker mk = (Marker) markersByPoiId.get(selectedPoiId);
			// Must run before selectedPoiId is overwritten, because refreshMarker builds its icon
			// from the POI of the current selectedPoiId.
			refreshMarker(mk);

			selectedPoiId = poi;
			((VtmMapViewAdapter) mapView).updateMarkerDrawable(myMarker, myIcon);
		}
	}

	/**
	 * Builds a marker for one POI and picks its icon. The hotel_location id gets a plain style-0
	 * sign with no zoomed-out switch. An unclustered POI gets getSignStyle(0). A clustered POI
	 * gets the bubble mask and has its enabled flag set.
	 */
	public final Marker addPoiMarker(MapView2 mapView, PoiMapItem poi, boolean doClusterForMarkers) {
		Marker poiMarker = new Marker(poi.location);
		poiMarker.setRelatedObject(poi);

		activity.getClass();
		if (poi.poi.getId().equals("hotel_location")) {
			Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity()
				, 0);
			poiMarker.setMarker(myIcon);
		}
		else if (!doClusterForMarkers) {
			Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity()
				, getSignStyle(0));
			poiMarker.setMarker(myIcon);
		}
		else {
			// Setting enabled here makes the clusterable check below choose false for this marker.
			poi.enabled = true;

			// set marker to map pin, type cluster
			Drawable myIcon = getResources().getDrawable(R.drawable.amu_bubble_mask);
			poiMarker.setMarker(myIcon);
		}

		// Anchor 0,0 combined with a bottom-center hotspot, the same as every POI marker in this
		// class.
		PointF anchor = new PointF(0.0f, 0.0f);
		poiMarker.setAnchor(anchor);
		poiMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

		// Enabled POIs are never clusterable; others follow clusterEnabled.
		if(poi.enabled == true) {
			poiMarker.setClusterable(false);
		}
		else if(clusterEnabled == true) {
			poiMarker.setClusterable(true);
		}
		else {
			poiMarker.setClusterable(false);
		}

		// For a known id, the existing marker on the map only takes the new drawable. The returned
		// marker is then the fresh one, which is not added to the map or the cache.
		if (markersByPoiId.containsKey(poi.poi.getId())) {
			// reuse existing marker with the same poi
			Marker mk = (Marker) markersByPoiId.get(poi.poi.getId());
			mk.setMarker(poiMarker.getDrawable());
			// update only its contents
			Drawable myIcon = poiMarker.getDrawable();
			((VtmMapViewAdapter) mapView).updateMarkerDrawable(mk, myIcon);
		}
		else {
			markersByPoiId.put(poi.poi.getId(), poiMarker);
			((VtmMapViewAdapter) mapView).addMarker(poiMarker);
		}
		return poiMarker;
	}

	/**
	 * Takes every cached marker off the map and empties the cache. Each drawable is swapped to the
	 * bubble mask before removal.
	 */
	public final void clearMarkers(MapView2 mapView) {
		// Any exception ends the loop silently. Markers not yet reached stay on the map, and
		// markersByPoiId is not cleared.
		try {
			Drawable cluster = getResources().getDrawable(R.drawable.amu_bubble_mask);
			Iterator<Marker> it = markersByPoiId.values().iterator();
			while (it.hasNext()) {
				Marker mMarker = it.next();
				((VtmMapViewAdapter) mapView).updateMarkerDrawable(mMarker, cluster);
				((VtmMapViewAdapter) mapView).removeMarker(mMarker);
			}
			mapView.invalidate();
			markersByPoiId.clear();
		}
		catch (Exception e) {
			// errors while clearing are ignored
		}
	}

	/**
	 * Rebuilds all POI markers. visiblePois are drawn as signs, and every other POI from AppData
	 * is drawn as a bubble. Example: with POIs A, B, C and visible A, A gets a sign and B and C
	 * get bubbles.
	 */
	public final void updateMarkers(MapView2 mapView, List visiblePois) {
		int i;
		clearMarkers(mapView);

		// Same 15.9 threshold as onZoomChanged, so sign styles match the current zoom.
		zoomedOut = mapView.getZoomLevel() < 15.9D;
		List<PoiMapItem> routePoisClustered = new ArrayList<>(AppData.getInstance().getPOIs(false));
		// Uses PoiMapItem equality. If visiblePois covers every POI, the else branch refills the
		// list and all POIs are drawn as bubbles, with no signs at all.
		routePoisClustered.removeAll(visiblePois);
		if (routePoisClustered.size() > 0) {
			for (i = 0; i < visiblePois.size(); i++) {
				final PoiMapItem poi = (PoiMapItem) visiblePois.get(i);

				activity.getClass();
				Marker poiMarker = (Marker) markersByPoiId.get(poi);
				if (poiMarker == null) {
					poiMarker = new Marker(poi.location);
					poiMarker.setRelatedObject(poi);
				}

				// The selected POI keeps its highlight style 2 whatever the zoom.
				if (selectedPoiId != null && selectedPoiId.equals(poi.poi.getId())) {
					Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), getSignStyle(2));
					poiMarker.setMarker(myIcon);
				}
				else {
					if (zoomedOut) {
						Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity()
							, getSignStyle(3));
						poiMarker.setMarker(myIcon);
					}
					else {
						Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity()
							, getSignStyle(0));
						poiMarker.setMarker(myIcon);
					}
				}

				PointF anchor = new PointF(0.0f, 0.0f);
				poiMarker.setAnchor(anchor);
				poiMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
				if((poi.enabled == true)) {
					poiMarker.setClusterable(false);
				}
				else if(clusterEnabled == true) {
					poiMarker.setClusterable(true);
				}
				else {
					poiMarker.setClusterable(false);
				}

				// Keyed by id, replacing any earlier entry for the same POI.
				markersByPoiId.put(poi.poi.getId(), poiMarker);
				((VtmMapViewAdapter) mapView).addMarker(poiMarker);
			}
		}
		else {
			routePoisClustered = new ArrayList<>(AppData.getInstance().getPOIs(false));
		}

		for (i = 0; i < routePoisClustered.size(); i++) {
			final PoiMapItem poi = (PoiMapItem) routePoisClustered.get(i);
			Marker poiMarker = (Marker) markersByPoiId.get(poi);
			if (poiMarker == null) {
				poiMarker = new Marker(poi.location);
				poiMarker.setRelatedObject(poi);
			}

			if (selectedPoiId != null && selectedPoiId.equals(poi.poi.getId())) {
				Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), getSignStyle(2));
				poiMarker.setMarker(myIcon);
			}
			else {
				// Marks the POI enabled, so the check below makes it not clusterable. A selected
				// POI keeps its existing flag.
				poi.enabled = true;
				// set marker to map pin, type cluster
				Drawable myIcon = getResources().getDrawable(R.drawable.amu_bubble_mask);
				poiMarker.setMarker(myIcon);
			}
			PointF anchor = new PointF(0.0f, 0.0f);
			poiMarker.setAnchor(anchor);
			poiMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
			if((poi.enabled == true)) {
				poiMarker.setClusterable(false);
			}
			else if(clusterEnabled == true) {
				poiMarker.setClusterable(true);
			}
			else {
				poiMarker.setClusterable(false);
			}

			markersByPoiId.put(poi.poi.getId(), poiMarker);
			((VtmMapViewAdapter) mapView).addMarker(poiMarker);
		}

		// The end marker is added again because clearMarkers only removes markers held in
		// markersByPoiId.
		if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
			Marker endMarker = AppData.getInstance().getCalculatedRouteEndMarker();
			((VtmMapViewAdapter) mapView).addMarker(endMarker);
		}

		mapView.invalidate();
	}

	/**
	 * Redraws the given marker with the style-0 sign (style 3 when zoomed out) of the POI named by
	 * selectedPoiId. selectPoi relies on this by calling it while selectedPoiId still names the
	 * POI being deselected.
	 */
	public final void refreshMarker(Marker mMarker) {
		if (mMarker == null) return;

		activity.getClass();
		MapView2 mapView = this.mapView;
		Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(AppData.getInstance().getPoiById(
			selectedPoiId), this.getActivity(), getSignStyle(0));
		((VtmMapViewAdapter) mapView).updateMarkerDrawable(mMarker, myIcon);
	}

	/**
	 * Restyles cached markers whose POI lies inside the screen box expanded by 100. It skips the
	 * selected POI, the hotel, the curious POI and POIs without a marker.
	 */
	public final void refreshMarkerIcons() {
		BoundingBox box = mapView.getScreenBoundingBox().expand(100);
		List pois = cachedPois;
		// Without a cache, every branch reads the same AppData list, getPOIs(false).
		if (pois == null) {
			if (selectedRoute != null) {
				if (selectedRoute instanceof RouteInfo) {
					pois = AppData.getInstance().getPOIs(false);
				}
				else {
					pois = AppData.getInstance().getPOIs(false);
				}
			}
			else {
				pois = AppData.getInstance().getPOIs(false);
			}
		}

		if (pois != null) {
			// check-if-contains
			for (int i = 0; i < pois.size(); i++)
			{
				final PoiMapItem poi = (PoiMapItem) pois.get(i);
				// Null entries in the list are skipped.
				if (poi == null) continue;
				if(box.contains(poi.location)) {
					if (poi.poi.getId().equals(selectedPoiId)) {
						continue;
					}
					if (poi.poi.getId().equals("hotel_location")) {
						continue;
					}
					if ((curiousPoi == null) || (!poi.poi.getId().equals(curiousPoi.poi.getId()))) {
						Marker mk = (Marker) markersByPoiId.get(poi.poi.getId());
						if (mk != null) {
							// determine view style
							Drawable iconStyle = null;

							// Route POIs and disabled POIs get pin_cluster when zoomed out,
							// ic_bubble_poipoint when clustering, and otherwise their sign. All
							// other POIs get the bubble mask.
							if ((routePois != null && routePois.contains(poi)) || (poi.enabled == false)) {
								if (zoomedOut) {
									iconStyle = getResources().getDrawable(R.drawable.pin_cluster);
								}
								else if (clusterEnabled == true) {
									iconStyle = getResources().getDrawable(R.drawable.ic_bubble_poipoint);
								}
								else {
									iconStyle = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity()
										, getSignStyle(0));
								}
							} else {
								iconStyle = getResources().getDrawable(R.drawable.amu_bubble_mask);
							}

							// only refresh icons if something changed
							if(!mk.getDrawable().equals(iconStyle)) {
								((VtmMapViewAdapter) mapView).updateMarkerDrawable(mk, iconStyle);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the single route end marker, both on the map and in AppData, with a resized journal
	 * pin at routeEnd.
	 */
	public final void showRouteEndMarker(LatLng  routeEnd) {

		// remove old end route marker if present
		if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
			MapView2 mapView = this.mapView;
			Marker endMarker = AppData.getInstance().getCalculatedRouteEndMarker();
			((VtmMapViewAdapter) mapView).removeMarker(endMarker);
			AppData.getInstance().setCalculatedRouteEndMarker(null);
		}
		Marker calculatedRouteEndMarker = new Marker(routeEnd);

		Drawable dr = getResources().getDrawable(R.drawable.journal_marker_pin);
		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
		// Width is map_marker_size, and height keeps the aspect ratio using integer math with the
		// multiply first. Example: a 48 px size and a 100x150 bitmap give 48x72.
		Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap,
			(int) getResources().getDimension(R.dimen.map_marker_size),
			(int) getResources().getDimension(R.dimen.map_marker_size) * bitmap.getHeight() / bitmap.getWidth(), false);
		PointF anchor = new PointF(0.0f, 0.0f);
		calculatedRouteEndMarker.setAnchor(anchor);
		calculatedRouteEndMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

		BitmapDrawable bm = new BitmapDrawable(this.getResources(), bitmapResized);
		calculatedRouteEndMarker.setMarker(bm);
		((VtmMapViewAdapter) mapView).addMarker(calculatedRouteEndMarker);
		// Kept in AppData so updateMarkers and onCreateView can add it again after markers are
		// cleared or the view is recreated.
		AppData.getInstance().setCalculatedRouteEndMarker(calculatedRouteEndMarker);
		mapView.invalidate();
	}

	/**
	 * Asks GraphHopperHelper for a path from start to end. The result is not returned here.
	 */
	public final void calculateRoute(LatLng routeStart, LatLng routeEnd) {
		// still ok? must check this here again
		if (activity == null) return;
		// Returns silently while a calculation is running or before GraphHopper is ready, so a tap
		// in that window only moves the end marker.
		if (activity.calculatingRoute) return;

		// check if graphhopper is ready
		if(!GraphHopperHelper.getInstance().isReady()) return;
		activity.routeHintView.setVisibility(View.GONE);
		GraphHopperHelper.getInstance().calcPath(routeStart, routeEnd);
	}

	/**
	 * Adds a blue polyline through the waypoints plus start and end markers, which are also stored
	 * in AppData. A null array draws nothing, and an empty one returns before any paint is made.
	 */
	public final void drawRoute(MapView2 map, LatLng[] waypoints, int routeStyle) {

		if (waypoints != null) {
			List<LatLng> pointsInner = new ArrayList<>();
			List<LatLng> pointsOuter = new ArrayList<>();
			RoutePolyline path = new RoutePolyline();
			int  ip;

			if (waypoints.length < 1) {
				return;
			}
			LatLng point0;
			for (ip = 0; ip < waypoints.length; ip++) {
				point0 = waypoints[ip];
				if (point0 == null) {
					continue;
				}
				// Null waypoints and points outside mapBounds are left out of the line.
				if ((mapBounds != null) && (mapBounds.contains(point0))) {
					path.addPoint(waypoints[ip]);
				}
			}


			Paint fillPaint = new Paint();
			fillPaint.setColor(Color.BLUE);
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.STROKE);
			// routeStyle is the stroke width in pixels; onCreateView passes 3.
			fillPaint.setStrokeWidth(routeStyle);
			path.paint = fillPaint;
			((VtmMapViewAdapter) map).addRoute(path);

			// Start and end markers use the first and last array entries even when the path
			// filtered those points out.
			Marker startMarker = new Marker(waypoints[0]);
			Drawable imgStartRouteIcon = getActivity().getResources().getDrawable(R.drawable.pin_routing_start);
			startMarker.setAnchor(new PointF(0.0f, 0.0f));
			startMarker.setHotspot(Marker.HotspotPlace.CENTER);
			startMarker.setMarker(imgStartRouteIcon);
			AppData.getInstance().setStartPoint(startMarker);
			((VtmMapViewAdapter) map).addMarker(startMarker);

			Marker endMarker = new Marker(waypoints[waypoints.length - 1]);
			Drawable imgEndRouteIcon = getActivity().getResources().getDrawable(R.drawable.route_end_marker);
			endMarker.setAnchor(new PointF(0.0f, 0.0f));
			endMarker.setHotspot(Marker.HotspotPlace.CENTER);
			endMarker.setMarker(imgEndRouteIcon);
			AppData.getInstance().setEndPoint(endMarker);
			((VtmMapViewAdapter) map).addMarker(endMarker);
		}
	}

	/**
	 * Handles a map tap for the given fragment. Returns false when the host is a
	 * JournalPlaybackActivity, or when not in route setting and no position selector is set.
	 * Otherwise returns true once the tap is used or a warning is shown.
	 */
	public static boolean handleMapTap(RouteMapFragment mapFragment, LatLng position, Marker clickedItem) {
		mapFragment.activity.getClass();
		if (mapFragment.activity instanceof JournalPlaybackActivity) return false;

		// Check if there is a separate geofence area for routing for the selected subdestination
		BoundingBox boundingBoxForRouting = null;

		// A routing bounding box is chosen only when the container's map area defines
		// route-finding areas. Otherwise it stays null and any tap position passes the checks
		// below.
		if (AppData.getInstance().getContainer().mapArea != null && AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {

			String subDestinationId = AppData.getInstance().getCurrentSubDestinationId();

			if(subDestinationId == null || subDestinationId.isEmpty()) {
				// Find the bounding box that contains the current position
				Collection<com.cyrotia.mtg.model.mobile.BoundingBox> areas = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values();

				// Takes the first area, in the map's iteration order, that contains the current
				// GPS position.
				for (com.cyrotia.mtg.model.mobile.BoundingBox b : areas) {
					BoundingBox bb = new BoundingBox(b);
					if (AppState.instance.getPosition() != null && bb.contains(AppState.instance.getPosition())) {
						boundingBoxForRouting = bb;
						break;
					}
				}

				// just use the first one available by default in case there were no GPS coordinates available
				if(boundingBoxForRouting == null) {
					// Without a usable position, falls back to the first value in iteration order.
					boundingBoxForRouting = new BoundingBox(
						(com.cyrotia.mtg.model.mobile.BoundingBox) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray()[0]);
				}
			}
			else {
				Map<String, com.cyrotia.mtg.model.mobile.BoundingBox> areasMap = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
				Node subDestination = AppData.getInstance().getNodeById(subDestinationId);

				if (subDestination != null && subDestination.getLocation() != null) {

					for (String destinationId : areasMap.keySet()) {

						if (destinationId == null)
							continue;
						// Substring match: the first key containing the subdestination's
						// destination id wins.
						if (destinationId.contains(subDestination.getLocation().getDestinationId())) {
							boundingBoxForRouting = new BoundingBox(areasMap.get(destinationId));
							break;
						}
					}
				}
			}
		}

		// Prefers the AppData distance location and falls back to the last known location.
		LatLng realUserLocation = AppData.getInstance().getDistanceLocation();

		if(realUserLocation == null) {
			realUserLocation = AppState.instance.getLastLocation();
		}

		// Route setting applies only while no route path has been calculated yet.
		if (realUserLocation != null && AppData.getInstance().isSettingRoute() && AppData.getInstance().getCalculatedRoutePath() == null) {

			// The end marker is drawn first, so it shows even when calculateRoute returns early.
			if ((boundingBoxForRouting == null) || (boundingBoxForRouting.contains(position))) {
				mapFragment.showRouteEndMarker(position);

				// no route calculated yet.
				mapFragment.calculateRoute(realUserLocation, position);
				return true;
			}

			// The selected endpoint is outside the route finding bounding box
			// Display a warning
			if (mapFragment.activity != null) {
				// Shows the warning for 3000 ms.
				mapFragment.activity.showTimedDialog(3000L, mapFragment.getString(R.string.dialog_route_outside_of_bounding_box));
				return true;
			}
		}
		else {
			if (AppData.getInstance().getPositionSelector() == null) {
				return false;
			}
			if ((boundingBoxForRouting == null) || (boundingBoxForRouting.contains(position))) {
				// forward click
				return AppData.getInstance().getPositionSelector().onMarkerSelected(position, clickedItem);
			}

			// The selected point is outside the route finding bounding box
			// Display a warning
			if (mapFragment.activity != null) {
				mapFragment.activity.showTimedDialog(3000L, mapFragment.getString(R.string.dialog_route_outside_of_bounding_box));
			}
		}
		// Reached after the outside-box warning, or when there is no activity to show it; the tap
		// still counts as used.
		return true;
	}

	/**
	 * Takes the route from AppData unless one was already set. A missing route is only logged, and
	 * the view then shows POIs instead.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set up the route data from the global AppData
		if (selectedRoute == null) {
			selectedRoute = AppData.getInstance().getSelectedRoute();
			if (selectedRoute == null) {
				FileLogger.logError("RouteMapFragment", "no IWalk object obtained from the AppData.getSelectedRoute()");
			}
			else {
				selectedRoute.toString();
			}
		}

		// register for connection updates
		RouteController.getInstance().addListener(ConnectionEvent.class, poiEventListener);
	}

	/**
	 * Inflates the map layout, restores the stored route, picks a center, places markers and binds
	 * listeners. The center comes from the route's first waypoint, the curious POI, the mean of
	 * routePois, or findInitialCenter.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// init map view - Android View via XML
		View view = inflater.inflate(R.layout.fragment_layout_map_cluster, container, false);
		mapView = (MapView2) view.findViewById(R.id.im_map);
		((VtmMapViewAdapter) mapView).startLocationUpdates();

		headerLayout = (LinearLayout) view.findViewById(R.id.headerLayout);
		firstActionLayout = (LinearLayout) view.findViewById(R.id.firstActionLayout);
		secondActionLayout = (LinearLayout) view.findViewById(R.id.secondActionLayout);
		iconImage = (ImageView) view.findViewById(R.id.headerIconImage);
		TextView headerText = (TextView) view.findViewById(R.id.headerText);
		HorizontalScrollView tagsHorizantal = (HorizontalScrollView) view.findViewById(R.id.tagsHorizantal);
		LinearLayout tagsLayout = (LinearLayout) view.findViewById(R.id.layoutTags);

		mapView.setMapViewListener(mapListener);
		// Read before drawRoute below, which needs it to keep any waypoints.
		mapBounds = mapView.getMapBoundingBox();

		// Without an activity, clusterEnabled keeps its default of true.
		if (activity != null) {
			clusterEnabled = activity.clusteringEnabled;
		}

		try {
			AppState.isNetworkAvailable();
			AppState.isNetworkAvailable();
			if (mapView != null) {
				// The accuracy circle follows the "gps_show_accuracy_circle" preference, default
				// false.
				mapView.setDrawAccuracyEnabled(((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("gps_show_accuracy_circle", false));
			}
			else {
				FileLogger.logError("RouteMapFragment", "mMapView is null");
			}
		}
		catch (Exception e) {
			FileLogger.logErrorWithThrowable("RouteMapFragment", "initMapLayers()", e);
		}

		// register for location updates
		RouteController.getInstance().addListener(PoiEvent.class, locationListener);

		// Display the current route (re-)drawn from the global AppData object
		if (AppData.getInstance().getCalculatedRoutePath() != null) {
			// The route path and end marker from AppData are drawn again, so a route calculated
			// before this view was recreated still shows.
			MapView2 mapView = this.mapView;
			RoutePolyline path = AppData.getInstance().getCalculatedRoutePath();
			((VtmMapViewAdapter) mapView).addRoute(path);
		}

		if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
			MapView2 mapView = this.mapView;
			Marker endMarker = AppData.getInstance().getCalculatedRouteEndMarker();
			((VtmMapViewAdapter) mapView).addMarker(endMarker);
		}

		LatLng center = null;

		if (selectedRoute != null && selectedRoute instanceof RouteInfo) {
			RouteInfo routeIw = (RouteInfo) selectedRoute;
			LatLng[] waypoints = routeIw.getWaypointLocations();
			// The route's first waypoint becomes the center.
			center = waypoints[0];

			MapView2 mapView = this.mapView;
			RouteInfo current = (RouteInfo) selectedRoute;
			int color = getResources().getColor(R.color.themeColor);
			if (current != null) {
				drawRoute(mapView, current.getWaypointLocations(), 3);
			}

			activity.showRouteEditor((RouteInfo) selectedRoute);

		}
		else {
			// Route editing controls are hidden only when no user route is being edited.
			if (AppData.getInstance().getEditedUserRoute() == null) {
				activity.routeEditorPanel.setVisibility(View.GONE);
				activity.routeControls.setVisibility(View.GONE);
			}

			if (savedInstanceState != null) {
				// An empty "curiousPoiId", as saved by onSaveInstanceState when there was no
				// curious POI, leaves curiousPoi unset.
				if (!savedInstanceState.getString("curiousPoiId").isEmpty())
					curiousPoi = AppData.getInstance().getPoiById(savedInstanceState.getString("curiousPoiId"));
			}

			if (curiousPoi != null) {
				center = curiousPoi.location;
			} else if (routePois != null && !routePois.isEmpty()) {
				double sumLat = 0;
				double sumLng = 0;

				// POIs without a location are left out of the average
				int offset = 0;
				for (Object item : routePois) {
					PoiMapItem poi = (PoiMapItem) item;
					if (poi == null || poi.location == null) {
						offset += 1;
						continue;
					}
					sumLat += poi.location.getLat();
					sumLng += poi.location.getLng();
				}

				// POIs without a location do not count in the divisor. Example: four route POIs
				// with one missing give the sum of three locations divided by 3.
				double centerLat = sumLat / (routePois.size() - offset);
				double centerLng = sumLng / (routePois.size() - offset);

				center = new LatLng(centerLat, centerLng);

			} else {
				center = findInitialCenter();
			}

			// Places no POI markers when there is neither a curious POI nor any route POIs.
			if ((curiousPoi == null) && (routePois == null || routePois.isEmpty())) {

			}
			else {
				// Display the provided POIs on the map
				// using default POI icon

				if (curiousPoi != null) {
					MapView2 mapView = this.mapView;
					// Clears only the cache, so the curious POI is the only marker tracked
					// afterwards.
					markersByPoiId.clear();
					Marker poiMarker = new Marker(curiousPoi.location);
					poiMarker.setRelatedObject(curiousPoi);

					activity.getClass();
					Drawable myIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(curiousPoi, this.getActivity()
						, getSignStyle(0));
					poiMarker.setMarker(myIcon);

					PointF anchor = new PointF(0.0f, 0.0f);
					poiMarker.setAnchor(anchor);
					poiMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

					markersByPoiId.put(curiousPoi.poi.getId(), poiMarker);

					((VtmMapViewAdapter) mapView).addMarker(poiMarker);
					((VtmMapViewAdapter) mapView).invalidate();
				}
				else {
					MapView2 mapView = this.mapView;
					updateMarkers(mapView, routePois);
				}
			}
		}

		// A zoom of 0 is taken as unset and leaves the default of 17.
		if (mapView.getZoomLevel() != 0.0f) {
			zoomLevel = mapView.getZoomLevel();
		}

		if (savedInstanceState != null) {
			// Applies the restored zoom so zoomedOut and the marker icons agree before the
			// selection is restored.
			onZoomChanged(zoomLevel);
			selectedPoiId = savedInstanceState.getString("lastSelectedPoiId");
		}

		// 0,0 is taken as no center, so the fallback chain in findInitialCenter is tried instead.
		if (center.getLat() == 0 && center.getLng() == 0) {
			center = findInitialCenter();
		}

		this.mapView.setMapCenter(center);

		// Runs after the markers exist, since selectPoi does nothing for a POI without a marker.
		if (selectedPoiId != null) {
			selectPoi(selectedPoiId);
		}

		mapView.getMap().events.bind(new MapEventListener(this));
		mapView.setOnClickListener(new MapControlClickListener(this, 0));
		firstActionLayout.setOnClickListener(new MapControlClickListener(this, 1));
		secondActionLayout.setOnClickListener(new MapControlClickListener(this, 2));
		// Syncs zoomedOut with the actual zoom; icons are refreshed only if the threshold state
		// changes.
		onZoomChanged(mapView.getZoomLevel());

		return view;
	}

	/**
	 * First writes -1,-1, which findInitialCenter skips. These values are then replaced by the
	 * current position only in free map mode (no route and no route POIs), with location enabled
	 * and a position available.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();

		// store last known location
		PreferenceStore.instance.setStoredLatitude(-1.0F);
		PreferenceStore.instance.setStoredLongitude(-1.0F);

		if ( (selectedRoute == null) && (routePois == null) && (AppState.instance.isLocationEnabled()) ) {

			LatLng pos = AppState.instance.getPosition();
			if (pos != null) {
				PreferenceStore.instance.setStoredLatitude((float)pos.getLat());
				PreferenceStore.instance.setStoredLongitude((float)pos.getLng());
			}
		}

		// deregister from connection updates
		RouteController.getInstance().removeListener(ConnectionEvent.class, poiEventListener);
		// Removes the listeners registered in onCreate and onCreateView.
		RouteController.getInstance().removeListener(PoiEvent.class, locationListener);
	}

	/**
	 * Saves the map position as JSON under "mappos". It then takes every display route's markers
	 * and paths and every display marker off the map, setting their references in AppData to null.
	 */
	@Override
	public final void onPause() {
		super.onPause();

		// save last location
		MapPosition pos = ((VtmMapViewAdapter) mapView).map.getMapPosition();
		if (pos != null) {
			GuideUtils.saveJson(pos, "mappos");
		}

	    Map<String, RouteMapData> routeMapData = AppData.getInstance().getDisplayRouteMapData();
	    
        if (routeMapData.size() != 0) {
            Iterator it = routeMapData.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                RouteMapData routeData = routeMapData.get(key);

                if (routeData.getMarkers().size() > 0) {
                    for (Marker m : routeData.getMarkers()) {
                        ((VtmMapViewAdapter) mapView).removeMarker(m);
                    }
                }

                if (routeData.getPaths().size() > 0) {
                    for (RoutePolyline path : routeData.getPaths()) {
                    	((VtmMapViewAdapter) mapView).removeRoute(path);
                    }
                }

                // Nulling the lists leaves the display data without map objects after the pause.
                routeData.setMarkers(null);
                routeData.setPaths(null);
            }

        }

        Map<String, MarkerMapData> markerMapData = AppData.getInstance().getDisplayMarkerMapData();

        if (markerMapData.size() != 0) {
            Iterator it = markerMapData.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                MarkerMapData markerData = markerMapData.get(key);

                if (markerData.getMarker() != null) {
                    MapView2 mapView = this.mapView;
                    Marker myMarker = markerData.getMarker();
                    ((VtmMapViewAdapter) mapView).removeMarker(myMarker);
                }

                markerData.setMarker(null);
            }
        }		
	}

	/**
	 * Restarts location updates and reapplies the accuracy-circle preference, which may have
	 * changed while paused.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		((VtmMapViewAdapter) mapView).startLocationUpdates();
		mapView.setDrawAccuracyEnabled(((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("gps_show_accuracy_circle", false));
	}

	/**
	 * Saves the map position and both POI ids. The curious id is stored as "" when absent, which
	 * onCreateView reads with isEmpty.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		MapPosition pos = ((VtmMapViewAdapter) mapView).map.getMapPosition();
		if (pos != null) {
			GuideUtils.saveJson(pos, "mappos");
		}
		outState.putString("lastSelectedPoiId", selectedPoiId);
		if (curiousPoi != null)
			outState.putString("curiousPoiId", curiousPoi.poi.getId());
		else
			outState.putString("curiousPoiId", "");
	}

	/**
	 * Adds the hotel's marker when a hotel id is stored and the hotel is not the curious POI. If
	 * the hotel POI's id is hotel_location, addPoiMarker gives it the plain style-0 sign.
	 */
	public final void addHotelMarker() {
		if (PreferenceStore.instance.getHotelId() != null) {
			if (curiousPoi == null || !(curiousPoi.poi.getId().equals("hotel_location"))) {
				Poi poi = AppData.getInstance().getHotelPoi();

				if (poi != null) {
					PoiMapItem hotelLocation = new PoiMapItem(poi);
					// Dropping the cached entry makes addPoiMarker add a fresh marker instead of
					// updating the old one.
					if (markersByPoiId.keySet().contains(hotelLocation.poi.getId())) {
						markersByPoiId.remove(hotelLocation.poi.getId());
					}

					MapView2 mapView = this.mapView;

					addPoiMarker(mapView, hotelLocation, false);
					mapView.invalidate();
				}
			}
		}
	}

	/**
	 * Toggles zoomedOut at 15.9 and refreshes icons only when that threshold is crossed. Example:
	 * 16.2 to 15.5 sets zoomedOut and refreshes, while 15.5 to 15.0 returns early.
	 */
	public final void onZoomChanged(float zoom) {
		if (zoom != mapView.getMaxZoomLevel()) {
			mapView.getMinZoomLevel();
		}

		// switch the marker icons only when crossing the zoomed-out threshold
		if ((double) zoom < 15.9D && !zoomedOut) {
			zoomedOut = true;
		}
		else if ((double) zoom >= 15.9D && zoomedOut) {
			zoomedOut = false;
		}
		else {
			return;
		}
		refreshMarkerIcons();
	}

}
