package events;

/**
 * A message for the route screen: type 0 selects the poi whose id is the value, type 4 opens
 * the poi item with that id.
 */
public final class MessageEvent extends Event2 {

    public final int type;
    public final String value;

    public MessageEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
