/*
 * Shows a grid of journal entries (PoiMapItem) for one date, one destination and optionally one
 * device, all read from the intent extras. onCreate reads the extras, sets the title, attaches or
 * restores the services side fragment, builds the help balloon steps and then calls loadComments.
 * loadComments queries AppData, drops some entries whose media file is missing, may reopen a
 * slideshow at a remembered position, and binds the RecyclerView. Tag taps and that reopen both
 * start SlideShowCommentActivity with the same bundle keys, the current id list and an index into
 * it. openEditPanel, cancel and onBackPressed share editPanel, which is only assigned in
 * loadComments, so that must run first.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import crashlog.FileLogger;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.graphhopper.util.Helper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DialogClickListener4;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;

import app.hotels.adapters.JournalAdapter;
import app.core.TaskHolder;
import app.ui.dialog.DialogManagerHolder;
import help.HelpBalloonBuilder;
import help.HelpBalloonHelper;
import app.listeners.DialogButtonListener;
import app.listeners.ZoomRangeTable;
import app.hotels.listeners.MenuPopup;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.tasks3.DeferredActionTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity itself is handed to JournalAdapter in loadComments, and onTagClick is its
 * TagClickListener callback.
 */
public class HotelInfoPOICommentsGridActivity extends AGActionBarActivity implements TagClickListener {

    /**
     * Replaced on each loadComments. Positions read in openEditPanel and indexes sent to the
     * slideshow refer to this list after filtering.
     */
    public List<PoiMapItem> userPois;
    public EditPanelLight editPanel;
    /**
     * Read from the extras in onCreate. Bundle.getInt returns 0 when the key is absent, which
     * disables the reopen.
     */
    public int deleteCommentPosition;
    /**
     * Passed unchanged to the AppData queries. When nonzero it also becomes the default title and
     * is sent to JournalPlaybackActivity by showOnMap.
     */
    public volatile long userPoiDate; // 0 - all items
    public JournalAdapter commentsAdapter;
    public String activityTitle = null;
    /**
     * Copied from the extras and forwarded to the slideshow. The year travels under the key
     * jurnal_year in both directions.
     */
    public String journalYear, journalMonth, destinationId, deviceId;
    public static final int DEFAULT_INDEX = 0;
    /**
     * One-shot flag: loadComments scrolls to the last item and then clears it, so a later reload
     * keeps its scroll position.
     */
    public boolean scrollToEnd;
    public MenuPopup actionPopup;

    /**
     * Help balloon steps in display order, built once in onCreate. showHelpStep indexes into this
     * list.
     */
    public ArrayList<ZoomRangeTable> journalHelpSteps;
    /**
     * The poiList extra from onCreate, passed as is to FastMapActivity. It is separate from the id
     * lists built for the slideshow and may be null if the extra was absent.
     */
    public ArrayList<String> poiIds;

    /**
     * Created lazily in onStart and shut down in onDestroy.
     */
    public ExecutorService executor;

