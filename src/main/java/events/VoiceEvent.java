package events;

/**
 * The end of the route was reached; the arrival message is spoken.
 */
public final class VoiceEvent extends Event2 {
}
