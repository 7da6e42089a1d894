package app.trust;

/**
 * States of a signalling socket connection.
 */
public enum AudioClickListener {
    CONNECTING, OPEN, CLOSING, CLOSED
}
