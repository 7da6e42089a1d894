package com.cyrotia.audioguide.data.couch;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Comment.CommentMimeType;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Journal comments (photo, audio or video the user recorded at a place and time): reading them
 * from their stored maps and showing them as user-defined POIs. A comment's id is its time in
 * milliseconds; its files in the comments folder are named after it ("id-tablet.jpg",
 * "id-mobile.jpg", "id-thumb.jpg" for photos, "id.mp4" for audio and video).
 */
public final class CommentHelper {

    private CommentHelper() {
    }

    /**
     * Builds a comment from its stored map (keys time, type, lat, lng, dcimfile, deviceId,
     * journalId, extId, sync, isDeletedByUser). Returns null when the map holds no time or no
     * photo, audio or video type.
     */
    public static Comment readComment(Map<String, Object> map, String userId) {
        Object time = map.get("time");
        Object type = map.get("type");
        CommentMimeType mimeType = type instanceof CommentMimeType ? (CommentMimeType) type
                : type instanceof String ? CommentMimeType.findByType((String) type) : null;
        if (time == null || mimeType == null) {
            return null;
        }
        long date = Long.parseLong(time.toString());
        Comment comment = new Comment();
        comment.setId(String.valueOf(date));
        comment.setDate(date);
        comment.setMimeType(mimeType);
        if (map.get("lat") != null && map.get("lng") != null) {
            comment.setLocation(new LatLng(Double.parseDouble(map.get("lat").toString()), Double.parseDouble(map.get("lng").toString())));
        }
        comment.setFileName((String) map.get("dcimfile"));
        comment.setDeviceId((String) map.get("deviceId"));
        comment.setJournalId((String) map.get("journalId"));
        comment.setExtId((String) map.get("extId"));
        comment.setSync(Boolean.TRUE.equals(map.get("sync")));
        comment.setDeletedByUser(Boolean.TRUE.equals(map.get("isDeletedByUser")));
        return comment;
    }

    /** Turns a photo upright from its EXIF orientation (6: 90°, 3: 180°, 8: 270°). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Shows a comment as a user-defined POI whose body is "Comment". */
    public static Poi convertToPoi(Comment comment) {
        Poi poi = new Poi();
        String id = comment.getId();
        poi.setId(id);
        poi.setTitle(comment.getTitle() != null ? comment.getTitle() : formatDate(comment.getDate()));
        poi.setBody("Comment");
        poi.setBoard(comment.getFileName());
        poi.setDeviceId(comment.getDeviceId());
        poi.setDate(comment.getDate());
        poi.setLocation(comment.getLocation());
        poi.setUserDefined(true);
        if (comment.getMimeType() == CommentMimeType.PHOTO) {
            String[] photo = { id + "-tablet.jpg", id + "-mobile.jpg", id + "-thumb.jpg" };
            List<String[]> photos = new ArrayList<String[]>();
            photos.add(photo);
            poi.setPhotos(photos);
            poi.setMainPhotos(photo);
        } else if (comment.getMimeType() == CommentMimeType.VIDEO) {
            VideoFile video = new VideoFile();
            video.setId(id);
            video.setUrl(id);
            poi.getVideoFiles().add(video);
        } else if (comment.getMimeType() == CommentMimeType.AUDIO) {
            AudioFile audio = new AudioFile();
            audio.setId(id);
            audio.setUrl(id);
            poi.getAudioFiles().add(audio);
        }
        return poi;
    }

    /**
     * Saves a just recorded media file as a comment at the given place and returns it as a map
     * item, or null when the journal could not store it.
     */
    public static PoiMapItem saveMarker(LatLng location, java.io.File file, CommentMimeType mimeType, String title) {
        Comment comment = new Comment();
        comment.setFileName(file.getAbsolutePath());
        comment.setDate(new Date().getTime());
        comment.setTitle(title);
        if (location != null) {
            comment.setLocation(new LatLng(location.getLat(), location.getLng()));
        }
        comment.setMimeType(mimeType);
        Comment saved = UserDb.getInstance(null).saveComment(comment);
        return saved == null ? null : new PoiMapItem(convertToPoi(saved));
    }

    /** The comment time as shown in the journal, for example "Tue, Mar 5, 2024 14:30". */
    public static String formatDate(long date) {
        return new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault()).format(new Date(date));
    }
}
