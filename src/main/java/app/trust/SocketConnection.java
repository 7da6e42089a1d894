package app.trust;

/**
 * A signalling socket connection whose listeners a NavigationNotifier keeps.
 */
public final class SocketConnection {
}
