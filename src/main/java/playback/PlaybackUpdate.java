package playback;

/**
 * What a player's state-change message carries to its views (MultiTaskHandler task 0); the players
 * send the message without one, and the views read the player's current state instead.
 */
public final class PlaybackUpdate {
}
