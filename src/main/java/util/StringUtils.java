/*
 * Static helpers that join values into strings: the varargs methods hand their parts to build,
 * which appends them in order, while the fixed-arity ones join a prefix, number, suffix or
 * separator by string concatenation. A few return a StringBuilder so the caller can keep
 * appending, and the rest cover list access, sizing, words and fragment transactions.
 */
package util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * String and path building helpers. A first argument that is a StringBuilder is appended to
 * (and so keeps the added parts); otherwise the parts are joined into a new string.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Each part goes through StringBuilder.append(Object), so a null part becomes the text "null"
     * and an empty array gives an empty string.
     */
    private static String build(Object[] parts) {
        StringBuilder sb;
        int start = 0;
        // A leading StringBuilder is reused, not copied: build(sb holding "a", "b", 1) leaves sb
        // holding "ab1" and returns "ab1", so the caller's builder changes too.
        if (parts.length > 0 && parts[0] instanceof StringBuilder) {
            sb = (StringBuilder) parts[0];
            start = 1;
        } else {
            sb = new StringBuilder();
        }
        for (int i = start; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * A call such as concat(3, "coin_") picks the int overload below rather than this varargs one,
     * because Java prefers a fixed-arity match.
     */
    public static String concat(Object... parts) { return build(parts); }

    /** Number after its prefix: concat(3, "coin_") gives "coin_3". */
    public static String concat(int number, String prefix) { return prefix + number; }

    public static String join(Object... parts) { return build(parts); }

    public static String joinPath(Object... parts) { return build(parts); }

    public static String joinPaths(Object... parts) { return build(parts); }

    public static String concatPath(Object... parts) { return build(parts); }

    public static String joinPathBuilder(Object... parts) { return build(parts); }

    public static String appendPath(Object... parts) { return build(parts); }

    public static String appendAll(Object... parts) { return build(parts); }

    public static String appendParts(Object... parts) { return build(parts); }

    public static String appendAndBuild(Object... parts) { return build(parts); }

    public static String appendToString(Object... parts) { return build(parts); }

    public static String format(Object... parts) { return build(parts); }

    public static String buildFileName(Object... parts) { return build(parts); }

    public static String buildPackageName(Object... parts) { return build(parts); }

    public static String prefixWith(String prefix, String value) { return prefix + value; }

    /** joinParts("hour_", 2, "_0") gives "hour_2_0". */
    public static String joinParts(String prefix, int index, String suffix) { return prefix + index + suffix; }

    public static String withIndex(int index, String prefix) { return prefix + index; }

    public static String buildKey(long id, String prefix) { return prefix + id; }

    public static String withSuffix(String value, String suffix) { return value + suffix; }

    /**
     * appendItem("a,b", ",", "c") gives "a,b,c"; an empty list string gives a leading separator,
     * as in ",c".
     */
    public static String appendItem(String list, String separator, String item) { return list + separator + item; }

    /** The item and then the separator, so another item can follow. */
    public static String appendWithSeparator(String text, String item, String separator) { return text + item + separator; }

    /**
     * These builder variants return the text plus separator still open for appending, and each
     * call makes a new builder.
     */
    public static StringBuilder withSeparator(String text, String separator) { return new StringBuilder(text).append(separator); }

    public static StringBuilder builderOf(String text, String separator) { return new StringBuilder(text).append(separator); }

    public static StringBuilder builder(String text, String separator) { return new StringBuilder(text).append(separator); }

    /**
     * Each label goes right before its number: formatIndexError(5, 3, "i=", " n=") gives "i=5
     * n=3".
     */
    public static String formatIndexError(int index, int size, String indexLabel, String sizeLabel) {
        return indexLabel + index + sizeLabel + size;
    }

    /** getFromEnd(1, list) is the last element. */
    public static Object getFromEnd(int fromEnd, List<?> list) { return list.get(list.size() - fromEnd); }

    /** A size in dp turned into pixels, but at most the screen width divided by divisor. */
    public static float clampedSize(float density, float sizeDp, float screenWidth, float divisor) {
        // Example: density 2, sizeDp 100, screenWidth 720 and divisor 4 give min(200, 180) = 180.
        return Math.min(sizeDp * density, screenWidth / divisor);
    }

    /** The longest space-separated word of the text. */
    public static String findLongestString(String text) {
        String longest = "";
        // Ties keep the earlier word because only a strictly longer one replaces it; an empty text
        // gives "", and a null text throws NullPointerException.
        for (String word : text.split("\\s+")) {
            if (word.length() > longest.length()) longest = word;
        }
        return longest;
    }

    public static FragmentTransaction beginTransaction(FragmentManager manager, FragmentManager unused) {
        return manager.beginTransaction();
    }

    public static FragmentTransaction newTransaction(FragmentManager manager, FragmentManager unused) {
        return manager.beginTransaction();
    }
}
