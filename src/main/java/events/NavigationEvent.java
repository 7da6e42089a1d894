package events;

/**
 * The route's start was reached.
 */
public final class NavigationEvent extends SimpleEvent {
}
