/*
 * Shows comment records as pages in a ViewPager, building each page from the record looked up by
 * its id. instantiateItem calls createPage, which picks a photo, video or audio page by what media
 * the record holds. It stores a VideoViewHolder per position in pageViews, so getCurrentPageView
 * can reach the views of the visible page. destroyItem detaches a page and strips its view tree.
 * pager is set only when instantiateItem runs, so getCurrentPageView needs at least one page built
 * first.
 */
package app.adapters;

import app.audio.CommentCallback;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import crashlog.FileLogger;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.hotels.VideoViewHolder;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class CommentPagerAdapter extends PagerAdapter {
    private static final String TAG = "SlideShowCommentPagerAdapter";

    /**
     * Ids resolved through UserDb; the list size is the page count, and each page position indexes
     * straight into it.
     */
    public final ArrayList commentIds;
    public final LayoutInflater inflater;
    public final CommentCallback playPauseListener;
    public final ClickRouter buttonClickListener;

    /**
     * Assigned from the container on every instantiateItem call; it stays null until the first
     * page is built.
     */
    public ViewPager pager;

    /**
     * Maps a page position, boxed as an Integer, to its holder. destroyItem leaves entries in
     * place, and a rebuilt position overwrites its earlier holder.
     */
    public final HashMap pageViews = new HashMap();
    public final SlideShowCommentActivity activity;

    /**
     * Keeps the list passed in rather than copying it, so later changes to it show up in getCount.
     */
    public CommentPagerAdapter(SlideShowCommentActivity activity, ArrayList commentIds, LayoutInflater inflater, ClickRouter buttonClickListener, CommentCallback playPauseListener) {

        this.commentIds = commentIds;
        this.inflater = inflater;
        this.buttonClickListener = buttonClickListener;
        this.playPauseListener = playPauseListener;
        this.activity = activity;

    }

    @Override
    public final int getCount() {
        return this.commentIds.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, which instantiateItem returns, so equality with
        // that view identifies it.
        return view.equals(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        View inflatedView;

        this.pager = (ViewPager) container;

        try {

            // Any failure while building is logged, then wrapped in an unchecked exception, since
            // instantiateItem cannot throw IOException.
            inflatedView = this.createPage(position);

        } catch (Exception e) {

            FileLogger.logError(TAG, e.getMessage());
            throw new RuntimeException(e);
        }

        // createPage returns null for a missing record or for one with no media. An empty View
        // stands in, so the pager still has a page to show and later remove.
        if (inflatedView == null) {
            inflatedView = new View(container.getContext());
        }

        // The page is added to the pager here, and the same view is returned as its key for
        // isViewFromObject and destroyItem.
        this.pager.addView(inflatedView);

        return inflatedView;
    }

    public final VideoViewHolder getCurrentPageView() {
        // Looks the holder up by the pager's current index. Returns null for a page with no
        // holder, such as one built from a missing record.
        return (VideoViewHolder) this.pageViews.get(this.pager.getCurrentItem());
    }

    /**
     * Takes the first branch that matches: photo sets, then video files, then audio files. A
     * record holding several kinds is shown by the first kind only.
     */
    public final View createPage(int position) throws IOException {

        View inflatedView = null;

        PoiMapItem poiItem = UserDb.getCommentAsAGPoiById((String)this.commentIds.get(position));

        if (poiItem == null) {
            return null;
        }

        if (!poiItem.getPhotoSets().isEmpty()) {

            final Poi poiData = poiItem.poi;

            // The board field serves as the image URL only when it contains ".jpg". Otherwise,
            // including when it is null, the URL comes from the comment folder.
            String url = poiData.getBoard();
            VideoViewHolder holder = new VideoViewHolder();
            holder.mediaTitle = poiData.getId();
            // A photo page's holder carries only the title; it gets no playback views.
            this.pageViews.put(position, holder);

            if (url == null || !url.contains(".jpg")) {
                url = AppData.getInstance().getUrlInCommentFolder(poiItem);
            }

            TouchImageView2 comment_image = null;

            // Inflation and loading share one try. If inflation fails, null is returned and
            // instantiateItem substitutes an empty View. A failure after inflation still returns
            // the page, showing the default icon if the image view was found.
            try {

                inflatedView = this.inflater.inflate(R.layout.comment_slide_show_item, null);

                comment_image = inflatedView.findViewById(R.id.comment_image);
                comment_image.setNoRotation(true);
                comment_image.setVisibility(View.VISIBLE);

                // Load the image into the view
                Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.ic_action_terrain).into(comment_image);

            } catch (Exception ez) {

                if (comment_image != null) {
                    comment_image.setImageResource(R.drawable.default_icon);
                }

                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ez);
            }

            return inflatedView;

        } else if (!poiItem.poi.getVideoFiles().isEmpty()) {

            String localPath = null;
            String url = null;
            final Poi poiData = poiItem.poi;

            // Only the first video's URL is taken, because the loop breaks at once.
            for (VideoFile videoData : poiData.getVideoFiles()) {

                url = videoData.getUrl();
                break;
            }

            String localUrl = poiData.getBoard();

            VideoViewHolder holder = new VideoViewHolder();
            holder.mediaUrl = url;
            holder.localPath = localPath;

            // For user-made comments, the file named by the board field is used if it exists on
            // disk; otherwise the path is built from storage. For example, url "abc" gives
            // storagePath/comments/abc.mp4.
            if (poiData.isUserDefined() && poiData.getBody() != null && poiData.getBody().equals("Comment")) {

                String folders = AppState.getStoragePath() + File.separator + "comments" + File.separator;

                String resourceName = folders + url + ".mp4";

                // A null board field skips the disk check and falls through to the built storage
                // path.
                File file = localUrl != null ? new File(localUrl) : null;
                if (file != null && file.exists()) {

                    localPath = localUrl;

                    try {
                        holder.localPath = localUrl;

                    } catch (Exception e) {

                        FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                    }

                } else {

                    localPath = resourceName;

                    try {
                        holder.localPath = resourceName;

                    } catch (Exception e) {

                        FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                    }
                }

            } else {

                // For any other record, localPath stays null, so playback streams from the URL,
                // and the activity's media_layout card is hidden.
                if (activity != null) {
                    CardView media_layout = activity.findViewById(R.id.media_layout);
                    if (media_layout != null) {
                        media_layout.setVisibility(View.GONE);
                    }
                }
            }

            inflatedView = this.inflater.inflate(R.layout.comment_slide_show_item, null);

            // The plain video view is hidden; playback goes through videoLayout instead, and the
            // comment container stays hidden.
            holder.videoView = inflatedView.findViewById(R.id.comment_video);
            holder.videoView.setVisibility(View.GONE);

            holder.videoLayout = inflatedView.findViewById(R.id.video_layout);
            holder.videoLayout.setVisibility(View.VISIBLE);

            Uri uri;
            // A local path set above takes precedence over the remote URL.
            if (localPath != null) {
                uri = android.net.Uri.parse(localPath);

            } else {
                uri = android.net.Uri.parse(url);
            }
            holder.videoLayout.setVideoURI(uri);

            holder.container = inflatedView.findViewById(R.id.comment_container);
            holder.container.setVisibility(View.GONE);

            this.pageViews.put(position, holder);

            return inflatedView;

        } else if (!poiItem.poi.getAudioFiles().isEmpty()) {

            String url = null;
            final Poi poiData = poiItem.poi;

            // As with video, only the first audio file's URL is used.
            for (AudioFile audioData : poiData.getAudioFiles()) {

                url = audioData.getUrl();
                break;
            }

            poiData.getBoard();

            VideoViewHolder holder = new VideoViewHolder();
            holder.mediaUrl = url;
            holder.localPath = null;

            InputStream is = null;

            // User comments open the built storage path as a stream. If that file is missing, the
            // error is logged, the stream stays null and localPath stays unset.
            if (poiData.isUserDefined() && poiData.getBody() != null && poiData.getBody().equals("Comment")) {

                String folders = AppState.getStoragePath() + File.separator + "comments" + File.separator;

                String resourceName = folders + url + ".mp4";

                try {
                    is = new FileInputStream(resourceName);

                    holder.localPath = resourceName;

                } catch (FileNotFoundException e) {
                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                }

            } else {

                // For any other record, the media card is hidden and the stream comes from app
                // data, keyed by mediaUrl.
                if (activity != null) {
                    CardView media_layout = activity.findViewById(R.id.media_layout);
                    if (media_layout != null) {
                        media_layout.setVisibility(View.GONE);
                    }
                }

                is = AppData.getInstance().getVideoResourceInputStream(holder.mediaUrl);
            }

            inflatedView = this.inflater.inflate(R.layout.comment_slide_show_item, null);

            // Audio pages carry no title.
            holder.mediaTitle = null;

            holder.videoView = inflatedView.findViewById(R.id.comment_video);
            holder.container = inflatedView.findViewById(R.id.comment_container);
            holder.controls = inflatedView.findViewById(R.id.sound_control_panel);
            holder.seekBar = inflatedView.findViewById(R.id.soundSeekBar);
            holder.timeText = inflatedView.findViewById(R.id.time_panel_text);
            holder.thumbnail = inflatedView.findViewById(R.id.comment_thumbnail);

            // The stream, which may be null here, becomes the video view's source; only the
            // thumbnail and the controls are shown to the user.
            holder.videoView.setVideoSource(is, null);

            // Keep the video surface invisible
            holder.videoView.setAlpha(0);

            // Init thumbnail
            holder.thumbnail.setVisibility(View.VISIBLE);

            // Init seeker
            holder.controls.setVisibility(View.VISIBLE);
            // Play/pause on the seek bar goes to the CommentCallback, while the button's clicks go
            // to the shared ClickRouter.
            holder.seekBar.setOnPlayPauseListener(this.playPauseListener);
            holder.container.setVisibility(View.VISIBLE);

            // Init play button
            holder.playButton = inflatedView.findViewById(R.id.comment_playPause);
            // The play icon and the completed flag both follow isPlaying at the moment the page is
            // built.
            holder.playButton.setImageResource((holder.videoView.isPlaying()) ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
            holder.completed = holder.videoView.isPlaying();
            holder.playButton.setOnClickListener(this.buttonClickListener);

            this.pageViews.put(position, holder);

            return inflatedView;
        }

        // A record with none of the three media kinds yields null.
        return null;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page before stripping its tree; its holder stays in pageViews.
        View view = (View) object;
        container.removeView(view);
        recycleViewTree(view);
    }

    /**
     * Depth first: clears each background drawable's callback so the drawable no longer refers to
     * the view. It then recurses into the children and empties each ViewGroup only after all its
     * children are handled.
     */
    public static void recycleViewTree(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
