/*
 * Hosts the hotel destination map: it inflates a layout holding the map, centres the map at zoom 6
 * and keeps one marker per city and one per country in two concurrent maps. showCityMarker and
 * showCountryMarker replace any marker already stored for their key. The clear methods take every
 * stored marker off the map and empty the matching collection. The update methods redraw a stored
 * marker's icon in place. Icons are built by inflating a small layout, measuring it at its natural
 * size and copying its drawing cache into a bitmap. All marker calls go through the map view cast
 * to VtmMapViewAdapter.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.CitySelectedListener;
import app.listeners.CountryRecord;
import app.listeners.CountrySelectedListener;
import app.listeners.MapView2;
import app.listeners.ThrottledMap;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.VtmMapView;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Map screen for hotels activities.
 */
public class ChooseDestinationMapView extends LinearLayout {

	/**
	 * Stays null when the view is built in the layout editor, because the constructor returns
	 * before looking it up.
	 */
	public MapView2 mapView;

	/**
	 * Set through the setters below; nothing else in this class reads them.
	 */
	public CountrySelectedListener countrySelectedListener;
	public CitySelectedListener citySelectedListener;
	
	/**
	 * Stored by setActivity and returned by getActivity; no other method here reads it.
	 */
	public HotelInfoStartPageActivity activity; 

  /**
   * Keyed by the record itself, so replacing or updating a marker relies on the key's equals and
   * hashCode. Concurrent maps let the clear loops iterate while entries change without a
   * ConcurrentModificationException.
   */
  public final ConcurrentHashMap<City, Marker> cityMarkers = new ConcurrentHashMap<City, Marker>();
  public final ConcurrentHashMap<CountryRecord, Marker> countryMarkers = new ConcurrentHashMap<CountryRecord, Marker>();
  
  public int zoom = 6;

	/**
	 * Reads the live zoom and truncates the float level, so 7.8 becomes 7. It falls back to 6, the
	 * constructor's starting zoom, when no map view exists.
	 */
	public int getZoom () {
		if (mapView != null) return (int) mapView.getZoomLevel();
		return 6;
	}

