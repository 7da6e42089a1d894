package rtc.signaling;

/**
 * Receives the remote participants' streams for a room: its answers go back through the room.
 */
public class SubscriberHandler {
    public final ChatRoom room;

    public SubscriberHandler(ChatRoom room) {
        this.room = room;
    }
}
