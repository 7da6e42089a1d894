package events;

/**
 * The stored audio volume changed.
 */
public final class VolumeChangedEvent extends Event2 {
}
