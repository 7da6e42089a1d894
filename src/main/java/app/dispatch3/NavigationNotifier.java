/*
 * Multi-purpose holder whose three Object fields and dirty flag mean different things depending on
 * which constructor built it: a socket listener list with a cached snapshot, the audio notifier
 * that wires listeners into RouteController and the playback scheduler, a per-slot active/inactive
 * change tracker, or an editor for a DiskCache entry. Each instance method assumes one of these
 * layouts and casts the fields to match, so calling it on another layout throws
 * ClassCastException. The static instance is the audio notifier, built once through init, and
 * navigateToPoi works only through the playback singletons.
 */
package app.dispatch3;

import app.audio.AudioFocusManager;
import app.audio.AudioPlayer;
import app.audio.PlayerBase;
import app.disk.DiskCache;
import app.disk.DiskEntry;
import events.MessageEvent;
import events.PoiEvent;
import events.XmlHelper;
import events.InstructionEvent;
import events.ErrorEvent;
import events.ListEvent;
import events.MapRouteEvent;
import events.NavigationEvent;
import events.PoiAddedListener;
import events.VoiceEvent;
import app.guide.model.PoiMapItem;
import app.listeners.EventDispatcher;
import app.stats.StatsSnapshot;
import app.trust.AudioClickListener;
import app.trust.HtmlEntityMap;
import app.trust.SocketCallback;
import app.trust.SocketConnection;
import guide.player.PlaybackItem;
import guide.player.PlaybackPriority;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;
import guide.player.PlaybackType;
import rtc.signaling.SignalingListener;

import android.util.Log;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 导航通知
 */
public final class NavigationNotifier {
    /**
     * Set once by init; volatile so that double-checked locking publishes a fully built notifier.
     */
    public static volatile NavigationNotifier instance;
    /**
     * Socket connection, audio player, long[] counts or DiskEntry, depending on the constructor.
     */
    public final Object source;
    /**
     * Audio focus manager, cached listener snapshot, int[] change results or the owning DiskCache.
     */
    public Object current;
    /**
     * Live listener ArrayList, application, boolean[] last-observed states, or per-value written
     * flags (null for an entry that is already readable).
     */
    public final Object listeners;
    /**
     * Socket layout: the snapshot must be rebuilt. Counter layout: computeChanges works only while
     * this is true.
     */
    public boolean dirty;

    // listener list for a socket connection; the snapshot is rebuilt on first use
    public NavigationNotifier(SocketConnection socket) {
        this.listeners = new ArrayList();
        this.dirty = true;
        this.source = socket;
    }

    /**
     * Registers this notifier's listeners for route events on the RouteController singleton, and
     * adds a ControllerHolder to the playback scheduler's listener list; init makes sure the
     * shared instance is built only once.
     */
    public NavigationNotifier(AudioPlayer audioPlayer, AudioFocusManager audioFocusManager, AGApplication aGApplication) {
        this.dirty = false;
        this.source = audioPlayer;
        this.listeners = aGApplication;
        this.current = audioFocusManager;
        RouteController.getInstance().addListener(PoiEvent.class, new EventDispatcher(3));
        RouteController.getInstance().addListener(XmlHelper.class, new EventDispatcher(4));
        RouteController.getInstance().addListener(NavigationEvent.class, new EventDispatcher(5));
        RouteController.getInstance().addListener(VoiceEvent.class, new EventHandler(this, 1));
        RouteController.getInstance().addListener(InstructionEvent.class, new EventDispatcher(6));
        RouteController.getInstance().addListener(ErrorEvent.class, new EventHandler(this, 2));
        RouteController.getInstance().addListener(ListEvent.class, new EventHandler(this, 3));
        PlaybackScheduler scheduler = PlaybackScheduler.getInstance();
        ControllerHolder controllerHolder = new ControllerHolder(this);
        // The scheduler's listener list is created here if it does not exist yet.
        if (scheduler.listeners == null) {
            scheduler.listeners = new ArrayList();
        }
        scheduler.listeners.add(controllerHolder);
        RouteController.getInstance().addListener(MapRouteEvent.class, new EventDispatcher(7));
        RouteController.getInstance().addListener(PoiAddedListener.class, new EventHandler(this, 0));
    }

    // per-slot counters, last observed state and computed changes
    public NavigationNotifier(int count) {
        // dirty keeps its default of false, so computeChanges returns null until something sets
        // it.
        this.source = new long[count];
        this.listeners = new boolean[count];
        this.current = new int[count];
    }

