package events;

/**
 * Progress of the audio player: position in milliseconds and whether it plays.
 */
public final class ActivityStartedEvent extends Event2 {

    public final int position;
    public final boolean playing;

    public ActivityStartedEvent(int position, boolean playing) {
        this.position = position;
        this.playing = playing;
    }
}
