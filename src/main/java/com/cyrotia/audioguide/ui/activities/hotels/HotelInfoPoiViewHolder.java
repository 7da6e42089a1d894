/*
 * Binds one POI detail page for phone and tablet layouts: title, short and long body text, contact
 * details, PDF attachments, an image strip with page dots, the board text and the audio or
 * text-to-speech player. The constructor looks up the views, registers listeners with
 * RouteController and PoiPlayer, and decides once whether images are hidden. The static populate
 * method then fills the views from a PoiMapItem. It reads the activity's tabletMode and the shared
 * AGActionBarActivity.layoutSizeMode and displayMetrics, and it sets the activity's startPending
 * flag when any text holds link-like content. openMap starts FastMapActivity, or shows a toast
 * when the offline data for the destination doesn't allow it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.TypedTag;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.MyScrollView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import app.adapters.ClickRouter;
import androidx.core.content.res.ResourcesCompat;
import app.dispatch3.RouteController;
import events.AudioStateEvent;
import events.MapRouteEvent;
import events.PlayerStateEvent;
import app.guide.model.PoiMapItem;
import app.hotels.listeners.MenuPopup;
import app.listeners.InternalBrowserMovementMethod;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import guide.player.PoiPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Binds the POI detail views of one page for both phone and tablet layouts.
 */
public final class HotelInfoPoiViewHolder {

    /**
     * Owning activity; the holder reads and writes its fields directly, among them menuPopup,
     * playIcon, titleView7, tabletMode, startPending and searchItemOpened.
     */
    public final HotelInfoPOIActivity activity;

    /**
     * Used in the constructor for the favorite checks, in updateFavoriteIcon for the
     * MapRouteEvent, and by openMap as the "poiId" extra.
     */
    public final String poiId;
    /**
     * Read only by the constructor, to choose between the audio player and the TTS player;
     * populate takes its item as a parameter instead.
     */
    public final PoiMapItem poiData;

    /**
     * Built from the constructor's context argument, not from activity; populate uses it to
     * inflate one layout per image.
     */
    public final LayoutInflater inflater;

    public final ImageButton favoriteButton;
    public final TextView bodyText;
    public final TextView bodyLongText;
    public final HorizontalScrollView imageScroll;
    public final LinearLayout imagesContainer;
    public final LinearLayout dotsContainer;
    public final MyScrollView scrollView;
    public final DetailsView detailsView;
    public final InfoView boardInfoView;
    public final PdfAttachmentsView attachmentsView;
    public final AudioPlayerView audioPlayer;
    public final TTSPlayerView ttsPlayer;
    public final ImageButton playButton;
    public final LinearLayout infoSection;

    /**
     * Computed once in the constructor; when true, populate skips loading image names, so no image
     * views and no dots are added.
     */
    public final boolean hideImages;

    /**
     * Kept as fields so the same instances registered with RouteController stay reachable from the
     * holder.
     */
    public final ToggleStateListener eventListener;
    public final ToggleStateListener secondEventListener;
    /**
     * Appended to PoiPlayer.instance.stateListeners, so every constructed holder adds one more
     * entry to that shared list.
     */
    public final TypedTag stateListener;