	public ChooseDestinationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Loaded before the layout is inflated, so the native library is already present when the
		// map view inside that layout is constructed.
		System.loadLibrary("vtm-jni");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_choose_destination_map, this);

		// In the layout editor only the inflated layout is shown and no map is configured.
		if (isInEditMode()) return;

		this.mapView = (MapView2) findViewById(R.id.map);
		// The same view is also cast to VtmMapViewAdapter and given a back reference to this view.
		// The map element in the layout must therefore be both types, or the cast throws
		// ClassCastException.
		this.mapView.setMapViewListener(new HotelCallbackAdapter(this));
		final VtmMapViewAdapter mapViewAdapter = (VtmMapViewAdapter)mapView;
		mapViewAdapter.setChooseDestinationMapView(this);
		// Starts with user tracking off, a fixed centre and zoom 6, which matches getZoom's
		// fallback.
		this.mapView.setUserLocationTrackingMode(TrackingMode.NONE);
		this.mapView.setMapCenter(new LatLng(47.05632400512695d, 8.31980991363525d));
		this.mapView.setZoom((float)6);

		context.getResources().getDisplayMetrics();
	}
	
	public void setActivity(HotelInfoStartPageActivity activity) {
		this.activity = activity;
	}
	
	public HotelInfoStartPageActivity getActivity() {
		return activity;
	}
  
  	/**
  	 * Show marker coordinates in a city in the map
  	 * 
  	 * @param city
  	 */
  	public final void showCityMarker (City city) {
  		final ConcurrentHashMap<City, Marker> overlays = cityMarkers;
  		final MapView2 mapView = this.mapView;

  		// Keeps at most one marker per city: an existing one is removed from the map and from
  		// cityMarkers before the new one is stored.
  		if (overlays.containsKey(city)) {
  			if (overlays.containsKey(city)) {
    			final Marker overlay = (Marker) overlays.get(city);
    			((VtmMapViewAdapter)mapView).removeMarker(overlay);
    			mapView.invalidate();
    			overlays.remove(city);
  			}
  		}

  		BitmapDrawable drawable = createCityMarkerIcon();
  		PointF anchor = new PointF(0, 0);

  		// Marker receives the anchor (0, 0) and the bottom-centre hotspot, which set where the
  		// icon sits relative to the city location.
  		Marker overlay = new Marker(city.getLocation());
  		overlay.setAnchor(anchor);
  		overlay.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
  		overlay.setMarker(drawable);
  		
  		// Stored so that clearCityMarkers and updateCityMarker can find it later.
  		overlays.put(city, overlay);
  		((VtmMapViewAdapter)mapView).addMarker(overlay);

  		mapView.invalidate();
  	}
  	
  	/**
  	 * Show marker coordinates of a country in the map
  	 * 
  	 * @param country
  	 */
  	public final void showCountryMarker (CountryRecord country) {
  		final ConcurrentHashMap<CountryRecord, Marker> overlays = countryMarkers;
  		final MapView2 mapView = this.mapView;

  		// Uses the same replace-then-add steps as showCityMarker, but the icon also carries the
  		// country's flag and region count.
  		if (overlays.containsKey(country)) {
  			if (overlays.containsKey(country)) {
    			final Marker overlay = (Marker) overlays.get(country);
    			((VtmMapViewAdapter)mapView).removeMarker(overlay);
    			mapView.invalidate();
    			overlays.remove(country);
  			}
  		}

  		BitmapDrawable drawable = createCountryMarkerIcon(country);
  		PointF anchor = new PointF(0, 0);

  		Marker overlay = new Marker(country.location);
  		overlay.setAnchor(anchor);
  		overlay.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
  		overlay.setMarker(drawable);
  		
  		overlays.put(country, overlay);
  		((VtmMapViewAdapter)mapView).addMarker(overlay);

  		mapView.invalidate();
  	}
  	
  	/**
  	 * Remove all coordinates on the map for cities
  	 */
  	public final void clearCityMarkers () {
  		final ConcurrentHashMap<City, Marker> overlays = cityMarkers;
  		Marker destination;
  		// Iteration over a ConcurrentHashMap key set is weakly consistent. The containsKey check
  		// skips a key that another thread removed after the iteration reached it.
  		for (City city : overlays.keySet()) {
  			if (!overlays.containsKey(city)) continue;
  			destination = (Marker) overlays
  					.get(city);
  			((VtmMapViewAdapter)mapView).removeMarker(destination);
  		}
  		// Emptied after the markers are off the map, so a later show call adds a fresh marker
  		// instead of removing an old one.
  		overlays.clear();
  	}

  	/**
  	 * Remove all coordinates on the map for countries
  	 */
  	public final void clearCountryMarkers () {
  		final ConcurrentHashMap<CountryRecord, Marker> overlays = countryMarkers;
  		Marker destination;
  		for (CountryRecord country : overlays.keySet()) {
  			if (!overlays.containsKey(country)) continue;
  			destination = (Marker) overlays
  					.get(country);
  			((VtmMapViewAdapter)mapView).removeMarker(destination);
  		}
  		overlays.clear();
  	}
  	
  	public final BitmapDrawable createCityMarkerIcon() {

  		// Inflated with the application context and no parent, so no parent layout params apply.
  		RelativeLayout dv = (RelativeLayout) ((LayoutInflater) AGApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_map_marker, null);
		dv.setDrawingCacheEnabled(true);
		
		// UNSPECIFIED on both axes lets the layout take its natural size, and that size becomes
		// the bitmap size.
		dv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
		dv.buildDrawingCache(true);
		// The bitmap is taken before the cache is turned off, because disabling the cache releases
		// it.
		Bitmap img = Bitmap.createBitmap(dv.getDrawingCache());
		dv.setDrawingCacheEnabled(false);

		final Resources res = getResources();
		// Wrapping the bitmap with this view's resources gives the drawable the screen density.
		final BitmapDrawable result = new BitmapDrawable(res, img);
		return result;
	}
  	
  	public final BitmapDrawable createCountryMarkerIcon(CountryRecord country) {

  		RelativeLayout dv = (RelativeLayout) ((LayoutInflater) AGApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_country_map_marker, null);
		TextView number = (TextView)dv.findViewById(R.id.textNumber);
		// The count is the size of the country's region set. Any exception here, such as from a
		// null set, leaves the layout's default text.
		try {number.setText("" + country.regionSet.size());} catch (Exception ex) {}
		ImageView flag = (ImageView)dv.findViewById(R.id.imageView);
		// Loads the flag from images/countries/<code>.png, so code de gives
		// images/countries/de.png. This view and the country are passed along to the loader, and a
		// null result keeps the layout's default image.
		Drawable d = AppData.getInstance().getBackgroundImageByName("images/countries/" + country.code + ".png", null, flag, true, true, false, this, null, country);
		if (d != null) flag.setImageDrawable(d);

		dv.setDrawingCacheEnabled(true);
		dv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
		dv.buildDrawingCache(true);
		Bitmap img = Bitmap.createBitmap(dv.getDrawingCache());
		dv.setDrawingCacheEnabled(false);

		final Resources res = getResources();
		final BitmapDrawable result = new BitmapDrawable(res, img);
		return result;
	}
  	
  	public final void updateCityMarker (City city) {
  		final ConcurrentHashMap<City, Marker> overlays = cityMarkers;
  		// Does nothing for a city never shown or already cleared. Otherwise the marker keeps its
  		// position and only its drawable is swapped.
  		if (!overlays.containsKey(city)) return;
  		final Marker cityMarker = (Marker)overlays.get(city);
  		BitmapDrawable drawable = createCityMarkerIcon();
  		((VtmMapViewAdapter)mapView).updateMarkerDrawable(cityMarker, drawable);
  		// refresh map
  		mapView.invalidate();
  	}
  	
  	public final void updateCountryMarker (CountryRecord country) {
  		final ConcurrentHashMap<CountryRecord, Marker> overlays = countryMarkers;
  		// Rebuilding the icon rereads the region count and the flag, so calling this after either
  		// changes refreshes the marker.
  		if (!overlays.containsKey(country)) return;
  		final Marker countryMarker = (Marker)overlays.get(country);
  		BitmapDrawable drawable = createCountryMarkerIcon(country);
  		((VtmMapViewAdapter)mapView).updateMarkerDrawable(countryMarker, drawable);
  		// refresh map
  		mapView.invalidate();
  	}
  	
  	public void setCountrySelectedEventListener (CountrySelectedListener l) {
  		countrySelectedListener = l;
  	}
  	
  	public void setCitySelectedEventListener (CitySelectedListener l) {
  		citySelectedListener = l;
  	}
  	
  	/**
  	 * Sets the frozen flag on the map's ThrottledMap. Call it only after the constructor has set
  	 * mapView.
  	 */
  	public void setPause (boolean pause) {
  		ThrottledMap map = mapView.getMap();
  		VtmMapView.log.debug("pause... {}", pause);
  		map.frozen = pause;
  	}

}
