/*
 * Plays one chat video, named by the "videoUrl" intent extra, as the single page of a ViewPager
 * with a play button and a seek bar. createVideoPage builds the page's view and holder and adds
 * the holder to pages in the same order as the adapter's views, because getCurrentPage looks
 * holders up by pager position. Starting playback posts seekBarUpdater to the handler, and each
 * pause removes it again. Playing state and position pass through the saved-instance bundle, and
 * onStart presses the play button.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

import app.adapters.VideoPagerAdapter;
import app.listeners.SeekControl;
import app.tasks2.DispatchRunnable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shows a chat video in a pager.
 */
public class SlideShowChatActivity extends AGActionBarActivity {

    public LayoutInflater inflater;
    public RetainFragment retainFragment;
    public ArrayList<SlideShowViewHolder> pages;
    public VideoPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public final String emptyTitle = "";
    public String videoUrl = "";

    public final Handler handler = new Handler();
    public final DispatchRunnable seekBarUpdater = new DispatchRunnable(this, 18);

    /**
     * The holder most recently built by createVideoPage; onStart uses it directly instead of
     * asking the pager.
     */
    public SlideShowViewHolder currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup, such as a missing extras bundle, is logged and closes the
        // activity instead of crashing it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show_chat);

            Bundle extras = getIntent().getExtras();
            videoUrl = extras.getString("videoUrl");
            servicesEnabled = false;

            inflater = LayoutInflater.from(this);
            ArrayList<View> allViews = new ArrayList<>();

            pages = new ArrayList<>();

            allViews.add(createVideoPage(videoUrl));


            if (retainFragment == null) {
                retainFragment = new RetainFragment(0);
            }

            pagerAdapter = new VideoPagerAdapter(allViews);
            viewPager = findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);

        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("SlideShowActivity", "Exception!!!", e);
            finish();
        }

    }

    /**
     * Drops whole hours and shows minutes and seconds within the hour, so 3,725,000 ms (1 h 2 min
     * 5 s) gives "02:05"; a null value throws on unboxing.
     */
    public static String formatTime(SlideShowChatActivity activity, Long millis) {

        String timeValue = "";
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1);

        timeValue = String.format("%02d:%02d", minutes, seconds);
        return timeValue;
    }

    public View createVideoPage(String videoSrc) {
        final SlideShowViewHolder holder = new SlideShowViewHolder();
        holder.mediaUrl = videoSrc;
        InputStream videoStream = AppData.getInstance().getVideoResourceInputStream(holder.mediaUrl);

        final View view = inflater.inflate(R.layout.video_page_chat, null);
        holder.videoView = (AspectRatioVideoView) view.findViewById(R.id.videoView);
        holder.frame = view.findViewById(R.id.frame);
        holder.container = view.findViewById(R.id.media_controls_bar);
        holder.seekBar = view.findViewById(R.id.media_seek_bar);
        holder.titleView = view.findViewById(R.id.title);

        holder.videoView.setVideoSource(videoStream, videoSrc);
        holder.container.setVisibility(View.VISIBLE);
        // Resume goes through startPlayback, which acts on the page the pager shows, while pause
        // and seek act on this holder's own video.
        holder.seekBar.setOnPlayPauseListener(new SeekControl() {
            @Override
            public void resumePlayback() {
                startPlayback();
            }

            @Override
            public void onPause() {
                holder.videoView.pause();
                handler.removeCallbacks(seekBarUpdater);
            }

            @Override
            public void seekTo(int position) {
                holder.videoView.seekTo(position);
            }
        });
        holder.frame.setVisibility(View.VISIBLE);
        holder.playButton = view.findViewById(R.id.playButton);

        // The icon and the prepared flag follow the video's playing state at the moment the page
        // is built.
        if (holder.videoView.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_pause_circle_chat);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_chat);
        }

        holder.prepared = holder.videoView.isPlaying();

        // The toggle reads the video's live state, so repeated taps alternate between pause and
        // play.
        View.OnClickListener playPauseClickList = v -> {
            if (holder.videoView.isPlaying()) {
                holder.prepared = false;
                holder.videoView.pause();
                holder.seekBar.setEnabled(false);
                holder.playButton.setImageResource(R.drawable.ic_play_circle_chat);
                handler.removeCallbacks(seekBarUpdater);
            } else {
                startPlayback();
            }
        };

        holder.playButton.setOnClickListener(playPauseClickList);

        pages.add(holder);
        currentPage = holder;
        return view;
    }

    /** The shown page, under the name the click routers call. */
    public SlideShowViewHolder currentPage() {
        return getCurrentPage();
    }

    /**
     * Needs viewPager set in onCreate and pages in adapter order; called earlier, it throws.
     */
    public SlideShowViewHolder getCurrentPage() {
        int position = viewPager.getCurrentItem();
        SlideShowViewHolder holder = pages.get(position);
        return holder;
    }

    /**
     * A video already playing is left alone, but the updater is posted in both cases.
     */
    public void startPlayback() {
        if (!getCurrentPage().videoView.isPlaying()) {
            getCurrentPage().videoView.start();
            getCurrentPage().prepared = true;
            getCurrentPage().playButton.setImageResource(R.drawable.ic_pause_circle_chat);
        }

        handler.post(seekBarUpdater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolbarTitle(emptyTitle);

        if (menuPopup != null) {
            menuPopup.window.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share item is consumed with no further action, so it never reaches the superclass
        // handler.
        if (id == R.id.action_menu_share) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart, so it follows onStart's simulated tap: it seeks to the
        // saved position (0 when absent) and restarts playback only if the video was playing when
        // the state was saved.
        if (getCurrentPage().videoView != null) {
            getCurrentPage().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
            boolean isPlaying = savedInstanceState.getBoolean("isVideoPlaying", false);
            if (isPlaying) {
                startPlayback();
            } else {
                getCurrentPage().playButton.setImageResource(R.drawable.ic_play_circle_chat);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The "isVideoPlaying" and "videoPos" keys must match those read in
        // onRestoreInstanceState.
        if (getCurrentPage().videoView != null) {
            outState.putBoolean("isVideoPlaying", getCurrentPage().videoView.isPlaying());
            outState.putInt("videoPos", getCurrentPage().videoView.getCurrentPosition());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // callOnClick runs the play/pause toggle, which starts a stopped video and pauses one
        // already playing.
        currentPage.playButton.callOnClick();
    }

    /**
     * setRetainInstance(true) asks the framework to keep this fragment across configuration
     * changes; the public no-argument constructor is the one used to recreate it, and the other
     * constructor ignores its int.
     */
    public static class RetainFragment extends Fragment {

        public RetainFragment() {}

        public RetainFragment(int unused) {}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
