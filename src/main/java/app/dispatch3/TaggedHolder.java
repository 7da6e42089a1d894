package app.dispatch3;

import app.audio.FocusState;
import app.listeners.CountrySelectedListener;

/**
 * Holds one object, its value, for the small job that kind picks: 2 is the audio focus state of
 * an AudioFocusManager, 5 the display metrics of an image cache and 17 the country listener of
 * the start page. The shared holder from getInstance keeps the content that news updates are
 * dispatched to.
 */
public final class TaggedHolder implements FocusState, CountrySelectedListener {
    private static TaggedHolder instance;

    public final Object value;
    public final int kind;
    public Object content;

    public TaggedHolder(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public static synchronized TaggedHolder getInstance() {
        if (instance == null) {
            instance = new TaggedHolder(null, 0);
        }
        return instance;
    }
}
