/*
 * Replays one day of a device's recorded tracker positions on the route map. onStart reads that
 * day's trackers and comments from UserDb, filters the trackers into playlist and derives bearings
 * for them. It then redraws the map with route segments, POI and comment markers and a position
 * marker, and binds the seek bar and play controls. onRestoreInstanceState puts back the saved
 * event index, and onResume starts playback by showing the current event and posting
 * playbackTicker on playbackHandler. AppData's journal playback flag is set in onResume and in
 * onStart when UserDb exists, and cleared in onDestroy.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.adapters.ClickRouter;
import app.listeners.MapView2;
import app.listeners.SeekBarListener;
import app.guide.model.PoiMapItem;
import util.StringUtils;

import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;

public class JournalPlaybackActivity extends HotelInfoRouteActivity {

    /**
     * The no-argument constructor binds it to the looper of the thread that creates the activity,
     * so ticks run on that thread.
     */
    public final Handler playbackHandler = new Handler();
    public final HotelRunnableTask playbackTicker = new HotelRunnableTask(this, 5);

    /**
     * Built in onStart at the first playlist entry that has a fix, and stays null when no entry
     * has one. showCurrentEvent uses it only for trackers with a fix, and in that case no such
     * tracker can be in playlist.
     */
    public Marker positionMarker = null;

    public AudioSeekBar seekBar;
    public ImageButton playIcon;

    public boolean paused = false;
    public int videoPosition = 0, videoCount = Integer.MAX_VALUE;

    /**
     * Trackers exactly as UserDb returns them for the chosen destination, UTC day and device.
     */
    public List trackers = null;
    /**
     * The subset of trackers kept by the filter in onStart; a tracker's position here is both its
     * event index and its seek bar progress.
     */
    public ArrayList playlist = null;
    /**
     * Bearing in degrees per Tracker, from the five-fix window in onStart; a tracker that never
     * got a bearing has no entry.
     */
    public HashMap bearings = null;
    /**
     * The day's comments keyed by time; a comment tracker finds its comment through its own
     * getTime value.
     */
    public Map comments = null;

    public static final int defaultEvent = 0;
    public int currentEventIndex = 0;
    public boolean animating = false;
    public Tracker currentTracker = null;
    public RelativeLayout controlsLayout;
    public TextView startTimeView;
    public TextView currentTimeView;
    public TextView endTimeView;
    public AspectRatioVideoView videoView;
    public ImageView previewImage;

    /**
     * Renders a millisecond time as 24-hour HH:mm in the default time zone, dropping the date and
     * the seconds; for example 21:07:59 local becomes "21:07". A null argument fails when it is
     * unboxed.
     */
    public static String formatTime(Long timeMillis) {
        Object[] objArr = new Object[1];

        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.util.Date date = new java.util.Date(timeMillis);
        cal.setTime(date);

        StringBuilder sb = new StringBuilder();
        objArr[0] = cal.get(Calendar.HOUR_OF_DAY);
        sb.append(String.format("%02d", objArr)).append(":");
        objArr[0] = cal.get(Calendar.MINUTE);
        sb.append(String.format("%02d", objArr));

        return sb.toString();
    }

    @Override
    public final SlidingUpPanelLayout.PanelState getDefaultPanelState() {
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    /**
     * An index outside playlist falls back to 0 rather than being clamped, and so does any index
     * while playlist is null. With 10 events, 9 stays 9, but 10 and −1 both become 0.
     */
    public final void setCurrentEvent(int index) {
        if (this.playlist == null || index <= 0 || index >= this.playlist.size()) {
            this.currentEventIndex = 0;
        } else {
            this.currentEventIndex = index;
        }
    }

    /** The seek bar's position is the event index. */
    public final void seekToProgress(int progress) {
        setCurrentEvent(progress);
    }

    /**
     * Redraws the current event only, with no icon change and no tick posted; a null or empty
     * playlist does nothing.
     */
    public final void refreshPlaybackState() {
        if (this.playlist != null && this.playlist.size() != 0) {
            showCurrentEvent();
        }
    }

    /**
     * Shows the current event at once, then posts the first tick after 200 ms. onResume calls this
     * only when playlist is non-empty.
     */
    public final void startPlayback() {

        Objects.toString(((VtmMapViewAdapter) mapFragment.mapView).map.getMapPosition());

        // Playback is running, so the play button shows the pause image and the floating button
        // takes the position marker image.
        playIcon.setImageResource(R.drawable.ic_btn_pause_withshadow);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_blue_marker));
        fab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fab.setVisibility(View.VISIBLE);

        showCurrentEvent();

        playbackHandler.postDelayed(playbackTicker, 200);
    }

    /**
     * currentEventIndex must be within playlist. A tracker with either coordinate exactly zero
     * counts as having no fix and leaves the map and marker as they are. A zero time leaves the
     * time label unchanged.
     */
    public final void showCurrentEvent() {
        currentTracker = (Tracker) playlist.get(currentEventIndex);

        if ((currentTracker.getLat() != 0) && (currentTracker.getLng() != 0)) {
            mapFragment.mapView.getUserLocationTrackingMode();
            LatLng point = new LatLng(currentTracker.getLat(), currentTracker.getLng());

            ((VtmMapViewAdapter) mapFragment.mapView).animateMapTo(point, null, 400);

            VtmMapViewAdapter adapter = (VtmMapViewAdapter) mapFragment.mapView;
            this.positionMarker.setPoint(point);
            // The MarkerItem that markerItems maps this Marker to gets the point as well, since
            // that item is what the marker layer holds.
            MarkerItem item = (MarkerItem) adapter.markerItems.get(this.positionMarker);
            if (item != null) {
                item.geoPoint = new GeoPoint(point.getLat(), point.getLng());
            }

            // move the position marker to the top of the marker layer
            VtmMapViewAdapter topAdapter = (VtmMapViewAdapter) mapFragment.mapView;
            MarkerItem topItem = (MarkerItem) topAdapter.markerItems.get(this.positionMarker);
            if (topItem != null) {
                topAdapter.markerLayer.removeItem(topItem);
                ItemizedLayer layer = topAdapter.markerLayer;
                layer.addItem(layer.size(), topItem);
            }
        }

        if (currentTracker.getTime() != 0L) {
            currentTimeView.setText(formatTime(currentTracker.getTime()));
        }

        // Progress equals the event index; onStart sets the maximum to playlist.size() - 1.
        seekBar.setProgress(currentEventIndex);
    }

    @Override
    public final void onDestroy() {

        AppData.getInstance().setIsJournalPlaybackMode(false);
        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle state) {
        // The framework calls this after onStart, so playlist is already built and the saved index
        // can be range-checked against it.
        super.onRestoreInstanceState(state);

        this.paused = state.getBoolean("journal_animation_paused", false);
        setCurrentEvent(state.getInt("journal_animation_current_event", defaultEvent));
        if ((playlist != null) && (playlist.size() != 0)) {
            // currentTracker follows the restored index, which setCurrentEvent has already
            // range-checked.
            currentTracker = (Tracker) playlist.get(currentEventIndex);
        }
        // Missing video keys read as 0, so any restore replaces videoCount's initial
        // Integer.MAX_VALUE.
        videoCount = state.getInt("journal_animation_video_count", 0);
        videoPosition = state.getInt("journal_animation_video_position", 0);
    }

    @Override
    public final void onResume() {

        AppData.getInstance().setIsJournalPlaybackMode(true);
        super.onResume();
        if ((playlist != null) && (playlist.size() != 0)) {
            this.startPlayback();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        state.putBoolean("journal_animation_paused", paused);
        state.putInt("journal_animation_current_event", currentEventIndex);
        state.putInt("journal_animation_video_count", videoCount);
        // The position is read from videoView at save time, and is 0 when there is no video view.
        this.videoPosition = (this.videoView != null) ? this.videoView.getCurrentPosition() : 0;
        state.putInt("journal_animation_video_position", this.videoPosition);
        super.onSaveInstanceState(state);
    }

    @Override
    public final void onStart() {

        // Without a user database nothing is loaded and the playback flag is not set. playlist
        // keeps its earlier value, which is null on a first start, so onResume starts no playback.
        if (UserDb.getInstance(this) == null) {
            super.onStart();
            return;
        }
        AppData.getInstance().setIsJournalPlaybackMode(true);

        super.onStart();
        final Calendar cal = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so cal now holds the current time of day one day back, which
        // is the fallback date.
        cal.add(5, -1);
        Bundle bundle = this.getIntent().getExtras();
        // The launching Intent must carry extras, and a missing userPoiDate reads as 0 and falls
        // back to yesterday. Trackers and comments are then read for the same destination, UTC day
        // of that time and device.
        long time = bundle.getLong("userPoiDate");

        if (time == 0L) {
            time = cal.getTimeInMillis();
        }

        String device = bundle.getString("deviceId");
        this.trackers = UserDb.getInstance(this).getTrackers(app.prefs.PreferenceStore.instance.getDestinationIdOrEmpty(), UserDb.getDateInUTC(time), device);
        this.comments = UserDb.getInstance(this).getCommentsMap(app.prefs.PreferenceStore.instance.getDestinationIdOrEmpty(), UserDb.getDateInUTC(time), device);

        if (this.trackers != null) {
            this.trackers.size();
        }

        Object obj = this.comments != null ? this.comments : "null";
        obj.toString();

        // Both collections are replaced on every start, so a second onStart rebuilds them from
        // scratch.
        this.playlist = new ArrayList();
        this.bearings = new HashMap();

        // Builds playlist from trackers in list order. With no trackers, playlist and bearings stay
        // empty.
        if (this.trackers != null && this.trackers.size() > 0) {
            // lastLatLng is the previous fix, lastBearing is the latest computed bearing,
            // lastBearingPoints is the window of recent fixes, and pendingBearings holds the
            // playlist entries still waiting for a bearing.
            LatLng lastLatLng = null;
            Float lastBearing = null;
            Map pastPointsMap = new HashMap<Long, LatLng>();
            Tracker track;
            LatLng point = null;
            ArrayList<Tracker> lastBearingPoints = new ArrayList<Tracker>();
            ArrayList<Tracker> pendingBearings = new ArrayList<Tracker>();
            Tracker track1;

            for (int i = 0; i < this.trackers.size(); i++) {
                track = (Tracker) this.trackers.get(i);
                point = null;
                // Stays −1 when there is no earlier fix to measure from, so the first fix always
                // qualifies for playlist.
                double changeDistance = -1.0D;
                // Either coordinate being exactly zero counts as no fix. Such trackers can still
                // become playlist if they have a type.
                if ((track.getLat() != 0D) && (track.getLng() != 0D)) {
                    point = new LatLng(track.getLat(), track.getLng());
                    pastPointsMap.put(track.getTime(), point);

                    // great-circle distance to the previous point, in whole metres
                    if (lastLatLng != null) {
                        // The factor converts degrees to radians. Two fixes 0.0001 degrees of
                        // latitude apart come to about 11 metres: 0.0001 × 0.01745 × 6378137 ≈
                        // 11.1, cut to 11.
                        double lat1 = lastLatLng.getLat() * 0.01745329238474369D;
                        double lng1 = lastLatLng.getLng() * 0.01745329238474369D;
                        double lat2 = point.getLat() * 0.01745329238474369D;
                        double lng2 = point.getLng() * 0.01745329238474369D;
                        // Identical fixes give 0. If rounding pushes the cosine sum just above 1,
                        // acos returns NaN, and the int cast also turns that into 0.
                        changeDistance = (int) (Math.acos(
                                Math.cos(lng1) * Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2) +
                                        Math.sin(lng1) * Math.cos(lat1) * Math.cos(lat2) * Math.sin(lng2) +
                                        Math.sin(lat2) * Math.sin(lat1)) * 6378137.0D);
                    }

                    // Every fix enters the window whether or not it joins playlist, and the oldest
                    // is dropped once six are held, so the window keeps the five newest.
                    lastBearingPoints.add(track);
                    if (lastBearingPoints.size() > 5) {
                        lastBearingPoints.remove(0);
                    }

                    // bearing from the average of the last five points to the oldest of them
                    if (lastBearingPoints.size() == 5) {
                        double lat = 0.0D;
                        double lng = 0.0D;

                        for (int t = 0; t < lastBearingPoints.size(); t++) {
                            track1 = (Tracker) lastBearingPoints.get(t);
                            lat += track1.getLat();
                            lng += track1.getLng();
                        }

                        lat /= lastBearingPoints.size();
                        lng /= lastBearingPoints.size();
                        track1 = (Tracker) lastBearingPoints.get(0);
                        LatLng calcPoint = new LatLng(lat, lng);
                        LatLng firstPoint = new LatLng(track1.getLat(), track1.getLng());
                        double latFrom = Math.toRadians(calcPoint.getLat());
                        double lngFrom = Math.toRadians(calcPoint.getLng());
                        double latTo = Math.toRadians(firstPoint.getLat());
                        double lngTo = Math.toRadians(firstPoint.getLng());
                        double lngDelta = lngTo - lngFrom;
                        double y = Math.sin(lngDelta) * Math.cos(latTo);
                        double x = Math.cos(latFrom) * Math.sin(latTo) - Math.sin(latFrom) * Math.cos(latTo) * Math.cos(lngDelta);
                        double bearing = Math.toDegrees(Math.atan2(y, x));

                        // atan2 yields −180 to 180 inclusive, so only exactly 180 fails this test.
                        // It folds to −180: (180 + 180) % 360 is 0, then (0 + 360) % 360 − 180 is
                        // −180.
                        if (!((bearing >= -180) && (bearing < 180))) {
                            bearing = (bearing - -180) % 360;
                            bearing = (bearing + 360) % 360 + -180;
                        }

                        // Maps the bearing into the range from 0 up to 360: 0 becomes 180, 90
                        // stays 90, −90 becomes 270 and −180 becomes 0.
                        bearing = (180.0D - bearing) % 360.0D;

                        lastBearing = (float) bearing;
                        // The value is keyed by the window's oldest tracker, not the current one,
                        // and every playlist entry still pending takes the same value.
                        this.bearings.put(track1, lastBearing);

                        if (pendingBearings.size() > 0) {
                            Object pendingTracker;
                            for (Iterator iterator = pendingBearings.iterator(); iterator.hasNext(); this.bearings.put((Tracker) pendingTracker, lastBearing)) {
                                pendingTracker = iterator.next();
                            }
                            pendingBearings = new ArrayList<>();
                        }
                    }
                }

                if (point != null) {
                    lastLatLng = point;
                }

                // A tracker is kept if it has a fix and is either the first fix or more than 2
                // metres from the previous fix. It is also kept if it has any type, with or
                // without a fix. Distance is measured to the previous fix, not the previous kept
                // one, so consecutive fixes 1 m, 1 m and then 3 m from their predecessor keep only
                // the last of the three.
                if (((point != null) && ((changeDistance < 0.0D) || (changeDistance > 2D))) || (track.getType() != null)) {
                    this.playlist.add(track);

                    // A tracker without a bearing yet waits in pendingBearings for the next
                    // bearing computed, which comes from a window that closes on a later fix.
                    if (this.bearings.get(track) == null) {
                        pendingBearings.add(track);
                    }
                }
            }

            // Entries after the last window take the last bearing. With fewer than five fixes no
            // window ever fills, so lastBearing stays null and no tracker gets a bearing.
            if ((lastBearing != null) && (pendingBearings.size() > 0)) {
                Object pendingTracker;
                for (Iterator iterator = pendingBearings.iterator(); iterator.hasNext(); this.bearings.put((Tracker) pendingTracker, lastBearing)) {
                    pendingTracker = iterator.next();
                }
            }
        }

        // The map is cleared before the empty check, so a day with no playlist shows an empty map.
        mapFragment.clearMarkers(mapFragment.mapView);
        VtmMapViewAdapter mapAdapter = (VtmMapViewAdapter) mapFragment.mapView;
        // Both the layer's items and the adapter's Marker-to-MarkerItem map are emptied, so the
        // two stay in step.
        mapAdapter.markerLayer.removeAllItems();
        mapAdapter.markerItems.clear();
        if (this.photoCard != null) {
            this.photoCard.setVisibility(View.INVISIBLE);
        }

        // Cancels any pending routeMapRunnable on the superclass handler before the playback map
        // is drawn.
        if (this.handler != null) {
            handler.removeCallbacks(routeMapRunnable);
        }
        mapFragment.headerLayout.setVisibility(View.GONE);

        // With an empty playlist the controls are never looked up or shown, and onResume will not
        // start playback.
        if ((this.playlist == null) || (playlist.size() == 0)) {
            return;
        }

        mapFragment.mapView.setMapViewListener(null);

        ((VtmMapViewAdapter) mapFragment.mapView).clearRoutes();

        ArrayList<ArrayList<LatLng>> routes = null;
        Tracker track1;
        LatLng point = null;
        if (this.playlist != null) {
            routes = new ArrayList<>();
            ArrayList<LatLng> currentSegment = new ArrayList<>();
            ArrayList pois = new ArrayList<PoiMapItem>();

            for (int t = 0; t < playlist.size(); t++) {
                track1 = (Tracker) playlist.get(t);
                // Only playlist with a fix go into route segments. point keeps the first such fix
                // for the position marker.
                if (track1.getLat() != 0D && track1.getLng() != 0D) {
                    currentSegment.add(new LatLng(track1.getLat(), track1.getLng()));
                    if (point == null) {
                        point = new LatLng(track1.getLat(), track1.getLng());
                    }
                }

                if (track1.getType() == Tracker.TYPE.poi) {
                    PoiMapItem poi = AppData.getInstance().getPoiById(track1.getObjectId());
                    if (poi != null) {
                        pois.add(poi);
                    }
                } else if (track1.getType() == Tracker.TYPE.comment) {
                    // comments must be non-null whenever a comment tracker is in playlist.
                    final Comment comment = (Comment) this.comments.get(track1.getTime());
                    // A comment tracker with no matching comment skips the rest of the loop body,
                    // including the segment split check below.
                    if (comment == null) {
                        continue;
                    }
                    final Poi poi = CommentHelper.convertToPoi(comment);
                    pois.add(new PoiMapItem(poi));
                }

                // A start tracker closes the current segment only when that segment holds two or
                // more points. Its own fix was added above, so it ends the old segment: fixes A
                // and B followed by a start S with a fix give [A, B, S] and a fresh empty segment.
                if ((track1.getType() != null) && (track1.getType() == Tracker.TYPE.start) && (currentSegment.size() > 1)) {
                    routes.add(currentSegment);
                    currentSegment = new ArrayList<>();
                }
            }

            // The last segment is added even when it holds one point or none.
            routes.add(currentSegment);

            currentTracker = (Tracker) playlist.get(currentEventIndex);
            // With no fix anywhere in playlist, no position marker, route or POI marker is drawn,
            // though the controls are still bound below.
            if (point != null) {
                positionMarker = new Marker(point);

                Drawable drawable = this.getResources().getDrawable(R.drawable.ic_blue_marker);
                this.positionMarker.setAnchor(new PointF(0.0F, 0.0F));
                this.positionMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                this.positionMarker.setMarker(drawable);
                ((VtmMapViewAdapter) mapFragment.mapView).addMarker(this.positionMarker);

                // move the position marker to the top of the marker layer
                VtmMapViewAdapter markerAdapter = (VtmMapViewAdapter) mapFragment.mapView;
                MarkerItem markerItem = (MarkerItem) markerAdapter.markerItems.get(this.positionMarker);
                if (markerItem != null) {
                    markerAdapter.markerLayer.removeItem(markerItem);
                    ItemizedLayer layer = markerAdapter.markerLayer;
                    layer.addItem(layer.size(), markerItem);
                }

                int l;
                // Every segment is drawn twice through drawRoute, first with the last argument 4
                // and then with 6.
                for (l = 0; l < routes.size(); l++) {
                    RouteMapFragment fragment = this.mapFragment;
                    MapView2 routeMapView = fragment.mapView;
                    ArrayList<LatLng> segment = routes.get(l);
                    LatLng[] routePoints = segment.toArray(new LatLng[segment.size()]);
                    this.getResources().getColor(R.color.travel_route_stroke_color_gray);
                    fragment.drawRoute(routeMapView, routePoints, 4);
                }

                for (l = 0; l < routes.size(); l++) {
                    RouteMapFragment fragment = this.mapFragment;
                    MapView2 routeMapView = fragment.mapView;
                    ArrayList<LatLng> segment = routes.get(l);
                    LatLng[] routePoints = segment.toArray(new LatLng[segment.size()]);
                    this.getResources().getColor(R.color.travel_route_background_color_gray);
                    fragment.drawRoute(routeMapView, routePoints, 6);
                }

                RouteMapFragment fragment = this.mapFragment;
                // Passes every POI and comment item collected above, one for each matching
                // playlist entry.
                fragment.updateMarkers(fragment.mapView, pois);
            }
        }

        this.controlsLayout = (RelativeLayout) findViewById(R.id.journal_controls);
        this.seekBar = (AudioSeekBar) findViewById(R.id.media_seek);
        this.playIcon = (ImageButton) findViewById(R.id.btn_play);
        this.playIcon.setImageResource(R.drawable.ic_btn_pause_withshadow);
        this.startTimeView = (TextView) findViewById(R.id.seek_start_time);
        this.currentTimeView = (TextView) findViewById(R.id.seek_time);
        this.endTimeView = (TextView) findViewById(R.id.seek_end_time);
        this.previewImage = (ImageView) findViewById(R.id.journal_playback_image);
        this.previewImage.setImageResource(R.drawable.default_preview);
        this.videoView = (AspectRatioVideoView) findViewById(R.id.journal_playback_video);

        // playlist is non-empty here, so index 0 exists.
        this.startTimeView.setText(formatTime(((Tracker) this.playlist.get(0)).getTime()));
        this.endTimeView.setText(formatTime(((Tracker) StringUtils.getFromEnd(1, this.playlist)).getTime()));
        this.controlsLayout.setVisibility(View.VISIBLE);
        // With one event the maximum is 0; with 10 events progress runs from 0 to 9, matching the
        // playlist indices.
        this.seekBar.setMax(this.playlist.size() - 1);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        this.playIcon.setOnClickListener(new ClickRouter(this, 23));
        this.mapFragment.addHotelMarker();

    }

}
