package app.listeners;

/**
 * Set on the destination map view; the start page hands itself in through a TaggedHolder.
 */
public interface CountrySelectedListener {
}
