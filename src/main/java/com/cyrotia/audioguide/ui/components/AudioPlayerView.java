/*
 * Shows the shared media player's progress as a seek bar plus an mm:ss label and ties itself to
 * several app-wide singletons. The constructor sizes the bar from the MediaPlayerHolder player's
 * duration, seeds the position when the holder is ready, and registers listener objects with
 * RouteController for MediaEvent, with PlayerProgressDispatcher and with PoiPlayer.
 * detachListeners undoes those three registrations; nothing in this class calls it, so the owner
 * has to. Visibility changes add or remove listeners on the PlayerHolder player's lists, so those
 * registrations follow whether the view is shown.
 */
package com.cyrotia.audioguide.ui.components;

import app.audio.PlayerBase;
import app.audio.CommentCallback;
import app.audio.PlayerHolder;
import app.audio.AudioPlayer;

import guide.player.MediaPlayerHolder;
import guide.player.PlayerProgressDispatcher;
import guide.player.PoiPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.emoji2.text.KindEvent;

import app.listeners.AudioPlayerHolder;
import app.listeners.AudioPlayerRef;
import app.listeners.EventDispatcher;
import app.listeners.LayoutIndexHolder;

import app.dispatch3.RouteController;

import events.MediaEvent;

import com.cyrotia.audioguide.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioPlayerView extends LinearLayout
{
    public AudioSeekBar seekBar;
    public TextView timeText;
    public final KindEvent visibilityListener = new KindEvent(5);
    public final EventDispatcher mediaListener = new EventDispatcher(0);
    public final AudioPlayerRef audioListener = new AudioPlayerRef(this);
    public AudioPlayer playerState;
    public final AudioPlayerHolder playbackCallback = new AudioPlayerHolder(this);
    public final LayoutIndexHolder seekListener = new LayoutIndexHolder(this, 0);

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        // The shared player is fetched on the first visibility change and reused after that.
        if(playerState == null) playerState = PlayerHolder.instance;
        if(visibility == VISIBLE) {
            ArrayList uiListeners = playerState.uiListeners;
            // The contains check keeps the listener from being added twice when the view is shown
            // again.
            if(!uiListeners.contains(visibilityListener)) uiListeners.add(visibilityListener);
            // Each time the view is shown, a new play/pause callback replaces the one before.
            seekBar.setOnPlayPauseListener(new CommentCallback(this, 6));

        } else {
            // Any state other than VISIBLE, whether INVISIBLE or GONE, takes the listeners off;
            // the null checks cover lists that were never created.
            AudioPlayer basePlayer = playerState;
            ArrayList listeners = (ArrayList) basePlayer.listeners;
            if(listeners != null && listeners.contains(playbackCallback)) listeners.remove(playbackCallback);
            ArrayList uiListeners = playerState.uiListeners;
            if(uiListeners != null && uiListeners.contains(visibilityListener)) uiListeners.remove(visibilityListener);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public AudioPlayerView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_player_view, this);
        // In the layout editor the view stops here, so the preview never reaches the player
        // singletons.
        if(isInEditMode()) return;

        //find the seekBar and time text view
        seekBar = findViewById(R.id.ap_seek_bar);
        timeText = findViewById(R.id.ap_time);
        MediaPlayerHolder holder = MediaPlayerHolder.instance;
        MediaPlayer mediaPlayer = holder.player;
        int startProgress = 0;
        // Max is the duration in milliseconds, or 0 when no player exists, which matches the
        // millisecond units setProgress uses.
        seekBar.setMax(mediaPlayer != null ? mediaPlayer.getDuration() : 0);
        // The position is read only when the holder's ready flag is set; otherwise the bar starts
        // at 0.
        if(MediaPlayerHolder.ready) {
            MediaPlayer current = holder.player;
            if(current != null) startProgress = current.getCurrentPosition();
        }
        setProgress(startProgress);
        RouteController.getInstance().addListener(MediaEvent.class, mediaListener);
        PlayerProgressDispatcher dispatcher = PlayerProgressDispatcher.getInstance();
        // The list is created on demand. Each constructed view adds one entry here, and only
        // detachListeners takes it out.
        if(dispatcher.progressViews == null) dispatcher.progressViews = new ArrayList<>();
        dispatcher.progressViews.add(audioListener);
        PoiPlayer poiPlayer = PoiPlayer.instance;
        if(poiPlayer.uiViews == null) poiPlayer.uiViews = new ArrayList<>();
        poiPlayer.uiViews.add(this.seekListener);
    }

    public int getTouchIndent(){
        return seekBar.getTouchIndent();
    }

    public int getProgress(){
        return seekBar.getProgress();
    }

    public int getMax(){
        return seekBar.getMax();
    }

    /**
     * The bar and the label are updated together from one millisecond value; for example, 125000
     * gives "02:05".
     */
    public void setProgress(int progressMillis){
        seekBar.setProgress(progressMillis);
        String timeString = formatTime(progressMillis);

        //set to the time text
        timeText.setText(timeString);
    }

    /**
     * Minutes and seconds are each taken modulo 60, so hours are dropped: 3725000 ms is 62 min 5 s
     * and shows as "02:05".
     */
    public static String formatTime(long millis){
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    public void setListListener(View.OnClickListener l){
        throw null;
    }

    public final void detachListeners(){
        RouteController.getInstance().removeListener(MediaEvent.class, mediaListener);
        PlayerProgressDispatcher dispatcher = PlayerProgressDispatcher.getInstance();
        // An empty list is created if none exists, so the remove call never sees null; removing an
        // absent entry does nothing.
        if(dispatcher.progressViews == null) dispatcher.progressViews = new ArrayList<>();
        dispatcher.progressViews.remove(audioListener);
        PoiPlayer poiPlayer = PoiPlayer.instance;
        if(poiPlayer.uiViews == null) poiPlayer.uiViews = new ArrayList<>();
        poiPlayer.uiViews.remove(this.seekListener);
    }

    public void setSongListView(ListView view) {
    }
}
