package androidx.emoji2.text;

import events.Event2;

/**
 * An app event with only a kind (the app's own class, named as the code imports it): 19 a
 * download finished, 20 an audio file played to its end, 21 the text-to-speech engine finished
 * starting, 22 the play button was pressed. Kind 5 marks the audio player view in the player's
 * list of visible views.
 */
public final class h_2 extends Event2 {

    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }
}
