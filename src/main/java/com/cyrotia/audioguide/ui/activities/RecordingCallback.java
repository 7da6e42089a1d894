/*
 * Reacts to the audio recorder's lifecycle for an AGActionBarActivity. Starting picks an output
 * file and runs the timer, cancelling resets the recording card, and finishing saves the file as
 * an audio comment and shows it. onRecordingStarted stores the path in
 * recordingController.outputPath and onRecordingFinished reads it back, so start must run before
 * finish. Both end callbacks clear the shared mediaCaptureInProgress flag so that a new capture
 * can begin.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.util.Date;

/**
 * Callbacks for audio comment recording
 */
public final class RecordingCallback implements player.RecordingListener {

  public final AGActionBarActivity activity;
  public final Context context;

  public RecordingCallback(AGActionBarActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public final void onRecordingCancelled() {
    activity.recordingTimer.stop();
    activity.recordingStopButton.setEnabled(false);
    activity.recordingCard.setVisibility(View.GONE);
    activity.recordingTimer.setText("00:00");
    activity.recordIconsSet = false;
    // The card reference is dropped, so a later recording needs a new card set before these
    // callbacks use it.
    activity.recordingCard = null;
    AGActionBarActivity.mediaCaptureInProgress = false;
  }

  @Override
  public final void onRecordingFinished() {
    AGActionBarActivity.mediaCaptureInProgress = false;

    activity.recordingTimer.stop();
    activity.recordingStopButton.setEnabled(false);
    activity.recordingCard.setVisibility(View.GONE);
    activity.recordingTimer.setText("00:00");

    String fileName = activity.recordingController.outputPath;

    if (fileName != null) { // path of the recorded file

      File file = new File(fileName);

      Comment comment = new Comment();

      comment.setFileName(file.getAbsolutePath());
      comment.setDate(new Date().getTime());

      // The last known location, if there is one, is copied into a new LatLng on the comment.
      LatLng location = AppState.instance.getLastLocation();

      if (location != null) {
        comment.setLocation(new LatLng(location.getLat(), location.getLng()));
      }
      activity.recordIconsSet = false;
      comment.setMimeType(Comment.CommentMimeType.AUDIO);

      // saveComment returns null on failure, which ends with a toast and no map or grid update.
      Comment comment1 = UserDb.getInstance(null).saveComment(comment);
      if (comment1 == null) {
        AGActionBarActivity.showToast(activity.getResources().getString(R.string.saving_failed));
        return ;
      }

      AGActionBarActivity.showToast(activity.getResources().getString(R.string.audio_comment_saved));

      Poi poi = CommentHelper.convertToPoi(comment1);
      if (poi != null) {
        PoiMapItem poiMapItem  = new PoiMapItem(poi);
        // The saved comment is added as a temporary user POI. A POI grid opens it in the grid,
        // while the comments grid opens it only when its day is not today; for today it reloads
        // and scrolls to the end.
        AppData.getInstance().getUserPOIsPlusTemporal().add(poiMapItem);
        if (context instanceof HotelInfoPOIGridActivity) {
          activity.openCommentInGrid(comment1);
        }
        if (context instanceof HotelInfoPOICommentsGridActivity) {
          if (!UserDb.isDayToday(UserDb.getDateInUTC(((HotelInfoPOICommentsGridActivity) context).userPoiDate))) {
            activity.openCommentInGrid(comment1);
          }
          else {
            ((HotelInfoPOICommentsGridActivity) context).scrollToEnd = true;
            ((HotelInfoPOICommentsGridActivity) context).loadComments();
          }
        }
      }
    }
  }

  @Override
  public final void onRecordingStarted() {

    long now = new Date().getTime();

    StringBuilder builder = new StringBuilder().append(AppState.getStoragePath());

    String dirPath = util.StringUtils.joinPathBuilder(builder, File.separator, "comments");

    // The comments folder under the storage path is created first. The file is named after the
    // current time in milliseconds with an .mp4 extension.
    new File(dirPath).mkdirs();

    String filePath = util.StringUtils.joinPath(dirPath, File.separator, ("" + now) + ".mp4");

    activity.recordingController.outputPath = filePath;

    // The timer counts from the current elapsed realtime, and the stop button is enabled only once
    // recording has started.
    activity.recordingTimer.setBase(SystemClock.elapsedRealtime());
    activity.recordingTimer.start();
    activity.recordingStopButton.setEnabled(true);

  }
}
