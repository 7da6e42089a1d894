package app.disk;

import app.dispatch3.NavigationNotifier;

import java.io.File;
import java.io.IOException;

/**
 * A cache of entries stored as files in a directory, each entry with valueCount files, written
 * through an editor (a NavigationNotifier built for the entry).
 */
public final class DiskCache {

    public final File directory;
    public final int valueCount;

    public DiskCache(File directory, int valueCount) {
        this.directory = directory;
        this.valueCount = valueCount;
    }

    /**
     * Ends an edit: the entry becomes readable when it succeeded, and the editor is released.
     * A new entry that was not written in full fails.
     */
    public static void commitEntry(DiskCache cache, NavigationNotifier editor, boolean success) throws IOException {
        synchronized (cache) {
            DiskEntry entry = (DiskEntry) editor.source;
            if (entry.editor != editor) {
                throw new IllegalStateException();
            }
            entry.editor = null;
            if (success && !entry.readable) {
                for (File file : entry.files) {
                    if (!file.exists()) {
                        success = false;
                    }
                }
            }
            if (success) {
                entry.readable = true;
            } else if (!entry.readable) {
                for (File file : entry.files) {
                    file.delete();
                }
            }
        }
    }
}
