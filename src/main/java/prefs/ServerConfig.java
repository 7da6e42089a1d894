package prefs;

/**
 * Which server set the app talks to: 0 is the production servers (the placeholder hosts).
 */
public final class ServerConfig {

    public static int mode;

    private ServerConfig() {
    }
}
