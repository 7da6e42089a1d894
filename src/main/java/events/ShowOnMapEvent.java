package events;

/**
 * Posted on the app's event bus when a grid hands its items over to the map screen.
 */
public final class ShowOnMapEvent {
}
