/*
 * Owns the single MediaPlayer used for POI audio files. It shares the static ready flag and
 * savedPosition with PlayerProgressDispatcher and PoiPlayer. prepare releases the old player,
 * picks a data source and starts async loading. PlayerProgressDispatcher.onPrepared then sets
 * ready and calls play or pause. play resumes from savedPosition and posts the 250 ms progress
 * ticker, while pause records the position for the next play.
 */
package guide.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import app.monitor.AppState;

import com.cyrotia.audioguide.data.AppData;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerHolder {
    /**
     * False from the start of prepare until onPrepared; while false, isPlaying reports false and
     * play does nothing.
     */
    public static boolean ready = true;
    /**
     * -1 means nothing saved; play turns it into 0, and prepare resets it to 0 so each new track
     * starts from the beginning.
     */
    public static int savedPosition = -1;
    public static final MediaPlayerHolder instance = new MediaPlayerHolder();
    public MediaPlayer player;

    public final boolean isPlaying() {
        if (ready) {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void pause() {
        if (isPlaying()) {
            this.player.pause();
            savedPosition = this.player.getCurrentPosition();
        }
    }

    public final void prepare(String url) throws IOException {
        ready = false;
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            this.player = null;
        }
        MediaPlayer newPlayer = new MediaPlayer();
        this.player = newPlayer;
        savedPosition = 0;
        // A locally stored asset for this url is used before any network source.
        FileDescriptor audioResourceAssetDescriptor = AppData.getInstance().getAudioResourceAssetDescriptor(url);
        if (audioResourceAssetDescriptor != null) {
            this.player.setDataSource(audioResourceAssetDescriptor);
        } else if (AppState.isNetworkAvailable()) {
            if (url.startsWith("http")) {
                this.player.setDataSource(url);
            } else {
                this.player.setDataSource("https://audioguide.example/pub/".concat(url));
            }
        } else {
            // With no local asset and no network, prepare returns with ready still false and no
            // listeners attached, so onPrepared never fires and play stays a no-op until a later
            // prepare succeeds.
            return;
        }
        // The stream type must be set before prepareAsync. Playback starts or
        // stays paused in PlayerProgressDispatcher.onPrepared.
        newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(PlayerProgressDispatcher.getInstance());
        this.player.setOnCompletionListener(PlayerProgressDispatcher.getInstance());
        this.player.prepareAsync();
    }

    public final void play() {
        if (savedPosition < 0) {
            savedPosition = 0;
        }
        if (!ready || isPlaying()) {
            return;
        }
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            // Seeking first means a track paused at, say, 42000 ms resumes there, and a fresh
            // track (savedPosition 0) starts at the top.
            mediaPlayer.seekTo(savedPosition);
            PlaybackTask playbackTask = PlayerProgressDispatcher.getInstance().progressTask;
            ((Handler) playbackTask.owner).postDelayed(playbackTask, 250L);
            this.player.start();
        }
    }
}
