/*
 * Checks the comment recorder screen from opening to Back. It builds the screen after a normal
 * start and checks that recording is running with the record button shown. It then checks the
 * recorder's output path, and that Back stops the recording, shows the stop button and finishes
 * the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment screen records at once into the app's comments folder; Back stops the recording and closes it. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoCommentRecordActivityTest {

    @Test
    public void recordingStartsOnOpeningAndBackStopsIt() {
        // A normal start is set up before the screen is built, so the screen opens with the app's
        // data in place.
        AppData.getInstance().setNormalStart();
        HotelInfoCommentRecordActivity activity =
                Robolectric.buildActivity(HotelInfoCommentRecordActivity.class).setup().get();
        assertTrue(activity.audioRecorder.isRecording());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecordComment).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnStopRecord).getVisibility());
        // The path is built from the external storage root and the app's own package name, so the
        // comment always lands in that package's comments folder under the fixed name Audio.mp4.
        assertEquals(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "/comments/Audio.mp4").getPath(), activity.audioRecorder.outputPath);

        // Back is what stops the recorder here; no stop tap comes first.
        activity.onBackPressed();
        assertFalse(activity.audioRecorder.isRecording());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStopRecord).getVisibility());
        assertTrue(activity.isFinishing());
    }
}
