package app.audio;

/**
 * The audio focus state that AudioFocusManager is in.
 */
public interface FocusState {
}
