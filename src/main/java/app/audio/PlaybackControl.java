package app.audio;

/**
 * A player of the audio guide that plays, pauses and stops a poi's content.
 */
public interface PlaybackControl {
}
