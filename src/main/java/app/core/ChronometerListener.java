package app.core;

import android.os.SystemClock;
import android.widget.Chronometer;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoCommentRecordActivity;

import player.RecordingListener;

/**
 * Runs the comment screen's timer while a recording is made: it counts from 00:00 when recording
 * starts and stops when it ends.
 */
public final class ChronometerListener implements RecordingListener {

    public final HotelInfoCommentRecordActivity activity;
    public final Chronometer timer;

    public ChronometerListener(HotelInfoCommentRecordActivity activity, Chronometer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void onRecordingStarted() {
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    @Override
    public void onRecordingFinished() {
        timer.stop();
    }
}
