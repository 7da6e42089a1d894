/*
 * Checks that the media job service turns media-store changes into journal comments. Each test
 * builds the service, registers content for the changed URIs on the shadow content resolver, and
 * calls onStartJob with parameters made by changed(). Results are read back by looking up
 * AppData's just-made comment in CommentDB. The first test covers a photo copied out into a file
 * and a video kept at its own path. The second covers two photos arriving in one change.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.net.Uri;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.sqllite.CommentDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoSaveJobServiceTest {

    /** What JobScheduler hands the service when the media store changes. */
    private static JobParameters changed(int jobId, Uri... uris) {
        // Only the job id, the triggered URIs and the authority list "media" carry values; every
        // other argument is null, 0 or false.
        return new JobParameters(null, null, jobId, null, null, null, 0, false, false, false,
                uris, new String[]{"media"}, null);
    }

    @Test
    public void newPhotosAndVideosBecomeJournalComments() throws Exception {
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        PhotoSaveJobService service = Robolectric.buildService(PhotoSaveJobService.class).create().get();
        // the photo job: a media store entry without a file path is copied into the cache
        Uri photo = Uri.parse("content://media/external/images/media/31");
        // The URI has no file behind it, only these three registered bytes, so a three-byte file
        // afterwards shows the content was copied out through the resolver.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        // A false result from onStartJob means the work finished within the call and no job is
        // left running, so the checks below can read the result at once.
        assertFalse(service.onStartJob(changed(7863457, photo)));

        // The just-made comment's id is looked up in CommentDB, so the check covers what was
        // stored and not only the object kept in AppData.
        Comment saved = CommentDB.getInstance().getComment(AppData.getInstance().getJustMadeComment().getId());
        assertEquals(Comment.CommentMimeType.PHOTO, saved.getMimeType());
        assertEquals(3, Files.size(new File(saved.getFileName()).toPath()));

        // the video job keeps the file where it is
        File video = new File(app.getCacheDir(), "VID_0001.mp4");
        // The video is a real file, so its path can be compared directly with the stored file
        // name.
        Files.write(video.toPath(), new byte[]{4, 5});
        // Passed the video job's id, so the stored file name must equal the video's own path and
        // no copy is made.
        service.onStartJob(changed(4566456, Uri.fromFile(video)));

        saved = CommentDB.getInstance().getComment(AppData.getInstance().getJustMadeComment().getId());
        assertEquals(Comment.CommentMimeType.VIDEO, saved.getMimeType());
        assertEquals(video.getPath(), saved.getFileName());
    }

    @Test
    public void everyPhotoOfOneChangeBecomesAComment() throws Exception {
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        PhotoSaveJobService service = Robolectric.buildService(PhotoSaveJobService.class).create().get();
        // two photos taken while the job waited arrive in one change
        Uri first = Uri.parse("content://media/external/images/media/41");
        Uri second = Uri.parse("content://media/external/images/media/42");
        shadowOf(app.getContentResolver()).registerInputStream(first, new ByteArrayInputStream(new byte[]{1}));
        shadowOf(app.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(new byte[]{2, 3}));

        // Both URIs arrive in one change; the just-made comment afterwards holds the second
        // photo's two bytes, so the second URI was handled and not dropped after the first.
        service.onStartJob(changed(7863457, first, second));

        Comment saved = CommentDB.getInstance().getComment(AppData.getInstance().getJustMadeComment().getId());
        assertEquals(2, Files.size(new File(saved.getFileName()).toPath()));
    }
}
