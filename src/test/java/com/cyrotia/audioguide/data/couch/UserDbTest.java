/*
 * Drives UserDb's one-shot REST push and pull against the replacement server after storing a
 * login, a token and a user id. The first test saves a photo comment through PictureTakenReceiver,
 * copies its media to where the sync task reads it and waits for a pass that marks the comment
 * synced. It then deletes the comment, rewinds the last timestamp and waits for a second pass that
 * brings the thumbnail back. The second test sets a hotel and a stay and waits for the pulled
 * votes. Each wait polls every 50 ms, at most 400 times (20 seconds), idling the main looper so
 * that posted work can finish.
 */
package com.cyrotia.audioguide.data.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.task.CommentSyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.services.PictureTakenReceiverTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserDbTest {

    @Before
    public void logIn() {
        ReplacementServer.start();
        // AppData is a singleton shared by every test in the JVM, so a running flag left set by an
        // earlier test is cleared before each one.
        AppData.getInstance().setUserPushPullViaRestRunning(false);
        // These three values stand for a logged-in user during the passes below.
        HotelInfoPreferences.storeLogin("ann.guest@mail.example");
        HotelInfoPreferences.storeToken("token-7");
        HotelInfoPreferences.storeUserId("user-7");
    }

    @Test
    public void aPhotoOfTheJournalIsUploadedWithItsDayAndComesBackToADeviceWithoutIt() throws Exception {
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        // takePhoto provides the image file, and processUri turns it into a comment, which AppData
        // then holds as the just-made comment.
        PictureTakenReceiver.processUri(Uri.fromFile(PictureTakenReceiverTest.takePhoto(app, "IMG_0002.jpg")), app);
        Comment saved = AppData.getInstance().getJustMadeComment();
        // the sync task sends media from the comments folder of the first app of this JVM (a constant)
        File sent = new File(CommentSyncTask.COMMENTS_DIR, saved.getId() + "-tablet.jpg");
        sent.getParentFile().mkdirs();
        // Copies the tablet-sized image out of this app's comments folder; REPLACE_EXISTING lets a
        // later run in the same JVM overwrite a copy left behind.
        Files.copy(new File(AppState.getStoragePath(), "comments/" + sent.getName()).toPath(), sent.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // as HotelInfoLoginActivity's PULL_USER_DATA task runs it after a login
        UserDb.getInstance(app).tryOneShotPushPullViaRest();
        // the pass ends with the push of the last day's comments, which may be another day's than this photo's:
        // a pass still running would turn the next one away
        for (int i = 0; i < 400 && (!CommentDB.getInstance().getComment(saved.getId()).isSync()
                || AppData.getInstance().isUserPushPullViaRestRunning()); i++) {
            // The sleep gives background threads time to work, and idling the main looper then
            // runs the callbacks they posted to it.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the comment was still not synced after 400 polls of 50 ms.
        assertTrue(CommentDB.getInstance().getComment(saved.getId()).isSync());

        // a device without the photo pulls the journal's comments and fetches the photo back
        CommentDB.getInstance().deleteCommentItems(Collections.singleton(saved.getId()));
        // The last timestamp is rewound to 0 so that the next pull is not limited to changes made
        // after the first pass.
        PreferenceStore.instance.setLastTimeStamp(0);
        // The thumbnail is named after the comment's date, not its id; deleting it first makes its
        // return the proof that the photo was fetched.
        File thumb = new File(AppState.getStoragePath(), "comments/" + saved.getDate() + "-thumb.jpg");
        thumb.delete();
        UserDb.getInstance(app).tryOneShotPushPullViaRest();
        // Waits with the same bound as above, both for the file and for the pass to finish.
        for (int i = 0; i < 400 && (!thumb.exists() || AppData.getInstance().isUserPushPullViaRestRunning()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(thumb.exists());
    }

    @Test
    public void theHotelVotesOfTheStayArePulledAndKept() throws Exception {
        // Hotel id and stay id choose which votes are pulled; the timestamp is reset so that the
        // pull starts from 0.
        PreferenceStore.instance.setHotelId("hotel-77");
        PreferenceStore.instance.setStayId("77");
        PreferenceStore.instance.setLastTimeStamp(0);
        UserDb userDb = UserDb.getInstance(RuntimeEnvironment.getApplication());

        userDb.tryOneShotPushPullViaRest();
        // Polls until the estimation for hotel-77 has any entry, for at most 20 seconds.
        for (int i = 0; i < 400 && userDb.getObjectEstimation("hotel-77").getEstimations().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ObjectEstimation votes = userDb.getObjectEstimation("hotel-77");
        // The estimations map question ids to string values, so the rating arrives as "4".
        assertEquals("4", votes.getEstimations().get("q-clean"));
        assertEquals("Quiet room", votes.getEstimations().get("q-note"));
        // A pulled entry carries the status "Sync".
        assertEquals("Sync", votes.getStatus());
    }
}
