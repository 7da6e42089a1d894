package events;

/**
 * The audio guide started playing a poi's audio file.
 */
public final class AudioStateEvent extends Event2 {
}
