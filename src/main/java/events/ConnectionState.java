/*
 * The two states a ConnectionEvent carries: network up or down.
 */
package events;

public enum ConnectionState {
    CONNECTED, NOT_CONNECTED
}