    // reads the POI id and the list position from the sibling views of the clicked item
    public static void openEditPanel(HotelInfoPOICommentsGridActivity activity, View view, int mode) {
        // poiId starts as null so that any lookup that fails is caught by the check after the try
        // block.
        String poiId = null;
        // When UserDb has no instance nothing happens at all, and no toast is shown.
        if (UserDb.getInstance(null) != null) {
            int position;
            try {
                // Goes two levels up from the clicked view and scans that group's children. Each
                // TextView is matched by whether its toString text contains poiId or positionNbr.
                ViewGroup parent = (ViewGroup) view.getParent().getParent();
                TextView poiIdView = null;
                TextView positionView = null;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child instanceof TextView && child.toString().contains("poiId")) {
                        poiIdView = (TextView) child;
                    } else if (child instanceof TextView && child.toString().contains("positionNbr")) {
                        positionView = (TextView) child;
                    }
                }
                if (poiIdView != null && poiIdView.getText() != null) {
                    String text = poiIdView.getText().toString();
                    // With a dash, the trimmed part before it is kept only when splitting gives
                    // exactly two parts. For example "abc - 2" gives abc, while "a-b-c" leaves
                    // poiId null and the open fails.
                    if (text.contains("-")) {
                        String[] parts = text.split("-");
                        if (parts.length == 2) {
                            poiId = parts[0].trim();
                        }
                    } else {
                        poiId = poiIdView.getText().toString();
                    }
                }
                if (positionView != null && positionView.getText() != null) {
                    // A non-numeric position throws NumberFormatException, which the catch below
                    // handles like any other failure.
                    position = Integer.parseInt(positionView.getText().toString());
                } else {
                    position = -1;
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoPOICommentsGridActivity", "Exception!!!", e);
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.entry_open_failed));
                return;
            }
            // A missing id and a missing position (-1) both end here with the same failure toast.
            if (poiId == null || position <= -1) {
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.entry_open_failed));
                return;
            }
            // Mode 0 shows the container and hides the note row, and mode 1 does the reverse; any
            // other mode leaves the panel untouched. Both bind the userPois entry at the position
            // read from the view, so that position must be a valid index into the current list.
            if (mode == 0) {
                activity.editPanel.setVisibility(View.VISIBLE);
                EditPanelLight panel = activity.editPanel;
                panel.noteRow.setVisibility(View.GONE);
                View primary = panel.container;
                primary.setVisibility(View.VISIBLE);
                primary.setBackgroundColor(-16744193);
                activity.editPanel.bind((PoiMapItem) activity.userPois.get(position), 0, poiId, position);
            }
            if (mode == 1) {
                activity.editPanel.setVisibility(View.VISIBLE);
                EditPanelLight panel = activity.editPanel;
                View secondary = panel.noteRow;
                secondary.setVisibility(View.VISIBLE);
                secondary.setBackgroundColor(-16744193);
                panel.container.setVisibility(View.GONE);
                activity.editPanel.bind((PoiMapItem) activity.userPois.get(position), 1, poiId, position);
                return;
            }
        }
    }

    public final void loadComments() {

        if (deviceId != null) {
            // The device-specific query is used only when a deviceId extra was given.
            userPois = AppData.getInstance().getUserPOIByDateAndDeviceId(userPoiDate, deviceId, destinationId);
        } else {
            userPois = AppData.getInstance().getUserPOIByDate(userPoiDate, destinationId);
        }
        
        int position = -1;
        File mediaFile;
        String commentsDirectoryPath = AppState.getStoragePath() + File.separator + "comments";
        
        // Removal goes through the iterator so the list can change during the walk. An entry is
        // dropped only when its id ends in 000, it has no photo sets, and <id>.mp4 in the comments
        // folder is missing or empty. For example, id 12000 with no photos needs a non-empty
        // comments/12000.mp4 to stay.
        ListIterator<PoiMapItem> it = userPois.listIterator();
        PoiMapItem mapItem;
        while (it.hasNext()) { 
            mapItem = it.next();
            if (mapItem.poi.getId().endsWith("000") && mapItem.getPhotoSets().isEmpty()) {
                String fileName = mapItem.poi.getId() + ".mp4";
                String filePath = commentsDirectoryPath + File.separator + fileName;
                mediaFile = new File(filePath);
                if (!mediaFile.exists() || mediaFile.length() == 0) {
                    it.remove();
                }
            }
        }
        
        // deleteCommentPosition is 1-based, and 0 or 10000 means no reopen. For example, 3 reopens
        // at index 2. An index past the end, such as after the last item was deleted, falls back
        // to 0; with an empty list nothing is reopened.
        if (deleteCommentPosition > 0 && deleteCommentPosition != 10000 && !userPois.isEmpty()) {
            int index = deleteCommentPosition - 1;
            if (index >= userPois.size()) { // if deleted last
                index = 0;
            }
            position = index;
        }

        // The extra is removed from this activity's intent so the value is not read from it again.
        // The slideshow gets the ids of the filtered list, so the index matches what was shown.
        if (position > -1) {
            getIntent().removeExtra("deleteCommentPosition");
            Intent intent = new Intent(this, SlideShowCommentActivity.class);
            Bundle b = new Bundle();
            b.putInt("KEY_IMAGEINDEX", position);
            ArrayList<String> poiIds = new ArrayList<String>();
            for (PoiMapItem userPOI : userPois) {
                poiIds.add(userPOI.poi.getId());
            }
            b.putStringArrayList("poiList", poiIds);
            b.putString("jurnal_year", journalYear);
            b.putString("journal_month", journalMonth);
            b.putString("deviceId", deviceId);
            b.putString("destinationId", destinationId);
            b.putString("activityTitle", activityTitle);
            intent.putExtras(b);
            startActivity(intent);
        }

        // computeColumnLayout supplies the column count, and the same Tuning object is also handed
        // to the adapter.
        Tuning tune = computeColumnLayout();
        int oneColumn = tune.count;

        RecyclerView commentListView = (RecyclerView) findViewById(R.id.categoryGrid);
        commentListView.setVisibility(View.VISIBLE);
        commentListView.setNestedScrollingEnabled(false);
        // spacingPx is inherited from the base activity, and half of it is padded on each side.
        // For example, 16 px gives 8 px left and right.
        int half = spacingPx / 2;
        commentListView.setPadding(half, 0, half, 0);
        final GridLayoutManager layoutMgr = new GridLayoutManager(this, oneColumn);
        commentListView.setLayoutManager(layoutMgr);

        // editPanel is first assigned here, which is why openEditPanel and cancel depend on
        // loadComments having run.
        editPanel = (EditPanelLight) findViewById(R.id.edit_panel);
        commentsAdapter = new JournalAdapter(this, userPois, false, displayMetrics.density, tune, destinationId, layoutSizeMode);
        commentListView.setAdapter(commentsAdapter);

        // Scrolling is done after the adapter is set so the last index exists. With an empty list
        // the call gets -1.
        if (scrollToEnd) {
            layoutMgr.scrollToPosition(userPois.size() - 1);
            scrollToEnd = false;
        }
    }

    public final void showHelpStep(int step) {
        // An out-of-range step ends the chain silently, which is how the sequence stops after the
        // last step.
        if (journalHelpSteps == null || step <= -1 || step >= journalHelpSteps.size()) {
            return;
        }

        try {
            // kind is used as the id of the view the balloon points at. A missing, GONE or
            // INVISIBLE target is skipped by recursing to the next step.
            View iconView = findViewById(journalHelpSteps.get(step).kind);
            if (iconView == null || iconView.getVisibility() == View.GONE || iconView.getVisibility() == View.INVISIBLE) {
                showHelpStep(step + 1);
                return;
            }

            int maxTextSizeSp;
            int maxMessageSizeSp;
            // Size pairs by layoutSizeMode: 0 gives 20 and 16, 1 gives 22 and 18, and any other
            // value gives 24 and 20.
            if (layoutSizeMode == 1) {
                maxTextSizeSp = 22;
                maxMessageSizeSp = 18;
            } else if (layoutSizeMode == 0) {
                maxMessageSizeSp = 16;
                maxTextSizeSp = 20;
            } else {
                maxMessageSizeSp = 20;
                maxTextSizeSp = 24;
            }

            float density = displayMetrics.density;
            // The Integer[] stored in levels for the current layoutSizeMode is read as balloon
            // position, x offset and y offset in dp. Offsets are scaled by density, so -3 dp at
            // density 2 becomes -6 px.
            int position = ((Integer[]) journalHelpSteps.get(step).levels.get(layoutSizeMode))[0];
            int offsetX = ((Integer[]) journalHelpSteps.get(step).levels.get(layoutSizeMode))[1];
            int offsetY = ((Integer[]) journalHelpSteps.get(step).levels.get(layoutSizeMode))[2];

            // maxZoom is used as the title string resource and minZoom as the message string
            // resource.
            String title = getString(journalHelpSteps.get(step).maxZoom);
            String message = getString(journalHelpSteps.get(step).minZoom);

            HelpBalloonBuilder balloon = new HelpBalloonBuilder(iconView, title, message, (int) (offsetX * density),
                    (int) (density * offsetY));
            balloon.balloonColorId = R.color.shadow_opaque;
            balloon.backgroundColorId = R.color.white_opaque;
            if (maxTextSizeSp < 0) {
                throw new IllegalArgumentException("Given negative text size");
            }
            balloon.maxTextSize = maxTextSizeSp;
            balloon.textColorId = R.color.white_opaque;
            Typeface typeface = Typeface.SANS_SERIF;
            if (typeface == null) {
                throw new IllegalArgumentException("Cannot use a null typeface");
            }
            balloon.titleTypeface = typeface;
            balloon.messageTypeface = typeface;
            if (maxMessageSizeSp < 0) {
                throw new IllegalArgumentException("Given negative text size");
            }
            balloon.titleSize = maxMessageSizeSp;
            balloon.titleColorId = R.color.white_opaque;
            balloon.dismissWhenTouchOutside = true;
            balloon.dismissWhenTargetTouched = false;
            balloon.dismissWhenClicked = true;
            balloon.position = position;
            // The dismiss listener is created with the current step number.
            HelpBalloonHelper.show(this, balloon, new com.cyrotia.audioguide.ui.activities.DialogButtonListener(this, step, 1));
        } catch (Exception e) {
            // Any failure, such as a missing levels entry or a bad resource id, is logged and the
            // next step is tried instead.
            FileLogger.logErrorWithThrowable("HotelInfoPOICommentsGridActivity", "Exception!!!", e);
            showHelpStep(step + 1);
        }
    }

    public void cancel(View v) {
        // Only hides the panel. onBackPressed also calls it with a null view.
        editPanel.setVisibility(View.GONE);
    }

    public static boolean isTodayDate(long therDate) {
        // Returns false when no UserDb instance exists. Otherwise the current time, converted by
        // UserDb.getDateInUTC, must equal therDate exactly, so therDate must already be in that
        // converted form.
        UserDb userDb = UserDb.getInstance(AGApplication.instance);
        if (userDb == null) {
            return false;
        }

        Date date = new Date();
        long todayDate = UserDb.getDateInUTC(date.getTime());
        return todayDate == therDate;
    }
    
    @Override
    public final void onTagClick(View v, String poiId) {
        // elapsedRealtime keeps wall-clock changes from affecting the debounce. startedAt moves
        // only when a tap is accepted, so taps in between are ignored.
        long now = SystemClock.elapsedRealtime();
        if (now - startedAt > 1000) { // only one tap in 1000ms
            startedAt = now;
            
            if (userPois == null || userPois.isEmpty()) {
                return;
            }

            // prepare inner list of POI ids
            int posInner = -1;
            ArrayList<String> innerPoiIds = new ArrayList<>();
            // If poiId is not in the list, posInner stays -1 and is still sent as the index. With
            // duplicate ids the last match wins.
            for (int i = 0; i < userPois.size(); i++) {
                PoiMapItem mapItem = (PoiMapItem) userPois.get(i);
                innerPoiIds.add(mapItem.poi.getId());
                if (poiId.equals(mapItem.poi.getId())) {
                    posInner = i;
                }
            }

            // Uses the same bundle keys as the reopen in loadComments, plus a slide transition.
            Intent intent = new Intent(this, SlideShowCommentActivity.class);
            Bundle b = new Bundle();
            b.putInt("KEY_IMAGEINDEX", posInner);
            b.putStringArrayList("poiList", innerPoiIds);
            b.putString("jurnal_year", journalYear);
            b.putString("journal_month", journalMonth);
            b.putString("deviceId", deviceId);

            b.putString("destinationId", destinationId);
            b.putString("activityTitle", activityTitle);
            intent.putExtras(b);

            startActivity(intent);
            overridePendingTransition(R.animator.slide_in_from_end, R.animator.slide_out_to_start);
        }
    }

    public void deleteComment(View v) {

        // Confirmation dialog for deletion: DialogClickListener4 with code 4 receives the clicked
        // view. Touching outside the dialog does not cancel it.
        Dialog d = DialogManagerHolder.instance.createTwoButtonDialog(this,
                getString(R.string.confirmation),
                getString(R.string.reemove_comment_qiv19),
                getString(R.string.va),
                getString(R.string.nu),
                new DialogClickListener4(4, this, v), new DialogButtonListener(19),
                R.layout.dralog_fragment);

        d.setCanceledOnTouchOutside(false);
        d.show();

    }
    
    @SuppressWarnings("unused")
    public void linkToWeb(View view) {
        AppState.isNetworkAvailable();
    }

    @SuppressWarnings("unused")
    public void showOnMap(View view) {

        // With a specific date, playback for that day opens. With 0 the map is opened directly.
        if (userPoiDate != 0) {
            Intent intent = new Intent(this, JournalPlaybackActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("userPoiDate", userPoiDate);
            bundle.putString("deviceId", deviceId);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showOnMapWithoutAnimation(view);
        }
    }
    
    @SuppressWarnings("unused")
    public void showOnMapWithoutAnimation(View view) {

        // When offline, the map still opens if there is no current destination or if that
        // destination's citiesViewMode entry equals "100". Otherwise a toast is shown and nothing
        // opens.
        if (!AppState.isNetworkAvailable()) {
            String currentDestinationId = PreferenceStore.instance.getDestinationId();
            HashMap<String, String> viewMode = PreferenceStore.instance.getStringMap("citiesViewMode");
            // is map for this destination loaded?
            if (currentDestinationId != null && (viewMode.get(currentDestinationId) == null || ! viewMode.get(currentDestinationId).equals("100"))) {
                showToast(getResources().getString(R.string.no_connectivity_error_message));
                return;
            }
        }
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("zoomToPoi", true);
        bundle.putInt("key_route_id", 0);
        bundle.putStringArrayList("poiList", poiIds);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    public void runJournalHelp(View view) {
        showHelpStep(0);
    }

    @SuppressWarnings("unused")
    public void itemMenu(View view) {

        // Menu item ids 2, 7 and 8 are handled by the TaskHolder listener, which also gets the
        // anchor view.
        actionPopup = new MenuPopup(this, layoutSizeMode, true, R.layout.action_bar_popup, null);

        // Icon size grows by 10 per layoutSizeMode step: 50 for mode 0, 60 for 1 and 70 for 2.
        int menuIconSize = layoutSizeMode * 10 + 50;
        actionPopup.addResourceItem(2, R.string.map, R.drawable.ic_map_white_48dp, menuIconSize, menuIconSize, 0);
        actionPopup.addResourceItem(7, R.string.tab_account, R.drawable.ic_person_blue_48dp, menuIconSize, menuIconSize, 0);
        actionPopup.addResourceItem(8, R.string.feed, R.drawable.ic_atom_blue_vector, menuIconSize, menuIconSize, 0);
        actionPopup.itemClickListener = new TaskHolder(this, view, 6);
        actionPopup.showAtAnchor(layoutSizeMode, getResources().getConfiguration().orientation, R.color.white_opaque, view);
    }

    @Override
    public final void onBackPressed() {

        // Back closes, in order, a visible side fragment and then a visible edit panel. Only after
        // that does it leave with the reverse slide animation.
        final FrameLayout markers = (FrameLayout) findViewById(R.id.fragment_contact_container);
        if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE
                && markers != null) {
            hideFragmentPanel();
            return;
        }

        if (editPanel != null && editPanel.getVisibility() == View.VISIBLE) {
            cancel(null);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.animator.slide_in_from_start, R.animator.slide_out_to_end);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_info_comments_grid);

        Bundle activityParams = getIntent().getExtras();
        // All setup sits inside this check, so an intent without extras leaves the screen with no
        // adapter, help or edit panel.
        if (activityParams != null) {
            deleteCommentPosition = activityParams.getInt("deleteCommentPosition");
            userPoiDate = activityParams.getLong("userPoiDate");
            activityTitle = activityParams.getString("activityTitle");
            journalYear = activityParams.getString("jurnal_year");
            journalMonth = activityParams.getString("journal_month");
            destinationId = activityParams.getString("destinationId");
            deviceId = activityParams.getString("deviceId");
            scrollToEnd = activityParams.getBoolean("scrollToEnd", false);
            poiIds = activityParams.getStringArrayList("poiList");

            // The title is built from the date only when no title was passed, using day, short
            // month, year and weekday in the app language's locale.
            if (userPoiDate != 0 && activityTitle == null) {
                Locale locale = Helper.getLocale(PreferenceStore.instance.getCurrentLanguage());
                SimpleDateFormat formatter = new SimpleDateFormat( "d MMM yyyy, E", locale);
                activityTitle = formatter.format(new Date(userPoiDate));
            }
            
            wasLoaded = true;

            // prepare common services list fragment
            if (savedInstanceState == null) {
                // On first creation, the services fragment is added only when a non-empty cache
                // file exists or the network is up; otherwise services are turned off. On
                // recreation the fragment manager restores the fragment, so it is looked up by the
                // same tag and relinked to this instance; a missing or wrong fragment is
                // swallowed.
                File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
                if (( cacheFile.exists() && cacheFile.length() != 0) || AppState.isNetworkAvailable()) {
                     sideFragment = new CommonServicesListFragment();
                    ((CommonServicesListFragment)sideFragment).parentActivity = this;
                    ((CommonServicesListFragment)sideFragment).cacheFile = cacheFile;
                    FragmentManager sideFragmentManager = getSupportFragmentManager();
                    FragmentTransaction sideFragmentTransaction = sideFragmentManager.beginTransaction();
                    sideFragmentTransaction.add(R.id.fragment_contact_container, sideFragment, "777");
                    sideFragmentTransaction.commit();
                } else {
                    servicesEnabled = false;
                }
            } else {
                try {
                    sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    ((CommonServicesListFragment) sideFragment).parentActivity = HotelInfoPOICommentsGridActivity.this;
                } catch (Exception e) {
                    // ignore
                }
            }

            String pageTitle = activityTitle != null ? activityTitle : getResources().getString(R.string.journal_default_title);
            updateToolbarTitle(pageTitle);
            FloatingActionButton mode = (FloatingActionButton) findViewById(R.id.action_mode_button);
            if (mode != null) {
                mode.setVisibility(View.VISIBLE);
                mode.setIcon(R.drawable.ic_mode_hike_filled_vector);
            }
            
            // don't show FAB when page is loaded not in the context scope of the current selected destination
            if (!PreferenceStore.instance.getDestinationIdOrEmpty().equals(destinationId)) {
                wasLoaded = false;
                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.action_mode_button);
                if (fab != null) {
                    fab.setVisibility(View.GONE);
                }
            }

            // prepare journal help landmarks
            if (journalHelpSteps == null || journalHelpSteps.isEmpty()) {
                // Each step names the view to point at, per-layout values, and the title and
                // message strings. The steps run in the order they are added here.
                journalHelpSteps = new ArrayList<ZoomRangeTable>();
                ZoomRangeTable t01 = new ZoomRangeTable(R.id.menu, 26, 22, 32, 
                        new int[][]{{ 0, - 3 }, { 0, - 5 }, { 0, - 3 }},
                        R.string.journal_menu_text_2_title, R.string.journal_menu_text_2);
                journalHelpSteps.add(t01);
                ZoomRangeTable t02 = new ZoomRangeTable(R.id.action_mode_button, 26, 22, 32, 
                        new int[][]{{ 0, - 3 }, { 0, - 6 }, { 0, - 3 }},
                        R.string.play_all_points_slide_show_title, R.string.play_all_points_slide_show_text);
                journalHelpSteps.add(t02);
                ZoomRangeTable t03 = new ZoomRangeTable(R.id.container, 26, 22, 32,
                        new int[][]{{ 0, - 3 }, { 0, - 2 }, { 0, 0 }},
                        R.string.journal_item_text_1_title, R.string.journal_item_text_1);
                journalHelpSteps.add(t03);
            }

            // The flag is saved before the help runs, so the help appears once even if a step
            // fails midway.
            SharedPreferences settings = (SharedPreferences) PreferenceStore.instance.preferences;
            boolean showHelp = settings.getBoolean("was_journal_help_shown", false);
            if (! showHelp) {
                // mark to show once
                settings.edit().putBoolean("was_journal_help_shown", true).apply();
                // show help
                showHelpStep(0);
            }

            // Runs last, after the title, fragment and help setup. This call also assigns
            // editPanel.
            loadComments();
        }

    }

    @Override
    public final void onDestroy() {
        // shutdown does not wait for tasks already running. The last page id is written every time
        // the activity is destroyed.
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
        
        PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoPOIGridActivity");
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A DeferredActionTask with code 3 is queued only while media capture is in progress. The
        // two-thread pool is created on first need and reused on later starts.
        if (mediaCaptureInProgress) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(2);
            }
            executor.execute(new DeferredActionTask(this, 3));
        }
    }

}
