/*
 * Shows the detail screen for one hotel point of interest named by the "poiId" intent extra.
 * onCreate first looks the POI up in AppData and falls back to a database search by id. It hands
 * the POI to HotelInfoPoiViewHolder, which fills the content, then sets up the map card, the play
 * button, the services side fragment and a row of tag icons. The two arrow views scroll that row
 * while held down, through onTouch. onDestroy unregisters the listeners the presenter attached and
 * resets the shared PoiPlayer. If the extra is missing or no POI is found, no view setup runs and
 * poiPresenter stays null.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.prefs.PreferenceStore;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.audio.PlaybackQueue;
import app.audio.QueueHolder;
import app.dispatch3.RouteController;
import events.AudioStateEvent;
import events.MapRouteEvent;
import events.PlayerStateEvent;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import guide.player.PoiPlayer;
import app.tasks.TaskRunnable;
import util.StringUtils;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the touch listener for its own tag-scroll arrows and as an IconProvider whose getIcon
 * supplies the screen background.
 */
public class HotelInfoPOIActivity extends AGActionBarActivity implements View.OnTouchListener, IconProvider {

    public static final int defaultState = 0;
    /**
     * Set true by onPause and by any touch on an arrow, and set false again by onResume.
     */
    public boolean paused = false;

    public String poiId;

    public PoiMapItem poiItem;

    public LinearLayout tagContainer;
    /**
     * True from an arrow ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so only one scroll
     * animation runs at a time.
     */
    public boolean scrolling;
    public int scrollOffset = 0;
    /**
     * The running tag-row scroll animation; it is cancelled and cleared when the finger lifts.
     */
    public ObjectAnimator scrollAnimator;
    public ImageView playIcon;
    public TextView titleView7;
    public String activityTitle;
    public boolean startPending;
    public boolean tabletMode;
    public boolean restarted;
    /**
     * Width of one tag cell plus its margins, in pixels; the arrow views are sized from it.
     */
    public int tagItemSize;
    public HotelInfoPoiViewHolder poiPresenter;

