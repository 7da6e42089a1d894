package app.audio;

import guide.player.PlaybackScheduler;

import java.util.ArrayList;

/**
 * Base of the media players: the current state, the views listening to state changes, and the
 * handler that tells them (a state change is posted to it as a message).
 */
public class PlayerBase {

    public PlayerState currentState;
    public ArrayList stateListeners = new ArrayList();
    public ArrayList uiListeners = new ArrayList();
    /** Views whose seek bars follow the position while playing (PanelSlideListener). */
    public ArrayList pendingItems = new ArrayList();
    public Object messageTarget = new MultiTaskHandler(this);
    public boolean isPlaying() {
        return currentState == PlayerState.Playing;
    }

    /**
     * Starts playing what is queued for announcement.
     */
    public void play() {
        PlaybackScheduler.getInstance().playNext();
    }
}
