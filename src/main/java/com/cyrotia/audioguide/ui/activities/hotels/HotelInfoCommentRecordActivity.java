/*
 * Records a spoken comment in a portrait screen. onCreate builds the folder path external
 * storage/Android/data/<package>/comments and creates it. It then sets up an AudioRecorder with
 * the record and stop buttons, the output file Audio.mp4 and a chronometer listener, and starts
 * it. Back and the toolbar home button stop an active recording.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import app.core.ChronometerListener;
import recording.AudioRecorder;
import util.StringUtils;

import java.io.File;

public class HotelInfoCommentRecordActivity extends AGActionBarActivity {

    public AudioRecorder audioRecorder;

    @Override
    public final void onBackPressed() {
        // While recording, back only clears the recording flag; otherwise it calls finish.
        // super.onBackPressed runs in both cases.
        if (this.audioRecorder != null && this.audioRecorder.isRecording()) {
            this.audioRecorder.setRecording(false);
        } else {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crd_comment_record_layout);
        updateToolbarTitle(getResources().getString(R.string.comment_record_your_comment));

        // Always portrait for this activity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ImageView recordButton = findViewById(R.id.btnRecordComment);
        final ImageView stopButton = findViewById(R.id.btnStopRecord);
        final Chronometer recordTimer = (Chronometer) findViewById(R.id.commentRecordTimer);

        // Create comments folder
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().toString());
        StringUtils.appendAll(builder, File.separator, "Android", File.separator, "data");
        String commentsFolder = builder.append(File.separator).append(this.getPackageName())
                .append(File.separator).append("comments").toString();

        File folder = new File(commentsFolder);
        // mkdirs also creates any missing parent folders; an existing folder is left untouched.
        folder.mkdirs();

        // Path of the audio file
        final String fullPathToFile = commentsFolder + File.separator + "Audio.mp4";
        this.audioRecorder = new AudioRecorder(this, recordButton, stopButton, fullPathToFile);
        this.audioRecorder.outputPath = fullPathToFile;
        // The listener is attached before start, so the timer is wired up for the first recording.
        audioRecorder.listener = new ChronometerListener(this, recordTimer);

        this.audioRecorder.start();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up button goes through onBackPressed, so it stops recording the same way the
            // back key does.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