    /**
     * All setup sits inside nested checks for extras, poiId and a resolved POI, so a failed lookup
     * leaves every view field null. Later lifecycle methods check poiPresenter before use.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabletMode = true;
        setContentView(R.layout.hotels_poi);

        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();

        if (bundle != null) {
            poiId = bundle.getString("poiId", null);

            if (poiId != null) {
                activityTitle = bundle.getString("activityTitle");
                // An in-memory lookup comes first; the database query below runs only when the POI
                // is not loaded in AppData.
                poiItem = AppData.getInstance().getPoiById(poiId);
                if (poiItem == null) {
                    // The query takes a one-element id list, and only its first hit is wrapped as
                    // a PoiMapItem. An empty result leaves poiItem null and skips the rest of
                    // setup.
                    ArrayList<Poi> pois = (ArrayList) GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(poiId));
                    if (!pois.isEmpty()) {
                        poiItem = new PoiMapItem(pois.get(0));
                    }
                }

                if (poiItem != null) {
                    TextView titleView;
                    View cardView = findViewById(R.id.poi_map_card);

                    if (cardView != null) {
                        // POIs not flagged for the map hide the whole map card; otherwise only its
                        // title size is adjusted.
                        if (!poiItem.poi.isShowOnMap()) {
                            cardView.setVisibility(View.GONE);
                        } else {
                            titleView = (TextView) findViewById(R.id.poi_map_card_title);
                            // layoutSizeMode 0, 1 and 2 give 18, 24 and 26 sp; setTextSize(float)
                            // takes scaled pixels. Any other mode keeps the size from the layout.
                            if (layoutSizeMode == 0)
                                titleView.setTextSize(18);
                            if (layoutSizeMode == 1)
                                titleView.setTextSize(24);
                            if (layoutSizeMode == 2)
                                titleView.setTextSize(26);
                        }
                    }

                    ViewGroup rootView = (ViewGroup) findViewById(R.id.poi_root_container_scrollable);
                    poiPresenter = new HotelInfoPoiViewHolder(this, this, rootView, poiId, poiItem);
                    playIcon = (ImageView) findViewById(R.id.button_play);
                    titleView7 = (TextView) findViewById(R.id.toolbar_title);
                    wasLoaded = true;

                    PoiViewType poiViewType = poiItem.poi.getViewType();

                    // The play button stays visible only for POIs whose view type is audio and
                    // only when the current language is not "ar". In every other case it is
                    // hidden.
                    if (poiViewType != null && poiViewType.equals(PoiViewType.audio))
                        homeActivityRequested = true;
                    else homeActivityRequested = false;

                    if (PreferenceStore.instance.getCurrentLanguage().equals("ar")) {
                        homeActivityRequested = false;
                    }

                    if (playIcon != null && !homeActivityRequested) {
                        playIcon.setVisibility(View.GONE);
                    }

                    showFloatingAction = AppData.getInstance().isShowPlay();

                    // The services fragment is added only on a fresh start; on recreation the
                    // fragment manager restores it by itself. It is added when a non-empty
                    // services cache file exists or the network is up, for example a 0-byte cache
                    // file with no network sets servicesEnabled false and adds nothing.
                    if (savedInstanceState == null) {
                        File servicesFile = new File(StringUtils.concat(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
                        if (servicesFile.exists() && servicesFile.length() != 0 || AppState.isNetworkAvailable()) {

                            sideFragment = new CommonServicesListFragment();
                            sideFragment.parentActivity = this;
                            sideFragment.cacheFile = servicesFile;
                            FragmentManager fm = getSupportFragmentManager();
                            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();

                            transaction.add(R.id.grid_container, sideFragment, "777");
                            transaction.commit();
                        } else {
                            servicesEnabled = false;
                        }
                    } else {
                        try {
                            // A restored fragment is a new instance, so its plain parentActivity
                            // field must be set again after finding it by the tag "777". Any
                            // exception during the lookup is swallowed.
                            sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                            if (sideFragment != null) {
                                sideFragment.parentActivity = this;
                            }
                        } catch (Exception e) {
                        }
                    }

                    parentActivity = this;

                    // A non-blank title passed by the caller wins; a missing or whitespace-only
                    // title falls back to the POI's own title.
                    if (activityTitle != null && !activityTitle.trim().isEmpty()) {
                    } else {
                        activityTitle = poiItem.poi.getTitle();
                    }
                    updateToolbarTitle(activityTitle);

                    HotelInfoPoiViewHolder.populate(poiPresenter, poiItem);
                    HashMap<String, String> citiesMapObject = PreferenceStore.instance.getStringMap("citiesViewMode");
                    boolean offlineMode = false;

                    // Without network, tags are shown only for cities whose view mode is not "online".
                    if (!AppState.isNetworkAvailable()) {
                        // A destination with no view-mode entry is treated the same as one marked
                        // "online". For example, with no network and mode "offline", offlineMode
                        // stays false and the tags stay visible.
                        if (citiesMapObject.get(PreferenceStore.instance.getDestinationIdOrEmpty()) != null) {
                            String state = citiesMapObject.get(PreferenceStore.instance.getDestinationIdOrEmpty());
                            Objects.requireNonNull(state);
                            if (state.equals("online")) {
                                offlineMode = true;
                            } else {
                                offlineMode = false;
                            }
                        } else {
                            offlineMode = true;
                        }
                    } else {
                        offlineMode = false;
                    }

                    View titleRootView1 = findViewById(R.id.title_root_container);
                    View tagsRootView = findViewById(R.id.scroller);

                    if (titleRootView1 != null || tagsRootView != null) {

                        // In offline mode both the tag title and the tag scroller are hidden and
                        // no tag views are built.
                        if (offlineMode) {
                            if (titleRootView1 != null) {
                                titleRootView1.setVisibility(View.GONE);
                            }
                            if (tagsRootView != null) {
                                tagsRootView.setVisibility(View.GONE);
                            }
                        } else {
                            if (titleRootView1 != null) {
                                titleRootView1.setVisibility(View.VISIBLE);
                            }
                            if (tagsRootView != null) {
                                tagsRootView.setVisibility(View.VISIBLE);
                            }
                            tagContainer = findViewById(R.id.tag_container);
                            // The container is cleared first so tag views are not added on top of
                            // existing children.
                            tagContainer.removeAllViews();
                            List<String> tagsIds = poiItem.poi.getTags();

                            final ViewGroup.LayoutParams itemLayoutParams;

                            // Cell size is the poi_tag_item_size dimension divided by 5.4 in size
                            // mode 0 and by 5 otherwise. The right gap is 12 or 20 dp. For
                            // example, a 540 px dimension at density 2 in mode 0 gives 100 px
                            // squares with a 24 px right margin and no left margin.
                            if (tabletMode) {
                                int w1, r;
                                if (layoutSizeMode == 0) {
                                    w1 = (int) (AGApplication.instance.getResources().getDimension(R.dimen.poi_tag_item_size) / 5.4f);
                                    r = (int) (12 * displayMetrics.density);
                                } else {
                                    w1 = (int) (AGApplication.instance.getResources().getDimension(R.dimen.poi_tag_item_size) / 5f);
                                    r = (int) (20 * displayMetrics.density);
                                }
                                itemLayoutParams = new LinearLayout.LayoutParams(w1, w1);
                                ((LinearLayout.LayoutParams) itemLayoutParams).leftMargin = 0;
                                ((LinearLayout.LayoutParams) itemLayoutParams).rightMargin = r;
                            } else {
                                int w1, m;
                                if (layoutSizeMode == 0) {
                                    w1 = (int) (AGApplication.instance.getResources().getDimension(R.dimen.poi_tag_item_size) / 5f);
                                    m = (int) w1 / 8;
                                    itemLayoutParams = new LinearLayout.LayoutParams(w1, w1);
                                    ((LinearLayout.LayoutParams) itemLayoutParams).leftMargin = m;
                                    ((LinearLayout.LayoutParams) itemLayoutParams).rightMargin = m;
                                } else {
                                    w1 = (int) (AGApplication.instance.getResources().getDimension(R.dimen.poi_tag_item_size) / 4f);
                                    m = (int) w1 / 6;
                                    itemLayoutParams = new LinearLayout.LayoutParams(w1, w1);
                                    ((LinearLayout.LayoutParams) itemLayoutParams).leftMargin = m / 2;
                                    ((LinearLayout.LayoutParams) itemLayoutParams).rightMargin = m / 2;
                                }

                                tagItemSize = w1 + m * 2;

                                View titleRootView = findViewById(R.id.title_root_container);
                                if (titleRootView != null) {
                                    LinearLayout.LayoutParams titleRootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    titleRootParams.topMargin = m * 2;
                                    titleRootView.setLayoutParams(titleRootParams);
                                }
                            }

                            // Tag ids are resolved against the current database only, and each
                            // resolved Poi becomes one square view with the shared layout params.
                            List<Poi> tags = (List) GlobalSearchHelper.getFromCurrentDbByIds(tagsIds);
                            ArrayList<View> views = createTagViews(itemLayoutParams, tags);
                            for (int i = 0; i < views.size(); i++) {
                                tagContainer.addView(views.get(i));
                            }
                            View imagePlayLeft = findViewById(R.id.lefty);
                            View imagePlayRight = findViewById(R.id.righty);

                            // Both arrow views send their touches to onTouch, which tells them
                            // apart by their view tags "ipla" and "ipra".
                            if (imagePlayLeft != null) {
                                imagePlayLeft.setOnTouchListener(this);
                            }

                            if (imagePlayRight != null) {
                                imagePlayRight.setOnTouchListener(this);
                            }

                            if (!tabletMode) {
                                int tagsSize = views.size();
                                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                                // Tags are centred when their total width fits between two
                                // arrow-sized cells. Otherwise both arrows are shown and the row
                                // is aligned to the end, so it can be scrolled.
                                int totalScreen = screenWidth - tagItemSize * 2;
                                int allTagsWidth = tagItemSize * tagsSize;

                                ImageView imagePlayLeft1 = findViewById(R.id.lefty);
                                ImageView imagePlayRight1 = findViewById(R.id.righty);

                                FrameLayout.LayoutParams tagContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                if (totalScreen > allTagsWidth) {
                                    imagePlayLeft1.setVisibility(View.GONE);
                                    imagePlayRight1.setVisibility(View.GONE);
                                    tagContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
                                } else {
                                    imagePlayLeft1.setVisibility(View.VISIBLE);
                                    imagePlayRight1.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams imagePlayLeftParams = new RelativeLayout.LayoutParams(tagItemSize, tagItemSize);
                                    imagePlayLeftParams.setMargins(((LinearLayout.LayoutParams) itemLayoutParams).leftMargin, ((LinearLayout.LayoutParams) itemLayoutParams).topMargin,
                                            ((LinearLayout.LayoutParams) itemLayoutParams).rightMargin, ((LinearLayout.LayoutParams) itemLayoutParams).bottomMargin);
                                    imagePlayLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                    imagePlayLeft1.setLayoutParams(imagePlayLeftParams);
                                    imagePlayRight1.setLayoutParams(imagePlayLeftParams);
                                    RelativeLayout.LayoutParams imagePlayRightParams = new RelativeLayout.LayoutParams(tagItemSize, tagItemSize);
                                    imagePlayRightParams.setMargins(((LinearLayout.LayoutParams) itemLayoutParams).leftMargin, ((LinearLayout.LayoutParams) itemLayoutParams).topMargin,
                                            ((LinearLayout.LayoutParams) itemLayoutParams).rightMargin, ((LinearLayout.LayoutParams) itemLayoutParams).bottomMargin);
                                    imagePlayRightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    imagePlayRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                    imagePlayRight1.setLayoutParams(imagePlayRightParams);
                                    tagContainerParams.gravity = Gravity.END;
                                }
                                tagContainer.setLayoutParams(tagContainerParams);
                            }
                        }
                    }

                    if (!tabletMode) {
                        adjustCardLayout();
                    }

                    // Matches the play/pause icon to whatever the shared PoiPlayer is doing when
                    // the screen opens.
                    if (PoiPlayer.instance.isPlaying()) {
                        playIcon.setImageResource(R.drawable.pause1);
                    } else {
                        playIcon.setImageResource(R.drawable.play);
                    }

                    // Registers the back-press callback with this activity as lifecycle owner, so
                    // the dispatcher drops it when the activity is destroyed.
                    androidx.fragment.app.FinishOnBackCallback onBackPressedCallback = new androidx.fragment.app.FinishOnBackCallback(this, 16);
                    getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

                }
            }
        }
    }

    /**
     * On a configuration change the activity is kept, so the toolbar title, the content, an open
     * menu popup and the play icon are refreshed here instead of in onCreate.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateToolbarTitle(null);
        if (poiItem != null) {
            // Re-runs the same populate call as onCreate, so the content is laid out again with
            // the new resources.
            HotelInfoPoiViewHolder.populate(poiPresenter, poiItem);
        }
        if (menuPopup != null) {
            menuPopup.window.dismiss();
        }
        if (PoiPlayer.instance.isPlaying()) {
            playIcon.setImageResource(R.drawable.pause1);
        } else {
            playIcon.setImageResource(R.drawable.play);
        }
    }

    /**
     * Undoes the registrations made by the presenter, because RouteController, PoiPlayer and
     * QueueHolder are shared instances that would otherwise keep references to the destroyed
     * views.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (tagContainer != null) {
            tagContainer.removeAllViews();
        }

        if (poiPresenter != null) {
            RouteController.getInstance().removeListener(PlayerStateEvent.class, poiPresenter.secondEventListener);
            RouteController.getInstance().removeListener(AudioStateEvent.class, poiPresenter.eventListener);
            PoiPlayer player = PoiPlayer.instance;
            // The listener list may not exist yet, so it is created empty before the remove call
            // instead of being left null.
            if (player.stateListeners == null) {
                player.stateListeners = new ArrayList<>();
            }
            player.stateListeners.remove(poiPresenter.stateListener);
            poiPresenter.audioPlayer.detachListeners();

            TTSPlayerView ttsPlayer = poiPresenter.ttsPlayer;
            PoiPlayer ttsOwner = PoiPlayer.instance;
            if (ttsOwner.uiViews == null) {
                ttsOwner.uiViews = new ArrayList<>();
            }
            // The TTS view registered two listeners: one with the player's UI views and one in the
            // playback queue's list. Both are removed, and the queue's list only if it exists.
            ttsOwner.uiViews.remove(ttsPlayer.playbackListener);
            PlaybackQueue queue = QueueHolder.instance;
            ArrayList<?> queueListeners = queue.urls;
            if (queueListeners != null && queueListeners.contains(ttsPlayer.ttsListener)) {
                queueListeners.remove(ttsPlayer.ttsListener);
            }

            // Images are released and the presenter dropped last, after every listener that
            // pointed into it is gone.
            poiPresenter.clearImages();
            poiPresenter = null;
        }

        // The shared player is reset on every destroy, whether or not a POI was loaded.
        PoiPlayer.instance.reset();

        if (poiId != null) {
            // Stores "poi:" plus the id through setDestinationLanguage whenever an id was
            // received.
            PreferenceStore.instance.setDestinationLanguage("poi:" + poiId);
        }

        unbindServiceConnection();
    }

    /**
     * When audio is still playing, the activity was not restarted and the screen is on, a
     * MapRouteEvent is dispatched through RouteController.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (PoiPlayer.instance.isPlaying() && !restarted && AppState.instance.powerManager.isScreenOn()) {
            MapRouteEvent event = new MapRouteEvent();
            RouteController.getInstance().dispatch(event);
        }

        paused = true;
    }

    /**
     * Clears the restarted flag each time the activity comes back from being stopped.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        restarted = false;
    }

    /**
     * Contact details and attachments are shown again on every resume, not only at creation.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (poiPresenter != null) {
            poiPresenter.showContact(poiItem.poi.getContact());
            poiPresenter.showAttachments(poiItem.poi.getAttachments());
        }
        paused = false;
        if (!tabletMode) {
            // Posts a TaskRunnable to the main looper so it runs after the current resume pass
            // finishes.
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, 26));
        }
    }

    /**
     * Binds the service once: only when startPending is set and firstRun is still false. Setting
     * firstRun stops later starts from binding again.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!firstRun) {
            if (startPending) {
                ensureServiceBound();
                firstRun = true;
            }
        }
    }

    /**
     * Holding an arrow animates the scroller's scrollX toward a target past the content edge over
     * 3000 ms, and lifting the finger cancels it. The scroll therefore lasts as long as the press.
     * Every event is consumed by returning true.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        HorizontalScrollView tagView = findViewById(R.id.scroller);
        paused = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The scrolling flag keeps a repeated ACTION_DOWN from starting a second animator
                // while the first still runs. ACTION_UP or ACTION_CANCEL clears it.
                if (!scrolling) {
                    if (view.getTag().equals("ipla")) {
                        // The left arrow's target is -3000, beyond the start of the row.
                        scrollAnimator = ObjectAnimator.ofInt(tagView, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if (view.getTag().equals("ipra")) {
                        try {
                            // The right arrow's target is the content width plus 3000. If the
                            // scroller has no child, getChildAt returns null and the fallback
                            // target 3000 is used.
                            scrollAnimator = ObjectAnimator.ofInt(tagView, "scrollX", tagView.getChildAt(0).getWidth() + 3000);
                        } catch (Exception e) {
                            scrollAnimator = ObjectAnimator.ofInt(tagView, "scrollX", 3000);
                        }

                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                    scrolling = true;
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Cancelling stops the scroll at its current position; the animator is dropped so
                // the next press creates a new one.
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }

                view.invalidate();
                scrolling = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                break;
        }

        return true;
    }

    /**
     * Opens HotelInfoInformationActivity on this POI's images, starting at initialIndex. The
     * "documentNumber" extra set to "images_from_poi" and the POI title travel with the id.
     */
    public static void openImages(HotelInfoPOIActivity activity, int initialIndex) {
        Intent intent = new Intent(activity, HotelInfoInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("poiId", activity.poiItem.poi.getId());
        bundle.putInt("node_image_index", initialIndex);
        bundle.putString("documentNumber", "images_from_poi");
        bundle.putString("activityTitle", activity.poiItem.poi.getTitle());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Both play handlers only refresh the favorite icon through the presenter.
     */
    public void play1(View v) {
        poiPresenter.updateFavoriteIcon();
    }

    public void play2(View v) {
        poiPresenter.updateFavoriteIcon();
    }

    /**
     * Plays the shared click animation on the tapped view before opening the map, and does nothing
     * for a null view.
     */
    public void showOnMapOrAnimation(View item) {

        if (item == null) return;

        Animation animation = clickAnimation;
        item.startAnimation(animation);

        poiPresenter.openMap();

    }

    public void showOnMap(View item) {
        poiPresenter.openMap();
    }

    /**
     * Flips the favorite state stored by FavoritesHelper for the presenter's POI. It updates the
     * star icon and shows a toast of the POI title followed by the added or removed message.
     */
    public void toggleFavorite(View v) {
        HotelInfoPoiViewHolder presenter = poiPresenter;
        PoiMapItem item = presenter.poiData;
        // The current state is read from FavoritesHelper on each tap rather than cached, so the
        // icon follows the stored state.
        boolean favorite = FavoritesHelper.isFavorite(item.poi.getId());
        Poi poi = item.poi;
        ImageView favoriteIcon = presenter.favoriteButton;
        HotelInfoPOIActivity activity = presenter.activity;
        if (favorite) {
            FavoritesHelper.removeFavorite(poi.getId());
            favoriteIcon.setImageResource(R.drawable.favorite_off_icon);
            AGActionBarActivity.showToast(activity.poiItem.poi.getTitle() + " " + activity.getString(R.string.favorite_removed));
            return;
        }
        FavoritesHelper.addFavorite(poi.getId());
        favoriteIcon.setImageResource(R.drawable.favorite_on_icon);
        AGActionBarActivity.showToast(activity.poiItem.poi.getTitle() + " " + activity.getString(R.string.favorite_added));
    }

    /**
     * On tablets the background is fully transparent (alpha 0). Otherwise it needs a "bg" view and
     * useSystemBar. It then tries the default background, then the destination image, then a
     * semi-transparent grey, and in any other case returns null.
     */
    @Override
    public final Drawable getIcon() {

        if (tabletMode) {
            return new ColorDrawable(0x00FFFFFF);
        } else {
            ImageView dynamicBg = findViewById(R.id.bg);
            if (dynamicBg != null && useSystemBar) {
                dynamicBg.setAlpha(1f);

                // Default background image.
                Drawable res = AGActionBarActivity.getDefaultBackground();

                if (res != null) {
                    return res;
                } else {
                    String backgroundImg = null;

                    // With a loaded destination, the first of its images is used. Otherwise the
                    // image name saved in preferences is used.
                    if (AppData.getInstance().getDestination() != null && androidx.recyclerview.widget.ViewHelpers.destinationImages() != null) {
                        String[] images = androidx.recyclerview.widget.ViewHelpers.destinationImages();
                        if (images != null && images.length > 0) {
                            backgroundImg = images[0];
                        }
                    } else {
                        backgroundImg = PreferenceStore.instance.getDestinationImage();
                    }

                    // Empty names and the literal text "null" are rejected. A valid name has
                    // "mobile" replaced by "tablet" before the image is loaded from AppData.
                    if (backgroundImg != null && !backgroundImg.isEmpty() && !backgroundImg.equals("null")) {
                        backgroundImg = backgroundImg.replace("mobile", "tablet");
                        res = AppData.getInstance().getBackgroundImageByName(backgroundImg, null, null, true, true, true, false);
                    }


                    if (res != null) {
                        return res;
                    }

                    // Grey fallback with alpha 0xBB, about 73% opaque, used when no image could be
                    // loaded.
                    return new ColorDrawable(0xBB606060);
                }

            }
        }


        return null;
    }
}
