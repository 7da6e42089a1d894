/*
 * Drives one MediaPlayer for the view. setVideoURI or setVideoSource records the source; openVideo
 * builds a fresh player from the current listener fields and starts preparing it asynchronously;
 * the MediaPlayerControl methods act on it only once it has reached a playback state. Early calls
 * are not lost: start and pause still record targetState, and seekTo keeps its position in
 * seekWhenPrepared. A stream source is first copied into a temporary cache file, which is deleted
 * when a later stream replaces it. Failures while copying or opening set both states to -1 and
 * report MEDIA_ERROR_UNKNOWN to errorListener.
 */
package app.listeners;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.cyrotia.audioguide.ui.activities.hotels.MediaCompletionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A video player on a SurfaceView. States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 playback completed; targetState is the state asked for. The media player is
 * opened once both a source and a surface exist; its events go to the listeners that the
 * subclass builds, which update the fields here and call the on...Listener fields.
 */
public class VideoSurfaceView extends SurfaceView implements MediaController.MediaPlayerControl {

    public int currentState;
    public int targetState;
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    public MediaController mediaController;
    public Uri uri;
    public int videoWidth;
    public int videoHeight;
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Position asked for before playback was possible; setVideoURI resets it to 0 for each new
     * source.
     */
    public int seekWhenPrepared;
    public int bufferPercentage;
    public boolean canPause;
    public boolean canSeekBackward;
    public boolean canSeekForward;
    public Vector mHostActivities;
    /**
     * The copy of the last stream source, deleted when the next stream is copied.
     */
    private File tempVideoFile;

    /**
     * These six are handed to each new MediaPlayer in openVideo, so they must be set before it
     * runs to take effect.
     */
    public MediaPlayer.OnVideoSizeChangedListener sizeChangedListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaCompletionListener completionListener;
    public MediaPlayer.OnInfoListener infoListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnBufferingUpdateListener bufferingListener;

    /**
     * Not attached to the player here; they are the outward callbacks that the player listeners
     * call.
     */
    public MediaPlayer.OnPreparedListener onPreparedListener;
    public MediaPlayer.OnCompletionListener onCompletionListener;
    public MediaPlayer.OnInfoListener onInfoListener;
    public MediaPlayer.OnErrorListener onErrorListener;

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A null uri stops openVideo before release, so any player already open keeps running.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Plays the stream when there is one (it is copied to a file of the app's cache first),
     * else the url.
     */
    public void setVideoSource(InputStream stream, String url) {
        if (stream == null) {
            setVideoURI(url == null ? null : Uri.parse(url));
            return;
        }
        try {
            // The new file is created before the old one is deleted, so a failure here leaves the
            // previous copy in place.
            File file = File.createTempFile("video", ".mp4", getContext().getCacheDir());
            file.deleteOnExit();
            if (tempVideoFile != null) {
                tempVideoFile.delete();
            }
            tempVideoFile = file;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The stream is closed whether the copy succeeded or threw.
                stream.close();
            }
            setVideoURI(Uri.fromFile(file));
        } catch (IOException e) {
            // errorListener gets whatever player is current, which may be null when none was
            // opened yet.
            currentState = -1;
            targetState = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        // Without a player the controller is only stored; openVideo attaches it when a player is
        // built.
        if (mediaController != null && mediaPlayer != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void openVideo() {
        // Nothing happens until both the source and the surface exist; a later call opens the
        // player once the missing one is set.
        if (uri == null || surfaceHolder == null) {
            return;
        }
        // false keeps targetState, so a start or pause asked for before this reopen is still
        // recorded.
        release(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            // A new source starts with no buffered data reported.
            bufferPercentage = 0;
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation finishes asynchronously; until preparedListener runs, the state stays 1
            // and isInPlaybackState is false.
            mediaPlayer.prepareAsync();
            currentState = 1;
            if (mediaController != null) {
                mediaController.setMediaPlayer(this);
                mediaController.setAnchorView(this);
                // Disabled while preparing, because the control calls would do nothing yet.
                mediaController.setEnabled(false);
            }
        } catch (IOException | IllegalArgumentException e) {
            // errorListener receives the new player that failed to take the source.
            currentState = -1;
            targetState = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Frees the media player; clearTarget also forgets the state asked for.
     */
    public void release(boolean clearTarget) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // The state changes only when a player existed; with none, release leaves both states
            // as they were.
            currentState = 0;
            if (clearTarget) {
                targetState = 0;
            }
        }
    }

    public boolean isInPlaybackState() {
        // True for states 2 to 5: prepared, playing, paused and completed.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        // Recorded even when not yet playable, e.g. start during state 1 leaves currentState 1 and
        // sets targetState 3.
        targetState = 3;
    }

    @Override
    public void pause() {
        // A player that is not playing is left alone, but targetState still becomes 4.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    @Override
    public int getDuration() {
        // -1 tells the controller that the duration is not known yet.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            // Kept until playback is possible; a seek made while playing clears any such pending
            // position.
            seekWhenPrepared = position;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }
}
