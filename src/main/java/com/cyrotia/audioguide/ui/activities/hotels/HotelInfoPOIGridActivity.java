/*
 * Shows the user's travel journal as a grid that drills down from all destinations to one
 * destination's years, then months, then dated entries, or shows the user's favorite points when
 * opened in "my points" mode. onCreate reads the launch extras to pick the level and title,
 * attaches the services side fragment, then either lays out a help card or calls loadPois, which
 * fills pois and hands them to a JournalAdapter inside a GridLayoutManager. Tapping a tile reaches
 * onTagClick, which starts a new instance of this activity one level deeper, or the comments grid
 * at the last level. The edit panel, the item menu and onTagClick recover ids from hidden
 * TextViews in a tile, matched by text in the view's toString output. First-run help balloons are
 * chained through showHelpStep, and showOnMap sets reloadOnStart so onStart rebuilds the grid when
 * the user returns.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.MenuItemClickHandler;
import app.hotels.adapters.JournalAdapter;
import app.task.EventBus;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.utils.hotels.MultiModeAsyncTask;
import crashlog.FileLogger;
import app.ui.dialog.DialogManagerHolder;
import events.ShowOnMapEvent;
import app.listeners.DialogButtonListener;
import app.listeners.ZoomRangeTable;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;
import app.hotels.listeners.MenuPopup;
import app.prefs.PreferenceStore;
import prefs.ServerConfig;
import app.tasks3.DeferredActionTask;
import help.HelpBalloonBuilder;
import help.HelpBalloonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One screen class serves every journal level; the boolean mode flags below record which level the
 * current pois list holds, and onTagClick reads them to decide what a tap opens.
 */
public class HotelInfoPOIGridActivity extends AGActionBarActivity implements TagClickListener, IconProvider {
    public EditPanelLight editPanel;
    /**
     * Raw list of PoiMapItem tiles; loadPois rebuilds it on each call, except in my-points mode,
     * where onCreate fills it once from the favorites, and showEditPanel indexes it by the tile's
     * position.
     */
    public ArrayList pois;
    /**
     * Node whose name becomes the title in my-points mode and whose clustering flag showOnMap
     * forwards to the map.
     */
    public String nodeId;
    /**
     * Set by showOnMap so that the next onStart calls loadPois; a fresh instance starts with
     * false, so onCreate's grid branch always loads once.
     */
    public boolean reloadOnStart;

    public RecyclerView recyclerView;
    public JournalAdapter adapter;

    public String title = null;

    /**
     * Replaced on every loadPois by the count from computeColumnLayout and passed as the span
     * count of the grid manager.
     */
    public int columnCount = 1;

    //пользователь кликнул на элементе указывающем на все поездки, т.е. уровень 1
    public boolean allDestinations = false;

    //пользователь кликнул на элементе указывающем на все года одной поездки, т.е. уровень 2
    public boolean yearsMode = false;
    /**
     * Level 3: the grid holds the months of one year, so a tapped id is a month.
     */
    public boolean monthsMode = false;

    // режим отображения "мои_точки"
    public boolean myPointsMode = false;

    /**
     * Static, so it outlives this instance: once enterJournal sets it, later instances in the same
     * process skip the logged-out help card and load the grid.
     */
    public static boolean journalEntered;
    /** Whether a journal grid is on screen (between onStart and onDestroy). */
    public static boolean isRunning;
    /**
     * When true, onCreate shows the help card even for a logged-in user and hides its show-on-map
     * button.
     */
    public boolean showJournalInfo;
    /**
     * Together with userPoiDate, a pending request: when both are positive, loadPois forwards
     * straight to the comments grid for the matching entry, then clears both.
     */
    public int deleteCommentPosition;
    public String commentTitle = null;
    public String deviceId = null;
    public String destinationId;
    /**
     * Entry id as a number; loadPois compares it with an entry's string id, so 1234 matches the id
     * "1234".
     */
    public long userPoiDate;

    /**
     * Kept as strings and parsed with Integer.valueOf or Integer.parseInt when the user's years,
     * months or entries are queried.
     */
    public String journalYear;
    public String journalMonth;

    public MenuPopup menuPopup;
    /**
     * Filled by itemMenu from the tapped tile and used by linkToWeb; 0 means no usable id was
     * found.
     */
    public long poiId = 0L;
    public String poiDeviceId = null;
    /**
     * When true with a destinationId, loadPois shows only that destination's tile at the
     * all-destinations level.
     */
    public boolean showSingleCity = false;

    /**
     * Ordered ZoomRangeTable steps; showHelpStep walks them by index, starting at 0.
     */
    public ArrayList helpSteps;
    /**
     * Created lazily in onStart for deferred work and shut down in onDestroy.
     */
    public ExecutorService executor;

