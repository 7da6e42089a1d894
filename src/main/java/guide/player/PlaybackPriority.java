package guide.player;

/**
 * FORCE items start at once, even without autoplay.
 */
public enum PlaybackPriority {
    NORMAL, FORCE
}
