/*
 * Creates the shared PlaybackController once at class load, attaching a PollRunnable built from
 * it.
 */
package app.audio;

/**
 * Holds the shared PlaybackController instance.
 */
public abstract class PlayerHolder2 {

    public static volatile PlaybackController instance;

    static {
        PlaybackController helper = new PlaybackController();
        helper.helper = new PollRunnable(helper, 3);
        instance = helper;
    }
}
