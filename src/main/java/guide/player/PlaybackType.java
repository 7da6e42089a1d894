package guide.player;

/**
 * What a queued playback item plays: a poi's audio or text, or a text read aloud.
 */
public enum PlaybackType {
    POI, TTS
}
