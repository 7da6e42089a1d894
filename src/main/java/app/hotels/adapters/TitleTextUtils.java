package app.hotels.adapters;

/**
 * Title text helpers for the tile titles.
 */
public final class TitleTextUtils {

    private TitleTextUtils() {
    }

    /**
     * Returns the longest line of a title that may hold line breaks; the title fits its view when
     * that line does.
     */
    public static String splittTitleLines(String title) {
        String longest = "";
        for (String line : title.split("\n")) {
            if (line.length() > longest.length()) {
                longest = line;
            }
        }
        return longest;
    }
}
