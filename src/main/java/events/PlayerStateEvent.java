package events;

/**
 * The audio guide started reading a poi's text aloud.
 */
public final class PlayerStateEvent extends Event2 {
}
