/*
 * Static formatting helpers that turn durations into clock text and sizes into SI byte strings.
 */
package com.stfalcon.chatkit.sample.utils;

import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.TimeZone;

public final class FormatUtils {

    private FormatUtils() {
        throw new AssertionError();
    }

    public static String getDurationString(int seconds) {
        // Seconds become an epoch offset formatted in GMT, so 75 gives "01:15" and 3725, past the
        // hour switch, gives "01:02:05".
        Date date = new Date(seconds * 1000);
        DateFormat dateFormat = new SimpleDateFormat("mm:ss");
        if (seconds >= 3600) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    public static String getSizeStringInMb(int size) {
        // Multiplies by 1024 before formatting, so 2000 becomes 2,048,000 bytes and is shown as
        // "2.0 MB".
        return humanReadableByteCountSI(1024L * size);
    }

    private static String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The 999_950 bound moves up a unit before rounding would print 1000.0, so 999,950 bytes
        // shows as "1.0 MB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }
}
