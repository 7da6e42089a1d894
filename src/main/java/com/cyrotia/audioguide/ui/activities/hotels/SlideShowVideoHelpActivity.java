/*
 * Plays one help video on a single ViewPager page that has its own play button and seek bar, and
 * lets the user share that video. onCreate reads the path, title and custom-node flag from the
 * intent, falling back to the local help video path. It then builds the page with createVideoPage,
 * which stores the page's PlayerViewHolder in pageHolders at the same index as the page. The
 * playback, paging and state-saving methods reach the video through currentPageHolder, so the page
 * must exist first. Sharing sends http paths as text and copies local files to external storage
 * before sharing them as a file URI.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ClickRouter;
import app.adapters.VideoPagerAdapter;
import app.haptics.MultiTypeListener;
import notifications.NotificationLauncher;
import app.ui.dialog.DialogManagerHolder;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.ui.activities.ActionClickListener;
import com.cyrotia.audioguide.ui.activities.ActivityPermissionListener;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DialogClickListener2;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import crashlog.FileLogger;
import guide.player.PoiPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SlideShowVideoHelpActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener, IconProvider {
    /**
     * Index of the only page the pager holds.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * Headless fragment, found by the tag "images", that is retained across configuration changes.
     */
    public ImagesFragment imagesFragment;
    /**
     * Set from the "isFromHtmlCustomNode" extra; when true the ad banner is hidden.
     */
    public boolean fromHtmlCustomNode;
    public ViewPager viewPager;
    public VideoPagerAdapter pageAdapter;

    public String videoPath;

    /**
     * Holds one PlayerViewHolder per pager page, in page order; currentPageHolder indexes it by
     * the pager's current item.
     */
    public ArrayList pageHolders;
    /**
     * Set in onCreate before createVideoPage, which inflates the page with it.
     */
    public LayoutInflater inflater;

    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity; positionUpdater runs through it.
     */
    public final Handler handler = new Handler();
    /**
     * Kept so the toolbar title can be shown again after a configuration change.
     */
    public String title = "";

    /**
     * Runnable posted by startPlayback, playCurrentVideo and onPageSelected.
     */
    public final HotelRunnableTask positionUpdater = new HotelRunnableTask(this, 6);

    public SlideShowVideoHelpActivity() {
        // unused handler instance
        new Handler();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the toolbar title and closes any open menu popup after a configuration change.
        updateToolbarTitle(title);
        if (menuPopup != null) {
            menuPopup.window.dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and the activity finishes.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_slide_show_help);
            title = getResources().getString(R.string.videoHelpTitle);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                videoPath = extras.getString("videoPath");
                // A missing "activityTitle" extra keeps the default help title.
                title = extras.getString("activityTitle", title);
                fromHtmlCustomNode = extras.getBoolean("isFromHtmlCustomNode", false);
            }
            // A missing extras bundle or a missing "videoPath" extra falls back to the local help
            // video path.
            if (videoPath == null) {
                videoPath = ResourceProvider.getlocalVideoHelpPath();
            }
            updateToolbarTitle(title);
            RelativeLayout banner = (RelativeLayout) findViewById(R.id.ad_banner_view);
            if (banner != null && fromHtmlCustomNode) {
                banner.setVisibility(View.GONE);
            }
            // The rating and favourite views from the layout are hidden on this screen.
            final TextView textView = (TextView) findViewById(R.id.ratingTxt);
            textView.setVisibility(View.GONE);
            final ImageView iconRating = (ImageView) findViewById(R.id.imageRatingView);
            iconRating.setVisibility(View.GONE);
            final ImageView iconFavorite = (ImageView) findViewById(R.id.imageFavoriteView);
            iconFavorite.setVisibility(View.GONE);

            inflater = LayoutInflater.from(this);
            ArrayList<View> pages = new ArrayList<>();
            pageHolders = new ArrayList<>();

            FragmentManager fm = getSupportFragmentManager();
            imagesFragment = (ImagesFragment) fm.findFragmentByTag("images");

            // If the Fragment is non-null, then it is currently being
            // retained across a configuration change.
            if (imagesFragment == null) {
                // The video page is built after this branch on every creation, so pages and
                // pageHolders hold one entry.
                imagesFragment = new ImagesFragment();
                FragmentTransaction fmTransaction = fm.beginTransaction();
                fmTransaction.add(imagesFragment, "images");
                // commit only schedules the add, so the fragment is attached asynchronously rather
                // than before the next line.
                fmTransaction.commit();

            }

            // The page must be created before the adapter is set, because creating it also adds
            // the holder at index 0 that currentPageHolder reads.
            View page = createVideoPage(videoPath);
            pages.add(page);

            pageAdapter = new VideoPagerAdapter(pages);
            viewPager = (ViewPager) findViewById(R.id.imagePager);
            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(DEFAULT_PAGE);
            // The activity itself receives page selections and scroll-state changes from the
            // pager.
            viewPager.setOnPageChangeListener(this);

            final NotificationLauncher launcher = new NotificationLauncher(this, 5);
            launcher.start();
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("SlideShowVideoHelpActivity", "Exception!!!", ex);
            finish();
        }
    }




    /**
     * Starts the current video only when it is not already playing, marking the holder and
     * switching the button to the pause icon; positionUpdater is posted in either case.
     */
    public final void startPlayback() {
        if (!currentPageHolder().videoView.isPlaying()) {
            currentPageHolder().videoView.start();
            currentPageHolder().playing = true;
            // PoiPlayer.togglePlayback is called once for each start, here and in
            // playCurrentVideo.
            PoiPlayer.instance.togglePlayback();
            currentPageHolder().playButton.setImageResource(R.drawable.ic_menu_pause);
        }
        handler.post(positionUpdater);
    }

    /**
     * Builds one video page and its PlayerViewHolder, appends the holder to pageHolders and
     * returns the inflated view. The resource stream is requested for every path, but only a path
     * without an "http" prefix is played from it. A path beginning with "https" is passed as a
     * URL, while a file path such as "/storage/help.mp4" is passed as a stream.
     */
    public final View createVideoPage(String videoMediaUrl) {
        final PlayerViewHolder  holder = new PlayerViewHolder();
        holder.mediaUrl = videoMediaUrl;
        final InputStream inputStream = AppData.getInstance().getVideoResourceInputStream(holder.mediaUrl);
        final View view = inflater.inflate(R.layout.video_page, null);
        holder.videoView = (AspectRatioVideoView) view.findViewById(R.id.videoView);
        holder.videoView.setOverscaleDisable(true);
        holder.container = (FrameLayout) view.findViewById(R.id.videoViewContainer);

        holder.controlsLayout = (LinearLayout) view.findViewById(R.id.videoControls);
        holder.seekBar = (AudioSeekBar) view.findViewById(R.id.seekBar);
        holder.timeLabel = (TextView) view.findViewById(R.id.videoTitleTV);
        if (videoMediaUrl.startsWith("http")) {
            holder.videoView.setVideoSource(null, videoMediaUrl);
        } else {
            holder.videoView.setVideoSource(inputStream, null);
        }
        holder.controlsLayout.setVisibility(View.VISIBLE);
        final MultiTypeListener listener = new MultiTypeListener(this, 21);
        holder.seekBar.setOnPlayPauseListener(listener);
        holder.container.setVisibility(View.VISIBLE);
        holder.playButton = (ImageButton) view.findViewById(R.id.playButton);
        // The button icon and the playing flag follow the view's state right after the source is
        // set.
        if (holder.videoView.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_menu_pause);
        } else {
            holder.playButton.setImageResource(R.drawable.video_play_icon);
        }
        holder.playing = holder.videoView.isPlaying();
        holder.playButton.setOnClickListener(new ClickRouter(this, 26));
        // Adding here keeps pageHolders in the same order as the pages list built in onCreate.
        pageHolders.add(holder);

        return view;
    }


    @Override
    public final void onPageSelected(final int position) {
        // On a page change the current page's button is reset to the play icon, and
        // positionUpdater runs after 100 ms.
        PlayerViewHolder holder = currentPageHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.video_play_icon);
        }
        handler.postDelayed(positionUpdater, 100);

    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixel) {
        // DO NOTHING
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // Starting a drag pauses the current video.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pauseCurrentVideo();
        }

    }

    /**
     * Pauses only a video that is present and playing. The play button then fades out, and
     * SlideShowVideoHelpAnimationListener with argument 1 receives the animation's callbacks.
     */
    public final void pauseCurrentVideo() {
        if (currentPageHolder().videoView != null && currentPageHolder().videoView.isPlaying()) {
            currentPageHolder().videoView.pause();
            currentPageHolder().playing = false;
            Animation fadeOut = AnimationUtils.loadAnimation(SlideShowVideoHelpActivity.this, R.anim.fade_out);
            currentPageHolder().playButton.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new SlideShowVideoHelpAnimationListener(this, 1));
        }
    }

    /**
     * Starts only a video that is present and stopped. Clearing the background alpha makes the
     * view's background drawable transparent while it plays, and positionUpdater runs 100 ms
     * later.
     */
    public final void playCurrentVideo() {
        if (currentPageHolder().videoView != null && !currentPageHolder().videoView.isPlaying()) {
            currentPageHolder().videoView.start();
            currentPageHolder().playing = true;
            if (currentPageHolder().videoView.getBackground() != null) {
                currentPageHolder().videoView.getBackground().setAlpha(0);
            }
            PoiPlayer.instance.togglePlayback();
            handler.postDelayed(positionUpdater, 100);
            Animation fadeOut = AnimationUtils.loadAnimation(SlideShowVideoHelpActivity.this, R.anim.fade_out);
            currentPageHolder().playButton.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new SlideShowVideoHelpAnimationListener(this, 0));
        }
    }

    /**
     * Returns the holder at the pager's current index; it throws if pageHolders has no entry
     * there, as happens before createVideoPage has run.
     */
    public final PlayerViewHolder currentPageHolder() {
        return (PlayerViewHolder) pageHolders.get(viewPager.getCurrentItem());
    }

    /**
     * Formats a duration as minutes and seconds, each taken modulo 60, so hours are dropped:
     * 3,725,000 ms is 62 minutes and 3,725 seconds, which gives "02:05".
     */
    public static String formatTime(SlideShowVideoHelpActivity slideShowVideoHelpActivity, Long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves whether the current video is playing and its position in milliseconds;
        // onRestoreInstanceState reads both back.
        super.onSaveInstanceState(outState);

        if (currentPageHolder().videoView != null) {
            outState.putBoolean("isVideoPlaying", currentPageHolder().videoView.isPlaying());
            outState.putInt("videoPos", currentPageHolder().videoView.getCurrentPosition());
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (currentPageHolder().videoView != null) {
            // Seeks to the saved position, or 0 if none was saved, then either resumes through
            // startPlayback or shows the play icon.
            currentPageHolder().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));

            if (savedInstanceState.getBoolean("isVideoPlaying", false)) {
                startPlayback();
            } else {
                currentPageHolder().playButton.setImageResource(R.drawable.video_play_icon);
            }
        }
    }

    /**
     * Empty fragment marked as retained, so the same instance survives when the activity is
     * recreated.
     */
    public static class ImagesFragment extends Fragment {

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setRetainInstance(true);
        }
    }

    @Override
    public final Drawable getIcon() {
        // Only the local journal video path gets an icon; any other path returns null.
        if (videoPath.equals(ResourceProvider.getlocalJournalVideoPath())) {
            return getResources().getDrawable(R.drawable.default_wiki);
        }
        return null;
    }


    /**
     * Shares nothing when videoPath is null or empty. From Android 11 (API level 30) the file is
     * shared directly. On older versions, a missing write permission leads to a request for write
     * and read storage access instead of sharing.
     */
    public void shareItem(final View view) {
        try {
            if (videoPath != null && !videoPath.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    shareVideoFile();
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new ActivityPermissionListener(this, 5));
                    } else {
                        shareVideoFile();
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("SlideShowVideoHelpActivity", "Exception!!!", ex);
            showToast(getString(R.string.xDefaultErrorMsg));
        }
    }

    public final void shareVideoFile() {
        try {
            // A path with an "http" prefix is shared as plain text; a local path is shared only if
            // the file exists.
            if (videoPath.startsWith("http")) {
                // An empty VM policy turns off StrictMode VM checks for the process, including the
                // file URI exposure check.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, videoPath);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strShareTitle));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.strShareMsg)));
            } else {
                File file = new File(videoPath);
                boolean exists = file.exists();
                if (exists) {
                    long size = file.length();
                    // The size is in whole megabytes by integer division. A 150 MB file asks for
                    // confirmation first, while a 100.9 MB file counts as 100 and is copied
                    // straight away.
                    long sizeInMB = size / (1024 * 1024);
                    if (sizeInMB > 100) {
                        String msgString = getString(R.string.sharingMsgLargeFile, "" + sizeInMB);
                        final Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(SlideShowVideoHelpActivity.this, getString(R.string.sendFile), msgString,
                                getString(R.string.continueAction), getString(android.R.string.cancel), new ActionClickListener(this, 4),
                                new DialogClickListener2(11), R.layout.custom_dialog);
                        // The dialog is not cancelled by a touch outside it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    } else {
                        copyAndShareVideo(videoPath);
                    }

                }
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("SlideShowVideoHelpActivity", "Exception!!!", ex);
            showToast(getString(R.string.xDefaultErrorMsg));
        }
    }

    /**
     * Copies the file into external storage under its own name, then shares it as a video/mp4 file
     * URI. The name is the text after the last '/', so "/data/help/intro.mp4" gives "intro.mp4".
     */
    public final void copyAndShareVideo(String pathVideo) {
        InputStream in = null;
        OutputStream out = null;
        String directory = "";
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            final String outputFileName = pathVideo.substring(pathVideo.lastIndexOf("/") + 1);

            in = new FileInputStream(pathVideo);
            try {
                // Three locations are tried in order: the external storage root, the public DCIM
                // folder, then the app's own DCIM folder. directory records the location that
                // opened.
                out = new FileOutputStream(new File(android.os.Environment.getExternalStorageDirectory(), outputFileName));
                directory = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e) {
                try {
                    out = new FileOutputStream(new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), outputFileName));
                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                } catch (Exception ex) {
                    try {
                        out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), outputFileName));
                        directory = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    } catch (Exception exc) {
                        // If all three locations fail, out stays null and the copy below throws;
                        // the outer catch logs that and shows the error toast.
                        directory = "";
                    }
                }

            }


            // Copies in 4096-byte chunks until read returns -1 at the end of the file.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The URI is built from the recorded directory and the file name, so it points at the
            // copy just written.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + directory + "/" + outputFileName));
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strShareTitle));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("video/mp4");
            startActivity(Intent.createChooser(share, getString(R.string.strShareMsg)));
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("SlideShowVideoHelpActivity", "Exception!!!", e);
            showToast(getString(R.string.xDefaultErrorMsg));
        } finally {
            // Always make sure the streams are closed
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // Catches any error from the attempt to close the output stream
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // Catches any error from the attempt to close the input stream
                }
            }
        }
    }

}
