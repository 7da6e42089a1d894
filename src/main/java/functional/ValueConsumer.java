package functional;

/**
 * Takes the value a background task delivers on the UI thread (DispatchRunnable kind 5).
 */
public interface ValueConsumer {
    void accept(Object value);
}