    /**
     * Binds the holder to an already inflated page view.
     */
    public HotelInfoPoiViewHolder(HotelInfoPOIActivity activity,
                                  HotelInfoPOIActivity context,
                                  ViewGroup root,
                                  String poiId,
                                  PoiMapItem poiData) {
        // Precondition: root must be the inflated page containing every id looked up below except
        // baseDetails, which may be absent; a missing required view fails later with a
        // NullPointerException when it is used.
        this.activity = activity;

        this.inflater = LayoutInflater.from(context);

        this.poiId = poiId;
        this.poiData = poiData;

        this.favoriteButton = root.findViewById(R.id.fav_imageButton);
        // A POI that isUserFavorite reports true for has its button hidden, but the icon below is
        // still set from isFavorite in either case.
        if (FavoritesHelper.isUserFavorite(poiId)) {
            favoriteButton.setVisibility(View.GONE);
        }
        favoriteButton.setImageResource(FavoritesHelper.isFavorite(poiId)
                ? R.drawable.fav_active
                : R.drawable.fav_icon);

        this.bodyText = root.findViewById(R.id.title2); // short
        this.dotsContainer = root.findViewById(R.id.dots_container);
        this.bodyLongText = root.findViewById(R.id.title3); // long
        this.imageScroll = root.findViewById(R.id.item_image_scrollview);
        this.imagesContainer = root.findViewById(R.id.item_images_holder);

        // Transparent backgrounds let the page background show behind both body texts on phone and
        // tablet.
        this.bodyText.setBackgroundColor(Color.TRANSPARENT);
        this.bodyLongText.setBackgroundColor(Color.TRANSPARENT);

        this.scrollView = root.findViewById(R.id.my_scroll_view);
        this.detailsView = root.findViewById(R.id.baseDetails);
        // baseDetails exists only in some layouts; showContact makes the same null check before
        // using it.
        if (this.detailsView != null) {
            this.detailsView.setContext(activity);
        }
        // Looked up through the whole activity rather than root, and showAttachments uses it
        // without a null check, so the activity layout must contain pdf_attachments.
        this.attachmentsView = activity.findViewById(R.id.pdf_attachments);
        this.boardInfoView = root.findViewById(R.id.baseInfo);

        this.infoSection = root.findViewById(R.id.info_section_poi);
        this.audioPlayer = root.findViewById(R.id.audio_player_view);
        this.ttsPlayer = root.findViewById(R.id.tts_player);
        this.playButton = root.findViewById(R.id.start_player_icon);
        // Clicks on the play icon go through a ClickRouter that is bound to this holder.
        this.playButton.setOnClickListener(new ClickRouter(this, 18));

        this.imageScroll.setOnTouchListener(new ActivityTouchListener(this, 2));

        this.eventListener = new ToggleStateListener(this, 0);
        // Both RouteController listeners are bound to this holder and differ only in their
        // selector, 0 for AudioStateEvent and 1 for PlayerStateEvent.
        RouteController.getInstance().addListener(AudioStateEvent.class, this.eventListener);

        this.secondEventListener = new ToggleStateListener(this, 1);
        RouteController.getInstance().addListener(PlayerStateEvent.class, this.secondEventListener);

        this.stateListener = new com.cyrotia.audioguide.ui.activities.TypedTag(this, 1);
        PoiPlayer poiPlayer = PoiPlayer.instance;
        // The shared listener list is created on the player singleton the first time any holder
        // needs it; later holders append to that same list.
        java.util.ArrayList stateListeners = poiPlayer.stateListeners;
        if (stateListeners == null) {
            stateListeners = new java.util.ArrayList();
            poiPlayer.stateListeners = stateListeners;
        }
        stateListeners.add(this.stateListener);

        // Decide image visibility from the city's view mode.
        HashMap citiesViewModes = PreferenceStore.instance.getStringMap("citiesViewMode");
        boolean hideImagesByMode;
        // Online, images are always shown. Offline, a destination with no stored mode hides them,
        // the mode "online" hides them and any other mode shows them; for example, offline with
        // mode "100" gives hideImagesByMode false.
        if (!AppState.isNetworkAvailable()) {
            if (citiesViewModes.get(PreferenceStore.instance.getDestinationIdOrEmpty()) != null) {
                String mode = (String) citiesViewModes.get(PreferenceStore.instance.getDestinationIdOrEmpty());
                Objects.requireNonNull(mode);
                hideImagesByMode = mode.equals("online");
            } else {
                hideImagesByMode = true;
            }
        } else {
            hideImagesByMode = false;
        }
        this.hideImages = hideImagesByMode;

        if (this.hideImages) {
            this.imageScroll.setVisibility(View.GONE);
        } else {
            this.imageScroll.setVisibility(View.VISIBLE);
        }

        // The info section is only ever made visible here, never hidden, so while nothing is
        // playing it keeps its layout visibility.
        if (PoiPlayer.instance.isPlaying()) {
            this.infoSection.setVisibility(View.VISIBLE);
        }

        try {
            // Audio files present: the recorded-audio player is shown and the TTS player hidden;
            // none or null: the TTS player is shown instead. The play button is hidden either way.
            // Any exception here is logged and the views keep their layout visibility.
            if (poiData.poi.getAudioFiles() != null && poiData.poi.getAudioFiles().size() != 0) {
                this.audioPlayer.setVisibility(View.VISIBLE);
                this.ttsPlayer.setVisibility(View.GONE);
                this.playButton.setVisibility(View.GONE);
                this.playButton.setImageResource(R.drawable.ic_poi_hotel_play);
            } else {
                this.ttsPlayer.setVisibility(View.VISIBLE);
                this.audioPlayer.setVisibility(View.GONE);
                this.playButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoPOIActivity", "Exception!!!", e);
        }

        // Both body texts are made selectable, focusable and long-clickable so that users can
        // select and copy text.
        this.bodyText.setTextIsSelectable(true);
        this.bodyText.setFocusable(true);
        this.bodyText.setLongClickable(true);
        this.bodyLongText.setTextIsSelectable(true);
        this.bodyLongText.setFocusable(true);
        this.bodyLongText.setLongClickable(true);
    }

    /**
     * Dispatches a MapRouteEvent for this POI, then schedules a one-shot sync of the play/pause
     * icons in the activity's menu popup and play icon.
     */
    public final void updateFavoriteIcon() {
        RouteController.getInstance().dispatch(new MapRouteEvent(this.poiId));
        // The player state is read one second later on the UI thread, without blocking it.
        this.playButton.postDelayed(() -> {
        PoiPlayer player = PoiPlayer.instance;
        boolean isPlaying = player.isPlaying();
        HotelInfoPOIActivity outer = this.activity;
        // Playing: menu item 2 and playIcon show pause. If menuPopup is null, only playIcon
        // changes. The adapter is set on the grid again after notifyDataSetChanged so that it
        // rebinds its items.
        if (isPlaying) {
            MenuPopup menuPopup = outer.menuPopup;
            if (menuPopup != null) {
                menuPopup.setItemIcon(2, R.drawable.pause);
                outer.menuPopup.adapter.notifyDataSetChanged();
                MenuPopup menuPopup2 = outer.menuPopup;
                menuPopup2.gridView.setAdapter(menuPopup2.adapter);
            }
            outer.playIcon.setImageResource(R.drawable.menu_image_pause);
            return;
        }
        // Free or paused gives the play icons; a player in none of these three states leaves both
        // icons unchanged.
        if (player.isFree() || player.isPaused()) {
            MenuPopup menuPopup3 = outer.menuPopup;
            if (menuPopup3 != null) {
                menuPopup3.setItemIcon(2, R.drawable.play);
                outer.menuPopup.adapter.notifyDataSetChanged();
                MenuPopup menuPopup4 = outer.menuPopup;
                menuPopup4.gridView.setAdapter(menuPopup4.adapter);
            }
            outer.playIcon.setImageResource(R.drawable.menu_image_play);
        }
        }, 1000);
    }

    /**
     * Static, and the item may differ from holder.poiData; everything shown on the page comes from
     * poiMapItem. Call it only after the constructor has looked up the views; it may be called
     * again to refill the same holder.
     */
    public static void populate(HotelInfoPoiViewHolder holder, PoiMapItem poiMapItem) {
        HotelInfoPOIActivity outerInstance = holder.activity;

        // Refreshes the shared static metrics that every size computation below, and the dot
        // scroll listener's screen width, rely on.
        AGActionBarActivity.displayMetrics = outerInstance.getResources().getDisplayMetrics();
        outerInstance.titleView.setText(outerInstance.activityTitle);
        // titleView7 is optional; when it is absent, only fitTitleText runs for the title.
        TextView textView = outerInstance.titleView7;
        if (textView != null) {
            float titleSizeSp = 0.0f;

            // Phone: the base padding is 12dp on left, top and bottom. Mode 2 overrides it with
            // 22/22/8/26dp and 26sp, mode 1 with 14/14/6/14dp and 24sp, and any other mode keeps
            // it with 22sp. For example, at density 2.0 in mode 1 the padding becomes 28, 28, 12,
            // 28 px.
            if (!outerInstance.tabletMode) {
                int padding = (int) (12.0f * AGActionBarActivity.displayMetrics.density);
                textView.setPadding(padding, padding, 0, padding);

                if (AGActionBarActivity.layoutSizeMode == 2) {
                    TextView tv = outerInstance.titleView7;
                    float density = AGActionBarActivity.displayMetrics.density;
                    tv.setPadding(
                            (int) (22.0f * density),
                            (int) (22.0f * density),
                            (int) (8.0f * density),
                            (int) (26.0f * density)
                    );
                    titleSizeSp = 26.0f;
                } else if (AGActionBarActivity.layoutSizeMode == 1) {
                    TextView tv = outerInstance.titleView7;
                    float density = AGActionBarActivity.displayMetrics.density;
                    int paddingSizeM = (int) (14.0f * density);
                    tv.setPadding(
                            paddingSizeM,
                            paddingSizeM,
                            (int) (6.0f * density),
                            paddingSizeM
                    );
                    titleSizeSp = 24.0f;
                } else {
                    titleSizeSp = 22.0f;
                }
            } else {
                // Tablet leaves the padding from the layout and only sizes the text: 28sp in mode
                // 2, 22sp otherwise.
                if (AGActionBarActivity.layoutSizeMode == 2) {
                    titleSizeSp = 28.0f;
                } else {
                    titleSizeSp = 22.0f;
                }
            }

            outerInstance.titleView7.setTextSize(titleSizeSp);
            outerInstance.titleView7.setText(poiMapItem.poi.getTitle());

        }

        outerInstance.fitTitleText();

        TextView bodyTextView = holder.bodyText;
        String body = poiMapItem.poi.getBody();
        // Trims only trailing whitespace from the HTML-converted body. If the conversion yields
        // "Hi\n\n", length starts at 4, the loop passes the two newlines, stops at index 1 and
        // keeps "Hi". An empty or all-whitespace result, or a null body, leaves "".
        CharSequence trimmedBody = "";
        if (body != null) {
            CharSequence fromHtml = Html.fromHtml(body);
            if (fromHtml != null) {
                int length = fromHtml.length();
                while (true) {
                    length--;
                    if (length < 0) {
                        break;
                    }
                    if (!Character.isWhitespace(fromHtml.charAt(length))) {
                        trimmedBody = fromHtml.subSequence(0, length + 1);
                        break;
                    }
                }
            }
        }
        if (trimmedBody != null && !trimmedBody.toString().isEmpty()) {
            // Mode 2 uses 22sp with 24dp side and 20dp top padding, mode 1 uses 20sp with 20dp
            // padding; mode 0 keeps the layout's size and padding.
            if (AGActionBarActivity.layoutSizeMode == 2) {
                bodyTextView.setTextSize(22.0f);

                int horizontalPadding = (int) (AGActionBarActivity.displayMetrics.density * 24.0f);
                bodyTextView.setPadding(horizontalPadding, (int) (AGActionBarActivity.displayMetrics.density * 20.0f), horizontalPadding, 0);
            } else if (AGActionBarActivity.layoutSizeMode == 1) {
                bodyTextView.setTextSize(20.0f);
                int padding = (int) (AGActionBarActivity.displayMetrics.density * 20.0f);
                bodyTextView.setPadding(padding, padding, padding, 0);
            }
            bodyTextView.setVisibility(View.VISIBLE);
            bodyTextView.setLinksClickable(true);
            bodyTextView.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
            // One shared movement method serves both body texts, so its fields are reset before
            // each setText and apply to every view using it.
            InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
            InternalBrowserMovementMethod.sharedInstance().caseId = null;
            bodyTextView.setText(trimmedBody);
            // Text is black on the tablet's light background and white on the phone layout.
            if (outerInstance.tabletMode) {
                bodyTextView.setTextColor(Color.BLACK);
            } else {
                bodyTextView.setTextColor(Color.WHITE);
            }
            bodyTextView.setLinkTextColor(outerInstance.getResources().getColor(R.color.textview_link_color, outerInstance.getTheme()));
        } else {
            bodyTextView.setVisibility(View.GONE);
            bodyTextView.setText("");
        }

        TextView bodyLongTextView = holder.bodyLongText;
        String bodyLong = poiMapItem.poi.getBodyLong();
        CharSequence trimmedBodyLong = "";
        if (bodyLong != null) {
            CharSequence fromHtml2 = Html.fromHtml(bodyLong);
            if (fromHtml2 != null) {
                int length2 = fromHtml2.length();
                while (true) {
                    length2--;
                    if (length2 < 0) {
                        break;
                    }
                    if (!Character.isWhitespace(fromHtml2.charAt(length2))) {
                        trimmedBodyLong = fromHtml2.subSequence(0, length2 + 1);
                        break;
                    }
                }
            }
        }
        // Same trailing trim and display rules as the short body, except that the padding is left
        // as the layout sets it.
        if (trimmedBodyLong == null || trimmedBodyLong.toString().isEmpty()) {
            bodyLongTextView.setVisibility(View.GONE);
            bodyLongTextView.setText("");
        } else {
            if (AGActionBarActivity.layoutSizeMode == 2) {
                bodyLongTextView.setTextSize(22.0f);
            } else if (AGActionBarActivity.layoutSizeMode == 1) {
                bodyLongTextView.setTextSize(20.0f);
            }
            bodyLongTextView.setVisibility(View.VISIBLE);
            bodyLongTextView.setLinksClickable(true);
            bodyLongTextView.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
            InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
            InternalBrowserMovementMethod.sharedInstance().caseId = null;
            bodyLongTextView.setText(trimmedBodyLong);
            if (outerInstance.tabletMode) {
                bodyLongTextView.setTextColor(Color.BLACK);
            } else {
                bodyLongTextView.setTextColor(Color.WHITE);
            }
            bodyLongTextView.setLinkTextColor(outerInstance.getResources().getColor(R.color.textview_link_color));
        }
        Poi poi = poiMapItem.poi;
        holder.showContact(poi.getContact());
        // The patterns match an http or https URL, a #word and an @word. They run on the raw HTML,
        // so a URL inside a tag attribute also counts. populate only ever sets startPending to
        // true and never clears it.
        String[] linkPatterns = {"([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])", "#[\\w]+", "@[\\w]+"};
        String body2 = poiMapItem.poi.getBody();
        if (body2 != null) {
            for (int i = 0; i < 3; i++) {
                if (Pattern.compile(linkPatterns[i]).matcher(body2).find()) {
                    outerInstance.startPending = true;
                    break;
                }
            }
        }
        // The long body and then the contact's web address are checked only while no earlier
        // source has already set the flag.
        if (!outerInstance.startPending) {
            String bodyLong2 = poiMapItem.poi.getBodyLong();
            if (bodyLong2 != null) {
                for (int i = 0; i < 3; i++) {
                    if (Pattern.compile(linkPatterns[i]).matcher(bodyLong2).find()) {
                        outerInstance.startPending = true;
                        break;
                    }
                }
            }
        }
        if (!outerInstance.startPending && poi.getContact() != null && poi.getContact().getWeb() != null && !poi.getContact().getWeb().isEmpty()) {
            outerInstance.startPending = true;
        }
        // A null or empty list hides the attachments view.
        List attachments = poiMapItem.poi.getAttachments();
        holder.showAttachments(attachments);
        List<String[]> imageNames = new ArrayList();
        List imageInfos = new ArrayList();
        // When images are hidden, both lists stay empty, so the loop below adds nothing and the
        // dots are not built.
        if (!holder.hideImages) {
            imageNames = AppData.getInstance().getImagesNames(poiMapItem, AppData.ImageFilter.MOBILE, 20);
            imageInfos = AppData.getInstance().getImageInfos(poiMapItem);
        }
        // Clearing first keeps a repeated populate from stacking image views from the previous
        // item.
        holder.clearImages();


        final HorizontalScrollView horizontalScrollView = holder.imageScroll;
        horizontalScrollView.scrollTo(0, 0);


        int dotIndex = 0;
        // imagePosition is the image's position; click listeners and tags use it zero-based, content
        // descriptions one-based. imageInfos is read at the same index and must be at least as
        // long as imageNames.
        if (imageNames != null) {
            int imagePosition = 0;
            for (String[] names : imageNames) {
                View inflate;
                View typedTag;
                // Phone branch: the link button appears only when this image has info text, and it
                // gets an ImageLoadClickListener with that text.
                if (!outerInstance.tabletMode) {
                    inflate = holder.inflater.inflate(R.layout.poi_hotel_mobile_photo_layout, null);
                    TextView linkButton = inflate.findViewById(R.id.link_btn);
                    String imageInfo = (String) imageInfos.get(imagePosition);
                    if (linkButton != null && imageInfo != null) {
                        linkButton.setVisibility(View.VISIBLE);
                        linkButton.setOnClickListener(new ImageLoadClickListener(holder, imageInfo, 1));
                    }
                    ImageView poiImageBig = (ImageView) inflate.findViewById(R.id.poi_image);
                    poiImageBig.setContentDescription(outerInstance.getString(R.string.poi_image_btn_desc, Integer.valueOf(imagePosition + 1)));

                    // A single phone image in mode 0 and portrait is widened to the full
                    // screen width and center-cropped.
                    if (AGActionBarActivity.layoutSizeMode == 0 && imageNames.size() == 1 && outerInstance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
                        holder.imagesContainer.setLayoutParams(new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        final FrameLayout frameLayout = (FrameLayout) inflate.findViewById(R.id.poi_image_big_holder_fl);
                        frameLayout.setPadding(0, 0, 0, 0);
                        frameLayout.setLayoutParams(layoutParams);
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT);
                        poiImageBig.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        poiImageBig.setLayoutParams(layoutParams2);
                    }
                    AppData instance = AppData.getInstance();
                    AppData.ImageFilter imageFilter = AppData.ImageFilter.MOBILE;
                    // Each names entry holds one name per ImageFilter, indexed by ordinal; a null
                    // drawable leaves the image view as the layout sets it.
                    Drawable imageByName = instance.getImageByName(names[imageFilter.ordinal()], poiImageBig);
                    if (imageByName != null) {
                        poiImageBig.setImageDrawable(imageByName);
                    }
                    poiImageBig.setForeground(ResourcesCompat.getDrawable(AGApplication.instance.getResources(), R.drawable.highlight, null));
                    // The zero-based position is stored as the tag and passed to the click
                    // listener so that a tap can be mapped back to its image.
                    poiImageBig.setTag(Integer.valueOf(imagePosition));
                    poiImageBig.setOnClickListener(new PoiClickListener(holder, imagePosition, 2));
                    inflate.findViewById(2131363978).setVisibility(View.GONE);
                    typedTag = inflate;
                    imagePosition++;
                    holder.imagesContainer.addView(typedTag);
                } else {
                    // Tablet branch: the cast binds before the multiplication, so a dimension of
                    // 20.6px gives a max-button size of 20*2 = 40px. Its right margin is 8dp, or
                    // 16dp in mode 2.
                    View inflate2 = holder.inflater.inflate(R.layout.poi_hotel_photo_layout, null);
                    ImageView imageButton = inflate2.findViewById(R.id.poi_image_max_btn);
                    int dimension2 = (int) outerInstance.getResources().getDimension(R.dimen.margin_zero_point_five) * 2;
                    FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(dimension2, dimension2);
                    layoutParams3.rightMargin = (int) (AGActionBarActivity.displayMetrics.density * 8.0f);
                    if (AGActionBarActivity.layoutSizeMode == 2) {
                        layoutParams3.rightMargin = (int) (AGActionBarActivity.displayMetrics.density * 16.0f);
                    }
                    layoutParams3.gravity = Gravity.BOTTOM | Gravity.END;
                    imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageButton.setLayoutParams(layoutParams3);
                    imageButton.setContentDescription(outerInstance.getString(R.string.poi_image_max_btn_desc, Integer.valueOf(imagePosition + 1)));
                    ImageView minButton = inflate2.findViewById(R.id.poi_image_min_btn);
                    String imageInfo = (String) imageInfos.get(imagePosition);
                    if (minButton != null && imageInfo != null) {
                        minButton.setVisibility(View.VISIBLE);
                        // The min button sits to the left of the max button. At density 2, mode 0
                        // and a 20px dimension: max 40px with 16px margin, so min is 28px with
                        // right margin 16*2+40 = 72 and bottom margin (int)(28*0.22) = 6.
                        int dimension3 = (int) (outerInstance.getResources().getDimension(R.dimen.margin_zero_point_five) * 1.4f);
                        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(dimension3, dimension3);
                        layoutParams5.rightMargin = (layoutParams3.rightMargin * 2) + dimension2;
                        layoutParams5.bottomMargin = (int) (dimension3 * 0.22f);
                        layoutParams5.gravity = Gravity.BOTTOM | Gravity.END;
                        minButton.setScaleType(ImageView.ScaleType.FIT_XY);
                        minButton.setLayoutParams(layoutParams5);
                        minButton.setOnClickListener(new ImageLoadClickListener(holder, imageInfo, 0));
                    }
                    ImageView imageView = inflate2.findViewById(R.id.poi_image);
                    imageView.setContentDescription(outerInstance.getString(R.string.poi_image_btn_desc, Integer.valueOf(imagePosition + 1)));
                    // One image in portrait spans the screen at the maximized height; several
                    // images each get that size plus a 100dp segue overlay at the bottom.
                    if (imageNames.size() == 1 && outerInstance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        horizontalScrollView.setLayoutParams(new RelativeLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        holder.imagesContainer.setLayoutParams(new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout.LayoutParams holderLayoutParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        final FrameLayout imageHolder = (FrameLayout) inflate2.findViewById(R.id.poi_image_big_holder_fl);
                        imageHolder.setPadding(0, 0, 0, 0);
                        imageHolder.setLayoutParams(holderLayoutParams);
                        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                (int) holder.activity.getResources().getDimension(R.dimen.image_layout_maximized_image_height));
                        layoutParams7.bottomMargin = (int) holder.activity.getResources().getDimension(R.dimen.margin_zero_point_five);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(layoutParams7);
                    } else if (imageNames.size() > 1 && outerInstance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                (int) holder.activity.getResources().getDimension(R.dimen.image_layout_maximized_image_height));
                        layoutParams4.bottomMargin = (int) outerInstance.getResources().getDimension(R.dimen.margin_zero_point_five);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(layoutParams4);
                        ImageView segueBackground = inflate2.findViewById(R.id.segue_background);
                        if (segueBackground != null) {
                            FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                    (int) (AGActionBarActivity.displayMetrics.density * 100.0f));
                            layoutParams6.gravity = Gravity.BOTTOM;
                            layoutParams6.bottomMargin = (int) outerInstance.getResources().getDimension(R.dimen.margin_zero_point_five);
                            segueBackground.setAdjustViewBounds(true);
                            segueBackground.setLayoutParams(layoutParams6);
                            segueBackground.setVisibility(View.VISIBLE);
                        }
                    }
                    AppData.ImageFilter imageFilter2 = AppData.ImageFilter.MOBILE;
                    // Tablet images load through ResourceProvider rather than AppData, using the
                    // same MOBILE-filter name.
                    Drawable drawableResourceByNameFromMedia2 = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(names[imageFilter2.ordinal()], imageView);
                    if (drawableResourceByNameFromMedia2 != null) {
                        imageView.setImageDrawable(drawableResourceByNameFromMedia2);
                    }
                    imageView.setForeground(ResourcesCompat.getDrawable(AGApplication.instance.getResources(), R.drawable.highlight, null));
                    imageButton.setForeground(ResourcesCompat.getDrawable(AGApplication.instance.getResources(), R.drawable.highlight_max, null));
                    imageView.setTag(Integer.valueOf(imagePosition));
                    // The image and its max button share the position but use different listener
                    // selectors, 0 and 1; the phone image uses 2.
                    imageView.setOnClickListener(new PoiClickListener(holder, imagePosition, 0));
                    imageButton.setOnClickListener(new PoiClickListener(holder, imagePosition, 1));
                    typedTag = inflate2;
                    imagePosition++;
                    holder.imagesContainer.addView(typedTag);
                }
            }
            LinearLayout linearLayout;
            // Dots appear only on tablets, when the container exists and there are at least two
            // images. Their size is 0.6 of the margin dimension, with 1.3 of it as bottom padding,
            // and each tag is the index as a string.
            if (outerInstance.tabletMode && (linearLayout = holder.dotsContainer) != null && imageNames.size() > 1) {
                linearLayout.setVisibility(View.VISIBLE);
                float dimension4 = outerInstance.getResources().getDimension(R.dimen.margin_zero_point_five);
                linearLayout.setPadding(0, 0, 0, (int) (dimension4 * 1.3f));
                linearLayout.removeAllViews();
                final int dotSizePx = (int) (dimension4 * 0.6f);
                while (dotIndex < imageNames.size()) {
                    ImageView dot = new ImageView(outerInstance);
                    dot.setImageResource(R.drawable.ic_poi_hotel_dots_normal);
                    dot.setLayoutParams(new LinearLayout.LayoutParams(dotSizePx, dotSizePx));
                    dot.setTag("" + dotIndex);
                    linearLayout.addView(dot, dotIndex);
                    dotIndex++;
                }
                linearLayout.requestLayout();
                final int screenW = AGActionBarActivity.displayMetrics.widthPixels;
                // The first dot starts tinted as the current one; the scroll listener gets the
                // screen width as read at this moment.
                ImageView firstDot = (ImageView) linearLayout.getChildAt(0);
                firstDot.setColorFilter(Color.argb(255, 220, 56, 65));
                final ViewTreeObserver vto = horizontalScrollView.getViewTreeObserver();
                vto.addOnScrollChangedListener(new ScrollIndicatorListener(screenW, 1, holder));
            }
            // The list is cleared once its views and dots have been built.
            imageNames.clear();
        }
        String board = poiMapItem.poi.getBoard();
        InfoView infoView = holder.boardInfoView;
        // A null or blank board hides the info view and clears its text.
        if (board == null || poiMapItem.poi.getBoard().trim().isEmpty()) {
            infoView.setVisibility(View.GONE);
            infoView.setInfo("");
        } else {
            infoView.setVisibility(View.VISIBLE);
            String trim = poiMapItem.poi.getBoard().trim();
            // "<br />" is first normalized to "<br/>". Text with a tag pair is rendered as HTML;
            // "Breakfast<br />Dinner" has no closing tag but contains "<br/>", so it is rendered
            // as HTML too; "Open daily" is set as plain text.
            if (Pattern.compile("<\\s*.+[^>]*>(.*?)<\\s*/\\s*.+>").matcher(trim.replace("<br />", "<br/>")).find()) {
                infoView.setInfo(Html.fromHtml(trim.replace("<br />", "<br/>"), 0));
            } else {
                String replace = trim.replace("<br />", "<br/>");
                if (replace.contains("<br/>")) {
                    infoView.setInfo(Html.fromHtml(replace, 0));
                } else {
                    infoView.setInfo(trim);
                }
            }
            // Only tablets recolor the board text; phones keep the layout's color.
            if (outerInstance.tabletMode) {
                infoView.setTextColor(Color.BLACK);
            }
            String board2 = trim.replace("<br />", "<br/>");
            String[] boardPatterns = {"([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])", "#[\\w]+", "@[\\w]+"};
            // The board text is scanned with the same link patterns and can also set startPending.
            for (int i = 0; i < 3; i++) {
                if (Pattern.compile(boardPatterns[i]).matcher(board2).find()) {
                    outerInstance.startPending = true;
                    break;
                }
            }
        }

        final MyScrollView scrollView = holder.scrollView;
        final ViewTreeObserver vto2 = scrollView.getViewTreeObserver();
        // Scrolls the page to the top after the next layout. The listener removes itself, so later
        // global layouts leave the scroll position alone.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.smoothScrollTo(0, 0);
            }
        });


    }

    /**
     * Fills and shows the details view for a non-null contact and hides it for null; when the
     * layout has no details view, nothing happens. On tablets it also darkens the subtitle and
     * title4 texts found in the activity.
     */
    public final void showContact(Contact contact) {
        final DetailsView baseDetails = this.detailsView;
        if (contact != null && baseDetails != null) {
            baseDetails.setVisibility(View.VISIBLE);
            baseDetails.setInfo(contact);
            HotelInfoPOIActivity outer = this.activity;
            if (outer.tabletMode) {
                TextView v1 = outer.findViewById(R.id.subtitle);
                if (v1 != null) {
                    v1.setTextColor(outer.getResources().getColor(R.color.textview_default_text_color_dark));
                }
                TextView v2 = outer.findViewById(R.id.title4);
                if (v2 != null) {
                    v2.setTextColor(outer.getResources().getColor(R.color.textview_default_text_color_dark));
                }
            }
        } else if (baseDetails != null) {
            baseDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the POI's PDF attachments, or hides the view when there are none.
     */
    public final void showAttachments(List attachments) {
        // Shows the attachments, keyed by the id of the activity's poiItem rather than this
        // holder's poiId or the item given to populate.
        PdfAttachmentsView view = this.attachmentsView;
        if (attachments == null || attachments.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.showAttachments(this.activity.poiItem.poi.getId(), attachments);
    }

    public final void openMap() {
        // Offline with a known destination, the map opens only when that city's stored mode is
        // exactly "100"; a missing or different mode shows a toast instead. With a null
        // destination or a network connection, it always proceeds.
        if (!AppState.isNetworkAvailable()) {
            String destination = PreferenceStore.instance.getDestinationId();
            HashMap cityModes = PreferenceStore.instance.getStringMap("citiesViewMode");
            if (destination != null) {
                if (cityModes.get(destination) == null) {
                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.dont_have_proper_offline_data));
                    return;
                }
                String cityMode = (String) cityModes.get(destination);
                Objects.requireNonNull(cityMode);
                if (!cityMode.equals("100")) {
                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.dont_have_proper_offline_data));
                    return;
                }
            }
        }
        Intent intent = new Intent(this.activity, FastMapActivity.class);
        Bundle bundle = new Bundle();
        // Route id 0 is always sent; "search_item" is added only when the activity has a search
        // item open, so otherwise the key is absent.
        bundle.putInt("key_route_id", 0);
        int defaultState = HotelInfoPOIActivity.defaultState;
        if (this.activity.searchItemOpened) {
            bundle.putBoolean("search_item", true);
        }
        bundle.putString("poiId", this.poiId);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    /**
     * Every child must contain a poi_image view, as both image layouts do. Each drawable is
     * dropped before the children are removed so that the removed views keep no bitmap references.
     */
    public final void clearImages() {
        ViewGroup viewGroup = this.imagesContainer;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = viewGroup.getChildAt(i).findViewById(R.id.poi_image);
            imageView.setImageDrawable(null);
            imageView.destroyDrawingCache();
        }
        viewGroup.removeAllViews();
    }
}
