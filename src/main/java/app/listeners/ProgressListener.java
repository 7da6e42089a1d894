package app.listeners;

/**
 * Marks a listener of a map's loading progress (FastMapListener); the present code calls no
 * member through this type.
 */
public interface ProgressListener {
}
