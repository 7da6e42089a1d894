/*
 * Plays queued audio by passing the source at index, together with the index and the runnable
 * listener, to CommentCallback.say. When the queue is empty or exhausted, each listener, cast to
 * PoiPlayer, is told to stop everything. Nothing happens while the shared PoiPlayer is paused, and
 * index is not advanced here.
 */
package app.audio;

import android.os.Handler;

import java.util.ArrayList;

import app.haptics.MultiTypeListener;
import guide.player.PoiPlayer;

public final class PlaybackQueue
{
    public ArrayList sources;
    public int index;
    public MultiTypeListener runnable;
    public ArrayList urls;
    public Handler handler;
    public ArrayList listeners;

    public final void playNext()
    {
        if(PoiPlayer.instance.isPaused() == true)
        {
            return;
        }

        if(sources.isEmpty() || index >= sources.size())
        {
            // The list is created lazily so the stop loop below never sees null; an empty list
            // simply stops nothing.
            if(this.listeners == null)
            {
                this.listeners = new ArrayList();
            }
            ArrayList current = this.listeners;
            int size = current.size();

            for(int i = 0; i < size; i++)
            {
                ((PoiPlayer) current.get(i)).stopAll();
            }

            return;
        }

        String audioUrl = (String)this.sources.get(this.index);
        CommentCallback.getInstance().say(audioUrl, this.index, this.runnable, audioUrl);
    }

}
