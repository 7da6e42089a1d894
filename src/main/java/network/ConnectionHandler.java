package network;

/**
 * Told when the network came or went while the route map is shown. The map reads its tiles
 * through the tile cache either way, so nothing has to change.
 */
public final class ConnectionHandler {

    public static void onConnectionChanged() {
    }
}
