package events;

/**
 * Base of the events that RouteController dispatches to the listeners registered for their
 * exact class.
 */
public abstract class Event2 {
}
