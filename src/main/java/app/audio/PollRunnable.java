package app.audio;

/**
 * The poller of a PlaybackController: the controller it belongs to and its kind.
 */
public final class PollRunnable {

    public final PlaybackController owner;
    public final int kind;

    public PollRunnable(PlaybackController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
