package util;

/** String helpers of the app. */
public final class StringUtils {

    private StringUtils() {
    }

    /** The parts' string values joined without separator; a null part gives "null". */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Same as concat. */
    public static String join(Object... parts) {
        return concat(parts);
    }
}
