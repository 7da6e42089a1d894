/*
 * Keeps the audio-focus state and a queue of ImageAction players that are waiting for focus. The
 * constructor builds the listener objects and registers a kind-0 StateListener for
 * ActivityStartedEvent with RouteController. It then sets the starting state. Callers take players
 * from the queue through pollPlayer, which locks on the queue itself.
 */
package app.audio;

import android.media.AudioManager;

import app.dispatch3.CallbackHolder;
import app.dispatch3.RouteController;
import app.dispatch3.TaggedHolder;
import events.ActivityStartedEvent;
import app.playback.ImageAction;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import java.util.LinkedList;

public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    public static AudioFocusManager instance;
    public FocusState current;
    public final AudioManager audioManager;

    /**
     * Shared handlers for finished players: type 0 completes the ImageAction carried by a message,
     * and type 1 reports it as failed.
     */
    public static final PdfLoadHandler gainHandler = new PdfLoadHandler(0);
    public static final PdfLoadHandler lossHandler = new PdfLoadHandler(1);
    public final TaggedHolder stateListener;
    public final HotelCallbackAdapter hotelListener;
    public final LinkedList pendingPlayers;

    public AudioFocusManager(final AGApplication application) {
        this.stateListener = new TaggedHolder(this, 2);
        this.hotelListener = new HotelCallbackAdapter(this);
        new CallbackHolder(this, 2);
        this.pendingPlayers = new LinkedList();
        final StateListener listener = new StateListener(this, 0);
        // The system service is looked up by its string name; the cast assumes the platform
        // returns an AudioManager for it.
        this.audioManager = (AudioManager)application.getSystemService("audio");
        RouteController.getInstance().addListener(ActivityStartedEvent.class, listener);
        // The starting focus state is the TaggedHolder built first in this constructor, so current
        // is never null once construction ends.
        this.current = this.stateListener;
    }

    public static ImageAction pollPlayer(AudioFocusManager audioFocusManager) {
        // Every reader of the queue must lock on the same list, because LinkedList has no internal
        // locking; poll returns null when the queue is empty.
        synchronized(audioFocusManager.pendingPlayers)
        {
            return (ImageAction)audioFocusManager.pendingPlayers.poll();
        }
    }

    public static void onPlayerStart(AudioFocusManager audioFocusManager, ImageAction player) {
    }

    public static void onPlayerStop(AudioFocusManager audioFocusManager, ImageAction player) {
    }

    public static boolean isDucked(ImageAction player) {
        return false;
    }

    @Override
    public final void onAudioFocusChange(final int n) {
    }
}
