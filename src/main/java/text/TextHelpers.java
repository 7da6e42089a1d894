/*
 * Three static helpers that wrap text in a new StringBuilder, join two strings into one builder,
 * or put a prefix before a long number.
 */
package text;

/** Small text builders of the start page. */
public final class TextHelpers {
    private TextHelpers() {
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String prefixed(long value, String prefix) {
        return prefix + value;
    }
}
