package guide.player;

/**
 * Told by PlayerProgressDispatcher when a media track is prepared.
 */
public interface PrepareListener {
}