    // editor of a disk cache entry; written flags are only tracked for entries not yet readable
    public NavigationNotifier(DiskCache cache, DiskEntry entry) {
        this.current = cache;
        this.source = entry;
        this.listeners = entry.readable ? null : new boolean[cache.valueCount];
    }

    /**
     * Best-effort logging of a throwable raised by a callback; anything thrown while logging is
     * swallowed, so the report loops always go on to the next listener.
     */
    public static void logCallbackError(SocketCallback callback, Throwable error) {
        try {
            ((SignalingListener) callback).getClass();
            Log.e("CustomWebSocketListener", "Handle callback error! " + error);
        } catch (Throwable unused) {
        }
    }

    /**
     * The outer check avoids locking once instance is set, and the inner check stops two threads
     * from both building a notifier; later calls ignore their arguments.
     */
    public static void init(AudioPlayer audioPlayer, AudioFocusManager audioFocusManager, AGApplication application) {
        if (instance == null) {
            synchronized (NavigationNotifier.class) {
                if (instance == null) {
                    instance = new NavigationNotifier(audioPlayer, audioFocusManager, application);
                }
            }
        }
    }

    /**
     * Forces playback of a POI. With nothing playing, it is appended to the queue. If a different
     * item or type is playing, the queue is cleared, the POI is queued and the current item is
     * skipped. If the same POI is already playing, a MessageEvent carrying its id is dispatched
     * instead.
     */
    public static void navigateToPoi(String poiId) {
        PoiMapItem poiItem = AppData.getInstance().getPoiById(poiId);
        PlaybackPriority playbackPriority = PlaybackPriority.FORCE;
        PlaybackItem playbackItem = new PlaybackItem();
        PlaybackType playbackType = PlaybackType.POI;
        playbackItem.type = playbackType;
        playbackItem.item = poiItem;
        playbackItem.priority = playbackPriority;
        if (PlaybackScheduler.getInstance().currentItem != null) {
            String title = PlaybackScheduler.getInstance().currentItem.title;
            if (PlaybackScheduler.getInstance().currentItem.type != playbackType || !PlaybackScheduler.getInstance().currentItem.item.poi.getId().equals(poiId)) {
                PlaybackScheduler scheduler = PlaybackScheduler.getInstance();
                scheduler.getClass();
                PlaybackQueue.getInstance().clearQueue();
                PlaybackQueue queue = PlaybackQueue.getInstance();
                // autoPlay runs only when the LinkedList add reports success.
                if (((LinkedList) queue.itemQueue).add(playbackItem)) {
                    queue.autoPlay();
                }
                // The skip comes after the queue has been cleared and refilled with the forced POI
                // alone.
                scheduler.skip();
            } else if (PlaybackScheduler.getInstance().currentItem.item.poi.getId().equals(poiId)) {
                // Same POI already playing: it is not queued again, and the route listeners get a
                // MessageEvent with code 0 and the POI id.
                RouteController routeController = RouteController.getInstance();
                String id = poiItem.poi.getId();
                routeController.dispatch(new MessageEvent(0, id));
            }
        } else {
            PlaybackQueue queue = PlaybackQueue.getInstance();
            if (((LinkedList) queue.itemQueue).add(playbackItem)) {
                queue.autoPlay();
            }
        }
    }

    /**
     * Disk layout only: hands this editor to DiskCache.commitEntry with a false flag.
     */
    public final void save() throws IOException {
        DiskCache.commitEntry((DiskCache) this.current, this, false);
    }

    /**
     * Socket layout: iterates the snapshot, not the live list, so listeners changed during the
     * loop do not disturb it, and each callback failure is logged separately.
     */
    public final void reportError() {
        Iterator it = ((ArrayList) snapshotListeners()).iterator();
        while (it.hasNext()) {
            SocketCallback webSocketListener = (SocketCallback) it.next();
            try {
                ((SignalingListener) webSocketListener).getClass();
                Log.e("CustomWebSocketListener", "Error!");
            } catch (Throwable error) {
                logCallbackError(webSocketListener, error);
            }
        }
    }

    /**
     * Same loop as reportError, but the message includes the given entity.
     */
    public final void reportSendError(HtmlEntityMap htmlEntity) {
        Iterator it = ((ArrayList) snapshotListeners()).iterator();
        while (it.hasNext()) {
            SocketCallback webSocketListener = (SocketCallback) it.next();
            try {
                ((SignalingListener) webSocketListener).getClass();
                Log.e("CustomWebSocketListener", "Send error! " + htmlEntity);
            } catch (Throwable error) {
                logCallbackError(webSocketListener, error);
            }
        }
    }

