/*
 * Shows a full-screen pager of comments whose ids arrive in the launching Intent, with a page
 * counter and a title for each page. The user can step through the comments, play their audio or
 * video, share, delete, or locate them on a map. Page changes flow from the ViewPager into
 * onPageSelected and showPage, which keep currentIndex, the counter and the title in step.
 * Auto-play is driven by advanceSlideshow, which posts autoAdvanceRunnable on handler and is
 * guarded by the shared flags autoPlay and retryPending; manual stepping and delete clear
 * autoPlay. The current page's video state is saved and restored across recreation, and onDestroy
 * removes both posted runnables.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ClickRouter;
import app.adapters.CommentPagerAdapter;
import app.audio.CommentCallback;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.ui.activities.ActivityPermissionListener;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommentHost;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.utils.hotels.DialogButtonListener;
import crashlog.FileLogger;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogClickListener;
import app.monitor.AppState;
import guide.player.PoiPlayer;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SlideShowCommentActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener {
    public static final int INITIAL_INDEX = 0;

    public TextView titleView8;
    public ViewPager viewPager;
    public CommentPagerAdapter adapter;

    /**
     * Carries autoAdvanceRunnable, posted with 1 s or 5 s delays by advanceSlideshow; uiHandler
     * separately carries hideControlsRunnable. Both use the looper of the thread that builds the
     * activity.
     */
    public final Handler handler = new Handler();
    public final SlideShowProgressRunnable autoAdvanceRunnable = new SlideShowProgressRunnable(this, 0);
    // Keeps the play button hidden when the slideshow starts in auto-play mode.
    public boolean skipInitialAnimation = false;
    // True while timer-based advancing is active.
    public boolean autoPlay = false;
    public volatile boolean isTransitioning = false;
    // True while a 1 s wait for the adapter's pager is pending, so the page is not skipped.
    private boolean retryPending = false;
    public final Handler uiHandler = new Handler();

    public TextView counterView;
    public boolean wasPlaying = false;
    public boolean openedFromMap2 = false;

    public String year;
    public String month;

    public String deviceId;
    public String destinationId;
    /**
     * Comment ids as Strings, read from the poiList extra; showPage parses each one as a long.
     */
    public ArrayList commentIds;
    public String activityTitle;
    public String dateLabel = "";
    /**
     * Posted on uiHandler 100 ms after a video starts or a page is selected.
     */
    public final SlideShowProgressRunnable hideControlsRunnable = new SlideShowProgressRunnable(this, 1);
    /**
     * Index of the page that auto-play treats as current; showPage sets it, and advanceSlideshow
     * moves it from 0 to 1.
     */
    public int currentIndex;

    /**
     * Formats millis as mm:ss with minutes taken modulo 60, so hours are dropped: 3,725,000 ms is
     * 62 min 5 s and prints 02:05. millis is unboxed, so a null value throws.
     */
    public static String formatDuration(SlideShowCommentActivity v, Long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }


    /**
     * Acts only when the current page has a video view that is playing: pauses it, clears
     * completed, and fades out the play button, with listener mode 1 handling the end of the fade.
     * With no current page or no video view it does nothing.
     */
    public final void pauseVideo() {
        if(adapter.getCurrentPageView() != null) {
            if (adapter.getCurrentPageView() != null) {
                if (adapter.getCurrentPageView().videoView != null) {
                    if (adapter.getCurrentPageView().videoView.isPlaying()) {
                        adapter.getCurrentPageView().videoView.pause();
                        adapter.getCurrentPageView().completed = false;


                        Animation alphaAnimation =
                                AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
                        adapter.getCurrentPageView().playButton.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new SlideShowCommentAnimationListener(this, 1));
                    }
                }
            }
        }
    }

    /**
     * Counterpart of pauseVideo for a stopped video: starts it, sets completed and fades out the
     * play button with listener mode 0. A video that is already playing is left as it is.
     */
    public final void playVideo() {
        if (adapter.getCurrentPageView() != null) {
            if (adapter.getCurrentPageView().videoView != null) {
                if (!adapter.getCurrentPageView().videoView.isPlaying()) {
                    adapter.getCurrentPageView().videoView.start();
                    uiHandler.postDelayed(hideControlsRunnable, 100);
                    adapter.getCurrentPageView().completed = true;

                    if (adapter.getCurrentPageView().videoView.getBackground() != null) {
                        // A drawable background would cover the video surface, so it is made fully
                        // transparent once playback starts.
                        adapter.getCurrentPageView().videoView.getBackground().setAlpha(0);
                    }

                    // PoiPlayer playback is toggled each time a video is started here or in
                    // onRestoreInstanceState.
                    PoiPlayer.instance.togglePlayback();

                    Animation alphaAnimation =
                            AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
                    adapter.getCurrentPageView().playButton.startAnimation(alphaAnimation);

                    alphaAnimation.setAnimationListener(new SlideShowCommentAnimationListener(this, 0));
                }
            }
        }
    }

    /** Advances to the next page and starts the appropriate timer
     *  (audio/video → start video, photo → 5 s timer). */
    public final void advanceSlideshow() {
        // Does nothing once autoPlay is false, so a call that comes after onNext, onPrev or
        // deleteComment has cleared it schedules nothing further.
        if (!autoPlay) return;
        try {
            // At index 0 the first page has not been stepped past yet, so there is no scroll;
            // after a retry the same page is handled again without scrolling. Otherwise the
            // scroll's onPageSelected runs showPage, which sets currentIndex to the new page.
            if (currentIndex > 0 && !retryPending) {
                if (adapter.pager != null) {
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            }
            retryPending = false;
            // Last page: stop auto-play after it
            if (currentIndex == commentIds.size() - 1) {
                autoPlay = false;
            } else if (currentIndex > commentIds.size() - 1) {
                autoPlay = false;
                return;
            }
            Comment c = CommentDB.getInstance().getComment((String) commentIds.get(currentIndex));
            if (c.getMimeType() == Comment.CommentMimeType.AUDIO ||
                    c.getMimeType() == Comment.CommentMimeType.VIDEO) {
                // If adapter has not yet updated its internal pager, retry in a second.
                if (adapter.pager == null) {
                    autoPlay = true;
                    retryPending = true;
                    handler.postDelayed(autoAdvanceRunnable, 1000);
                    return;
                }
                // On the first pass from page 0 no scroll happened, so currentIndex moves to 1 and
                // the next call scrolls forward. No timer is posted here for audio or video pages.
                if (currentIndex == 0) {
                    int i = currentIndex + 1;
                    currentIndex = i;
                }
                isTransitioning = false;
                playVideo();
            } else {
                // If adapter has not yet updated its internal pager, retry in a second.
                if (adapter.pager == null) {
                    autoPlay = true;
                    retryPending = true;
                    handler.postDelayed(autoAdvanceRunnable, 1000);
                    return;
                }
                // Photo and other pages: the next advance is scheduled in 5 s. For example,
                // starting at index 0, the call at 5 s scrolls to page 1.
                handler.postDelayed(autoAdvanceRunnable, 5000);
                if (currentIndex == 0) {
                    int i = currentIndex + 1;
                    currentIndex = i;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and sent through the back-press dispatcher, where onCreate
            // registered its callback.
            FileLogger.logErrorWithThrowable(SlideShowCommentActivity.class.getSimpleName(),
                    "Exception!!!", ex);
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public final void showPage(int i) {
        // The counter is one-based: page 2 of 5 ids reads 3/5.
        counterView.setText(i + 1 + "/" + adapter.commentIds.size());
        currentIndex = i;
        // The id comes from the pager's current item, not from i. Ids must be numeric, and the
        // same number is read as epoch milliseconds for the date fallback below.
        long id = Long.parseLong((String) commentIds.get(viewPager.getCurrentItem()));

        Comment c = CommentDB.getInstance().getComment("" + id);

        // A stored title takes precedence; otherwise the label is the id formatted as a date in
        // the device locale.
        if (c.getTitle() != null)
            dateLabel = c.getTitle();
        else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault());
            dateLabel = simpleDateFormat.format(new Date(id));
        }

        if (titleView8 != null)
            titleView8.setText(dateLabel);
    }

    /**
     * Copies the file at localPath, under its own name, into the first writable of these
     * locations: the external storage root, the public DCIM folder, the app's external DCIM
     * folder. It then offers the copy as a file URI through a send chooser. Each fallback is tried
     * only when opening the previous target throws. A type of "video" selects the video subject
     * and video/mp4; any other value selects audio.
     */
    public final void shareMediaFile(final String localPath, final String type) {
        InputStream in = null;
        OutputStream out = null;
        String absPath = "";

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // The name is everything after the last slash, e.g. /a/b/clip.mp4 gives clip.mp4; with
            // no slash, the whole path is used.
            String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
            in = new FileInputStream(localPath);
            try {
                out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                        fileName));
                absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e) {
                try {
                    // Fall back to the public DCIM folder
                    out = new FileOutputStream(new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName));
                    absPath = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                } catch (Exception e1) {
                    // Fall back to the app's own DCIM folder
                    out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), fileName));
                    try {
                        absPath = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Copies in 4 KB chunks until read returns -1, then flushes before sharing.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + absPath + "/" +
                    fileName));
            if (type.equals("video")) {
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_recordvideo));
            } else {
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_recordaudio));
            }
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (type.equals("video"))
                share.setType("video/mp4");
            else
                share.setType("audio/mp4");
            startActivity(Intent.createChooser(share, getString(R.string.send_mail_chooser)));
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(SlideShowCommentActivity.class.getSimpleName(),
                    "Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.error_general));
        } finally {
            // Both streams are closed whatever happened, out first; errors on close are ignored.
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final void shareCurrentComment() {
        try {
            // A null holder throws here and ends in the catch with the general error toast.
            VideoViewHolder holder = adapter.getCurrentPageView();

            // A page with a media title shows the save layout and hands the title view and the
            // layout to a CommentHost with code 3, started immediately.
            if (holder.mediaTitle != null) {
                RelativeLayout saveLayout = findViewById(R.id.saveImageLayout);
                if (saveLayout != null)
                    saveLayout.setVisibility(View.VISIBLE);
                CommentHost commentHost = new CommentHost(SlideShowCommentActivity.this,
                        holder.mediaTitle, saveLayout, 3);
                commentHost.start();
            } else if (holder.localPath != null) {
                // getAlpha is a float from 0 to 1, cast to int, so only a fully opaque view (1.0)
                // counts as video and goes to shareVideoByPath. Any lower alpha, e.g. 0.5 giving
                // 0, shares the file as audio.
                final int alpha = (int) holder.videoView.getAlpha();
                if (alpha == 0) {
                    shareMediaFile(holder.localPath, "audio");
                } else if (alpha == 1) {
                    shareVideoByPath(holder.localPath);
                }
            } else {
                // With no title and no local file, the media is treated as not downloaded.
                AGActionBarActivity.showToast(getString(R.string.message_download_languagepackage));
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(SlideShowCommentActivity.class.getSimpleName(),
                    "Exception!!!", ex);
            AGActionBarActivity.showToast(getString(R.string.error_general));
        }
    }

    public final void shareVideoByPath(String localPath) {
        if (localPath == null || localPath.isEmpty())
            return;

        if (localPath.contains("comments")) {
            shareMediaFile(localPath, "video");
            return;
        }

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent share = new Intent(Intent.ACTION_SEND);
            if (localPath.contains(".mp4"))
                share.setType("video/mp4");
            else if (localPath.contains(".3gp"))
                share.setType("video/3gp");
            else
                share.setType("video/*");

            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + localPath));
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_recordvideo));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.send_mail_chooser)));
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(SlideShowCommentActivity.class.getSimpleName(),
                    "Exception!!!", ex);
            AGActionBarActivity.showToast(getString(R.string.error_general));
        }
    }

    /**
     * Shows a red two-button confirmation; the listeners are given in the same order as the delete
     * and cancel labels, DialogClickListener with code 20 and DialogButtonListener with 1.
     */
    public void deleteComment(View view) {
        // Stop auto-play before asking for confirmation.
        autoPlay = false;
        Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(SlideShowCommentActivity.this,
                getString(R.string.message_delete_heading), getString(R.string.message_delete_text),
                getString(R.string.button_delete), getString(R.string.button_cancel),
                new DialogClickListener(this, 20),
                new DialogButtonListener(1),
                R.layout.custom_alert_dialog_red);
        // Touches outside do not close the dialog, so one of its buttons must be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
	public final void onCreate(Bundle savedInstanceState) {
        // Any failure during setup, including missing extras, is logged and finishes the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.slide_show_comment_screen);

            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            // A launch without extras leaves b null and ends in the catch below; KEY_IMAGEINDEX
            // defaults to 0 when absent.
            int index = b.getInt("KEY_IMAGEINDEX");

            commentIds = b.getStringArrayList("poiList");

            autoPlay = b.getBoolean("autoPlay", false);
            // In auto-play mode the play button stays hidden.
            if (autoPlay) {
                skipInitialAnimation = true;
            }

            year = b.getString("jurnal_year");
            month = b.getString("journal_month");

            deviceId = b.getString("deviceId");

            destinationId = b.getString("destinationId");
            activityTitle = b.getString("activityTitle");
            openedFromMap2 = b.getBoolean("slideOpenedFromMap");

            // servicesEnabled and wasLoaded are inherited; wasLoaded is set only when the passed
            // destination matches the stored one.
            servicesEnabled = false;
            if (destinationId != null) {
                if (PreferenceStore.instance.getDestinationIdOrEmpty().equals(
                        destinationId)) {
                    wasLoaded = true;
                }
            }
            Locale currentLocale = Locale.getDefault();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d, yyyy HH:mm", currentLocale);
            Date d = new Date();
            // Placeholder title showing the current time, replaced by showPage below.
            dateLabel = simpleDateFormat.format(d);

            titleView8 = (TextView) findViewById(R.id.titel_txt);
            titleView8.setText(dateLabel);

            counterView = (TextView) findViewById(R.id.showLabel);
            ImageView playButton = (ImageView) findViewById(R.id.playBtn);

            if(!skipInitialAnimation) {
                playButton.setVisibility(View.VISIBLE);
            }

            LayoutInflater inflater = LayoutInflater.from(this);

            AppUtils2.logMemoryUsage();

            ClickRouter clickRouter = new ClickRouter(this, 25);
            CommentCallback commentCallback = new CommentCallback(this, 19);
            // The adapter receives the same commentIds list, plus a ClickRouter (code 25) and a
            // CommentCallback (code 19) bound to this activity.
            adapter = new CommentPagerAdapter(this, commentIds, inflater, clickRouter, commentCallback);

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);
            // The initial page is set before the change listener is attached, so onPageSelected is
            // not called for it; that is why showPage runs explicitly below.
            viewPager.setCurrentItem(index);
            viewPager.setOnPageChangeListener(this);

            RelativeLayout saveLayout = findViewById(R.id.saveImageLayout);
            if (saveLayout != null)
                saveLayout.setVisibility(View.GONE);

            // Show counter and title for the first page.
            showPage(index);

            // Start auto-play immediately if requested.
            if (autoPlay) {
                // With the pager ready, opening at index 0 times or plays page 0 first, while
                // opening at index 2 makes the first call scroll to page 3.
                currentIndex = index;
                advanceSlideshow();
            }

            // Set the back button press callback
            androidx.fragment.app.FinishOnBackCallback callback = new androidx.fragment.app.FinishOnBackCallback(this, 21);
            // Registered with this activity as lifecycle owner, so the callback is active only
            // while the activity is started.
            getOnBackPressedDispatcher().addCallback(this, callback);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(SlideShowCommentActivity.class.getSimpleName(),
                    "Exception!!!", ex);
            finish();
        }
	}

	@Override
	public final void onResume() {
		super.onResume();
        // Re-applied on every resume to hide the navigation bar; in sticky immersive mode a swipe
        // shows the bar only briefly.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

	@Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the current page's video is saved: whether it is playing and its position in ms.
        if (adapter.getCurrentPageView() != null) {
            if (adapter.getCurrentPageView().videoView != null) {
                outState.putBoolean("isVideoPlaying",
                        adapter.getCurrentPageView().videoView.isPlaying());
                outState.putInt("videoPos",
                        adapter.getCurrentPageView().videoView.getCurrentPosition());
            }
        }
    }

	@Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position and, if the video was playing and is not already, restarts it with
        // the pause icon; otherwise it shows the play icon. Missing keys restore position 0 in the
        // paused state.
        if (adapter.getCurrentPageView() != null) {
            if (adapter.getCurrentPageView().videoView != null) {
                adapter.getCurrentPageView().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
                boolean isVideoPlaying = savedInstanceState.getBoolean("isVideoPlaying", false);

                if (isVideoPlaying) {
                    if (!adapter.getCurrentPageView().videoView.isPlaying()) {
                        adapter.getCurrentPageView().videoView.start();
                        adapter.getCurrentPageView().completed = true;

                        PoiPlayer.instance.togglePlayback();

                        adapter.getCurrentPageView().playButton.setImageResource(R.drawable.pause);
                    }
                    uiHandler.postDelayed(hideControlsRunnable, 100);
                } else {
                    adapter.getCurrentPageView().playButton.setImageResource(R.drawable.cb_playfilled);
                }
            }
        }
    }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_slidecomment, menu);
		return true;
	}
	
	public void onNext(View view) {
        // Stop auto-play and step manually.
        autoPlay = false;
        // Pauses before scrolling so the leaving page's video stops; the icon is then reset on
        // whichever holder the adapter reports as current.
        pauseVideo();
        viewPager.arrowScroll(View.FOCUS_RIGHT);

        VideoViewHolder holder = adapter.getCurrentPageView();
        if (holder != null) {
            if (holder.playButton != null) {
                holder.playButton.setImageResource(R.drawable.cb_playfilled);
            }
        }
    }

	public void onPrev(View view) {
        // Stop auto-play and step manually.
        autoPlay = false;
        // Same order as onNext: stop auto-play and the video, scroll left, then reset the play
        // icon.
        pauseVideo();
        viewPager.arrowScroll(View.FOCUS_LEFT);

        VideoViewHolder holder = adapter.getCurrentPageView();
        if (holder != null) {
            if (holder.playButton != null) {
                holder.playButton.setImageResource(R.drawable.cb_playfilled);
            }
        }
    }
	
	public void shareItem(View v) {
		try {
            // From Android 11 on, sharing runs without asking. Earlier versions need
            // WRITE_EXTERNAL_STORAGE; when it is missing, both storage permissions are requested
            // with listener code 4 instead of sharing now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                shareCurrentComment();
            } else {
                int hasWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissionsIfNeeded(permissions, new ActivityPermissionListener(this, 4));
                }
                else {
                    shareCurrentComment();
                }
            }
		} catch (Exception ex) {
			FileLogger.logErrorWithThrowable(SlideShowCommentActivity.class.getSimpleName(),
			"Exception!!!", ex);
			AGActionBarActivity.showToast(getString(R.string.error_general));
		}
	}
	
	public void showOnMap(View v) {
		// Offline, the map opens only if citiesViewMode stores "100" for the current destination;
		// with no stored destination, the check is skipped.
		if(!AppState.isNetworkAvailable()) {
			String destId = PreferenceStore.instance.getDestinationId();
			HashMap<String, String> ids = PreferenceStore.instance.getStringMap("citiesViewMode");
			if(destId != null) {
				if(ids.get(destId) == null || !ids.get(destId).equals("100")) {
					AGActionBarActivity.showToast(getResources().getString(R.string.text_message_nomaps));
					return;
				}
			}
		}

		Intent intent = new Intent(SlideShowCommentActivity.this, FastMapActivity.class);

		Bundle bundle = new Bundle();
		// Opens FastMapActivity with route 0 and the current comment id as poiId.
		bundle.putInt("key_route_id", 0);
		String poiId = (String)commentIds.get(viewPager.getCurrentItem());
		bundle.putString("poiId", poiId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the menu popup when the device configuration changes.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (menuPopup != null) {
			menuPopup.window.dismiss();
		}
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Every page change, by swipe or arrowScroll, updates the counter, title and currentIndex.
		// It also resets the play icon and hides the controls after 100 ms.
		showPage(position);

        VideoViewHolder holder = adapter.getCurrentPageView();
        if (holder != null) {
            if (holder.playButton != null) {
                holder.playButton.setImageResource(R.drawable.cb_playfilled);
            }
        }

        uiHandler.postDelayed(hideControlsRunnable, 100);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		// Only the start of a drag pauses; the settling and idle states do nothing.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// Pause the video in case it's running
			pauseVideo();
		}
	}
	


	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Removing both runnables keeps queued auto-advance and control hiding from running after
		// destroy.
		handler.removeCallbacks(autoAdvanceRunnable);
		uiHandler.removeCallbacks(hideControlsRunnable);
		// Records the hotel POI grid screen as the last page id.
		PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoPOIGridActivity");
	}
}
