package videocall;

/**
 * This device's side of the call: its capturer and tracks are the ones it publishes.
 */
public class LocalParticipant extends Participant {
}
