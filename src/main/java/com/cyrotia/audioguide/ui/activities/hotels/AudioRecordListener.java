/*
 * Drives the audio-comment recording UI of a HotelInfoRouteActivity from recorder callbacks. A
 * start picks a timestamped .mp4 file under the storage's comments folder and starts the
 * chronometer. A reset or finish stops the chronometer and hides the recording card. On finish,
 * the file is saved as an audio comment marker at the device position or, without one, the map
 * center, then added to the map and to a today's-comments entry of the map filter. The activity's
 * dataLoaded flag links that save to the closing step, which recenters the map, stores its
 * position and slides the marker icon out.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.AnimationEndListener;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.monitor.AppState;
import app.utils.GuideUtils;
import app.listeners.MapView2;
import app.guide.model.PoiMapItem;
import org.oscim.core.MapPosition;
import player.RecordingListener;
import util.StringUtils;
import app.hotels.listeners.ListItem;

public final class AudioRecordListener implements RecordingListener {
    /**
     * Activity whose chronometer, action button, card view, audio controller and map fragment
     * every callback reads and changes; it is set once and never null-checked here.
     */
    public final HotelInfoRouteActivity activity;

    public AudioRecordListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRecordingReset() {
        // Returns the UI to idle without saving anything; stopping the chronometer would leave its
        // last reading shown, so the text is reset explicitly.
        this.activity.chronometer.stop();
        this.activity.actionButton.setEnabled(false);
        this.activity.cardView.setVisibility(View.GONE);
        this.activity.chronometer.setText("00:00");
    }

    @Override
    public final void onRecordingFinished() {
        this.activity.chronometer.stop();
        this.activity.actionButton.setEnabled(false);
        this.activity.cardView.setVisibility(View.GONE);
        this.activity.chronometer.setText("00:00");
        // outputPath is set in onRecordingStarted; while it is null nothing is saved, though the
        // closing step below still runs if dataLoaded is already set.
        if (this.activity.audioController.outputPath != null) {
            File file = new File(this.activity.audioController.outputPath);
            HotelInfoRouteActivity hotelInfoRouteActivity = this.activity;
            Bitmap bitmap = ((BitmapDrawable) hotelInfoRouteActivity.getResources().getDrawable(R.drawable.audio_comment_marker)).getBitmap();
            Comment.CommentMimeType commentMimeType = Comment.CommentMimeType.AUDIO;
            // The tracking mode is captured before the marker is added and put back once the icon
            // is set, so saving a comment leaves the user's tracking choice as it was.
            TrackingMode userLocationTrackingMode = hotelInfoRouteActivity.mapFragment.mapView.getUserLocationTrackingMode();
            // The map center is only the fallback; a known device position from AppState replaces
            // it, copied into a fresh LatLng.
            hotelInfoRouteActivity.defaultLocation = hotelInfoRouteActivity.mapFragment.mapView.getMapCenter();
            LatLng position = AppState.instance.getPosition();
            if (position != null) {
                hotelInfoRouteActivity.defaultLocation = new LatLng(position.getLat(), position.getLng());
            }
            PoiMapItem saveMarker = CommentHelper.saveMarker(hotelInfoRouteActivity.defaultLocation, file, commentMimeType, null);
            if (saveMarker != null) {
                if (bitmap != null) {
                    // Set only when the marker bitmap resolved; this flag is what triggers the
                    // recentering and icon animation at the end of this method.
                    hotelInfoRouteActivity.dataLoaded = true;
                }
                RouteMapFragment routeMapFragment = hotelInfoRouteActivity.mapFragment;
                MapView2 mapView2 = routeMapFragment.mapView;
                routeMapFragment.addPoiMarker(mapView2, saveMarker, false);
                mapView2.invalidate();
                try {
                    hotelInfoRouteActivity.mapFragment.iconImage.setImageDrawable(ResourceProvider.getInstance().provideDrawableSignForMarker(bitmap, hotelInfoRouteActivity, 0, 5));
                } catch (Exception e) {
                    // the marker stays without its icon
                }
                hotelInfoRouteActivity.mapFragment.mapView.setUserLocationTrackingMode(userLocationTrackingMode);
                // Without a map filter list the marker is still drawn but is not grouped under any
                // filter entry.
                if (AppData.getInstance().getMapFilter() != null) {
                    ListItem listItem = new ListItem(0);
                    listItem.commentKey = "userThisDayComments";
                    // The first such comment creates the entry at index 0 with the new POI id;
                    // later comments append to the entry at index 0, where this branch placed it.
                    if (!AppData.getInstance().getMapFilter().contains(listItem)) {
                        listItem.selected = true;
                        listItem.nodeId = null;
                        listItem.label = hotelInfoRouteActivity.getResources().getString(R.string.filter_user_comments_today);
                        ArrayList poiIds = new ArrayList();
                        poiIds.add(saveMarker.poi.getId());
                        listItem.items = poiIds;
                        AppData.getInstance().getMapFilter().add(0, listItem);
                    } else {
                        ((ListItem) AppData.getInstance().getMapFilter().get(0)).items.add(saveMarker.poi.getId());
                    }
                }
            } else {
                AGActionBarActivity.showToast(hotelInfoRouteActivity.getResources().getString(R.string.saving_failed));
            }
        }
        // The flag is cleared first so the step runs once per set. Tracking is switched off so
        // following the user does not override the explicit center, and the earlier mode goes to
        // the animation listener.
        if (this.activity.dataLoaded) {
            this.activity.dataLoaded = false;
            TrackingMode previousTrackingMode = this.activity.mapFragment.mapView.getUserLocationTrackingMode();
            this.activity.mapFragment.mapView.setUserLocationTrackingMode(TrackingMode.NONE);
            if (this.activity.defaultLocation != null) {
                this.activity.mapFragment.mapView.setMapCenter(this.activity.defaultLocation);
                MapPosition mapPosition = ((VtmMapViewAdapter) this.activity.mapFragment.mapView).map.getMapPosition();
                if (mapPosition != null) {
                    // The centered position is persisted as JSON under the key mappos.
                    GuideUtils.saveJson(mapPosition, "mappos");
                }
            }
            this.activity.mapFragment.iconImage.setVisibility(View.VISIBLE);
            Animation loadAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.record_panel_slide_out);
            loadAnimation.setAnimationListener(new AnimationEndListener(this.activity, previousTrackingMode));
            this.activity.mapFragment.iconImage.startAnimation(loadAnimation);
        }
    }

    @Override
    public final void onRecordingStarted() {
        // The millisecond timestamp makes each take's file name distinct, giving for example
        // <storage>/comments/123456.mp4.
        Long timestamp = Long.valueOf(new Date().getTime());
        StringBuilder builder = new StringBuilder().append(AppState.getStoragePath());
        String separator = File.separator;
        String path = StringUtils.appendAll(builder, separator, "comments");
        // Creates the comments folder and any missing parents before the path is handed to the
        // audio controller.
        new File(path).mkdirs();
        path = StringUtils.concat(path, separator, timestamp + ".mp4");
        this.activity.audioController.outputPath = path;
        // Setting the base to the current elapsed time makes the chronometer count from 00:00 for
        // this take.
        this.activity.chronometer.setBase(SystemClock.elapsedRealtime());
        this.activity.chronometer.start();
        this.activity.actionButton.setEnabled(true);
    }
}
