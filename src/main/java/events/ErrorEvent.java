package events;

/**
 * The user left the route.
 */
public final class ErrorEvent extends Event2 {
}
