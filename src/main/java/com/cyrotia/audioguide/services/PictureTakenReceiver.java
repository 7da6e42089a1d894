package com.cyrotia.audioguide.services;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Comment.CommentMimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.tasks5.BackgroundActionTask;
import crashlog.FileLogger;

/**
 * Saves a photo just taken (by the app's camera request or seen by PhotoSaveJobService) as a
 * journal comment; the screen that waits for it finds it as AppData's just-made comment.
 */
public class PictureTakenReceiver {

    /** Held while a capture is saved, so captures are saved one at a time. */
    public static final Object lock = new Object();

    /** Saves the photo on a thread of its own. */
    public static void onPictureTaken(final Uri uri) {
        new Thread(() -> processUri(uri, AGApplication.instance), "PictureTaken").start();
    }

    public static void processUri(Uri uri, AGApplication app) {
        save(uri, app, CommentMimeType.PHOTO, ".jpg");
    }

    /**
     * Stores the media at uri as a comment of the given kind. A failure leaves an "error" comment
     * and shows the capture error notice.
     */
    static void save(Uri uri, AGApplication app, CommentMimeType type, String suffix) {
        synchronized (lock) {
            Comment saved = null;
            try {
                Comment comment = new Comment();
                comment.setFileName(localPath(uri, app, suffix));
                comment.setMimeType(type);
                saved = UserDb.getInstance(app).saveComment(comment);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("PictureTakenReceiver", "Exception!!!", e);
            }
            if (saved == null) {
                saved = new Comment();
                saved.setId("error");
                new BackgroundActionTask(0).run();
            }
            AppData.getInstance().setJustMadeComment(saved);
        }
    }

    /** The file behind uri: its path, the media store's path, or a copy in the cache. */
    static String localPath(Uri uri, AGApplication app, String suffix) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).isFile()) {
                return cursor.getString(0);
            }
        }
        File copy = new File(app.getCacheDir(), System.currentTimeMillis() + suffix);
        try (InputStream in = app.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }
}
