/*
 * Drives a MediaPlayer through PlayerState values, keeping the actual state in the inherited
 * currentState and a state requested during preparation in state. Requests made while Preparing
 * are only recorded; onPrepared marks the player Prepared and then applies the recorded request.
 * Every real change goes through setState, which ignores repeats and sends an empty Message to
 * messageTarget. Completion during playback dispatches event 20, and errors reset the player and
 * mark it Error.
 */
package app.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import androidx.emoji2.text.KindEvent;

import java.util.ArrayList;

import app.dispatch3.RouteController;

/**
 * wrapper around MediaPlayer
 * <p>
 * for playing audio
 **/
public final class AudioPlayer extends PlayerBase implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    /**
     * Only isPlaying checks this for null; the other methods call it directly, so it must be set
     * before they run.
     */
    public MediaPlayer player;

    // state requested while the player was still preparing
    public PlayerState state;

    public Handler handler;

    /**
     * Posted on handler 100 ms after onPrepared starts a playback that was requested during
     * preparation.
     */
    public ProgressUpdater progressTask;

    public ArrayList listeners;

    public ArrayList entries;

    @Override
    public final boolean isPlaying()
    {
        // Reports false while preparing, so MediaPlayer is not queried before it is prepared.
        if (player == null
                || PlayerState.Preparing.equals(currentState))
        {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        // Completions outside Playing are ignored; for example, after onError the state is Error
        // and nothing is dispatched.
        if (!PlayerState.Playing.equals(currentState))
        {
            return;
        }
        setState(PlayerState.Complete);
        RouteController.getInstance().dispatch(new KindEvent(20));
    }


    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        mp.reset();
        setState(PlayerState.Error);
        // Returning false makes MediaPlayer also call onCompletion, which then returns early
        // because the state is already Error.
        return false;
    }


    @Override
    public final void onPrepared(MediaPlayer mp)
    {
        setState(PlayerState.Prepared);
        // Applies whichever request was recorded while preparing; other requests leave the player
        // just Prepared.
        switch (state)
        {
            // a seek was requested while the player was preparing
            case Seeking:
                if (currentState != PlayerState.Preparing)
                {
                    // Rewinds to the start, then records Playing or Paused to match whether the
                    // player is actually running.
                    player.seekTo(0);

                    if (player.isPlaying())
                    {
                        setState(PlayerState.Playing);
                    }
                    else
                    {
                        setState(PlayerState.Paused);
                    }
                }
                else
                {
                    state = PlayerState.Seeking;
                }
                break;
            // playback was requested while the player was preparing
            case Playing:
                if (!player.isPlaying())
                {
                    if (currentState != PlayerState.Preparing
                            && currentState != PlayerState.Complete)
                    {
                        player.start();
                        setState(PlayerState.Playing);
                        // Starts the periodic progress task shortly after playback begins.
                        handler.postDelayed(progressTask, 100);
                    }
                    else
                    {
                        state = PlayerState.Playing;
                    }
                }
                break;
            case Paused:
                // A pause requested during preparation is carried out now through pause.
                pause();
                break;
            default:
                break;
        }
    }

    public final void pause()
    {
        // no need to pause if player is neither playing nor preparing
        if (currentState != PlayerState.Preparing && !isPlaying())
        {
            return;
        }

        // pause only once the player is prepared
        if (currentState != PlayerState.Preparing)
        {
            player.pause();
            setState(PlayerState.Paused);
        }

        // Recorded in both cases, so if the player is still preparing, onPrepared's Paused case
        // applies it later.
        state = PlayerState.Paused;
    }


    public final void setState(PlayerState state)
    {
        // Setting the same state again sends no message.
        if (state == this.currentState)
        {
            return;
        }
        this.currentState = state;
        Message message = new Message();
        // The message carries no payload; receivers read currentState. messageTarget must be a
        // MultiTaskHandler or the cast throws.
        message.obj = null;
        ((MultiTaskHandler) messageTarget).sendMessage(message);
    }

    /**
     * Maps a 0..100 value onto a logarithmic 0..1 gain: 90 gives 1 - log(10)/log(100) = 0.5, 50
     * gives about 0.15, and 0 gives 0.
     */
    public final void setVolume(int value)
    {
        // logarithmic volume curve
        float volume = (float) (1 - (Math.log(100 - value) / Math.log(100)));
        // A value of 100 makes log(0) negative infinity, so the volume becomes positive infinity
        // and is clamped to 1.
        if (volume > 1)
        {
            volume = 1.0f;
        }
        player.setVolume(volume, volume);
    }

}
