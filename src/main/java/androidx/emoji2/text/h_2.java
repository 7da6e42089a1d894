package androidx.emoji2.text;

import events.Event2;

/**
 * An app event with only a kind (the app's own class, named as the code imports it): 19 a
 * download finished, 20 an audio file played to its end, 21 the text-to-speech engine finished
 * starting. Kinds 5 and 6 mark the audio player view's listeners.
 */
public final class h_2 extends Event2 {

    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }
}
