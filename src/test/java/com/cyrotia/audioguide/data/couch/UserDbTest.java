package com.cyrotia.audioguide.data.couch;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.services.PictureTakenReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserDbTest {

    @Test
    public void aPhotoOfTheJournalIsUploadedWithItsDay() throws Exception {
        ReplacementServer.start();
        HotelInfoPreferences.storeLogin("ann.guest@mail.example");
        HotelInfoPreferences.storeToken("token-7");
        HotelInfoPreferences.storeUserId("user-7");
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "IMG_0002.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PictureTakenReceiver.processUri(Uri.fromFile(photo), app);
        Comment saved = AppData.getInstance().getJustMadeComment();

        // as HotelInfoLoginActivity's PULL_USER_DATA task runs it after a login
        UserDb.getInstance(app).tryOneShotPushPullViaRest();
        for (int i = 0; i < 100 && !CommentDB.getInstance().getComment(saved.getId()).isSync(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(CommentDB.getInstance().getComment(saved.getId()).isSync());
    }
}
