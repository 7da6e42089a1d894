package guide.player;

/**
 * Told by PlayerProgressDispatcher when a media track ended.
 */
public interface CompletionListener {
}
