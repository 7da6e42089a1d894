package guide.player;

import app.audio.CommentCallback;
import app.audio.QueueHolder;
import app.dispatch3.RouteController;
import app.prefs.PreferenceStore;
import app.route.RouteType;
import com.cyrotia.audioguide.data.AppData;

import android.content.SharedPreferences;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Singleton that holds two queues: itemQueue holds pending PlaybackItem objects and entryQueue
 * holds pending Utterance objects. autoPlaySchedulers and utteranceSchedulers hold the schedulers to notify. The
 * fields are typed Object and cast at every use, so each cast must match what the constructor that
 * built this instance stored.
 */
public final class PlaybackQueue {
    public static PlaybackQueue instance;
    public Object autoPlaySchedulers;
    public Object itemQueue;
    public Object entryQueue;
    public Object utteranceSchedulers;

    public PlaybackQueue() {
    }

    /**
     * The static synchronized modifier and the inner block lock the same class monitor, and the
     * lock is reentrant. The first call builds both empty queues and registers the
     * PlaybackScheduler singleton in both scheduler lists, so enqueue and autoPlay reach the same
     * scheduler.
     */
    public static synchronized PlaybackQueue getInstance() {
        PlaybackQueue playbackQueue;
        synchronized (PlaybackQueue.class) {
            if (instance == null) {
                PlaybackQueue queue = new PlaybackQueue();
                queue.itemQueue = new LinkedList();
                queue.entryQueue = new LinkedList();
                // This runs inside this class's lock and also initialises PlaybackScheduler and,
                // through it, PoiPlayer.
                PlaybackScheduler playbackScheduler = PlaybackScheduler.getInstance();
                if (((ArrayList) queue.autoPlaySchedulers) == null) {
                    queue.autoPlaySchedulers = new ArrayList();
                }
                ((ArrayList) queue.autoPlaySchedulers).add(playbackScheduler);
                PlaybackScheduler playbackScheduler2 = PlaybackScheduler.getInstance();
                if (((ArrayList) queue.utteranceSchedulers) == null) {
                    queue.utteranceSchedulers = new ArrayList();
                }
                ((ArrayList) queue.utteranceSchedulers).add(playbackScheduler2);
                instance = queue;
            }
            playbackQueue = instance;
        }
        return playbackQueue;
    }

    /**
     * Adds an utterance and speaks it at once if a scheduler is idle and the POI player is FREE.
     * Otherwise it waits until PlaybackScheduler.playNext drains entryQueue.
     */
    public void enqueue(Utterance utterance) {
        LinkedList linkedList = (LinkedList) this.entryQueue;
        // Dropping the head before adding means a queue of at most one keeps only the newest
        // utterance. On an empty queue poll returns null and nothing is removed.
        linkedList.poll();
        if (linkedList.add(utterance)) {
            if (((ArrayList) this.utteranceSchedulers) == null) {
                this.utteranceSchedulers = new ArrayList();
            }
            Iterator it = ((ArrayList) this.utteranceSchedulers).iterator();
            while (it.hasNext()) {
                PlaybackScheduler playbackScheduler = (PlaybackScheduler) it.next();
                // Both conditions are needed: an active scheduler item or a busy POI must not be
                // talked over.
                if (playbackScheduler.currentItem == null && PoiPlayer.instance.isFree()) {
                    app.audio.PlaybackQueue sentenceSpeaker = QueueHolder.instance;
                    String text = ((Utterance) ((LinkedList) getInstance().entryQueue).poll()).text;
                    sentenceSpeaker.getClass();
                    CommentCallback.getInstance().say(text, 0, sentenceSpeaker.runnable, "#instruction");
                }
            }
        }
    }

    /**
     * Only pending PlaybackItems are dropped. Pending utterances and any scheduler's currentItem
     * are left as they are.
     */
    public void clearQueue() {
        ((LinkedList) this.itemQueue).clear();
    }

    /**
     * Precondition: the item queue must not be empty. When autoplay is off, or the route is
     * free, getFirst throws on an empty queue, and startCurrent would get null from poll.
     */
    public void autoPlay() {
        if (((ArrayList) this.autoPlaySchedulers) == null) {
            this.autoPlaySchedulers = new ArrayList();
        }
        Iterator it = ((ArrayList) this.autoPlaySchedulers).iterator();
        while (it.hasNext()) {
            PlaybackScheduler playbackScheduler = (PlaybackScheduler) it.next();
            // Because && binds tighter than ||, the check is: no current item AND ((autoplay on
            // AND route not free) OR head item is FORCE). A FORCE item starts even with autoplay
            // off.
            if (playbackScheduler.currentItem == null && (((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("autoplay", false) && RouteType.of(AppData.getInstance().getSelectedRoute()) != RouteType.free || ((PlaybackItem) ((LinkedList) getInstance().itemQueue).getFirst()).priority == PlaybackPriority.FORCE)) {
                playbackScheduler.startCurrent();
            }
        }
    }
}
