package com.cyrotia.audioguide.services;

import android.net.Uri;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.data.Comment.CommentMimeType;

/**
 * Saves a video just taken (by the app's camera request or seen by PhotoSaveJobService) as a
 * journal comment, as PictureTakenReceiver does for photos.
 */
public class VideoTakenReceiver {

    /** Saves the video on a thread of its own. */
    public static void onVideoTaken(final Uri uri) {
        new Thread(() -> processUri(uri, AGApplication.instance), "VideoTaken").start();
    }

    public static void processUri(Uri uri, AGApplication app) {
        PictureTakenReceiver.save(uri, app, CommentMimeType.VIDEO, ".mp4");
    }
}
