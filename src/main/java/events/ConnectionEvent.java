package events;

/**
 * The network connection came or went.
 */
public final class ConnectionEvent extends Event2 {

    public final ConnectionState state;

    public ConnectionEvent(ConnectionState state) {
        this.state = state;
    }
}
