/*
 * Shows a swipeable slideshow of image, video and audio slides for a single POI, or for a list of
 * POIs, given in the intent extras. onCreate fills a retained ImagesFragment with image arrays,
 * builds one view per slide and hands the views to a VideoPagerAdapter. Each slide builder also
 * appends a PlayerViewHolder to slideViews, so a pager position indexes slideViews directly, which
 * currentSlide and the prev, next and paging handlers all rely on. Paging or dragging pauses the
 * current video and refreshes the page counter. The current video's position and play state are
 * saved and restored across recreation.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ClickRouter;
import app.adapters.VideoPagerAdapter;
import app.audio.CommentCallback;
import crashlog.FileLogger;
import app.hotels.listeners.MenuPopup;
import app.guide.model.PoiMapItem;
import guide.player.PoiPlayer;
import app.tasks2.DispatchRunnable;
import app.util.AppUtils2;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SlideShowActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener {

    public TextView pageCounter;
    public VideoPagerAdapter pagerAdapter;
    public String title = "";
    /**
     * The same runnable instance is posted by playVideo at once and by onPageSelected after 100
     * ms.
     */
    public final DispatchRunnable hideControlsTask = new DispatchRunnable(this, 16);
    public final Handler handler = new Handler();
    /**
     * Holds one PlayerViewHolder per slide, in the same order as the pager's pages, because each
     * create method appends its holder just before returning the slide view.
     */
    public ArrayList slideViews;

    public ImagesFragment imagesFragment;
    public LayoutInflater inflater;
    public ImageView prevButton;
    public ImageView nextButton;
    public ViewPager viewPager;

    /**
     * Shows minutes and seconds with hours dropped. For example, 125000 ms gives 2 and 5, so
     * "02:05", while 3725000 ms is 62 minutes, and 62 % 60 also gives "02:05".
     */
    public static String formatDuration(SlideShowActivity slideShowActivity, Long l) {
        slideShowActivity.getClass();
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(l.longValue()) % TimeUnit.HOURS.toMinutes(1)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(l.longValue()) % TimeUnit.MINUTES.toSeconds(1))});
    }

    /**
     * The bitmap is taken from the third element of the array, so the array needs at least three
     * entries.
     */
    public final View createImageSlide(Drawable[] drawableArr) {
        PlayerViewHolder playerViewHolder = new PlayerViewHolder();
        View inflate = this.inflater.inflate(R.layout.player_view_pager, null);
        playerViewHolder.coverImage = (ImageView) inflate.findViewById(R.id.image);
        // These casts run outside the try, so a ClassCastException or null from the third element
        // goes back to the caller rather than to the fallback image.
        int width = ((BitmapDrawable) drawableArr[2]).getBitmap().getWidth();
        int height = ((BitmapDrawable) drawableArr[2]).getBitmap().getHeight();
        float dimension = getResources().getDimension(R.dimen.detail_page_logo_size);
        try {
            ImageView imageView = playerViewHolder.coverImage;
            // Sizes below the logo dimension are raised to it. For example, a 80 px wide bitmap
            // with a 120 px dimension gets a maximum width of 120, and a 300 px one keeps 300.
            if (((float) width) <= dimension) {
                width = (int) dimension;
            }
            imageView.setMaxWidth(width);
            ImageView imageView2 = playerViewHolder.coverImage;
            if (((float) height) <= dimension) {
                height = (int) dimension;
            }
            imageView2.setMaxHeight(height);
            playerViewHolder.coverImage.setImageDrawable(drawableArr[2]);
            playerViewHolder.coverImage.invalidate();
        } catch (Exception ex) {
            // If sizing or setting the drawable fails, the fixed logo image is shown instead.
            ImageView imageView3 = playerViewHolder.coverImage;
            imageView3.setImageResource(R.drawable.logo_image_1_mirror);
        }
        playerViewHolder.coverImage.setVisibility(View.VISIBLE);
        this.slideViews.add(playerViewHolder);
        return inflate;
    }

    /**
     * mediaUrl is the media URL and thumbnailKey an optional thumbnail key. Audio files also come through here,
     * always with a null thumbnail.
     */
    public final View createVideoSlide(String mediaUrl, String thumbnailKey) {
        PlayerViewHolder playerViewHolder = new PlayerViewHolder();
        playerViewHolder.mediaUrl = mediaUrl;
        // The stream is fetched for the URL before inflating and is passed to the video view
        // together with the URL.
        InputStream videoResourceInputStream = AppData.getInstance().getVideoResourceInputStream(playerViewHolder.mediaUrl);
        View inflate = this.inflater.inflate(R.layout.player_view_pager, null);
        playerViewHolder.videoView = (AspectRatioVideoView) inflate.findViewById(R.id.videoView);
        playerViewHolder.container = (FrameLayout) inflate.findViewById(R.id.video_container);
        playerViewHolder.infoLayout = (LinearLayout) inflate.findViewById(R.id.layoutInfo);
        playerViewHolder.seekBar = (AudioSeekBar) inflate.findViewById(R.id.seekBar);
        playerViewHolder.positionText = (TextView) inflate.findViewById(R.id.position_text);
        playerViewHolder.titleView = (TextView) inflate.findViewById(R.id.title);
        playerViewHolder.videoView.setVideoSource(videoResourceInputStream, mediaUrl);
        // The thumbnail is looked up only for a non-null key, so audio slides, which always pass
        // null, get no background.
        Drawable videoThumbnail = thumbnailKey != null ? AppData.getInstance().getVideoThumbnail(thumbnailKey) : null;
        if (videoThumbnail != null) {
            playerViewHolder.videoView.setBackgroundDrawable(videoThumbnail);
        }
        playerViewHolder.infoLayout.setVisibility(View.VISIBLE);
        playerViewHolder.seekBar.setOnPlayPauseListener(new CommentCallback(this, 15));
        playerViewHolder.container.setVisibility(View.VISIBLE);
        playerViewHolder.playButton = (ImageButton) inflate.findViewById(R.id.play);
        // The play state is read straight after the source is set, and both the icon and the
        // playing flag are taken from it.
        if (playerViewHolder.videoView.isPlaying()) {
            playerViewHolder.playButton.setImageResource(R.drawable.ic_action_pause_over_video);
        } else {
            playerViewHolder.playButton.setImageResource(R.drawable.ic_action_play_over_video);
        }
        playerViewHolder.playing = playerViewHolder.videoView.isPlaying();
        playerViewHolder.playButton.setOnClickListener(new ClickRouter(this, 13));
        this.slideViews.add(playerViewHolder);
        return inflate;
    }

    /**
     * Throws if the pager position has no matching entry in slideViews. This relies on slideViews
     * and the adapter's views being filled in the same order.
     */
    public final PlayerViewHolder currentSlide() {
        return (PlayerViewHolder) this.slideViews.get(viewPager.getCurrentItem());
    }

    public final void pauseVideo() {
        // Image slides never set videoView, so for them this is a no-op, as it is when the video
        // is already paused.
        if (currentSlide().videoView != null && currentSlide().videoView.isPlaying()) {
            currentSlide().videoView.pause();
            currentSlide().playing = false;
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_animation);
            currentSlide().playButton.startAnimation(loadAnimation);
            loadAnimation.setAnimationListener(new PlayButtonAnimationListener(this, 1));
        }
    }

    /**
     * Takes a zero-based position. With 3 pages and i = 0 the counter shows "1/3", with next shown
     * and prev hidden. With i = 2 it shows "3/3", with next hidden and prev shown.
     */
    public final void updateCounter(int i) {
        int pageNumber = i + 1;
        pageCounter.setText(pageNumber + "/" + pagerAdapter.views.size());
        nextButton.setEnabled(pagerAdapter.views.size() > pageNumber);
        prevButton.setEnabled(i > 0);
        if (pageNumber < pagerAdapter.views.size()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
        if (i > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void playVideo() {
        // Calls videoView.start only when not already playing, and only then marks the slide as
        // playing and switches to the pause icon.
        if (!currentSlide().videoView.isPlaying()) {
            currentSlide().videoView.start();
            currentSlide().playing = true;
            PoiPlayer.instance.togglePlayback();
            currentSlide().playButton.setImageResource(R.drawable.ic_action_pause_over_video);
        }
        // This post happens on every call, even when the video was already playing.
        this.handler.post(this.hideControlsTask);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // The toolbar title is set again from the stored title, and an open popup menu is closed.
        super.onConfigurationChanged(configuration);
        updateToolbarTitle(this.title);
        MenuPopup menuPopup = this.menuPopup;
        if (menuPopup != null) {
            menuPopup.window.dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Any exception during setup is logged, and the activity is finished rather than shown
        // half-built.
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_slide_show);
            CardView cardView = (CardView) findViewById(R.id.bottombarwraper);
            if (cardView != null) {
                cardView.setVisibility(View.GONE);
            }
            Bundle extras = getIntent().getExtras();
            // Bundle.getInt returns 0 when the key is missing, so the slideshow then starts at the
            // first page.
            int startIndex = extras.getInt("KEY_IMAGEINDEX");
            String string = extras.getString("KEY_POI_ID");
            PoiMapItem poiById = (string == null || string.isEmpty()) ? null : AppData.getInstance().getPoiById(string);
            ArrayList<String> stringArrayList = extras.getStringArrayList("poiList");
            this.title = extras.getString("title");
            // The title comes from the "title" extra if present, otherwise from the POI's title,
            // otherwise from the map string.
            if (this.title == null) {
                if (poiById != null) {
                    this.title = poiById.poi.getTitle();
                } else {
                    this.title = getString(R.string.map);
                }
            }
            this.servicesEnabled = false;
            updateToolbarTitle(this.title);
            this.pageCounter = (TextView) findViewById(R.id.slideshow_page_counter);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float widthDp = ((float) displayMetrics.widthPixels) / displayMetrics.density;
            float heightDp = ((float) displayMetrics.heightPixels) / displayMetrics.density;
            // The sizes are in dp. For example, 700 × 800 dp gets 24 sp text, 600 × 600 dp gets 22
            // sp, and a 480 dp wide screen keeps the layout's size.
            if (widthDp > 650.0f && heightDp > 650.0f) {
                this.pageCounter.setTextSize(24.0f);
            } else if (widthDp > 500.0f && heightDp > 500.0f) {
                this.pageCounter.setTextSize(22.0f);
            }
            // The counter is pushed down past the icon row. For example, with an icon size of 56,
            // a density of 2 and a basePadding of 8, the padding is 16 px and the top margin is 56
            // × 1.5 × 2 + 16 = 184 px.
            if (AGActionBarActivity.baseIconSize > 48.0f) {
                ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int padding = (int) (this.basePadding * displayMetrics.density);
                layoutParams.setMargins(padding, (int) (AGActionBarActivity.baseIconSize * 1.5f * displayMetrics.density) + padding, 0, 0);
                this.pageCounter.setLayoutParams(layoutParams);
            }
            ArrayList slides = new ArrayList();
            this.inflater = LayoutInflater.from(this);
            ArrayList views = new ArrayList();
            this.slideViews = views;
            AppUtils2.logMemoryUsage();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // The fragment is retained, so in single-POI mode a found instance keeps its image
            // list and no images are reloaded here.
            this.imagesFragment = (ImagesFragment) supportFragmentManager.findFragmentByTag("images");
            ArrayList<VideoFile> videoFiles = new ArrayList<>();
            boolean newFragment = this.imagesFragment == null;
            if (newFragment) {
                this.imagesFragment = new ImagesFragment();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(this.imagesFragment, "images");
                transaction.commit();
            }
            // Images are loaded again only for a new fragment or when a POI list is given; a
            // retained fragment in single-POI mode keeps its images, and only its video list is
            // read again.
            if (newFragment || stringArrayList != null) {
                ArrayList poiImages = new ArrayList();
                // In single-POI mode only the data is gathered here; the slides themselves are
                // built after the empty check below.
                if (stringArrayList == null && poiById != null) {
                    poiImages.addAll(AppData.getInstance().getImages(poiById, AppData.ImageFilter.TABLET));
                    videoFiles.addAll(poiById.poi.getVideoFiles());
                    this.imagesFragment.images = poiImages;
                } else {
                    this.imagesFragment.images = new ArrayList();
                    // In list mode the slides are built right away, grouped by POI: all of its
                    // images, then its videos, then its audio files.
                    for (String poiId : stringArrayList) {
                        PoiMapItem poiById2 = AppData.getInstance().getPoiById(poiId);
                        for (Drawable[] drawables : AppData.getInstance().getImages(poiById2, AppData.ImageFilter.TABLET)) {
                            slides.add(createImageSlide(drawables));
                            this.imagesFragment.images.add(drawables);
                        }
                        for (VideoFile videoFile : AppData.getInstance().getPoiById(poiId).poi.getVideoFiles()) {
                            slides.add(createVideoSlide(videoFile.getUrl(), videoFile.getThumbnail()));
                        }
                        for (AudioFile audioFile : AppData.getInstance().getPoiById(poiId).poi.getAudioFiles()) {
                            slides.add(createVideoSlide(audioFile.getUrl(), null));
                        }
                    }
                }
            } else if (poiById != null) {
                videoFiles.addAll(poiById.poi.getVideoFiles());
            }
            ArrayList images = this.imagesFragment.images;
            AppUtils2.logMemoryUsage();
            // finish() only schedules the close, so the rest of onCreate still runs and the pager
            // is still built.
            if ((images == null || images.size() == 0) && AppData.getInstance().getPoiById(string).poi.getVideoFiles().isEmpty() && AppData.getInstance().getPoiById(string).poi.getAudioFiles().isEmpty()) {
                finish();
            }
            // Single-POI slides are images first, then videos; a slide that throws while being
            // built is skipped and the rest continue.
            if (stringArrayList == null) {
                for (Object drawableArr : images) {
                    try {
                        slides.add(createImageSlide((Drawable[]) drawableArr));
                    } catch (Throwable ex) {
                    }
                }
                if (!videoFiles.isEmpty()) {
                    for (VideoFile videoFile : videoFiles) {
                        try {
                            slides.add(createVideoSlide(videoFile.getUrl(), videoFile.getThumbnail()));
                        } catch (Throwable ex2) {
                        }
                    }
                }
            }
            this.pagerAdapter = new VideoPagerAdapter(slides);
            ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            this.viewPager = viewPager;
            viewPager.setAdapter(this.pagerAdapter);
            // The page change listener is attached after the start page is set, so onPageSelected
            // is not called for it; updateCounter is called by hand below, once both buttons are
            // found, because it uses them.
            this.viewPager.setCurrentItem(startIndex);
            this.viewPager.setOnPageChangeListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.prev);
            this.prevButton = imageView;
            ImageView imageButton = (ImageView) findViewById(R.id.next);
            this.nextButton = imageButton;
            updateCounter(startIndex);
        } catch (Exception ex3) {
            FileLogger.logErrorWithThrowable("SlideShowActivity.onCreate", "exception in onCreate catched", ex3);
            finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.slide_show_empty, menu);
        return true;
    }

    public void onNext(View view) {
        // The current video is paused before scrolling, since pauseVideo acts on whichever slide
        // is current.
        pauseVideo();
        // Afterwards getCurrentItem returns the new page.
        this.viewPager.arrowScroll(View.FOCUS_RIGHT);
        PlayerViewHolder playerViewHolder = (PlayerViewHolder) this.slideViews.get(this.viewPager.getCurrentItem());
        // Image slides have no play button, hence the null check before the icon is reset.
        if (playerViewHolder != null) {
            ImageView playButton = playerViewHolder.playButton;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_action_play_over_video);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The settings item is reported as handled without doing anything; any other item goes to
        // the superclass.
        return menuItem.getItemId() == R.id.action_settings || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Video pauses as soon as the user starts dragging.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pauseVideo();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        updateCounter(position);
        // The newly selected slide's play icon is reset, because pausing acted on the slide being
        // left.
        PlayerViewHolder playerViewHolder = currentSlide();
        if (playerViewHolder != null) {
            ImageView playButton = playerViewHolder.playButton;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_action_play_over_video);
            }
        }
        this.handler.postDelayed(this.hideControlsTask, 100);
    }

    public void onPrev(View view) {
        // Mirrors onNext: pause, scroll left one page, then reset the new slide's play icon.
        pauseVideo();
        this.viewPager.arrowScroll(View.FOCUS_LEFT);
        PlayerViewHolder playerViewHolder = (PlayerViewHolder) this.slideViews.get(this.viewPager.getCurrentItem());
        if (playerViewHolder != null) {
            ImageView playButton = playerViewHolder.playButton;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_action_play_over_video);
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Runs after onCreate, so slideViews is filled. The saved position defaults to 0, and
        // playback resumes only when the saved flag is true.
        if (currentSlide().videoView != null) {
            currentSlide().videoView.seekTo(bundle.getInt("videoPos", 0));
            if (bundle.getBoolean("isVideoPlaying", false)) {
                playVideo();
            } else {
                currentSlide().playButton.setImageResource(R.drawable.ic_action_play_over_video);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Nothing is saved for image slides, and restore skips them the same way.
        if (currentSlide().videoView != null) {
            bundle.putBoolean("isVideoPlaying", currentSlide().videoView.isPlaying());
            bundle.putInt("videoPos", currentSlide().videoView.getCurrentPosition());
        }
    }

    /**
     * Added by the tag "images" without a view. setRetainInstance keeps the same instance, and its
     * images list, across activity recreation.
     */
    public static class ImagesFragment extends Fragment {
        public ArrayList images;

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setRetainInstance(true);
        }
    }
}
