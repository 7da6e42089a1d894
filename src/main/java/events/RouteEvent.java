package events;

/**
 * The user asked for the route to be shown.
 */
public final class RouteEvent extends Event2 {
}
