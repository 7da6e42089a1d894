package guide.player;

import app.audio.CommentCallback;
import app.audio.QueueHolder;
import app.audio.SentenceSpeaker;
import app.dispatch3.RouteController;
import app.prefs.PreferenceStore;
import app.route.RouteType;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.B_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Singleton that holds two queues: callback holds pending PlaybackItem objects and entryQueue
 * holds pending Utterance objects. actionModeInfos and menuMap hold the schedulers to notify. The
 * fields are typed Object and cast at every use, so each cast must match what the constructor that
 * built this instance stored.
 */
public final class PlaybackQueue implements H0.a_2, m.a_2 {
    public static PlaybackQueue instance;
    public Object actionModeInfos;
    public Object callback;
    public Object entryQueue;
    public Object menuMap;

    public PlaybackQueue() {
    }

    public PlaybackQueue(Integer toolbarColor, Integer secondaryToolbarColor, Integer navigationBarColor, Integer navigationBarDividerColor) {
        this.callback = toolbarColor;
        this.entryQueue = secondaryToolbarColor;
        this.actionModeInfos = navigationBarColor;
        this.menuMap = navigationBarDividerColor;
    }

    /**
     * A null bundle is treated as empty, so every color comes back null. A missing key also gives
     * null. A value that is not an Integer throws ClassCastException on its cast.
     */
    public static PlaybackQueue fromBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle(0);
        }
        return new PlaybackQueue((Integer) bundle.get("android.support.customtabs.extra.TOOLBAR_COLOR"), (Integer) bundle.get("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR"), (Integer) bundle.get("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR"), (Integer) bundle.get("androidx.browser.customtabs.extra.NAVIGATION_BAR_DIVIDER_COLOR"));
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
                PlaybackQueue playbackQueue2 = new PlaybackQueue();
                playbackQueue2.callback = new LinkedList();
                playbackQueue2.entryQueue = new LinkedList();
                // This runs inside this class's lock and also initialises PlaybackScheduler and,
                // through it, PoiPlayer.
                PlaybackScheduler playbackScheduler = PlaybackScheduler.getInstance();
                if (((ArrayList) playbackQueue2.actionModeInfos) == null) {
                    playbackQueue2.actionModeInfos = new ArrayList();
                }
                ((ArrayList) playbackQueue2.actionModeInfos).add(playbackScheduler);
                PlaybackScheduler playbackScheduler2 = PlaybackScheduler.getInstance();
                if (((ArrayList) playbackQueue2.menuMap) == null) {
                    playbackQueue2.menuMap = new ArrayList();
                }
                ((ArrayList) playbackQueue2.menuMap).add(playbackScheduler2);
                instance = playbackQueue2;
            }
            playbackQueue = instance;
        }
        return playbackQueue;
    }

    @Override
    public void a(m.b_2 actionMode) {
        ((ActionMode.Callback) this.callback).onDestroyActionMode(findOrCreateWrapper(actionMode));
    }

    @Override
    public boolean b(m.b_2 actionMode, Menu menu) {
        m.f_2 wrapper = findOrCreateWrapper(actionMode);
        t.k_2 menus = (t.k_2) this.menuMap;
        Menu menu2 = (Menu) menus.getOrDefault(menu, (Object) null);
        if (menu2 == null) {
            menu2 = new B_2((Context) this.entryQueue, (androidx.appcompat.view.menu.m_2) menu);
            menus.put(menu, menu2);
        }
        return ((ActionMode.Callback) this.callback).onPrepareActionMode(wrapper, menu2);
    }

    @Override
    public boolean c(m.b_2 actionMode, androidx.appcompat.view.menu.m_2 menuBuilder) {
        m.f_2 wrapper = findOrCreateWrapper(actionMode);
        t.k_2 menus = (t.k_2) this.menuMap;
        Menu menu = (Menu) menus.getOrDefault(menuBuilder, (Object) null);
        if (menu == null) {
            menu = new B_2((Context) this.entryQueue, menuBuilder);
            menus.put(menuBuilder, menu);
        }
        return ((ActionMode.Callback) this.callback).onCreateActionMode(wrapper, menu);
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
            if (((ArrayList) this.menuMap) == null) {
                this.menuMap = new ArrayList();
            }
            Iterator it = ((ArrayList) this.menuMap).iterator();
            while (it.hasNext()) {
                PlaybackScheduler playbackScheduler = (PlaybackScheduler) it.next();
                // Both conditions are needed: an active scheduler item or a busy POI must not be
                // talked over.
                if (playbackScheduler.currentItem == null && PoiPlayer.instance.isFree()) {
                    SentenceSpeaker sentenceSpeaker = QueueHolder.instance;
                    String str = ((Utterance) ((LinkedList) getInstance().entryQueue).poll()).text;
                    sentenceSpeaker.getClass();
                    CommentCallback.getInstance().say(str, 0, sentenceSpeaker.runnable, "#instruction");
                }
            }
        }
    }

    /**
     * Only pending PlaybackItems are dropped. Pending utterances and any scheduler's currentItem
     * are left as they are.
     */
    public void clearQueue() {
        ((LinkedList) this.callback).clear();
    }

    @Override
    public boolean h(m.b_2 actionMode, MenuItem menuItem) {
        return ((ActionMode.Callback) this.callback).onActionItemClicked(findOrCreateWrapper(actionMode), new androidx.appcompat.view.menu.t_2((Context) this.entryQueue, (E.a_2) menuItem));
    }

    /**
     * Returns the cached wrapper whose b is the same object as actionMode, matched by reference.
     * If none exists it creates and stores one, and this class never removes entries.
     */
    public m.f_2 findOrCreateWrapper(m.b_2 actionMode) {
        ArrayList arrayList = (ArrayList) this.actionModeInfos;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            m.f_2 wrapper = (m.f_2) arrayList.get(i);
            if (wrapper != null && wrapper.b == actionMode) {
                return wrapper;
            }
        }
        m.f_2 newWrapper = new m.f_2((Context) this.entryQueue, actionMode);
        arrayList.add(newWrapper);
        return newWrapper;
    }

    /**
     * Precondition: the callback queue must not be empty. When autoplay is off, or the route is
     * free, getFirst throws on an empty queue, and startCurrent would get null from poll.
     */
    public void autoPlay() {
        if (((ArrayList) this.actionModeInfos) == null) {
            this.actionModeInfos = new ArrayList();
        }
        Iterator it = ((ArrayList) this.actionModeInfos).iterator();
        while (it.hasNext()) {
            PlaybackScheduler playbackScheduler = (PlaybackScheduler) it.next();
            // Because && binds tighter than ||, the check is: no current item AND ((autoplay on
            // AND route not free) OR head item is FORCE). A FORCE item starts even with autoplay
            // off.
            if (playbackScheduler.currentItem == null && (((SharedPreferences) PreferenceStore.instance.prefs).getBoolean("autoplay", false) && RouteController.getInstance().routeState.route.getType() != RouteType.free || ((PlaybackItem) ((LinkedList) getInstance().callback).getFirst()).priority == PlaybackPriority.FORCE)) {
                playbackScheduler.startCurrent();
            }
        }
    }
}
