package events;

/**
 * Receives the events of the classes it was registered for with RouteController.addListener.
 */
public interface EventListener {

    void onEvent(Event2 event);
}