    /**
     * Logs the name of the state passed in, once for each snapshot listener.
     */
    public final void reportStateChange(AudioClickListener clickListener) {
        Iterator it = ((ArrayList) snapshotListeners()).iterator();
        while (it.hasNext()) {
            SocketCallback webSocketListener = (SocketCallback) it.next();
            try {
                ((SignalingListener) webSocketListener).getClass();
                Log.i("CustomWebSocketListener", "State changed: " + clickListener.name());
            } catch (Throwable error) {
                logCallbackError(webSocketListener, error);
            }
        }
    }

    /**
     * Same loop again, logged as an unexpected error with the entity.
     */
    public final void reportUnexpectedError(HtmlEntityMap htmlEntity) {
        Iterator it = ((ArrayList) snapshotListeners()).iterator();
        while (it.hasNext()) {
            SocketCallback webSocketListener = (SocketCallback) it.next();
            try {
                ((SignalingListener) webSocketListener).getClass();
                Log.e("CustomWebSocketListener", "Unexpected error! " + htmlEntity);
            } catch (Throwable error) {
                logCallbackError(webSocketListener, error);
            }
        }
    }

    /**
     * Audio layout only; the focus-manager cast fails for any other layout, and the result is
     * null.
     */
    public final PlayerBase getConfig() {
        ((AudioFocusManager) this.current).getClass();
        return null;
    }

    public final StatsSnapshot getStats() {
        ((AudioFocusManager) this.current).getClass();
        return null;
    }

    /**
     * Disk layout: holds the cache lock, throws IllegalStateException unless this is still the
     * entry's editor, marks value 0 as written when the entry is not yet readable, and creates the
     * cache directory before returning the first file.
     */
    public final File getFile() {
        File file;
        synchronized (((DiskCache) this.current)) {
            DiskEntry diskEntry = (DiskEntry) this.source;
            if (diskEntry.editor != this) {
                throw new IllegalStateException();
            }
            if (!diskEntry.readable) {
                ((boolean[]) this.listeners)[0] = true;
            }
            file = diskEntry.files[0];
            ((DiskCache) this.current).directory.mkdirs();
        }
        return file;
    }

    /**
     * Copies the live list into current only when dirty, then reuses that copy; the socket
     * constructor sets dirty to true, so the first call builds it. A rebuild assigns a new list,
     * so a snapshot already handed out is never changed afterwards.
     */
    public final List snapshotListeners() {
        List list;
        synchronized (this.listeners) {
            if (this.dirty) {
                this.current = new ArrayList(((ArrayList) this.listeners).size());
                Iterator it = ((ArrayList) this.listeners).iterator();
                while (it.hasNext()) {
                    ((ArrayList) this.current).add((SocketCallback) it.next());
                }
                this.dirty = false;
                list = (ArrayList) this.current;
            } else {
                list = (ArrayList) this.current;
            }
        }
        return list;
    }

    // 1 = became active, 2 = became inactive, 0 = unchanged; null when nothing changed since last call
    public final int[] computeChanges() {
        synchronized (this) {
            if (this.dirty) {
                long[] counts = (long[]) this.source;
                int i = 0;
                for (long count : counts) {
                    int next = i + 1;
                    // Example: a count of 3 with observed false gives 1, a count of 0 with
                    // observed true gives 2, and a count of 0 with observed false gives 0.
                    boolean active = count > 0;
                    boolean[] observed = (boolean[]) this.listeners;
                    if (active != observed[i]) {
                        ((int[]) this.current)[i] = active ? 1 : 2;
                    } else {
                        ((int[]) this.current)[i] = 0;
                    }
                    // The observed state is updated right away, so the next call compares against
                    // this pass.
                    observed[i] = active;
                    i = next;
                }
                this.dirty = false;
                // A clone is returned because the internal array is overwritten on the next call.
                return (int[]) ((int[]) this.current).clone();
            }
            return null;
        }
    }

    /**
     * Audio layout only; refresh and reset below both just go through getStats.
     */
    public final void flush() {
        ((AudioFocusManager) this.current).getClass();
    }

    public final void refresh() {
        getStats();
    }

    public final void reset() {
        getStats();
    }
}
