/*
 * Checks that a photo file handed to PictureTakenReceiver.processUri becomes a photo comment in
 * the journal's comment database. takePhoto writes a real 64 by 48 JPEG into the cache directory.
 * The test compares the stored comment's type and file path with that file.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.sqllite.CommentDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureTakenReceiverTest {

    /** A photo the camera just wrote. */
    public static File takePhoto(AGApplication app, String name) throws Exception {
        File photo = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(photo)) {
            // A blank ARGB bitmap compressed as JPEG at quality 90 gives a decodable image file
            // instead of arbitrary bytes.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void aNewPhotoBecomesAJournalComment() throws Exception {
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        File photo = takePhoto(app, "IMG_0001.jpg");

        PictureTakenReceiver.processUri(Uri.fromFile(photo), app);

        Comment saved = AppData.getInstance().getJustMadeComment();
        // The just-made comment must not carry the id "error"; the database lookup below then uses
        // this id.
        assertNotEquals("error", saved.getId());
        // the comment is kept in the journal's comment database with its photo
        Comment stored = CommentDB.getInstance().getComment(saved.getId());
        assertEquals(Comment.CommentMimeType.PHOTO, stored.getMimeType());
        // The stored path equals the camera file's own path, so the photo is kept where it was
        // written.
        assertEquals(photo.getPath(), stored.getFileName());
    }
}
