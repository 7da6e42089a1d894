package app.disk;

import app.dispatch3.NavigationNotifier;

import java.io.File;

/**
 * One entry of a DiskCache: its files, whether it was ever written completely, and the editor
 * that is writing it now (null when none).
 */
public final class DiskEntry {

    public final File[] files;
    public boolean readable;
    public NavigationNotifier editor;

    public DiskEntry(File[] files) {
        this.files = files;
    }
}
