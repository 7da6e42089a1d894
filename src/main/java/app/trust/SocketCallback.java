package app.trust;

/**
 * A listener of a signalling socket connection.
 */
public interface SocketCallback {
}
