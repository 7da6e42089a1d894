/*
 * Drives the sliding bottom sheet that shows one point of interest on the route screen. It holds
 * the title, HTML body texts, contact details, audio or text-to-speech controls, a horizontal
 * strip of photos and video frames, a strip of category thumbnails, and previous and next buttons.
 * The constructor looks up the views inside the sliding panel, stores the play button layout on
 * the activity, and registers listeners with the route controller and the player singleton;
 * release undoes those registrations. showPoi refills everything for a new point and only ever
 * opens the panel further, while updatePlayState keeps the audio button icon in line with the
 * player.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.dispatch3.RouteController;
import events.AudioStateEvent;
import events.PlayerStateEvent;
import app.guide.model.PoiMapItem;
import app.listeners.ActionClickListener;
import app.listeners.ExternalBrowserMovementMethod;
import app.hotels.listeners.ListItem;
import app.monitor.AppState;
import guide.player.PoiPlayer;
import app.prefs.PreferenceStore;

public final class RoutePoiPanel {
    public final ImageButton favoriteButton;
    public final ToggleStateListener favoriteEventHandler;
    public final ToggleStateListener playEventHandler;
    public final InfoView infoView;
    public final RouteActivity context;
    public final TypedTag panelListener;
    public final LayoutInflater inflater;
    public final TextView titleView;
    /**
     * Id of the point shown by the last showPoi call; null until then.
     */
    public String currentPoiId;
    public final TextView bodyView;
    public final TextView bodyLongView;
    public final View dragView;
    public final ImageButton infoButton;
    public final ImageButton prevButton;
    public final ImageButton nextButton;
    public final ImageButton audioButton;
    public final LinearLayout thumbStrip;
    public final LinearLayout photoContainer;
    public final HorizontalScrollView photoScroll;
    public final View closeView;
    public final DetailsView detailsView;
    public final ImageButton playButton;
    public final TTSPlayerView ttsPlayer;
    public final AudioPlayerView audioPlayer;
    public final SlidingUpPanelLayout slidingPanel;
    public final RouteActivity activity;
    /**
     * Number of filled slots in the thumbnail array during addPhotoThumbs. showPoi resets it to 0
     * before each fill, and the guards in addPhotoThumbs keep it at 30 or below.
     */
    public int thumbCount;
    /**
     * Horizontal space one thumbnail takes, its width plus side margins, used to decide whether
     * the strip fits the screen.
     */
    public int thumbStep;
    public final ScrollView scrollView;

    /**
     * The two activity arguments are kept apart. routeActivity receives the play button layout and
     * backs showPoi, while context supplies the inflater and the context for new thumbnail views.
     */
    public RoutePoiPanel(RouteActivity routeActivity, RouteActivity context, SlidingUpPanelLayout slidingPanel) {
        this.activity = routeActivity;
        this.thumbCount = 0;
        this.panelListener = new TypedTag(this, 0);
        this.favoriteEventHandler = new ToggleStateListener(this, 0);
        this.playEventHandler = new ToggleStateListener(this, 1);
        this.context = context;
        this.slidingPanel = slidingPanel;
        this.inflater = LayoutInflater.from(context);
        this.titleView = ((LinearLayout) slidingPanel.findViewById(R.id.titleView))
                .findViewById(R.id.poiTitle);
        this.dragView = slidingPanel.findViewById(R.id.dragView);
        this.closeView = slidingPanel.findViewById(R.id.closePoiBtn);
        this.bodyView = slidingPanel.findViewById(R.id.poiBody);
        this.bodyLongView = slidingPanel.findViewById(R.id.poiBodyLong);
        this.detailsView = slidingPanel.findViewById(R.id.poiInfo);
        this.photoScroll = slidingPanel.findViewById(R.id.photoscroll);
        this.photoContainer = slidingPanel.findViewById(R.id.photocontainer);
        this.prevButton = slidingPanel.findViewById(R.id.prev);
        this.prevButton.setImageResource(R.drawable.button_prev);
        this.audioButton = slidingPanel.findViewById(R.id.button_play);
        this.audioButton.setImageResource(R.drawable.button_pause);
        this.favoriteButton = slidingPanel.findViewById(R.id.favoriteButton);
        this.thumbStrip = slidingPanel.findViewById(R.id.thumbs);
        this.nextButton = slidingPanel.findViewById(R.id.next);
        this.nextButton.setImageResource(R.drawable.button_next);
        this.bodyView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        this.bodyLongView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Stored on the activity because showPoi and updatePlayState show or hide it through the
        // activity. It must be set before the updatePlayState call below, which uses it when the
        // player is playing.
        this.activity.playButtonLayout = (LinearLayout) slidingPanel
                .findViewById(R.id.button_play_layout);
        this.playButton = (ImageButton) slidingPanel.findViewById(R.id.button_play_bottom);
        this.nextButton.setImageResource(R.drawable.button_tts);
        this.infoButton = slidingPanel.findViewById(R.id.infoButton);
        this.infoButton.setImageResource(android.R.drawable.ic_dialog_info);
        this.infoView = slidingPanel.findViewById(R.id.poiInfoView);
        this.scrollView = slidingPanel.findViewById(R.id.scrollView);
        this.audioPlayer = slidingPanel.findViewById(R.id.audioPlayer);
        this.ttsPlayer = slidingPanel.findViewById(R.id.ttsPlayer);

        PanelLayoutListener panelLayoutListener = new PanelLayoutListener();
        slidingPanel.addPanelSlideListener(panelLayoutListener);

        // The bottom play button uses mode 1 of ClickActionListener, while thumbnails use mode 0.
        this.playButton.setOnClickListener(new ClickActionListener(this, 1));
        // These registrations are removed in release; until then the controller holds references
        // to this panel's listeners.
        RouteController.getInstance()
                .addListener(AudioStateEvent.class, this.favoriteEventHandler);
        RouteController.getInstance()
                .addListener(PlayerStateEvent.class, this.playEventHandler);
        this.updatePlayState();
        this.audioButton.setOnClickListener(new ActionClickListener(1));
        PoiPlayer player = PoiPlayer.instance;
        // The player's listener list is created here when it is still null, so adding to it cannot
        // fail on a fresh player.
        if (player.stateListeners == null) {
            player.stateListeners = new ArrayList<>();
        }

        player.stateListeners.add(this.panelListener);
        SheetLayoutCallback sheetLayoutCallback = new SheetLayoutCallback(this);
        slidingPanel.addPanelSlideListener(sheetLayoutCallback);
    }

    /**
     * Every child must contain a photoview, as the frames added in showPoi do.
     */
    public final void clearPhotos() {
        int index = 0;

        for(; index < this.photoContainer.getChildCount(); ++index) {
            View view = this.photoContainer.getChildAt(index);
            ImageView photoView = view
                    .findViewById(R.id.photoview);
            photoView.setImageDrawable(null);
            photoView.destroyDrawingCache();
        }

        this.photoContainer.removeAllViews();
    }

    /**
     * Walks the filter menu tree depth first and adds a thumbnail for each item whose id list
     * contains this point's id. It recurses into each item's comments whether or not the item
     * matched. The cap keeps writes inside the 30-slot array: at thumbCount 29 one more thumbnail
     * is added, making 30, and the next check stops the walk. When the point has no title, each
     * matching item's label is written as the title, so the last match wins.
     */
    public final void addPhotoThumbs(List items, ImageView[] imgThumbs, final PoiMapItem poiItem, LinearLayout.LayoutParams lp) {
        // at most 30 thumbnails fit into imgThumbs
        if(this.thumbCount <= 29) {
            Iterator iterator = items.iterator();
            while(iterator.hasNext()) {
                ListItem item = (ListItem)iterator.next();
                if (this.thumbCount > 29) {
                    return;
                }

                if(item.items.contains(poiItem.poi.getId())) {
                    imgThumbs[this.thumbCount] = new ImageView(this.context);
                    imgThumbs[this.thumbCount].setImageDrawable(item.loadImage(imgThumbs[this.thumbCount], null));
                    if (poiItem.poi.getTitle() == null || poiItem.poi.getTitle().isEmpty())
                        this.setTitle(item.label);
                    imgThumbs[this.thumbCount].setTag(item.label);
                    imgThumbs[this.thumbCount].setLayoutParams(lp);
                    imgThumbs[this.thumbCount].setOnClickListener(new ClickActionListener(this, 0));
                    ++this.thumbCount;
                }

                this.addPhotoThumbs(item.getComments(), imgThumbs, poiItem, lp);
            }
        }
    }

    /**
     * Layout mode 2 gives a font size of 26, mode 1 gives 24, and otherwise 22, dropping to 19 for
     * titles over 30 characters in portrait. For example, a 35-character title in mode 0 gets 19
     * in portrait and 22 in landscape.
     */
    public final void setTitle(String title) {
        int fontSize = 22;
        if (AGActionBarActivity.layoutSizeMode == 2) {
            fontSize = 26;
        } else if (AGActionBarActivity.layoutSizeMode == 1) {
            fontSize = 24;
        } else if (title != null && title.length() > 30
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fontSize = 19;
        }
        TextView poiTitle = this.titleView;
        poiTitle.setTextSize(fontSize);
        poiTitle.setText(title);
    }

    /**
     * state is the panel state wanted for this point; hasPrev and hasNext decide whether the
     * previous and next buttons show.
     */
    public final void showPoi(PoiMapItem poiItem,
                              SlidingUpPanelLayout.PanelState state, boolean hasPrev, boolean hasNext) {
        this.currentPoiId = poiItem.poi.getId();
        // The icon is minus when the point is already a favorite and add otherwise.
        this.favoriteButton.setImageResource(FavoritesHelper.isFavorite(this.currentPoiId) ? R.drawable.minus : R.drawable.add_white);
        this.favoriteButton.setOnClickListener(new FavoriteClickListener(this, poiItem));
        // The play bar starts hidden for each point and is shown again at the end only while the
        // player is playing.
        this.activity.playButtonLayout.setVisibility(View.GONE);
        this.setTitle(poiItem.poi.getTitle());
        CharSequence body;
        if(poiItem.poi.getBody() != null) {
            body = Html.fromHtml(poiItem.poi.getBody());
        } else {
            body = "";
        }
        // Trailing whitespace is cut so the view does not end in blank lines; for example,
        // "Text\n\n" becomes "Text".
        if (body != null) {
            int end;
            for (end = body.length(); end > 0 && Character.isWhitespace(
                    body.charAt(end - 1)); --end) {
                // strip trailing whitespace
            }

            body = body.subSequence(0, end);
        }

        TextView bodyTextView = this.bodyView;
        CharSequence body2Text;
        // An empty body hides its view and clears the old text, so nothing from the previous point
        // remains.
        if(body == null || body.toString().isEmpty()) {
            body2Text = "";
            bodyTextView.setVisibility(View.GONE);
            bodyTextView.setText(body2Text);
        } else {
            bodyTextView.setVisibility(View.VISIBLE);
            bodyTextView.setLinksClickable(true);
            RouteActivity context = this.activity;
            // The movement method reads a static context, so it is pointed at this activity before
            // each use.
            ExternalBrowserMovementMethod.context = context;
            bodyTextView.setMovementMethod(ExternalBrowserMovementMethod.instance);
            bodyTextView.setText(body);
            bodyTextView.setTextColor(android.graphics.Color.WHITE);
            int allowUrls = context.getResources().getColor(R.color.theme_support_or_visited_text_color_inverse);
            bodyTextView.setLinkTextColor(allowUrls);
        }

        CharSequence body2;
        if (poiItem.poi.getBodyLong() != null) {
            body2 = Html.fromHtml(poiItem.poi.getBodyLong());
        } else {
            body2 = "";
        }
        if (body2 != null) {
            int end;
            for (end = body2.length(); end > 0 && Character.isWhitespace(
                    body2.charAt(end - 1)); --end) {
                // strip trailing whitespace
            }

            body2 = body2.subSequence(0, end);
        }

        TextView bodyLongTextView = this.bodyLongView;
        if(body2 == null || body2.toString().isEmpty()) {
            CharSequence emptyText = "";
            bodyLongTextView.setVisibility(View.GONE);
            bodyLongTextView.setText(emptyText);
        } else {
            bodyLongTextView.setVisibility(View.VISIBLE);
            bodyLongTextView.setLinksClickable(true);
            RouteActivity context2 = this.activity;
            ExternalBrowserMovementMethod.context = context2;
            bodyLongTextView.setMovementMethod(ExternalBrowserMovementMethod.instance);
            bodyLongTextView.setText(body2);
            bodyLongTextView.setTextColor(android.graphics.Color.WHITE);
            int color1 = context2.getResources().getColor(R.color.theme_support_or_visited_text_color_inverse);
            bodyLongTextView.setLinkTextColor(color1);
        }

        Contact contact = poiItem.poi.getContact();
        DetailsView detailsView = this.detailsView;
        if (contact != null && detailsView != null) {
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setInfo(contact);
        } else {
            detailsView.setVisibility(View.GONE);
        }

        AudioPlayerView audioPlayer = this.audioPlayer;
        TTSPlayerView ttsPlayer = this.ttsPlayer;
        ImageButton audioButton = this.audioButton;
        // For destination language "ar", the audio player, text-to-speech player and audio button
        // are all hidden, whatever the point carries.
        if (PreferenceStore.instance.getDestinationLanguage().equals("ar")) {
            ttsPlayer.setVisibility(View.GONE);
            audioPlayer.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
        } else {
            PoiViewType viewType = poiItem.poi.getViewType();
            if (viewType != null && viewType.equals(PoiViewType.audio)) {
                audioButton.setVisibility(View.VISIBLE);
            } else {
                audioButton.setVisibility(View.GONE);
            }

            // A point with audio files uses the audio player, and a point without them uses the
            // text-to-speech player. Either one shows only for the audio view type, and the bottom
            // play button stays hidden in both cases.
            if (poiItem.poi.getAudioFiles() != null && poiItem.poi.getAudioFiles().size() != 0) {
                if (viewType != null && viewType.equals(PoiViewType.audio)) {
                    audioPlayer.setVisibility(View.VISIBLE);
                } else {
                    audioPlayer.setVisibility(View.GONE);
                }

                ttsPlayer.setVisibility(View.GONE);
                this.playButton.setVisibility(View.GONE);
                this.playButton.setImageResource(R.drawable.button_tts);
            } else {
                if (viewType != null && viewType.equals(PoiViewType.audio)) {
                    ttsPlayer.setVisibility(View.VISIBLE);
                } else {
                    ttsPlayer.setVisibility(View.GONE);
                }

                audioPlayer.setVisibility(View.GONE);
                this.playButton.setVisibility(View.GONE);
            }
        }

        List videoThumbs = new LinkedList();
        List images = new ArrayList();
        List imageInfos = new ArrayList();
        HashMap citiesViewModeMap = PreferenceStore.instance.getStringMap("citiesViewMode");
        // Offline means no network while the destination's entry in the citiesViewMode map is
        // missing or "online". In that case no images, image infos or video frames are loaded, and
        // the photo and thumbnail strips are hidden.
        boolean offlineMode = !AppState.isNetworkAvailable() && (citiesViewModeMap.get(PreferenceStore.instance.getDestinationIdOrEmpty()) == null || ((String)citiesViewModeMap.get(PreferenceStore.instance.getDestinationIdOrEmpty())).equals("online"));
        if (!offlineMode) {
            images = AppData.getInstance().getImages(poiItem, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
            imageInfos = AppData.getInstance().getImageInfos(poiItem);

            for (VideoFile video : poiItem.poi.getVideoFiles()) {
                videoThumbs.add(AppData.getInstance().getVideoThumbnail(video.getThumbnail()));
            }
        }

        // One listener serves all photo and video views and tells them apart by the index tag set
        // below.
        RouteItemClickListener clickListener = new RouteItemClickListener(this, poiItem);
        this.clearPhotos();
        if (offlineMode) {
            this.photoScroll.setVisibility(View.GONE);
        } else {
            this.photoScroll.setVisibility(View.VISIBLE);
            this.photoScroll.scrollTo(0, 0);
        }

        // The index is shared by photos and then video frames, so tags run on without a gap; for
        // example, three images get 0, 1 and 2, and the first video frame gets 3.
        int thumbIndex = 0;
        if (images != null) {
            Iterator imageIterator = images.iterator();

            while(imageIterator.hasNext()) {
                Drawable[] drawables = (Drawable[])imageIterator.next();
                View pictureView = this.inflater.inflate(R.layout.route_slideshow_picture, null);
                TextView imageProvider = (TextView)pictureView.findViewById(R.id.image_provider);
                // imageInfos is read by the same index, so it must hold an entry for each image. A
                // null entry leaves the provider label as the layout has it, without a click
                // handler.
                String imageProviderValue = (String)imageInfos.get(thumbIndex);
                if(imageProvider != null && imageProviderValue != null) {
                    imageProvider.setVisibility(View.VISIBLE);
                    imageProvider.setOnClickListener(new PhotoClickListener(this, imageProviderValue));
                }

                ImageView photoView = pictureView.findViewById(R.id.photoview);
                // a single portrait photo on a phone is stretched to the full screen width
                if(AGActionBarActivity.layoutSizeMode == 0 && images.size() == 1 && videoThumbs.isEmpty() && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.photoScroll.setLayoutParams(scrollLayoutParams);
                    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.photoContainer.setLayoutParams(containerLayoutParams);
                    LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    FrameLayout pictureFrame = (FrameLayout)pictureView.findViewById(R.id.picture_container);
                    pictureFrame.setPadding(0, 0, 0, 0);
                    pictureFrame.setLayoutParams(frameLayoutParams);
                    FrameLayout.LayoutParams photoLayoutParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoView.setLayoutParams(photoLayoutParams);
                }

                // Each image is an array of drawables indexed by ImageFilter ordinal, and the
                // MOBILE variant is shown.
                photoView.setImageDrawable(drawables[AppData.ImageFilter.MOBILE.ordinal()]);
                photoView.setClickable(true);
                photoView.setFocusable(true);
                photoView.setForeground(this.activity.getResources().getDrawable(R.drawable.highlight_picture, null));
                photoView.setTag(thumbIndex);
                photoView.setOnClickListener(clickListener);
                View playVideoButton = pictureView.findViewById(R.id.vside_play_button);
                playVideoButton.setVisibility(View.GONE);
                this.photoContainer.addView(pictureView);
                ++thumbIndex;
            }

            images.clear();
        }

        Drawable drawable;
        View photoFrame;
        ImageView photoView;
        View playVideoButton;
        // Each video frame is added to the container at the end of its loop step, after its play
        // overlay is made visible.
        for(Iterator iterator = videoThumbs.iterator(); iterator.hasNext(); this.photoContainer.addView(photoFrame)) {
            drawable = (Drawable)iterator.next();
            photoFrame = this.inflater.inflate(R.layout.route_slideshow_picture, null);
            photoView = photoFrame.findViewById(R.id.photoview);
            photoView.setImageDrawable(drawable);
            photoView.setTag(thumbIndex);
            photoView.setOnClickListener(clickListener);
            playVideoButton = photoFrame.findViewById(R.id.vside_play_button);
            playVideoButton.setVisibility(View.VISIBLE);
            ++thumbIndex;
        }

        videoThumbs.clear();
        poiItem.poi.getId();
        RelativeLayout thumbLayout = this.activity.findViewById(R.id.thumbsLayout);
        if(offlineMode) {
            thumbLayout.setVisibility(View.GONE);
        } else {
            this.thumbStrip.removeAllViews();
            this.thumbStrip.removeAllViewsInLayout();
            ImageView[] imgThumbs = new ImageView[30];
            int margin;
            int size;
            LinearLayout.LayoutParams lp;
            // Thumbnail sizes derive from map_thumb_width. With a width of 240 px in layout mode
            // 0, size is 80, the margin is 10 on each side and thumbStep is 100. In other modes,
            // size is 120, the margin of 20 is split as 10 per side and thumbStep is 140.
            if(AGActionBarActivity.layoutSizeMode == 0) {
                float imageWidth = AGApplication.instance.getResources().getDimension(R.dimen.map_thumb_width);
                size = (int)(imageWidth / 3);
                margin = size / 8;
                lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                this.thumbStep = margin * 2 + size;
            } else {
                size = (int)(AGApplication.instance.getResources()
                        .getDimension(R.dimen.map_thumb_width) / 2);
                margin = size / 6;
                lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = margin/2;
                lp.rightMargin = margin/2;
                this.thumbStep = size + margin;
            }

            // Looked up on the activity rather than inside the sliding panel, like the arrow
            // buttons below.
            RelativeLayout thumbsView = activity.findViewById(R.id.thumbsLayout);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin is twice the computed margin, for example 20 px in mode 0 with the
            // numbers above.
            layoutParams.topMargin = margin * 2;
            thumbsView.setLayoutParams(layoutParams);
            // Reset before the walk, because addPhotoThumbs counts on from the current value.
            this.thumbCount = 0;

            this.addPhotoThumbs(SlidingPanelActivity.getFilterMenuItems(),
                    imgThumbs, poiItem, lp);

            for(int index = 0; index < this.thumbCount; ++index) {
                // A failing addView skips that thumbnail, and the rest are still added.
                try {
                    this.thumbStrip.addView(imgThumbs[index]);
                } catch (Exception ignored) {
                }
            }

            RouteActivity context3 = this.activity;
            DisplayMetrics displayMetrics = context3.getResources().getDisplayMetrics();
            int thumbWidth = this.thumbCount * this.thumbStep;
            // Space for thumbnails is the screen width less 40 dp. For example, 1080 px at density
            // 3 leaves 960, so ten thumbnails with a step of 100 need 1000 and the scroll arrows
            // appear.
            size = displayMetrics.widthPixels - (int)(40.0F * displayMetrics.density);
            ImageView btnLeft = context3.findViewById(R.id.btnChgThumbs_LL);
            ImageView btnRight = context3.findViewById(R.id.btnChgThumbs_RR);
            // scroll arrows are only needed when the thumbnails do not fit
            if(size > thumbWidth) {
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
            } else {
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
            }

            RouteActivity routeActivity = this.activity;
            ImageView ll = routeActivity.findViewById(R.id.btnChgThumbs_LL);
            ImageView rr = routeActivity.findViewById(R.id.btnChgThumbs_RR);
            // The activity itself handles touches on both arrows.
            ll.setOnTouchListener(routeActivity);
            rr.setOnTouchListener(routeActivity);
        }

        // The info button and view show only for a non-empty board text, which is parsed as HTML;
        // otherwise the view is emptied.
        if (poiItem.poi.getBoard() != null
                && !poiItem.poi.getBoard().isEmpty()) {
            this.infoButton.setVisibility(View.VISIBLE);
            this.infoView.setInfo(Html.fromHtml(poiItem.poi.getBoard()));
            this.infoView.setVisibility(View.VISIBLE);
        } else {
            this.infoButton.setVisibility(View.GONE);
            this.infoView.setVisibility(View.GONE);
            this.infoView.setInfo("");
        }

        ImageButton navButton = this.prevButton;
        int navVisibility;
        if (hasPrev) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            navVisibility = 0;
        } else {
            navVisibility = 8;
        }

        navButton.setVisibility(navVisibility);
        navButton = this.nextButton;
        if (hasNext) {
            navVisibility = 0;
        } else {
            navVisibility = 8;
        }

        navButton.setVisibility(navVisibility);
        this.nextButton.setOnClickListener(new PlayClickListener());
        this.prevButton.setOnClickListener(new RefreshClickListener());

        // Applies the state only when it opens the panel further, so a less open requested state
        // leaves the panel as it is.
        if (openness(this.slidingPanel.getPanelState()) < openness(state)) {
            this.slidingPanel.setPanelState(state);
        }

        // Each new point starts scrolled to the top of its content.
        this.scrollView.scrollTo(0, 0);

        if (PoiPlayer.instance.isPlaying()){
            this.activity.playButtonLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * While playing, the pause icon and the play bar are shown; a free or paused player gets the
     * play icon, and in any other state the icon is left as it is. This method never hides the
     * play bar.
     */
    public final void updatePlayState() {
        PoiPlayer player = PoiPlayer.instance;
        boolean playing = player.isPlaying();
        ImageButton audioButton = this.audioButton;

        if(playing) {
            audioButton.setImageResource(R.drawable.button_pause);
            this.activity.playButtonLayout.setVisibility(View.VISIBLE);
            return;
        }

        if(!player.isFree() && !player.isPaused()) {
            return;
        }

        audioButton.setImageResource(R.drawable.button_play_white);
    }

    /**
     * Ranks states by how far the panel is open, and any other state, such as HIDDEN or DRAGGING,
     * ranks 0. For example, going from COLLAPSED to ANCHORED applies (1 < 2), while a request for
     * COLLAPSED on an EXPANDED panel does not (3 > 1).
     */
    private static int openness(SlidingUpPanelLayout.PanelState state) {
        switch (state) {
            case EXPANDED:
                return 3;
            case ANCHORED:
                return 2;
            case COLLAPSED:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Lets go of what the panel holds when its screen is destroyed: the photo thumbs and its
     * registrations with the route controller and the player.
     */
    public final void release() {
        clearPhotos();
        RouteController.getInstance().removeListener(AudioStateEvent.class, this.favoriteEventHandler);
        RouteController.getInstance().removeListener(PlayerStateEvent.class, this.playEventHandler);
        // Guarded like the constructor, since the list lives on the shared player and is removed
        // from only when present.
        if (PoiPlayer.instance.stateListeners != null) {
            PoiPlayer.instance.stateListeners.remove(this.panelListener);
        }
    }
}
