/*
 * Recording callbacks that drive a SoundRecorder view. On start it builds a timestamp-named .mp4
 * path in the comments folder of app storage, gives it to the recorder, starts the on-screen timer
 * and enables the record button. Cancel stops the timer, resets it to 00:00, disables the button
 * and hides the card and the whole recorder. Finish does the same except hiding the recorder, then
 * acts on the stored path only when one is set.
 */
package app.listeners;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.ui.components.SoundRecorder;

import app.monitor.AppState;


import util.StringUtils;

import java.io.File;
import java.util.Date;

public final class SoundRecorderListener implements player.RecordingListener {
    public final SoundRecorder recorder;

    public SoundRecorderListener(SoundRecorder soundRecorder) {
        this.recorder = soundRecorder;
    }

    @Override
    public void onRecordingFinished() {
        SoundRecorder soundRecorder = this.recorder;
        soundRecorder.timer.stop();
        soundRecorder.recordButton.setEnabled(false);
        soundRecorder.card.setVisibility(View.GONE);
        soundRecorder.timer.setText("00:00");
        String path = soundRecorder.recorder.outputPath;
        if (path != null) {
            new File(path);
            ((BitmapDrawable) soundRecorder.getResources().getDrawable(R.drawable.microphone)).getBitmap();
            Comment.CommentMimeType audio = Comment.CommentMimeType.AUDIO;
            throw null;
        }
    }

    @Override
    public void onRecordingCancelled() {
        SoundRecorder soundRecorder = this.recorder;
        soundRecorder.setVisibility(View.GONE);
        soundRecorder.card.setVisibility(View.GONE);
        soundRecorder.timer.stop();
        soundRecorder.recordButton.setEnabled(false);
        soundRecorder.timer.setText("00:00");
    }

    @Override
    public void onRecordingStarted() {
        // The timestamp is in epoch milliseconds, so two starts in the same millisecond share a
        // file name.
        final Long timestamp = new Date().getTime();
        SoundRecorder soundRecorder = this.recorder;
        // For example, storage path S and start time 1234 ms give S/comments/1234.mp4. mkdirs
        // creates the folder when it is missing.
        final String outputDir = StringUtils.appendAndBuild(new StringBuilder().append(AppState.getStoragePath()), File.separator, "comments");
        new File(outputDir).mkdirs();
        final String poiCommentAudio = StringUtils.concat(outputDir, File.separator, timestamp + ".mp4");
        soundRecorder.recorder.outputPath = poiCommentAudio;
        // Setting the base to the current elapsedRealtime makes the timer count up from zero.
        soundRecorder.timer.setBase(SystemClock.elapsedRealtime());
        soundRecorder.timer.start();
        soundRecorder.recordButton.setEnabled(true);
    }

}
