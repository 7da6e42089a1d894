package events;

/**
 * Progress of the text being read aloud.
 */
public final class PlayerProgressEvent extends Event2 {
}
