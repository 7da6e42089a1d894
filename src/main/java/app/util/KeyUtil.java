package app.util;

/** Keys of the objects kept in ObjWatchDatabase. */
public final class KeyUtil {

    private KeyUtil() {
    }

    /** The unique key of an object: its type name and id, e.g. "Journal:42". */
    public static String makeKey(String type, String id) {
        return type + ":" + id;
    }
}
