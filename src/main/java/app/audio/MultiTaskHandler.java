/*
 * A Handler whose reaction to each message depends on the taskType fixed at construction, with
 * target holding the object that branch works on: a PlayerBase, a RouteActivity, a hotel activity,
 * or a WeakReference to a dialog. Messages run on the handler's looper. Branch 0 brings the player
 * views' seek bars in line with the player's current state. Branch 3 turns a journal response into
 * markers on the route map. Branches 4 and 5 pass work on to the host activity's UI thread. Every
 * other taskType routes dialog button clicks and dismissals.
 */
package app.audio;

import com.cyrotia.audioguide.R;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import crashlog.FileLogger;
import app.guide.model.LocationPoint;
import app.listeners.AudioPlayerHolder;
import app.listeners.JournalRequestType;
import playback.PlaybackUpdate;
import app.tasks2.DispatchRunnable;
import app.sync.datatools.HttpRequest;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelRunnableTask;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class MultiTaskHandler extends Handler {
    public final int taskType;
    public Object target;

    /**
     * Uses the looper of the calling thread, so this must be built on a thread that has one,
     * normally the main thread.
     */
    public MultiTaskHandler(PlayerBase playerBase) {
        super();
        this.taskType = 0;
        this.target = playerBase;
    }

    /**
     * Uses the calling thread's looper and falls into the dialog branch, with target starting out
     * null.
     */
    public MultiTaskHandler() {
        super();
        this.taskType = 7;
    }

    public MultiTaskHandler(Object target, Looper looper, int taskType) {
        super(looper);
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        // 0 and 3 to 5 have their own branch; every other taskType, 7 included, is handled as
        // dialog messages.
        switch (this.taskType) {
            case 0: {
                // Player state changed: update every attached player view.
                PlayerBase playerBase = (PlayerBase) this.target;
                // The list belongs to the PlayerBase; a null list means no views are attached, and
                // the branch does nothing.
                ArrayList stateListeners = (ArrayList) playerBase.stateListeners;
                if (stateListeners != null) {
                    // Iterating over an array copy lets listeners be added or removed during the
                    // loop without a ConcurrentModificationException.
                    Object[] holders = stateListeners.toArray();
                    for (int index = 0; index < holders.length; index++) {
                        AudioPlayerHolder holder = (AudioPlayerHolder) holders[index];
                        PlaybackUpdate update = (PlaybackUpdate) message.obj;
                        PlayerState state = playerBase.currentState;
                        AudioPlayerView view = holder.audioPlayer;
                        // Preparing and Prepared share the reset in the else branch below:
                        // progress goes to 0, the bar is marked ready, and the time text reads
                        // zero.
                        if (state != PlayerState.Preparing && state != PlayerState.Prepared) {
                            if (state == PlayerState.Playing) {
                                AudioSeekBar seekBar = view.seekBar;
                                // While playing, the bar is marked not ready; the Paused branch
                                // below sets it back to true.
                                seekBar.ready = false;
                                AudioPlayer audioPlayer = view.playerState;
                                int duration;
                                MediaPlayer mediaPlayer;
                                // The duration comes from the view's own AudioPlayer, not from
                                // playerBase. It falls back to 0 while that player is preparing or
                                // has no MediaPlayer, which gives an empty bar instead of a call
                                // on a missing player.
                                if ((PlayerState) audioPlayer.state != PlayerState.Preparing
                                        && (mediaPlayer = audioPlayer.player) != null) {
                                    duration = mediaPlayer.getDuration();
                                } else {
                                    duration = 0;
                                }
                                seekBar.setMax(duration);
                            } else if (state == PlayerState.Paused) {
                                AudioSeekBar seekBar = view.seekBar;
                                AudioPlayer audioPlayer = view.playerState;
                                int duration;
                                MediaPlayer mediaPlayer;
                                if ((PlayerState) audioPlayer.state != PlayerState.Preparing
                                        && (mediaPlayer = audioPlayer.player) != null) {
                                    duration = mediaPlayer.getDuration();
                                } else {
                                    duration = 0;
                                }
                                seekBar.setMax(duration);
                                view.seekBar.ready = true;
                            } else if (state == PlayerState.Complete) {
                                AudioSeekBar seekBar = view.seekBar;
                                seekBar.ready = true;
                                seekBar.setProgress(0);
                                view.timeText.setText(AudioPlayerView.formatTime(0L));
                            }
                        } else {
                            view.seekBar.setProgress(0);
                            view.seekBar.ready = true;
                            view.timeText.setText(AudioPlayerView.formatTime(0L));
                        }
                    }
                }
                return;
            }
            case 3: {
                // Journals loaded: place their trackers on the route map.
                int what = message.what;
                HttpRequest request = (HttpRequest) message.obj;
                // Only a GETJOURNALS reply with a non-null response is handled; any other message
                // is ignored.
                if (what == JournalRequestType.GETJOURNALS.id && request != null && request.response != null) {
                    ArrayList<Journal> journals = new ArrayList<>();
                    // Boxes that carry no journal are skipped, so the list may end up empty and
                    // then no markers are drawn.
                    if (request.response.getObjects() != null && request.response.getObjects().size() > 0) {
                        for (ObjBox box : request.response.getObjects()) {
                            if (box.getJournal() == null) {
                                continue;
                            }
                            journals.add(box.getJournal());
                        }
                    }
                    RouteActivity activity = (RouteActivity) this.target;
                    Journal fawJournal = null;
                    // The first journal titled "faw" is kept only as a coordinate lookup for
                    // trackers that have no POI. The loop below skips it when placing markers.
                    for (Journal journal : journals) {
                        if (journal.getTitle().equals("faw")) {
                            fawJournal = journal;
                            break;
                        }
                    }
                    int size = journals.size();
                    int journalIndex = 0;
                    while (journalIndex < size) {
                        Journal journal = journals.get(journalIndex);
                        journalIndex++;
                        if (!journal.getTitle().equals("faw")) {
                            for (Tracker tracker : journal.getTrackersList()) {
                                // A tracker whose object id resolves to a known POI gets a tinted
                                // pin at the POI's location, hotspot at the lower-left corner.
                                LocationPoint poi = AppData.getInstance().getPoiById(tracker.getObjectId());
                                ArrayList markers = activity.routeMarkers;
                                if (poi != null) {
                                    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.tracker_pin_icon));
                                    DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.journal_marker_tint));
                                    Marker marker = new Marker(poi.location);
                                    marker.setAnchor(new PointF(0.0F, 0.0F));
                                    marker.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
                                    marker.setMarker(drawable);
                                    // Every marker goes both into activity.routeMarkers and onto
                                    // the map view, so the activity's list mirrors what is drawn.
                                    markers.add(marker);
                                    ((VtmMapViewAdapter) activity.mapFragment.mapView).addMarker(marker);
                                } else {
                                    // No POI: look for the matching tracker in the "faw" journal by time.
                                    String objectId = tracker.getObjectId();
                                    Tracker fawTracker = null;
                                    if (fawJournal != null && objectId != null) {
                                        for (Tracker candidate : fawJournal.getTrackersList()) {
                                            // The match compares the tracker's object id with the
                                            // candidate's time written as a decimal string. For
                                            // example, object id "1500" matches a candidate whose
                                            // getTime() is 1500.
                                            if (candidate != null && objectId.equals("" + candidate.getTime())) {
                                                fawTracker = candidate;
                                                break;
                                            }
                                        }
                                    }
                                    // With no POI and no matching time, the tracker gets no
                                    // marker.
                                    if (fawTracker == null) {
                                        continue;
                                    }
                                    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.tracker_pin_icon));
                                    DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.journal_marker_tint));
                                    View view = (RelativeLayout) ((LayoutInflater) activity.getApplicationContext()
                                            .getSystemService("layout_inflater")).inflate(R.layout.journal_tracker_marker, null);
                                    TextView titleView = (TextView) view.findViewById(R.id.marker_text);
                                    ImageView iconView = (ImageView) view.findViewById(R.id.marker_icon);
                                    titleView.setTextColor(activity.getResources().getColor(R.color.journal_marker_text));
                                    if (tracker.getTitle() != null && !tracker.getTitle().isEmpty()) {
                                        // Line breaks become spaces so the label stays on one
                                        // line, e.g. "Old\r\nTown" becomes "Old Town". A null or
                                        // empty title hides the label, leaving only the icon.
                                        titleView.setText(tracker.getTitle().replace("\r\n", " ").replace("\n", " "));
                                    } else {
                                        titleView.setVisibility(View.GONE);
                                    }
                                    iconView.setImageDrawable(drawable);
                                    // Render the inflated layout into a bitmap for the marker.
                                    view.setDrawingCacheEnabled(true);
                                    // The view was inflated with no parent, so it has to be
                                    // measured and laid out by hand before it can be drawn.
                                    // UNSPECIFIED specs let it take its natural size, and the
                                    // layout places it at the origin.
                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                    view.buildDrawingCache(true);
                                    // The cache bitmap is copied before the cache is turned off,
                                    // because turning it off releases the cached bitmap.
                                    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                                    view.setDrawingCacheEnabled(false);
                                    BitmapDrawable markerDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                                    // The labelled marker is placed at the matching "faw"
                                    // tracker's coordinates, hotspot at the bottom centre, and
                                    // keeps the original tracker as its related object.
                                    Marker marker = new Marker(new LatLng(fawTracker.getLat(), fawTracker.getLng()));
                                    marker.setAnchor(new PointF(0.0F, 0.0F));
                                    marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                                    marker.setMarker(markerDrawable);
                                    marker.setRelatedObject(tracker);
                                    markers.add(marker);
                                    ((VtmMapViewAdapter) activity.mapFragment.mapView).addMarker(marker);
                                }
                            }
                        }
                        // This runs inside the loop, so the map is redrawn once per journal, the
                        // "faw" journal included.
                        activity.mapFragment.mapView.invalidate();
                    }
                }
                return;
            }
            case 4:
                // Both hotel branches act only on what == 4. The runnable runs on the host
                // activity's UI thread, and any exception, such as a missing host, is logged and
                // dropped.
                if (message.what == 4) {
                    try {
                        ((HotelInfoHotelNotificationViewActivity) this.target).hostActivity
                                .runOnUiThread(new DispatchRunnable(this, 26));
                    } catch (Exception e) {
                        FileLogger.error("HotelInfoHotelNotificationViewActivity", "Exception!!!", e);
                    }
                }
                return;
            case 5:
                if (message.what == 4) {
                    try {
                        ((HotelInfoInformationActivity) this.target).hostActivity
                                .runOnUiThread(new HotelRunnableTask(this, 0));
                    } catch (Exception e) {
                        FileLogger.error("HotelInfoInformationActivity", "Exception!!!", e);
                    }
                }
                return;
            default: {
                // Dialog button clicks and dismissal.
                int what = message.what;
                // -1, -2 and -3 are Android's DialogInterface button ids (positive, negative,
                // neutral). For these, obj is the click listener, and it receives the dialog held
                // weakly in target, which is null once the dialog has been collected. For what ==
                // 1, obj is the dialog itself and is dismissed; other codes are ignored.
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj)
                            .onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                }
                return;
            }
        }
    }

}
