package recording;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import crashlog.FileLogger;
import player.RecordingListener;

/**
 * Records an audio comment from the microphone into outputPath (an MPEG-4/AAC file), showing the
 * blinking icon while recording and the static one otherwise. The listener chooses the path when
 * the recording starts and is told when it ends or is dropped.
 */
public class AudioRecorder {
    public final Activity activity;
    public final ImageView blinkIcon;
    public final ImageView staticIcon;
    public RecordingListener listener;
    public String outputPath;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private boolean stopFailed;

    public AudioRecorder(Activity activity, ImageView blinkIcon, ImageView staticIcon, Object unused) {
        this.activity = activity;
        this.blinkIcon = blinkIcon;
        this.staticIcon = staticIcon;
    }

    /** Shows the idle state. */
    public void prepare() {
        showIcons(false);
    }

    /** Starts recording at once. */
    public void start() {
        setRecording(true);
    }

    public boolean isRecording() {
        return recording;
    }

    /** true starts a recording, false ends the current one and keeps its file. */
    public void setRecording(boolean on) {
        if (on == recording) {
            return;
        }
        if (on) {
            if (listener != null) {
                listener.onRecordingStarted();
            }
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(outputPath);
                mediaRecorder.prepare();
                mediaRecorder.start();
                recording = true;
                showIcons(true);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("AudioRecorder", "recording could not start", e);
                release();
                dismiss(true);
            }
        } else {
            stopRecorder();
            if (stopFailed) {
                dismiss(true);
            } else if (listener != null) {
                listener.onRecordingFinished();
            }
        }
    }

    /** Ends the recording and tells the listener it was dropped; with discard the file is also deleted. */
    public void dismiss(boolean discard) {
        stopRecorder();
        if (discard && outputPath != null) {
            new File(outputPath).delete();
        }
        if (listener != null) {
            listener.onRecordingCancelled();
        }
    }

    private void stopRecorder() {
        stopFailed = false;
        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                FileLogger.logErrorWithThrowable("AudioRecorder", "recording stopped too early", e);
                stopFailed = true;
            }
        }
        release();
        recording = false;
        showIcons(false);
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void showIcons(boolean on) {
        if (blinkIcon != null) {
            blinkIcon.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
        if (staticIcon != null) {
            staticIcon.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
