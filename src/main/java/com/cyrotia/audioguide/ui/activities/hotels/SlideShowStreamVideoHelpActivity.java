/*
 * Plays a help video from the path given in the intent extras, in a VideoView with a media
 * controller attached. The title defaults to the video help string and is shown on the toolbar. It
 * is kept in a field so onConfigurationChanged can show it again.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import crashlog.FileLogger;

public class SlideShowStreamVideoHelpActivity extends AGActionBarActivity {
    public String videoPath;

    public String activityTitle = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    // Any exception during setup is logged and the activity finishes.
    try {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slide_show_stream_video_help);
        activityTitle = getResources().getString(R.string.videoHelpTitle);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoPath = extras.getString("videoPath");
            // A missing "activityTitle" extra keeps the default help title.
            activityTitle = extras.getString("activityTitle", activityTitle);
        }
        updateToolbarTitle(activityTitle);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoPath));
        LongTimeoutMediaController vid_con = new LongTimeoutMediaController(this);
        vid_con.setAnchorView(videoView);
        videoView.setMediaController(vid_con);
        videoView.start();
        // The controller is brought to the front after playback starts so it stays above the video
        // view.
        vid_con.bringToFront();
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("SlideShowVideoHelpActivity.onCreate", "exception in onCreate catched", ex);
            finish();
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
       super.onConfigurationChanged(newConfig);
        // After a configuration change the toolbar shows the current activity title again.
        updateToolbarTitle(activityTitle);
        // Any open menu popup is closed when the configuration changes.
        if(menuPopup != null) {
            menuPopup.window.dismiss();
        }
    }
}
