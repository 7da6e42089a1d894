package app.playback;

/**
 * A player waiting for audio focus: completed when the focus was given, failed when it was not.
 */
public interface ImageAction {

    void complete();

    void error();
}
