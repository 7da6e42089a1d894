/*
 * Shows a chat location on a map, or a fallback position when the chat carries none. onCreate
 * reads the chat_gps extra, wires the locate, pick, zoom-in and zoom-out controls to
 * MapControlsClickListener kinds 0 to 3, and either centres the map on the parsed coordinate with
 * a marker or walks a chain of fallback centres. Errors in either branch are logged and reported
 * with a generic error toast instead of closing the activity.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;

import app.audio.CommentCallback;
import app.listeners.MapView2;
import app.monitor.AppState;

import java.util.List;
import java.util.Objects;

/**
 * Activity for displaying a map with location.
 */
public class MapActivity extends AGActionBarActivity {

    public MapView2 mapView;

    public Button actionButton;

    public ImageView locateView;

    /**
     * Raw chat_gps extra; a value starting with GPS: is parsed as a coordinate, and any other
     * non-null value selects the fallback view.
     */
    public String chatGps;

    public void onClickBack(View source) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chatGps = getIntent().getStringExtra("chat_gps");
        // Without the extra there is nothing to show, so the activity closes before any layout is
        // set.
        if (this.chatGps == null) {
            finish();
            return;
        }
        setContentView(R.layout.showchat_location_layout_);
        this.mapView = (MapView2) findViewById(R.id.chat_map_view);
        View zoomIn = findViewById(R.id.map_zoom_in);
        View zoomOut = findViewById(R.id.map_zoom_out);
        this.actionButton = (Button) findViewById(R.id.map_pick_location);
        this.locateView = (ImageView) findViewById(R.id.map_locate);
        this.locateView.setOnClickListener(new MapControlsClickListener(this, 0));
        // The pick button may be absent from the layout, unlike the other controls, which are used
        // without a null check.
        if (this.actionButton != null)
            this.actionButton.setOnClickListener(new MapControlsClickListener(this, 1));
        zoomIn.setOnClickListener(new MapControlsClickListener(this, 2));
        zoomOut.setOnClickListener(new MapControlsClickListener(this, 3));
        this.mapView.setMapViewListener(new CommentCallback(this, 16));
        if (this.chatGps.startsWith("GPS:")) {
            try {
                // For GPS:46.5,7.25 the text after the first colon is 46.5,7.25, giving latitude
                // 46.5 and longitude 7.25; a missing part or non-numeric text throws and is caught
                // below.
                String[] parts = this.chatGps.split(":")[1].split(",");
                double latitude = Double.parseDouble(parts[0]);
                double longitude = Double.parseDouble(parts[1]);
                LatLng posBox = new LatLng(latitude, longitude);
                ((VtmMapViewAdapter)this.mapView).centerMapOn(posBox);
                Marker overlay = new Marker(posBox);
                Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.chat_location_point, null);
                // A null drawable, or one that is not a BitmapDrawable, throws here or at the cast
                // below and ends in the error toast with no marker.
                Objects.requireNonNull(drawable);
                overlay.setAnchor(new PointF(0.0F, 0.0F));
                overlay.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                overlay.setMarker(new BitmapDrawable(getResources(), ((BitmapDrawable)drawable).getBitmap()));
                ((VtmMapViewAdapter)this.mapView).addMarker(overlay);
                this.mapView.invalidate();
            } catch (Exception e) {
                FileLogger.error("MapActivity", "Exception!!!", e);
                showToast(getString(R.string.unknown_error));
            }
        } else {
            try {
                // The toast is shown before centring; centring then prefers the current position,
                // then the last known location, then the first map area's centre, then a fixed
                // coordinate.
                showToast(getString(R.string.location_disabled_desc));
                LatLng latlng1 = AppState.instance.getPosition();
                if (latlng1 != null) {
                    ((VtmMapViewAdapter)this.mapView).centerMapOn(latlng1);
                } else {
                    latlng1 = AppState.instance.getLastLocation();
                    if (latlng1 != null) {
                        ((VtmMapViewAdapter)this.mapView).centerMapOn(latlng1);
                    } else {
                        List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                        if (maps != null && maps.size() > 0 && maps.get(0) != null) {
                            maps.get(0).getBoundingBox();
                            LatLng latlng = new LatLng(maps.get(0).getCenterLat(), maps.get(0).getCenterLng());
                            ((VtmMapViewAdapter)this.mapView).centerMapOn(latlng);
                        } else {
                            // Last resort when no position is known and the destination lists no
                            // usable map area.
                            LatLng defaultCenter = new LatLng(47.05048D, 8.30635D);
                            ((VtmMapViewAdapter)this.mapView).centerMapOn(defaultCenter);
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.error("MapActivity", "Exception!!!", e);
                showToast(getString(R.string.unknown_error));
            }
        }
    }
}
