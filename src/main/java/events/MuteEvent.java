/*
 * Tells listeners whether audio is now muted or unmuted.
 */
package events;

public final class MuteEvent extends Event2 {

    public final boolean muted;

    public MuteEvent(boolean muted) {
        this.muted = muted;
    }
}
