/*
 * Receives the MediaPlayer's prepared and completion callbacks, fans them out, and pushes playback
 * position to the registered audio player views. onPrepared marks MediaPlayerHolder ready and
 * starts or holds playback according to PoiPlayer's state. onCompletion moves PoiPlayer on to its
 * next track. progressTask is the ticker that MediaPlayerHolder.play posts and that calls
 * updateProgress every 250 ms while media plays.
 */
package guide.player;

import android.media.MediaPlayer;
import android.os.Handler;

import app.listeners.AudioPlayerRef;

import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

import java.util.ArrayList;
import java.util.Iterator;

public final class PlayerProgressDispatcher implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static PlayerProgressDispatcher instance;
    public ArrayList completionListeners;
    public ArrayList preparedListeners;
    public PlaybackTask progressTask;
    public ArrayList progressViews;

    public static synchronized PlayerProgressDispatcher getInstance() {
        PlayerProgressDispatcher playerProgressDispatcher;
        synchronized (PlayerProgressDispatcher.class) {
            if (instance == null) {
                PlayerProgressDispatcher dispatcher = new PlayerProgressDispatcher();
                PlaybackTask playbackTask = new PlaybackTask();
                // The Handler binds to the Looper of the thread that first calls getInstance, so
                // ticks and view updates run on that thread.
                playbackTask.owner = new Handler();
                dispatcher.progressTask = playbackTask;
                instance = dispatcher;
            }
            playerProgressDispatcher = instance;
        }
        return playerProgressDispatcher;
    }

    public final void updateProgress() {
        ArrayList arrayList = this.progressViews;
        if (arrayList == null) {
            return;
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            AudioPlayerRef audioPlayerRef = (AudioPlayerRef) it.next();
            MediaPlayerHolder mediaPlayerHolder = MediaPlayerHolder.instance;
            MediaPlayer mediaPlayer;
            // Position is read only once the player is prepared; before that the views show 0.
            int currentPosition = (MediaPlayerHolder.ready && (mediaPlayer = mediaPlayerHolder.player) != null) ? mediaPlayer.getCurrentPosition() : 0;
            MediaPlayer mediaPlayer2 = mediaPlayerHolder.player;
            int duration = mediaPlayer2 != null ? mediaPlayer2.getDuration() : 0;
            AudioPlayerView audioPlayerView = audioPlayerRef.audioPlayer;
            AudioSeekBar audioSeekBar = audioPlayerView.seekBar;
            // Views the user is dragging are skipped, so a tick does not pull the thumb away from
            // the finger.
            if (!audioSeekBar.touching) {
                audioSeekBar.setMax(duration);
                audioPlayerView.seekBar.setProgress(currentPosition);
                String formatTime = AudioPlayerView.formatTime(currentPosition);
                audioPlayerView.timeText.setText(formatTime);
                audioPlayerView.seekBar.ready = false;
            }
        }
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (this.completionListeners == null) {
            this.completionListeners = new ArrayList();
        }
        Iterator it = this.completionListeners.iterator();
        // Registered completion listeners must be PoiPlayer instances because of this cast.
        while (it.hasNext()) {
            ((PoiPlayer) ((CompletionListener) it.next())).playNextTrack();
        }
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (this.preparedListeners == null) {
            this.preparedListeners = new ArrayList();
        }
        Iterator it = this.preparedListeners.iterator();
        while (it.hasNext()) {
            PoiPlayer poiPlayer = (PoiPlayer) ((PrepareListener) it.next());
            poiPlayer.getClass();
            // ready is set inside the loop, so it becomes true only when at least one prepared
            // listener is registered; PoiPlayer's static setup registers itself.
            MediaPlayerHolder.ready = true;
            // A PAUSED player, as a FORCE POI starts, is not started: pause does nothing on a
            // player that is not playing, savedPosition stays 0, and a later resume plays from the
            // start.
            if (poiPlayer.isPaused()) {
                MediaPlayerHolder.instance.pause();
            } else {
                MediaPlayerHolder.instance.play();
            }
        }
    }
}