    /**
     * Opens the edit panel for the tile whose button was tapped: mode 0 shows the panel's
     * container row and mode 1 its note row, other modes change nothing. It does nothing at all
     * when UserDb.getInstance(null) returns null.
     */
    public static void showEditPanel(HotelInfoPOIGridActivity activity, View view, int mode) {
        String groupId = null;
        if (UserDb.getInstance(null) != null) {
            int position;
            try {
                // The tapped button sits two levels below the tile footer, whose hidden TextViews
                // carry the group id and position.
                ViewGroup footer = (ViewGroup) view.getParent().getParent();
                TextView groupIdTextView = null;
                TextView positionTextView = null;
                for (int i = 0; i < footer.getChildCount(); i++) {
                    View footerView = footer.getChildAt(i);
                    // The hidden views are matched by text in their toString output, so a view
                    // whose string form contains neither "groupId" nor "positionNbr" is ignored.
                    if (footerView instanceof TextView && footerView.toString().contains("groupId")) {
                        groupIdTextView = (TextView) footerView;
                    } else if (footerView instanceof TextView && footerView.toString().contains("positionNbr")) {
                        positionTextView = (TextView) footerView;
                    }
                }
                if (groupIdTextView != null && groupIdTextView.getText() != null) {
                    groupId = groupIdTextView.getText().toString();
                }
                if (positionTextView != null && positionTextView.getText() != null) {
                    // A non-numeric position throws here; the catch below logs it, shows the error
                    // toast and leaves the panel untouched.
                    position = Integer.parseInt(positionTextView.getText().toString());
                } else {
                    position = -1;
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", e);
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.somethingWentWrong));
                return;
            }
            // A missing group id, or a missing position view (which leaves position at -1), stops
            // here with the same toast, so bind is only reached with a position of 0 or more.
            if (groupId == null || position <= -1) {
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.somethingWentWrong));
                return;
            }
            if (mode == 0) {
                activity.editPanel.setVisibility(View.VISIBLE);
                EditPanelLight panel = activity.editPanel;
                panel.noteRow.setVisibility(View.GONE);
                View header = panel.container;
                header.setVisibility(View.VISIBLE);
                header.setBackgroundColor(0xFF0080FF);
                // bind gets the tile's PoiMapItem from pois together with the mode, group id and
                // position, so pois must still match the adapter's list when the button is tapped.
                activity.editPanel.bind((PoiMapItem) activity.pois.get(position), 0, groupId, position);
            }
            if (mode == 1) {
                activity.editPanel.setVisibility(View.VISIBLE);
                EditPanelLight panel = activity.editPanel;
                View header = panel.noteRow;
                header.setVisibility(View.VISIBLE);
                header.setBackgroundColor(0xFF0080FF);
                panel.container.setVisibility(View.GONE);
                activity.editPanel.bind((PoiMapItem) activity.pois.get(position), 1, groupId, position);
                return;
            }
        }
    }

    /**
     * Static entry point that forwards to the private linkToWeb of the given activity.
     */
    public static void openWebLink(HotelInfoPOIGridActivity activity, View view) {
        activity.linkToWeb(view);
    }

    /**
     * Static entry point that forwards to the private deleteComment, which asks for confirmation
     * before anything is removed.
     */
    public static void confirmDeleteComment(HotelInfoPOIGridActivity activity, View view) {
        activity.deleteComment(view);
    }

    /**
     * Gives the lock icon only while the user is logged out, and null otherwise; an
     * OutOfMemoryError while loading the drawable also yields null rather than crashing.
     */
    @Override
    public final Drawable getIcon() {
        if (loggedOut) {
            try {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_lock_open_black_24dp);
                return drawable;
            } catch (OutOfMemoryError error) {
                return null;
            }
        }
        return null;
    }

    /**
     * Hides the edit panel; the view is not read, so onBackPressed calls this with null.
     */
    public void cancel(View view) {
        editPanel.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_grid);
        // Stored in a shared static field; every pixel size computed below and in loadPois and
        // showHelpStep is derived from its density.
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // My-points branch: pois is copied from the favorites map once here and never rebuilt
            // by loadPois. Forcing loggedOut and showJournalInfo to false skips the help card
            // below, so this branch always reaches loadPois.
            if(bundle.getBoolean("my_points_key")) {
                myPointsMode = true;
                showJournalInfo = false;
                loggedOut = false;
                pois = new ArrayList(FavoritesHelper.getFavoritePois().values());
                nodeId = bundle.getString("nodeId");
                title = AppData.getInstance().getNodeById(nodeId).getName();
            } else {
                // Journal branch. The extra keys are read exactly as written ("jurnal_year",
                // "jurnal_info", "t1", "d1"), and getInt and getLong give 0 when an extra is
                // missing, which keeps the delete forwarding in loadPois switched off.
                title = bundle.getString("activityTitle");
                nodeId = bundle.getString("nodeId");

                journalYear = bundle.getString("jurnal_year");
                journalMonth = bundle.getString("journal_month");
                destinationId = bundle.getString("destinationId");
                showJournalInfo = bundle.getBoolean("jurnal_info", false);

                showSingleCity = bundle.getBoolean("showSingleCity", false);

                deleteCommentPosition = bundle.getInt("deleteCommentPosition");
                userPoiDate = bundle.getLong("userPoiDate");
                commentTitle = bundle.getString("t1");
                deviceId = bundle.getString("d1");
            }
        }

        // Without a title, one is built from the destination's city, for example "France - Paris"
        // gives the yourJournal string followed by " (France - Paris)".
        if (title == null && destinationId != null) {
            City cityInfoById = AppData.getInstance().getCityInfoById(destinationId);
            if (cityInfoById == null) {
                // When the city is not in memory, the cached places file is parsed under the
                // shared cities lock, and the loaded container replaces the in-memory city info
                // before the lookup is retried. A parse failure is only logged and leaves the
                // title null.
                synchronized (AppData.CITIES_MONITOR) {
                    File file = new File(AppState.getStoragePath() + File.separator + "placesCache.json");

                    if (file.exists()) {
                        try (FileInputStream stream = new FileInputStream(file)) {
                            CitiesContainer container = ResourceProvider.getInstance().parseJson(stream, CitiesContainer.class);
                            AppData.getInstance().setCitiesInfo(container);
                            cityInfoById = AppData.getInstance().getCityInfoById(destinationId);
                        }
                        catch (Exception exc) {
                            FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", exc);
                        }
                    }
                }
            }

            if (cityInfoById != null) {
                String dest = cityInfoById.getCountryName() + " - ";
                dest += cityInfoById.getName();
                // For the city with this fixed id, the journalTrip string replaces the "country -
                // city" text.
                if (cityInfoById.getId().equals("000000000000")) {
                    dest = ResourceProvider.getStringForCurrentLocale(R.string.journalTrip);
                }

                title = getResources().getString(R.string.yourJournal) + " (" + dest + ")";
            }
        }

        // On a first creation, the services side fragment is added only when its cache file is
        // non-empty or the network is up; otherwise servicesEnabled is turned off.
        if (savedInstanceState == null) {
            File cache = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            if ((cache.exists() && cache.length() != 0) || AppState.isNetworkAvailable()) {
                sideFragment = new CommonServicesListFragment();
                ((CommonServicesListFragment)sideFragment).parentActivity = this;
                ((CommonServicesListFragment)sideFragment).cacheFile = cache;
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().add(R.id.side_fragment_panel, sideFragment, "777").commit();
            } else {
                servicesEnabled = false;
            }
        } else {
            try {
                // After recreation the FragmentManager has restored the fragment under tag "777",
                // so only its back reference to this new activity is reset; any failure here is
                // swallowed.
                sideFragment = ((CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777"));
                ((CommonServicesListFragment)sideFragment).parentActivity = this;
            } catch (Exception e) {}
        }

        // Falls back to the plain yourJournal string when no title could be derived.
        updateToolbarTitle(title == null ? getResources().getString(R.string.yourJournal) : title);
        wasLoaded = true;

        recyclerView = findViewById(R.id.recycler_view);
        // The help card replaces the grid for a logged-out user who has not yet entered the
        // journal, or whenever journal info is requested; in those cases the grid is not loaded at
        // all.
        if ((loggedOut && !journalEntered) || showJournalInfo) {
            CardView cardView = findViewById(R.id.cardview);
            int orientation = getResources().getConfiguration().orientation;
            // Landscape on a larger layout (layoutSizeMode above 0) uses the side-by-side views
            // ending without "1"; every other case uses the single-column views ending in "1".
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && layoutSizeMode > 0) {

                ScrollView helpSv = findViewById(R.id.helpSv);
                helpSv.setVisibility(View.VISIBLE);

                // 24 dp in pixels, for example 48 px at density 2.
                int margin = (int) (24 * displayMetrics.density);
                LinearLayout llCover = findViewById(R.id.llCover);
                llCover.setPadding(margin, margin, margin, margin);

                LinearLayout cover = findViewById(R.id.cover);
                cover.setPadding(0, 0, margin / 2, 0);

                LinearLayout cover1 = findViewById(R.id.cover1);
                cover1.setPadding(margin / 2, (int) (60 * displayMetrics.density), 0, 0);

                ImageView guideImage = findViewById(R.id.guideImageView);
                guideImage.setPadding(0, 0, margin / 2, margin / 3);
                try {
                    TextView hint = findViewById(R.id.cardViewJournalHint);
                    hint.setText(Html.fromHtml(getString(R.string.yourJournalText)));
                } catch (Exception e) {}

                ImageView galleryImageView = findViewById(R.id.galleryImageView);

                // Half the screen width after three margins, shown at a 2.2 aspect ratio: 1920 px
                // wide at density 2 gives (1920 - 144) / 2 = 888 and a height of 403 px.
                int galleryImageSize = (displayMetrics.widthPixels - margin * 3) / 2;
                galleryImageView.getLayoutParams().height = (int) ((float) galleryImageSize / 2.2f);

                // 120 dp icons; the task badge below is 120 / 2.3, about 52 dp.
                int defaultSize = (int) (120 * displayMetrics.density);

                ImageView play = findViewById(R.id.play);

                play.getLayoutParams().width = defaultSize;
                play.getLayoutParams().height = defaultSize;

                guideImage.getLayoutParams().width = defaultSize;
                guideImage.getLayoutParams().height = defaultSize;

                ImageView guideTaskImage = findViewById(R.id.guideTaskImage);

                guideTaskImage.getLayoutParams().width = (int) (defaultSize / 2.3f);
                guideTaskImage.getLayoutParams().height = (int) (defaultSize / 2.3f);
                guideTaskImage.setPadding((int) (5 * displayMetrics.density), 0, 0, (int) (8 * displayMetrics.density));

                TextView like = findViewById(R.id.likeTextView);
                like.setPadding(0, 0, 0, margin / 3);

                TextView showOnMap = findViewById(R.id.showOnMapTextView);

                showOnMap.setBackgroundResource(R.drawable.custom_hotel_btn_background);
                // 18 dp of padding on the largest layout (mode 2) and 12 dp otherwise, doubled at
                // the sides.
                int mapPadding = (int) ((layoutSizeMode == 2 ? 18 : 12) * displayMetrics.density);
                showOnMap.setPadding(mapPadding * 2, mapPadding / 2, mapPadding * 2, mapPadding);
                if (showJournalInfo) {
                    showOnMap.setVisibility(View.GONE);
                }

            } else {
                ScrollView helpSv = findViewById(R.id.helpSv1);
                helpSv.setVisibility(View.VISIBLE);

                // Margin in dp grows with the layout size: 16 for mode 0, 20 for mode 1, 24 for
                // mode 2.
                float margin = 16;
                if (layoutSizeMode == 2) {
                    margin = 24;
                } else if (layoutSizeMode == 1) {
                    margin = 20;
                }

                int padding = (int) (margin * displayMetrics.density);

                int actionBarOffset = 0;
                // Only small portrait layouts push the card down by an extra 68 dp.
                if (orientation == Configuration.ORIENTATION_PORTRAIT && layoutSizeMode == 0) {
                    actionBarOffset = (int) (68 * displayMetrics.density);
                }

                LinearLayout llCover = findViewById(R.id.llCover1);
                llCover.setPadding(padding, padding + actionBarOffset, padding, padding);

                ImageView guideImageView = findViewById(R.id.guideImageView1);
                guideImageView.setPadding(0, 0, padding / 2, padding / 2);

                TextView cardViewJournalHint = findViewById(R.id.cardViewJournalHint1);
                try {
                    cardViewJournalHint.setText(Html.fromHtml(getString(R.string.yourJournalText)));
                    cardViewJournalHint.setPadding(0, 0, 0, padding);
                } catch (Exception e) {}

                ImageView galleryImageView = findViewById(R.id.galleryImageView1);
                // Full width minus both paddings at a 2.2 aspect ratio: 1080 px at density 3 with
                // mode 0 gives padding 48, width 984 and height 447 px.
                int gallerySize = displayMetrics.widthPixels - padding * 2;
                galleryImageView.getLayoutParams().height = (int) ((float) gallerySize / 2.2f);

                TextView showOnMap = findViewById(R.id.showOnMapTextView1);
                showOnMap.setBackgroundResource(R.drawable.custom_hotel_btn_background);

                // Larger layouts enlarge the icons and text sizes to match the landscape card.
                if (layoutSizeMode > 0) {
                    int defaultSize = (int) (120 * displayMetrics.density);

                    ImageView play = findViewById(R.id.play1);
                    play.getLayoutParams().width = defaultSize;
                    play.getLayoutParams().height = defaultSize;

                    guideImageView.getLayoutParams().width = defaultSize;
                    guideImageView.getLayoutParams().height = defaultSize;

                    ImageView guideTaskImage = findViewById(R.id.guideTaskImage1);

                    guideTaskImage.getLayoutParams().width = (int) (defaultSize / 2.3f);
                    guideTaskImage.getLayoutParams().height = (int) (defaultSize / 2.3f);

                    guideTaskImage.setPadding((int) (5 * displayMetrics.density), 0, 0, (int) (8 * displayMetrics.density));

                    TextView likeTextView = findViewById(R.id.likeTextView1);
                    likeTextView.setTextSize(32);

                    cardViewJournalHint.setTextSize(20);

                    TextView hintTitle = findViewById(R.id.hintTitleTextView1);
                    hintTitle.setTextSize(22);
                    hintTitle.setPadding(0, 0, 0, padding / 2);

                    showOnMap.setTextSize(28);
                    int mapPadding2 = (int) ((layoutSizeMode == 2 ? 18 : 12) * displayMetrics.density);
                    showOnMap.setPadding(mapPadding2 * 2, mapPadding2, 0, mapPadding2);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) (32 * displayMetrics.density), (int) (24 * displayMetrics.density), 0, 0);

                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp1.setMargins((int) (32 * displayMetrics.density), 0, 0, 0);
                    showOnMap.setLayoutParams(lp1);
                }
                // In journal-info mode the show-on-map button is hidden on this card too.
                if (showJournalInfo) {
                    showOnMap.setVisibility(View.GONE);
                }
            }

        } else {
            // Grid path; reloadOnStart is still false on a fresh instance, so the grid loads here,
            // and onStart reloads later only after showOnMap has set it.
            if (!reloadOnStart) {
                loadPois();
            }
        }

        // Looked up after the grid is built; showEditPanel and onBackPressed read it and check it
        // for visibility.
        editPanel = findViewById(R.id.editPanel);

        // The three steps point at the map, play and camera buttons, in that order. Each holds two
        // string resource ids and one entry per size mode, read in showHelpStep.
        if (helpSteps == null || helpSteps.isEmpty()) {
            helpSteps = new ArrayList();
            helpSteps.add(new ZoomRangeTable(R.id.journalMapButton, 24, 24, 24, new int[][]{{0, -3}, {0, -3}, {0, -3}}, R.string.journalShowOnMapHelpMessage, R.string.journalShowOnMapHelpTitle));
            helpSteps.add(new ZoomRangeTable(R.id.journalPlayButton, 24, 24, 24, new int[][]{{0, -3}, {0, -3}, {0, -3}}, R.string.journalPlayHelpMessage, R.string.journalPlayHelpTitle));
            helpSteps.add(new ZoomRangeTable(R.id.journalCameraButton, 24, 24, 24, new int[][]{{0, -3}, {0, -3}, {0, -3}}, R.string.journalCameraHelpMessage, R.string.journalCameraHelpTitle));
        }

        // The preference is written before the first balloon is shown, so help opens automatically
        // only once; my-points mode never triggers it.
        boolean jurnalHelpShown = ((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("was_journal_help_shown", false);
        if (!jurnalHelpShown && !myPointsMode) {
            ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("was_journal_help_shown", true).apply();
            showHelpStep(0);
        }
    }

    /**
     * Clears the running flag, stops the executor from taking new tasks and records this screen as
     * the last page.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (executor != null)
            executor.shutdown();
        PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoPOIGridActivity");
    }

    /**
     * While a media capture is in progress, a DeferredActionTask is queued on a two-thread pool
     * and the method returns early, so reloadOnStart stays set and the reload waits for a later
     * start.
     */
    @Override
    public final void onStart() {
        super.onStart();
        isRunning = true;
        if (AGActionBarActivity.mediaCaptureInProgress) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(2);
            }
            executor.execute(new DeferredActionTask(this, 4));
            return;
        }
        if (reloadOnStart) {
            loadPois();
        }
        reloadOnStart = false;
    }

    /**
     * Asks for confirmation; PoiDialogClickListener in mode 0 receives the tapped button view, and
     * the dialog cannot be dismissed by touching outside it.
     */
    private void deleteComment(View button) {
        Dialog alertDialog = DialogManagerHolder.instance.createTwoButtonDialog(this, getString(R.string.deleteCommentTitle), getString(R.string.warningCommentDelete), getString(R.string.deletePin), getString(R.string.cancel), new PoiDialogClickListener(this, button, 0), new DialogButtonListener(20), R.layout.layout_custom_delete_poi_dialog);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Runs only with a network connection. It looks up the external id for the current destination
     * and the poiId and poiDeviceId that itemMenu stored; an empty result does nothing, otherwise
     * a one-button dialog is shown and the task is started with the id as its only argument.
     */
    private void linkToWeb(View v) {
        if (AppState.isNetworkAvailable()) {
            String url = UserDb.getInstance(this).getJournalExtId(destinationId, String.valueOf(poiId), poiDeviceId);
            MultiModeAsyncTask task = new MultiModeAsyncTask(0);
            task.payload = this;
            if (!url.isEmpty()) {
                Dialog yesNoDialog = DialogManagerHolder.instance.createOneButtonDialog(this, getString(R.string.openNewWindowMessage), null, null, null);
                yesNoDialog.setCanceledOnTouchOutside(false);
                yesNoDialog.show();
                task.execute(new String[]{url});
            }
        }
    }

    /**
     * Rebuilds pois for the current level and installs a new adapter. groupsMode stays true for
     * the destination, year and month tiles and turns false only for dated entries.
     */
    public final void loadPois() {
        boolean groupsMode = true;
        if (!myPointsMode) {
            // Called before onCreate has found the recycler view, this does nothing.
            if (recyclerView == null) return;
            pois = new ArrayList();

            // Level 1: without a destination, every destination the user has is shown.
            if (destinationId == null) {
                allDestinations = true;
                pois.addAll(AppData.getInstance().getUserDestinationsAGPois());
            } else {
                // Keeps the first destination whose id equals destinationId, so the grid has at
                // most one tile.
                if (showSingleCity) {
                    allDestinations = true;
                    for (PoiMapItem item : AppData.getInstance().getUserDestinationsAGPois()) {
                        if (item.poi.getId().equals(destinationId)) {
                            pois.add(item);
                            break;
                        }
                    }
                } else {

                    // A level with exactly one choice is skipped: when all entries fall in one
                    // year, that year is fixed and the code falls through to months, and the same
                    // applies to months below. For example, a trip with entries only in one year
                    // opens straight on its months.
                    if (journalYear == null) {
                        List<PoiMapItem> yearsAGPoiList = AppData.getInstance().getUserYearsAGPois(destinationId, true);
                        if (yearsAGPoiList.size() == 1) {
                            journalYear = yearsAGPoiList.get(0).poi.getId();
                            yearsMode = false;
                        } else {
                            yearsMode = true;
                            pois.addAll(yearsAGPoiList);
                        }
                    }

                    // Reached when a year was given or fixed above; it needs journalYear to be
                    // numeric.
                    if (!yearsMode && journalMonth == null) {
                        List<PoiMapItem> monthPoiList = AppData.getInstance().getUserMonthsAGPois(destinationId, Integer.valueOf(journalYear), true);
                        if (monthPoiList.size() == 1) {
                            journalMonth = monthPoiList.get(0).poi.getId();
                            monthsMode = false;
                        } else {
                            monthsMode = true;
                            pois.addAll(monthPoiList);
                        }
                    }

                    // With both year and month fixed, the dated entries are shown and taps open
                    // the comments grid.
                    if (!yearsMode && !monthsMode) {
                        pois.addAll(AppData.getInstance().getUserDateAGPois(destinationId, Integer.valueOf(journalYear), Integer.valueOf(journalMonth), true));
                        groupsMode = false;
                    }
                }

            }

            // A pending delete request is forwarded to the comments grid for the entry whose id is
            // userPoiDate and whose device id matches.
            if (deleteCommentPosition > 0 && userPoiDate > 0) {
                for (PoiMapItem item : (ArrayList<PoiMapItem>) pois) {
                    if (item.poi.getId() != null && item.poi.getId().equals("" + userPoiDate) && item.poi.getDeviceId().equals(deviceId)) {
                        AGActionBarActivity.mediaCaptureInProgress = false;
                        Intent intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("deleteCommentPosition", deleteCommentPosition);
                        bundle.putLong("userPoiDate", userPoiDate);
                        bundle.putString("jurnal_year", journalYear);
                        bundle.putString("destinationId", destinationId);
                        bundle.putString("journal_month", journalMonth);
                        bundle.putString("activityTitle", commentTitle);
                        bundle.putString("deviceId", deviceId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                }

                // The extras and fields are cleared even when no entry matched, so a later reload,
                // or enterJournal relaunching this same intent, does not forward again.
                getIntent().removeExtra("deleteCommentPosition");
                getIntent().removeExtra("userPoiDate");
                getIntent().removeExtra("t1");
                getIntent().removeExtra("d1");
                deleteCommentPosition = 0;
                userPoiDate = 0;
            }
        }

        // The column count and spacing come from the shared layout tuning; half the spacing on
        // each side of the list evens out the outer gaps with the gaps between tiles.
        Tuning tuning = computeColumnLayout();
        columnCount = tuning.count;
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setPadding(spacingPx / 2, 0, spacingPx / 2, 0);

        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        layoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 3));
        recyclerView.setLayoutManager(layoutManager);

        TextView nothingToShowTextView = findViewById(R.id.nothingToShowTextView);
        // The empty message toggles with the list, so a reload that finds entries hides it again.
        if (pois.isEmpty()) {
            nothingToShowTextView.setVisibility(View.VISIBLE);
        } else {
            nothingToShowTextView.setVisibility(View.GONE);
        }

        // A fresh adapter each time, carrying the level flag, density, tuning, destination and
        // size mode.
        adapter = new JournalAdapter(this, pois, groupsMode, displayMetrics.density, tuning, destinationId, layoutSizeMode);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Marks the journal as entered and relaunches the same intent without an animation, so the new
     * instance skips the help card and loads the grid.
     */
    public void enterJournal(View view) {
        journalEntered = true;
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the tile's popup menu. The item size is 50 + 10 × layoutSizeMode, giving 50, 60 or
     * 70.
     */
    public void itemMenu(final View view) {
        if (view == null) return;

        int menuResId = R.layout.hotel_menu_popup_item;
        menuPopup = new MenuPopup(this, layoutSizeMode, true, menuResId, null);

        int scale = layoutSizeMode * 10 + 50;

        String text;

        // As in showEditPanel, the menu button is two levels below the tile footer that holds the
        // hidden id view.
        ViewGroup footer = (ViewGroup) view.getParent().getParent();
        TextView poiIdTextView = null;
        for (int i = 0; i < footer.getChildCount(); i++) {
            View footerView = footer.getChildAt(i);
            if (footerView instanceof TextView && footerView.toString().contains("poiId")) {
                poiIdTextView = (TextView) footerView;
                break;
            }
        }
        // Reset first, so a tile without a readable id cannot reuse the previous tile's values.
        this.poiId = 0L;
        this.poiDeviceId = null;
        if (poiIdTextView != null && poiIdTextView.getText() != null) {
            try {
                text = poiIdTextView.getText().toString();
                // "123-abc" gives poiId 123 and device "abc"; "123" gives 123 and no device.
                // "1-2-3" splits into three parts and leaves 0, and a non-numeric id is logged and
                // also leaves 0.
                if (text.contains("-")) {
                    String[] split = text.split("-");
                    if (split.length == 2) {
                        this.poiId = (long) Long.parseLong(split[0].trim());
                        this.poiDeviceId = split[1].trim();
                    }
                } else {
                    this.poiId = (long) Long.parseLong(poiIdTextView.getText().toString());
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", e);
            }
        }

        // Only a tile with a positive id gets the delete, link and two share items (ids 2, 4, 7
        // and 8); otherwise no items are added here.
        if (this.poiId > 0) {

            Drawable drawable2 = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_delete_sweep_black_24dp));
            DrawableCompat.setTint(drawable2, Color.RED);

            menuPopup.addItem(2, this.menuPopup.context.getString(R.string.deleteFromJournal), drawable2, scale, scale, 0);

            menuPopup.addResourceItem(4, R.string.link, R.drawable.ic_link_black_24dp, scale, scale, 0);
            menuPopup.addResourceItem(7, R.string.send_FACEBOOK, R.drawable.ic_facebook_black_24dp, scale, scale, 0);
            menuPopup.addResourceItem(8, R.string.send_OTHER_NETWORK, R.drawable.ic_share_black_24dp, scale, scale, 0);
        }

        // Clicks are handled with the anchor view, so the handler can reach the same tile.
        menuPopup.itemClickListener = new MenuItemClickHandler(this, view);
        menuPopup.showAtAnchor(layoutSizeMode, getResources().getConfiguration().orientation, R.color.cream, view);
    }

    /**
     * Back first closes a visible side panel, then a visible edit panel, and only then leaves the
     * screen with a slide-out animation.
     */
    @Override
    public final void onBackPressed() {
        FrameLayout container = findViewById(R.id.side_fragment_panel);
        if (sideFragment != null && sideFragment.getView() != null &&
                sideFragment.getView().getVisibility() == View.VISIBLE && container != null) {
            hideFragmentPanel();
        } else if (editPanel != null && editPanel.getVisibility() == View.VISIBLE) {
            cancel(null);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * The tile id passed in means something different at each level: a destination id, a year, a
     * month or an entry date. Taps less than 1000 ms after the last accepted one are dropped,
     * using startedAt as the shared clock.
     */
    @Override
    public final void onTagClick(View view, String destinationId) {
        long now = SystemClock.elapsedRealtime();
        if (now - startedAt > 1000) {
            startedAt = now;
            if (destinationId != null) {
                Bundle bundle = new Bundle();
                Intent intent = null;
                // Destination tap: a new grid for that destination, which then resolves its own
                // year and month levels.
                if (allDestinations) {
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    intent = new Intent(this, HotelInfoPOIGridActivity.class);
                    bundle.putString("destinationId", destinationId);
                } else if (yearsMode) {
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    intent = new Intent(this, HotelInfoPOIGridActivity.class);
                    bundle.putString("jurnal_year", destinationId);
                    bundle.putString("destinationId", this.destinationId);
                    bundle.putString("activityTitle", destinationId);
                } else if (monthsMode) {
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    intent = new Intent(this, HotelInfoPOIGridActivity.class);
                    bundle.putString("jurnal_year", journalYear);
                    bundle.putString("destinationId", this.destinationId);
                    bundle.putString("journal_month", destinationId);
                    // Calendar.MONTH counts from 0 and the tapped id is passed through unchanged,
                    // so "3" gives the month name of April; "LLLL" is the standalone month name in
                    // the default locale, followed by the year.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, Integer.parseInt(journalYear));
                    cal.set(Calendar.MONTH, Integer.parseInt(destinationId));
                    SimpleDateFormat sdf = new SimpleDateFormat("LLLL yyyy");
                    sdf.setCalendar(cal);
                    bundle.putString("activityTitle", sdf.format(cal.getTime()));
                } else {
                    // Entry tap: the comments grid receives the entry date parsed as a long, so a
                    // non-numeric id throws here.
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);
                    bundle.putLong("userPoiDate", Long.parseLong(destinationId));
                    bundle.putString("jurnal_year", journalYear);
                    bundle.putString("destinationId", this.destinationId);
                    bundle.putString("journal_month", journalMonth);
                    try {
                        // Here the tapped view is the tile itself; its hidden "poiId" child holds
                        // "id-device", and only a two-part value supplies a device id.
                        ViewGroup container = (ViewGroup) view;
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View v = container.getChildAt(i);
                            if (v instanceof TextView && ((TextView) v).getText() != null &&
                                    v.toString().contains("poiId")) {
                                String[] split = ((TextView) v).getText().toString().split("-");
                                if (split.length == 2) {
                                    bundle.putString("deviceId", split[1].trim());
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", e);
                    }

                    //get activity title
                    try {
                        // The title comes from the first child TextView whose string form contains
                        // "title"; a failure is logged and leaves the title extra unset.
                        ViewGroup container = (ViewGroup) view;
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View v = container.getChildAt(i);
                            if (v instanceof TextView && ((TextView) v).getText() != null &&
                                    v.toString().contains("title")) {
                                bundle.putString("activityTitle", ((TextView) v).getText().toString());
                                break;
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", e);
                    }
                }

                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Shows balloon ndx and moves on by itself: a missing, hidden or invisible target, or any
     * exception, moves to ndx + 1, and an index past the end stops the chain.
     */
    public final void showHelpStep(int ndx) {
        if (helpSteps != null && ndx > -1 && ndx < helpSteps.size()) {
            try {
                View targetView = findViewById(((ZoomRangeTable) helpSteps.get(ndx)).kind);

                if (targetView == null || targetView.getVisibility() == View.GONE || targetView.getVisibility() == View.INVISIBLE) {
                    showHelpStep(ndx + 1);
                    return;
                }

                // Text sizes shrink with the layout: 24 and 20 for mode 2, 22 and 18 for mode 1,
                // 20 and 16 for mode 0.
                float dim = 24;
                float message = 20;
                if (layoutSizeMode == 1) {
                    dim = 22;
                    message = 18;
                } else if (layoutSizeMode == 0) {
                    dim = 20;
                    message = 16;
                }


                // Each step holds one Integer[] per size mode: [0] is the balloon position and [1]
                // and [2] are the maximum width and height in dp, scaled here to pixels.
                int maxWidth = (int) (displayMetrics.density * ((Integer[]) ((ZoomRangeTable) helpSteps.get(ndx)).levels.get(layoutSizeMode))[1]);
                int maxHeight = (int) (((Integer[]) ((ZoomRangeTable) helpSteps.get(ndx)).levels.get(layoutSizeMode))[2] * displayMetrics.density);
                // The two strings are the step's resource ids stored in the fields read through
                // minZoom and maxZoom.
                HelpBalloonBuilder hb = new HelpBalloonBuilder(targetView, getString(((ZoomRangeTable) helpSteps.get(ndx)).minZoom), getString(((ZoomRangeTable) helpSteps.get(ndx)).maxZoom), maxWidth, maxHeight);
                hb.balloonColorId = R.color.black;
                hb.backgroundColorId = R.color.cream;
                if (dim < 0) {
                    throw new IllegalArgumentException("Given negative text size");
                }
                hb.maxTextSize = (int) dim;
                hb.textColorId = R.color.cream;
                Typeface typeface = Typeface.SANS_SERIF;
                if (typeface == null) {
                    throw new IllegalArgumentException("Cannot use a null typeface");
                }
                hb.titleTypeface = typeface;
                hb.messageTypeface = typeface;
                if (message < 0) {
                    throw new IllegalArgumentException("Given negative text size");
                }
                hb.titleSize = (int) message;
                hb.titleColorId = R.color.cream;
                hb.dismissWhenTouchOutside = true;
                hb.dismissWhenTargetTouched = false;
                hb.dismissWhenClicked = true;
                hb.position = ((Integer[]) ((ZoomRangeTable) helpSteps.get(ndx)).levels.get(layoutSizeMode))[0];
                // The listener gets this activity and the current index, which it needs to go on
                // from this step.
                HelpBalloonHelper.show(this, hb, new com.cyrotia.audioguide.ui.activities.DialogButtonListener(this, ndx, 2));
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", e);
                showHelpStep(ndx + 1);
            }
        }
    }

    /**
     * Replays the help from the first step on demand, without touching the once-only preference.
     */
    public void runJournalHelp(View view) {
        showHelpStep(0);
    }

    /**
     * Same confirmation dialog as deleteComment, but PoiDialogClickListener runs in mode 1 and the
     * cancel listener uses 21.
     */
    public void sendLink(View v) {
        Dialog alertDialog = DialogManagerHolder.instance.createTwoButtonDialog(this, getString(R.string.sendLinkTitle), getString(R.string.warningCommentDelete), getString(R.string.deletePin), getString(R.string.cancel), new PoiDialogClickListener(this, v, 1), new DialogButtonListener(21), R.layout.layout_custom_delete_poi_dialog);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Plays the shared click animation on the button and then opens the map right away.
     */
    public void showOnMapOrAnimation(final View view) {
        view.startAnimation(clickAnimation);
        showOnMap(view);
    }

    /**
     * Offline, the map opens only when the selected city's stored view mode is "100"; a city with
     * no stored mode also gets the offline toast. With no selected city the check is skipped.
     */
    public void showOnMap(View v) {
        if (!AppState.isNetworkAvailable()) {
            String selectedCityId = PreferenceStore.instance.getDestinationId();
            HashMap citiesViewModes = PreferenceStore.instance.getStringMap("citiesViewMode");
            if (selectedCityId != null) {
                if (citiesViewModes.get(selectedCityId) == null) {
                    showToast(getResources().getString(R.string.notAvailableInOfflineMode));
                    return;
                }

                String viewMode = (String) citiesViewModes.get(selectedCityId);
                if (!viewMode.equals("100")) {
                    showToast(getResources().getString(R.string.notAvailableInOfflineMode));
                    return;
                }
            }
        }

        // Set before leaving, so the grid reloads in onStart when the user comes back from the
        // map.
        this.reloadOnStart = true;

        // Playback is cleared and the current item skipped, so no audio carries over into the map.
        PlaybackQueue.getInstance().clearQueue();
        PlaybackScheduler.getInstance().skip();

        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle bundle = new Bundle();

        if (searchItemOpened)
            bundle.putBoolean("search_item", true);

        // Clearing the selected point keeps the map from centering on an earlier choice.
        AppData.getInstance().setSelectedPoiId(null);

        Node node = AppData.getInstance().getNodeById(nodeId);
        if (node instanceof NodeDocWrapper) {
            // Clustering is passed on only for nodes that are NodeDocWrapper instances and have it
            // enabled.
            if (((NodeDocWrapper) node).getMapClustering()) {
                bundle.putBoolean("map_clustering_key", true);
            }
        }

        bundle.putBoolean("zoomToPoi", true);
        bundle.putInt("key_route_id", 0);

        intent.putExtras(bundle);
        startActivity(intent);
        // The event is posted after the map has been started, for subscribers to react to.
        EventBus.bus.post(new ShowOnMapEvent());
    }

    /**
     * The bundled video plays only when its file exists and the help-loaded flag is set; otherwise
     * the streaming activity plays a fixed remote video.
     */
    public void startVideo(View v) {
        String videoPath = ResourceProvider.getlocalJournalVideoPath();
        if (new File(videoPath).exists() && AppData.getInstance().getWasJournalHelpLoaded()) {
            HashMap params = new HashMap();
            params.put("videoPath", ResourceProvider.getlocalJournalVideoPath());
            startActivityByName(".hotels.SlideShowVideoHelpActivity", params);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else {
            HashMap params = new HashMap();
            int serverMode = ServerConfig.mode;
            params.put("videoPath", "https://videos.example/pub/download/journal-demo/mobile.journal_example_640x360.mp4");

            startActivityByName(".hotels.SlideShowStreamVideoHelpActivity", params);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
