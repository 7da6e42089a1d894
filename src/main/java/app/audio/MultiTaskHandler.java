package app.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import broadcast.LocalBroadcaster;
import broadcast.ReceiverEntry;
import common.ValuePair;
import crashlog.FileLogger;
import events.ImageUtils;
import app.guide.model.LocationPoint;
import app.listeners.AudioPlayerHolder;
import app.listeners.JournalRequestType;
import playback.PlaybackUpdate;
import stats.StatsCollector;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * One Handler shared by several owners. taskType picks the branch in handleMessage and decides how
 * target is cast, so a target of the wrong class for its taskType fails with ClassCastException.
 */
public final class MultiTaskHandler extends Handler {
    public final int taskType;
    public Object target;

    /**
     * Bound to the calling thread's Looper; Handler() throws on a thread with no prepared Looper.
     */
    public MultiTaskHandler(PlayerBase playerBase) {
        super();
        this.taskType = 0;
        this.target = playerBase;
    }

    /**
     * taskType 7 falls into the default branch, which reads target as a WeakReference, so target
     * must be set before button-click messages arrive.
     */
    public MultiTaskHandler() {
        super();
        this.taskType = 7;
    }

    /**
     * The caller picks the thread that handles messages, for example a worker Looper instead of
     * the main one.
     */
    public MultiTaskHandler(Object target, Looper looper, int taskType) {
        super(looper);
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only 0 to 6 have their own branch; every other taskType, 7 included, is handled as
        // dialog messages.
        switch (this.taskType) {
            case 0: {
                // Player state changed: update every attached player view.
                PlayerBase playerBase = (PlayerBase) this.target;
                ArrayList stateListeners = (ArrayList) playerBase.stateListeners;
                if (stateListeners != null) {
                    // Works on a snapshot so a listener added or removed during the loop cannot
                    // disturb iteration.
                    Object[] holders = stateListeners.toArray();
                    for (int index = 0; index < holders.length; index++) {
                        AudioPlayerHolder holder = (AudioPlayerHolder) holders[index];
                        PlaybackUpdate update = (PlaybackUpdate) message.obj;
                        PlayerState state = playerBase.currentState;
                        AudioPlayerView view = holder.audioPlayer;
                        // Preparing and Prepared both reset the bar and time to zero. Playing,
                        // Paused and Complete update it, and any other state leaves the view as it
                        // is.
                        if (state != PlayerState.Preparing && state != PlayerState.Prepared) {
                            if (state == PlayerState.Playing) {
                                AudioSeekBar seekBar = view.seekBar;
                                seekBar.ready = false;
                                AudioPlayer audioPlayer = view.playerState;
                                int duration;
                                MediaPlayer mediaPlayer;
                                // Duration is read only outside Preparing and with a live
                                // MediaPlayer; otherwise the bar's max becomes 0 rather than
                                // calling getDuration on an unprepared player.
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
                                // Complete rewinds position and time to 0 but keeps the max from
                                // the last Playing or Paused update.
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
            case 1:
                // Image loading dispatcher messages.
                switch (message.what) {
                    // A second action for a key that already has a hunter joins that hunter
                    // instead of starting a parallel load.
                    case 1: {
                        com.squareup.picasso.i_2 action = (com.squareup.picasso.i_2) message.obj;
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        LinkedHashMap hunterMap = (LinkedHashMap) dispatcher.d;
                        com.squareup.picasso.b_2 existingHunter = (com.squareup.picasso.b_2) hunterMap.get(action.d);
                        if (existingHunter != null) {
                            existingHunter.g.add(action);
                            break;
                        }
                        com.squareup.picasso.s_2 service = (com.squareup.picasso.s_2) dispatcher.b;
                        // After shutdown, new actions are dropped without a callback.
                        if (service.isShutdown()) {
                            break;
                        }
                        com.squareup.picasso.t_2 request = action.b;
                        int resourceId = request.b;
                        Context context = (Context) dispatcher.a;
                        com.squareup.picasso.q_2 picasso = action.a;
                        com.squareup.picasso.j cache = (com.squareup.picasso.j) dispatcher.g;
                        StatsCollector stats = (StatsCollector) dispatcher.h;
                        com.squareup.picasso.b_2 hunter;
                        // A nonzero resourceId takes priority, and the URI is looked at only when
                        // it is 0.
                        if (resourceId != 0) {
                            hunter = new com.squareup.picasso.c_2(context, picasso, dispatcher, cache, stats, action, 1);
                        } else {
                            Uri uri = request.a;
                            String scheme = uri.getScheme();
                            if ("content".equals(scheme)) {
                                // Contacts-host URIs without a "photo" path segment take a
                                // different branch from all other content URIs.
                                if (ContactsContract.Contacts.CONTENT_URI.getHost().equals(uri.getHost())
                                        && !uri.getPathSegments().contains("photo")) {
                                    hunter = new com.squareup.picasso.c_2(context, picasso, dispatcher, cache, stats, action, 0);
                                } else {
                                    hunter = new com.squareup.picasso.d_2(context, picasso, dispatcher, cache, stats, action, 0);
                                }
                            } else if ("file".equals(scheme)) {
                                // get(0) needs at least one path segment; a "file" URI with an
                                // empty path throws IndexOutOfBoundsException here.
                                if ("android_asset".equals(uri.getPathSegments().get(0))) {
                                    com.squareup.picasso.c_2 assetHunter = new com.squareup.picasso.c_2(picasso, dispatcher,
                                            cache, stats, action);
                                    hunter = assetHunter;
                                    // The AssetManager is set after construction because this
                                    // constructor takes no Context.
                                    assetHunter.r = context.getAssets();
                                } else {
                                    hunter = new com.squareup.picasso.d_2(context, picasso, dispatcher, cache, stats, action, 1);
                                }
                            } else if ("android.resource".equals(scheme)) {
                                hunter = new com.squareup.picasso.c_2(context, picasso, dispatcher, cache, stats, action, 1);
                            } else {
                                // Every other scheme, a null scheme included, ends up here.
                                hunter = new com.squareup.picasso.l_2(picasso, dispatcher, cache, stats, action,
                                        (com.squareup.picasso.h_2) dispatcher.c);
                            }
                        }
                        // Submit and map insert both run on this handler's thread, so the next
                        // message for the same key already sees the hunter.
                        hunter.j = service.submit(hunter);
                        hunterMap.put(action.d, hunter);
                        break;
                    }
                    // The hunter is forgotten only when its last action is gone and cancel(false)
                    // succeeds. A future that has already completed stays in hunterMap until its
                    // completion message removes it.
                    case 2: {
                        com.squareup.picasso.i_2 action = (com.squareup.picasso.i_2) message.obj;
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        String key = action.d;
                        LinkedHashMap hunterMap = (LinkedHashMap) dispatcher.d;
                        com.squareup.picasso.b_2 hunter = (com.squareup.picasso.b_2) hunterMap.get(key);
                        if (hunter != null) {
                            ArrayList actions = hunter.g;
                            actions.remove(action);
                            if (actions.isEmpty()) {
                                Future future = hunter.j;
                                if (future != null && future.cancel(false)) {
                                    hunterMap.remove(key);
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        com.squareup.picasso.b_2 hunter = (com.squareup.picasso.b_2) message.obj;
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        com.squareup.picasso.j cache = (com.squareup.picasso.j) dispatcher.g;
                        String key = hunter.e;
                        Bitmap result = hunter.i;
                        // Checked before touching the cache so the byte total cannot drift.
                        if (key == null || result == null) {
                            throw new NullPointerException("key == null || bitmap == null");
                        }
                        synchronized (cache) {
                            // The new size is added first and the replaced bitmap's size
                            // subtracted after. Replacing 4 MB with 6 MB nets +2 MB.
                            cache.b += ImageUtils.getBitmapBytes(result);
                            Bitmap previous = (Bitmap) ((LinkedHashMap) cache.c).put(key, result);
                            if (previous != null) {
                                cache.b -= ImageUtils.getBitmapBytes(previous);
                            }
                        }
                        // The limit is read once; only the running total changes inside the loop.
                        int maxSize = cache.a;
                        // Evict the eldest entries until the cache fits its limit.
                        while (true) {
                            synchronized (cache) {
                                // A negative total, or a nonzero total with an empty map, means
                                // the sizes drifted; throwing stops the loop from running forever.
                                if (cache.b < 0 || ((LinkedHashMap) cache.c).isEmpty() && cache.b != 0) {
                                    throw new IllegalStateException(com.squareup.picasso.j.class.getName()
                                            + ".sizeOf() is reporting inconsistent results!");
                                }
                                // Drops entries from the front of iteration order until the total
                                // fits. With a limit of 10 MB and entries of 4+4+4, one entry goes
                                // and 8 MB remain.
                                if (cache.b > maxSize && !((LinkedHashMap) cache.c).isEmpty()) {
                                    Map.Entry entry = (Map.Entry) ((LinkedHashMap) cache.c).entrySet().iterator().next();
                                    String eldestKey = (String) entry.getKey();
                                    Bitmap eldestValue = (Bitmap) entry.getValue();
                                    ((LinkedHashMap) cache.c).remove(eldestKey);
                                    cache.b -= ImageUtils.getBitmapBytes(eldestValue);
                                    continue;
                                }
                            }
                            break;
                        }
                        ((LinkedHashMap) dispatcher.d).remove(hunter.e);
                        dispatcher.e(hunter);
                        break;
                    }
                    // A cancelled hunter is left alone; its removal from hunterMap already
                    // happened in the cancel path.
                    case 5: {
                        com.squareup.picasso.b_2 hunter = (com.squareup.picasso.b_2) message.obj;
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        Future future = hunter.j;
                        if (future != null && future.isCancelled()) {
                            break;
                        }
                        com.squareup.picasso.s_2 service = (com.squareup.picasso.s_2) dispatcher.b;
                        // With the service shut down, the hunter is finished exactly as in case 6.
                        if (service.isShutdown()) {
                            ((LinkedHashMap) dispatcher.d).remove(hunter.e);
                            dispatcher.e(hunter);
                            break;
                        }
                        if (hunter.f((NetworkInfo) dispatcher.j)) {
                            // The new Future replaces the old one so a later cancel targets the
                            // resubmitted task.
                            hunter.j = service.submit(hunter);
                            break;
                        }
                        ((LinkedHashMap) dispatcher.d).remove(hunter.e);
                        dispatcher.e(hunter);
                        break;
                    }
                    case 6: {
                        com.squareup.picasso.b_2 hunter = (com.squareup.picasso.b_2) message.obj;
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        ((LinkedHashMap) dispatcher.d).remove(hunter.e);
                        dispatcher.e(hunter);
                        break;
                    }
                    // The batch is copied and then cleared, so the main thread gets a list this
                    // thread no longer touches and new results start a fresh batch.
                    case 7: {
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        ArrayList batch = (ArrayList) dispatcher.i;
                        ArrayList copy = new ArrayList<>(batch);
                        batch.clear();
                        Handler mainHandler = (MainThreadHandler) dispatcher.f;
                        mainHandler.sendMessage(mainHandler.obtainMessage(8, copy));
                        break;
                    }
                    case 9: {
                        NetworkInfo networkInfo = (NetworkInfo) message.obj;
                        com.bumptech.glide.i_2 dispatcher = (com.bumptech.glide.i_2) this.target;
                        // Stored even when null so a later case 5 tests against the latest state.
                        dispatcher.j = networkInfo;
                        com.squareup.picasso.s_2 service = (com.squareup.picasso.s_2) dispatcher.b;
                        if (service != null) {
                            // Null or disconnected gives 3. For types other than 0, types 1, 6 and
                            // 9 give 4 and the rest 3; type 0 is split by subtype below.
                            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                int type = networkInfo.getType();
                                if (type != 0) {
                                    if (type != 1 && type != 6 && type != 9) {
                                        service.a(3);
                                        break;
                                    }
                                    service.a(4);
                                    break;
                                }
                                // Mobile network: pick a thread count from the subtype.
                                switch (networkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        service.a(1);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 12:
                                        service.a(2);
                                        break;
                                    default:
                                        service.a(3);
                                        break;
                                }
                                break;
                            }
                            service.a(3);
                        }
                        break;
                    }
                    // what 10 is accepted and ignored; any value without a case throws
                    // AssertionError.
                    case 10:
                        break;
                    default:
                        throw new AssertionError("Unknown handler message received: " + message.what);
                }
                return;
            case 2:
                // The whole branch holds the StatsCollector's monitor, so count changes are
                // serialized with other code locked on it.
                synchronized ((StatsCollector) this.target) {
                    switch (message.what) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        case 3: {
                            StatsCollector stats = (StatsCollector) this.target;
                            // count is raised before dividing, so the first message divides by 1.
                            long ratio = (long) message.arg1 / ++stats.count;
                            break;
                        }
                        case 4: {
                            StatsCollector stats = (StatsCollector) this.target;
                            long ratio = (long) message.arg1 / stats.count;
                            break;
                        }
                        default:
                            // Unknown what values are passed to the main thread instead of
                            // throwing.
                            new Handler(Looper.getMainLooper()).post(new com.squareup.picasso.n_2(message, 1));
                    }
                }
                return;
            case 3: {
                // Journals loaded: place their trackers on the route map.
                int what = message.what;
                HttpRequest request = (HttpRequest) message.obj;
                // Only GETJOURNALS replies that carry a response are handled; everything else is
                // ignored.
                if (what == JournalRequestType.GETJOURNALS.id && request != null && request.response != null) {
                    ArrayList<Journal> journals = new ArrayList<>();
                    if (request.response.getObjects() != null && request.response.getObjects().size() > 0) {
                        for (ObjBox box : request.response.getObjects()) {
                            if (box.getJournal() == null) {
                                continue;
                            }
                            journals.add(box.getJournal());
                        }
                    }
                    RouteActivity activity = (RouteActivity) this.target;
                    // The first journal titled "faw" is used only as a lookup table for trackers
                    // without a POI, and is never drawn itself.
                    Journal fawJournal = null;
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
                                // A tracker whose objectId names a known POI gets a plain pin at
                                // the POI's location.
                                LocationPoint poi = AppData.getInstance().getPoiById(tracker.getObjectId());
                                ArrayList markers = activity.markers;
                                if (poi != null) {
                                    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(2131231441));
                                    DrawableCompat.setTint(drawable, activity.getResources().getColor(2131100589));
                                    Marker marker = new Marker(poi.location);
                                    marker.setAnchor(new PointF(0.0F, 0.0F));
                                    marker.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
                                    marker.setMarker(drawable);
                                    markers.add(marker);
                                    ((VtmMapViewAdapter) activity.mapHolder.mapView).addMarker(marker);
                                } else {
                                    // No POI: look for the matching tracker in the "faw" journal by time.
                                    String objectId = tracker.getObjectId();
                                    Tracker fawTracker = null;
                                    if (fawJournal != null && objectId != null) {
                                        for (Tracker candidate : fawJournal.getTrackersList()) {
                                            // objectId is matched against the candidate's time as
                                            // decimal text, so time 1500 matches objectId "1500".
                                            if (candidate != null && objectId.equals("" + candidate.getTime())) {
                                                fawTracker = candidate;
                                                break;
                                            }
                                        }
                                    }
                                    if (fawTracker == null) {
                                        // With no POI and no time match, the tracker is not shown.
                                        continue;
                                    }
                                    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(2131231441));
                                    DrawableCompat.setTint(drawable, activity.getResources().getColor(2131100589));
                                    View view = (RelativeLayout) ((LayoutInflater) activity.getApplicationContext()
                                            .getSystemService("layout_inflater")).inflate(2131558879, null);
                                    TextView titleView = (TextView) view.findViewById(2131363009);
                                    ImageView iconView = (ImageView) view.findViewById(2131362774);
                                    titleView.setTextColor(activity.getResources().getColor(2131099795));
                                    if (tracker.getTitle() != null && !tracker.getTitle().isEmpty()) {
                                        // "\r\n" is replaced before "\n" so a Windows line break
                                        // becomes one space, not two: "A\r\nB" gives "A B".
                                        titleView.setText(tracker.getTitle().replace("\r\n", " ").replace("\n", " "));
                                    } else {
                                        titleView.setVisibility(View.GONE);
                                    }
                                    iconView.setImageDrawable(drawable);
                                    // Render the inflated layout into a bitmap for the marker.
                                    view.setDrawingCacheEnabled(true);
                                    // Unspecified measure specs let the layout take its natural
                                    // size. Measure and layout must run before the drawing cache
                                    // can be built.
                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                                            View.MeasureSpec.makeMeasureSpec(0, 0));
                                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                    view.buildDrawingCache(true);
                                    // The cache is copied before caching is disabled, because
                                    // disabling releases the cached bitmap.
                                    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                                    view.setDrawingCacheEnabled(false);
                                    BitmapDrawable markerDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                                    // Positioned at the "faw" tracker, but tied to the original
                                    // tracker so a tap resolves to it.
                                    Marker marker = new Marker(new LatLng(fawTracker.getLat(), fawTracker.getLng()));
                                    marker.setAnchor(new PointF(0.0F, 0.0F));
                                    marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                                    marker.setMarker(markerDrawable);
                                    marker.setRelatedObject(tracker);
                                    markers.add(marker);
                                    ((VtmMapViewAdapter) activity.mapHolder.mapView).addMarker(marker);
                                }
                            }
                        }
                        // Redrawn once per journal after its markers are added.
                        activity.mapHolder.mapView.invalidate();
                    }
                }
                return;
            }
            case 4:
                // Only what 4 acts. The work is posted to the UI thread, and failures are logged,
                // not rethrown.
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
            case 6:
                // Deliver pending local broadcasts until none are left.
                if (message.what == 1) {
                    LocalBroadcaster broadcaster = (LocalBroadcaster) this.target;
                    while (true) {
                        int size;
                        ValuePair[] pendingList;
                        // Copying and clearing under the lock while delivering outside it lets
                        // receivers register or broadcast from onReceive. The outer loop then
                        // picks up anything queued during delivery.
                        synchronized (broadcaster.receivers) {
                            size = broadcaster.pendingBroadcasts.size();
                            if (size <= 0) {
                                return;
                            }
                            pendingList = new ValuePair[size];
                            broadcaster.pendingBroadcasts.toArray(pendingList);
                            broadcaster.pendingBroadcasts.clear();
                        }
                        for (int index = 0; index < size; index++) {
                            ValuePair pending = pendingList[index];
                            int receiverCount = ((ArrayList) pending.second).size();
                            for (int receiverIndex = 0; receiverIndex < receiverCount; receiverIndex++) {
                                ReceiverEntry entry = (ReceiverEntry) ((ArrayList) pending.second).get(receiverIndex);
                                // Entries marked dead after the broadcast was queued are skipped.
                                if (!entry.dead) {
                                    entry.receiver.onReceive(broadcaster.context, (Intent) pending.first);
                                }
                            }
                        }
                    }
                }
                // Reached only for what other than 1; what 1 always leaves through the return
                // above.
                super.handleMessage(message);
                return;
            default: {
                // Dialog button clicks and dismissal.
                int what = message.what;
                // -1, -2 and -3 go to the click listener in obj, and what 1 dismisses the dialog
                // in obj; other values are ignored.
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
