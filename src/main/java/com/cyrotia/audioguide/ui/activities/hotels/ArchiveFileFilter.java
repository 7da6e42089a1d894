/*
 * Accepts file names that end in ".ghz" or "_13-gh" when a directory is listed, and rejects a null
 * name.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.io.File;
import java.io.FilenameFilter;

public final class ArchiveFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return (name != null && (name.endsWith(".ghz") || name.endsWith("_13-gh")));
    }
}
