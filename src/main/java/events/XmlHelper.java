package events;

/**
 * An event without data, registered for by the route controller and the map callbacks.
 */
public final class XmlHelper extends Event2 {
}
