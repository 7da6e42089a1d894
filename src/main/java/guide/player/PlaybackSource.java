/*
 * Which output the current POI uses: speech synthesis, a media file, or nothing.
 */
package guide.player;

public enum PlaybackSource {
    TTS,
    MEDIA,
    NONE
}
