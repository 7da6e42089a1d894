/*
 * Builds the shared PlaybackQueue once at class load, with empty lists and a MultiTypeListener
 * bound to it.
 */
package app.audio;

import android.os.Handler;

import java.util.ArrayList;

import app.haptics.MultiTypeListener;

public abstract class QueueHolder {

    public static volatile PlaybackQueue instance;

    static {
        PlaybackQueue manager = new PlaybackQueue();
        // new Handler() binds to the Looper of the thread that first loads this class, and it
        // throws if that thread has none.
        manager.handler = new Handler();
        manager.urls = new ArrayList();
        manager.sources = new ArrayList();
        manager.runnable = new MultiTypeListener(manager, 3);
        instance = manager;
    }
}
