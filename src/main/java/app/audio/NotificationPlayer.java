/*
 * Plays a single notification sound at the volume and sound chosen in the user preferences. Each
 * call to play builds a new MediaPlayer, and that player is released when its sound completes. A
 * StateListener of kind 1 sets the playing flag, and while it is true play does nothing.
 */
package app.audio;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.AGApplication;

public final class NotificationPlayer implements MediaPlayer.OnCompletionListener {

    public static volatile NotificationPlayer instance;
    public AGApplication application;
    /**
     * Written by StateListener kind 1 from PoiAddedListener.poiForRoute.
     */
    public boolean playing;

    public final void play() {
        if (this.playing) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        player.setWakeMode(this.application, 1);
        player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        // Maps the 0–100 preference onto a log curve. At 90, log(10)/log(100) = 0.5, which gives
        // 0.5; at 0 the result is 0. At 99 and at 100, log(1) = 0 and log(0) = -infinity both give
        // 1 or more, and min caps that at 1.0.
        final float n = (float)Math.min(1.0D, 1.0D - Math.log(100 - ((SharedPreferences) PreferenceStore.instance.preferences).getInt("notification_volume", 100)) / Math.log(100.0D));
        player.setVolume(n, n);
        player.setOnCompletionListener(this);
        try {
            String trackUri = ((SharedPreferences) PreferenceStore.instance.preferences).getString("notification_type", "default_notification");
            // The stored string default_notification selects the system default sound; any other
            // value is parsed as a URI.
            if(trackUri.equals("default_notification")){
                player.setDataSource(this.application, RingtoneManager.getDefaultUri(2));
            }
            else{
                player.setDataSource(this.application, Uri.parse(trackUri));
            }

            player.prepare();
        }
        catch (Exception ex) {
            // A failure while reading the settings, setting the source or preparing the player is
            // only printed, and execution still goes on to start().
            ex.printStackTrace();
        }
        player.start();
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Each call to play makes its own player, so each completion releases only the player that
        // finished.
        mediaPlayer.release();
    }
}
