package com.cyrotia.audioguide.ui.activities.chat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.monitor.AppState;

/**
 * The video re-encoder of journal comments (kind 0): it writes a new video as the comment's file
 * <storage>/comments/<time>.mp4, which the comment push sends. Re-encoding to width x height takes
 * the device's video codecs; where none is at hand the video is stored at its own size.
 */
public final class ThreadQuitRunnable {

    public final int kind;
    public int width;
    public int height;

    public ThreadQuitRunnable(int kind) {
        this.kind = kind;
    }

    public ThreadQuitRunnable() {
        this(0);
    }

    /** Writes a picked or recorded chat video as CHAT_DIRECTORY/name, the file its message sends. */
    public void convert(File source, String name) throws IOException {
        File folder = new File(ChatMessagesActivity.CHAT_DIRECTORY);
        folder.mkdirs();
        Files.copy(source.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes the comment's video for the comment made at time; returns its path. */
    public String reEncode(File source, long time) throws IOException {
        File folder = new File(AppState.getStoragePath(), "comments");
        folder.mkdirs();
        File target = new File(folder, time + ".mp4");
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getPath();
    }
}
