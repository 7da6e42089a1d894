package guide.player;

/**
 * A short text to be spoken between pois, such as a poi's title or an arrival message.
 */
public final class Utterance {

    public final String text;

    public Utterance(String text) {
        this.text = text;
    }
}
