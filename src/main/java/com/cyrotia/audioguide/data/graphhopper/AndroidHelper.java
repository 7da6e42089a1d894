package com.cyrotia.audioguide.data.graphhopper;

/**
 * File name helpers for the GraphHopper map archives.
 */
public final class AndroidHelper {

    private AndroidHelper() {
    }

    /** The last part of a path, for example "maps/berlin" gives "berlin". */
    public static String getFileName(String path) {
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }
}
