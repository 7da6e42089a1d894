package events;

/**
 * An event that carries nothing.
 */
public class SimpleEvent extends Event2 {
}
