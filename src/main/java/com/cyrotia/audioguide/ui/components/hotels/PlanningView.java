/*
 * Hosts the planning panel: it starts a load of the destination's journals, whose handler fills
 * the plan list, and it switches between the day list, a day editor and a text editor. Each editor
 * opens by storing a currentAction code and the target journal. When a dialog is confirmed,
 * applyCurrentAction reads that code, saves titles, notes or places as trackers through
 * saveTracker, and resets the code to -1. The journals list is shared with the adapter, so each
 * change to it is followed by an adapter notification. Instance state keeps the journal by id and
 * the tracker by its time stamp.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import app.prefs.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ViewHelpers;

import app.hotels.adapters.HotelInfoRecyclerAdapter;

import app.listeners.ActionClickListener;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

import app.hotels.listeners.TouchConsumer;
import app.hotels.listeners.EditTextKeyListener;
import app.hotels.listeners.PlanningClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.sync.datatools.SyncMode;
import app.sync.datatools.SyncHelper;
import app.sync.datatools.ObjWatchDatabase;

/**
 * Panel that lists the user's plan journals (days) and hosts the editors for days and notes.
 */
public class PlanningView extends LinearLayout {
    /**
     * Tracker being edited; actions 4 and 10 rename it, and it is saved and restored by its time
     * value, which serves as its id.
     */
    public Tracker currentTracker;
    /**
     * Last title shown through showTitleResId, restored so that the same editor title reappears.
     */
    public int currentTitleResId;
    public EditDayDialog editDayDialog;
    public HotelInfoRecyclerAdapter journalAdapter;
    public RecyclerView recyclerView;
    public final View rootView;
    public boolean plansVisible = false; // set to false initially and will be switched to true by showPlansList
    /**
     * Holds only plan journals and is the same list the adapter renders, so changes here need an
     * adapter notification.
     */
    public final ArrayList<Journal> journals = new ArrayList<>();
    /**
     * Route journals from the last load, cleared and refilled on each load.
     */
    public final ArrayList<Journal> routes = new ArrayList<>();
    public boolean active;
    public TextView titleView;
    public LinearLayout buttonsLayout;
    public LinearLayout headerLayout;
    public EditTextDialog editTextDialog;
    /**
     * Pending dialog action: -1 means none. showDay sets 1, addDay sets 2 and showNoteEditor sets
     * 5; applyCurrentAction also handles 4, 8, 10 and 11 before resetting the value to -1.
     */
    public int currentAction = -1;
    public Journal currentJournal;
    public View newDayButton;
    public View emptyStateButton;
    public ImageButton actionButton;
    /**
     * Set only when the context is a HotelInfoPlanningActivity; it gates the icon resizing and the
     * empty-list toast.
     */
    public HotelInfoPlanningActivity activity = null;

    /**
     * Static, so the favourites journal is shared by every panel; it is filled by the load handler
     * or created on first use by actions 10 and 11.
     */
    public static Journal favouritesJournal;

    public PlanningView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_planning, this);
        // In the layout preview only the inflated layout is shown, skipping preferences, storage
        // and the load.
        if (isInEditMode()) {
            return;
        }

        this.rootView.setOnTouchListener(new TouchConsumer());

        if (context instanceof HotelInfoPlanningActivity) {
            activity = (HotelInfoPlanningActivity) context;
        }
        this.recyclerView = this.findViewById(R.id.journeys_list);
        this.editTextDialog = this.findViewById(R.id.journal_edit_dialog);
        this.editDayDialog = this.findViewById(R.id.day_edit_dialog);
        titleView = this.findViewById(R.id.title);
        headerLayout = this.findViewById(R.id.header_layout);
        buttonsLayout = this.findViewById(R.id.journal_add_layout);

        int columns = 1;
        // A one-column grid lays the days out as a plain vertical list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        this.recyclerView.setLayoutManager(layoutManager);

        // Passing the journals list itself lets the adapter see every later add or clear.
        this.journalAdapter = new HotelInfoRecyclerAdapter(this.journals, this);
        this.recyclerView.setAdapter(this.journalAdapter);

        this.newDayButton = this.findViewById(R.id.new_day_button);
        // Each click listener gets its own integer code; onRestoreInstanceState reattaches the
        // dialog listeners with codes 0, 1 and 2.
        this.newDayButton.setOnClickListener(new PlanningClickListener((PlanningView) this, 3));

        this.emptyStateButton = this.findViewById(R.id.empty_state_button);
        this.emptyStateButton.setOnClickListener(new PlanningClickListener((PlanningView) this, 4));

        final ImageView imageView = this.findViewById(R.id.from_plans_to_menu_view);
        final TextView cancelButton = findViewById(R.id.cancel_planning_button);
        final TextView titleView = this.findViewById(R.id.title2);
        TextView.class.cast(findViewById(R.id.hotel_info_view_hotels_text)).setText(PreferenceStore.instance.getRealDestinationName());
        this.actionButton = this.findViewById(R.id.delete_action_button);
        final RelativeLayout relativeLayout = this.findViewById(R.id.planning_top_layout);

        if (activity != null) {
            float ratioToMainMenuButton = com.cyrotia.audioguide.ui.activities.AGActionBarActivity.baseIconSize;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The icon is resized only when the base icon size exceeds 45. Sizes are in dp and
            // scaled by density: for example, 48 at density 2.0 gives a 96-pixel square, and a
            // base padding of 10 gives 20 pixels at the sides and 18 at top and bottom.
            if (ratioToMainMenuButton > 45) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ratioToMainMenuButton * metrics.density), (int) (ratioToMainMenuButton * metrics.density));
                int padding = (int) (activity.basePadding * metrics.density);
                imageView.setLayoutParams(params);
                imageView.setPadding(padding, (int) (padding * 0.9f), padding, (int) (padding * 0.9f));
            }

        }

        cancelButton.setOnClickListener(new PlanningClickListener((PlanningView) this, 5));
        imageView.setOnClickListener(new PlanningClickListener((PlanningView) this, 6));

        PlanningClickListener cancelListener = new PlanningClickListener((PlanningView) this, 7);
        PlanningClickListener confirmListener = new PlanningClickListener((PlanningView) this, 8);
        EditTextDialog editTextDialog = this.editTextDialog;
        editTextDialog.cancelListener = cancelListener;
        editTextDialog.confirmListener = confirmListener;

        ActionClickListener actionClickListener = new ActionClickListener(4);

        this.editDayDialog.clickListener = actionClickListener;

        // load the journals of the current destination
        Looper mainLooper = Looper.getMainLooper();
        // The handler runs on the main looper, so its handleMessage may touch views when the load
        // finishes; requestId is the code that handleMessage accepts.
        PlanningLoadHandler loadHandler = new PlanningLoadHandler(this, mainLooper);
        int requestId = JournalRequest.GETJOURNALS.id;
        SyncMode syncMode = SyncMode.LOCAL;
        SyncHelper.cloneJournals(loadHandler, requestId, PreferenceStore.instance.getDestinationIdOrEmpty());

        this.setBackgroundColor(context.getResources().getColor(R.color.layout_bacground));
    }

    /**
     * Codes for load requests; id is compared against Message.what in PlanningLoadHandler.
     */
    public enum JournalRequest {
        GETJOURNALS(1);

        public final int id;
        JournalRequest(int idp) {
            this.id = idp;
        }
    }

    /**
     * Builds a journal of the given type for the current destination and stores it at once; the
     * caller still has to add it to any in-memory list.
     */
    public static Journal createJournal(Journal.JTYPE jType, String title) {
        Journal newJournal = UserDb.getNewJournal();
        newJournal.setJtype(jType);
        newJournal.setTitle(title);
        newJournal.setDestinationId(PreferenceStore.instance.getDestinationIdOrEmpty());
        ObjWatchDatabase.instance.putUserObject(0L, newJournal);
        return newJournal;
    }

    /**
     * With no current journal it falls back to the day list. Otherwise it rebinds and reshows the
     * day editor without changing the title, the action or the stored id, unlike showDay.
     */
    public final void refreshDayEditor() {
        if (this.currentJournal == null) {
            // just show the journals list
            if (this.currentJournal == null) {
                this.showPlansList();
            } else {
                this.editDayDialog.reset();
            }
            return;
        }

        EditDayDialog editDayDialog = this.editDayDialog;

        editDayDialog.setPoiSearch(false);
        Resources resources = this.getResources();
        final int layoutBackgroundColor = resources.getColor(R.color.layout_bacground);
        this.rootView.setBackgroundColor(layoutBackgroundColor);
        editDayDialog.setGravity(Gravity.TOP);

        // Day numbers are one-based positions in journals: for example, the third entry shows 3,
        // and a journal missing from the list gives 0.
        editDayDialog.setNumber(this.journals.indexOf(this.currentJournal) + 1);
        this.journals.indexOf(this.currentJournal);


        editDayDialog.bindJournal(this.currentJournal, this);
        String hintText = this.getResources().getString(R.string.notesHint);
        editDayDialog.show2();
    }

    /**
     * Storing the id lets the next load reopen this day; action 1 makes a confirm reset the
     * journal title through resetJournalTitle.
     */
    public final void showDay(Journal day) {
        this.currentJournal = day;
        ViewHelpers.putString((SharedPreferences) PreferenceStore.instance.preferences, "current_journal_id", this.currentJournal.getId());
        this.currentAction = 1;
        this.showTitleResId(R.string.manage_day_1);
        this.editDayDialog.setPoiSearch(false);

        Resources resources = this.getResources();
        final int layoutBackgroundColor = resources.getColor(R.color.layout_bacground);
        this.rootView.setBackgroundColor(layoutBackgroundColor);
        this.editDayDialog.setGravity(Gravity.TOP);

        this.editDayDialog.bindJournal(this.currentJournal, this);
        this.editDayDialog.setNumber(this.journals.indexOf(this.currentJournal) + 1);
        this.journals.indexOf(this.currentJournal);

        String hintText = this.getResources().getString(R.string.notesHint);
        this.editDayDialog.show2();
    }

    /**
     * Action 5 makes a confirm add a new note tracker to this journal.
     */
    public final void showNoteEditor(Journal day) {
        this.currentJournal = day;
        this.currentAction = 5;
        this.showTitleResId(R.string.manage_note_one);

        EditTextDialog editTextDialog = this.editTextDialog;
        editTextDialog.setCurrentAction(this.currentAction);
        editTextDialog.setPoiSearch(false);

        Resources resources = this.getResources();
        final int layoutBackgroundColor = resources.getColor(R.color.layout_bacground);

        this.rootView.setBackgroundColor(layoutBackgroundColor);
        editTextDialog.setGravity(Gravity.TOP);

        String hintText = this.getResources().getString(R.string.manage_tracker_title_hint);
        editTextDialog.setActive(true);
        editTextDialog.hintText = hintText;
        editTextDialog.textLayout.setHint(hintText);
        editTextDialog.setVisibility(View.VISIBLE);
        // The keyboard is raised, and the key listener attached, only while the text field
        // container is visible.
        if (editTextDialog.textEditContainer.getVisibility() == View.VISIBLE) {
            final View curEditText = editTextDialog.textEdit;
            curEditText.setFocusable(true);
            curEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editTextDialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(curEditText, 0);
            curEditText.setOnKeyListener(new EditTextKeyListener(editTextDialog));
        }
    }

    /**
     * Acts only when the context is a RouteActivity; in any other context it returns at once.
     */
    public final void clearRouteMarkers() {
        if (!(this.getContext() instanceof RouteActivity)) {
            return;
        }

        final RouteActivity routeActivity = ((RouteActivity) this.getContext());

        // Removing through the iterator empties routeMarkers in the same pass that takes each
        // marker off the map, which avoids a ConcurrentModificationException; the planning
        // journals are then reloaded.
        for (final Iterator iterator = routeActivity.routeMarkers.iterator(); iterator.hasNext();) {
            ((VtmMapViewAdapter) routeActivity.mapFragment.mapView).removeMarker((Marker) iterator.next());
            iterator.remove();
        }

        routeActivity.loadPlanningJournals();
    }

    /**
     * Sets the title to the default plan name, stores the journal and refreshes its row in the
     * list.
     */
    public final void resetJournalTitle(Journal journal) {
        journal.setTitle(this.getResources().getString(R.string.my_plan));
        ObjWatchDatabase.instance.putUserObject(0L, journal);
        int journalIndex = this.journals.indexOf(journal);
        this.journalAdapter.notifyItemChanged(journalIndex);
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Opens the day editor for a new day on the first plan journal, creating one when the list is
     * empty. The default label is the stored journal_day_number plus one: a stored 2 gives the day
     * label followed by 3, and nothing stored gives 1.
     */
    public final void addDay() {
        this.currentAction = 2;
        this.showTitleResId(R.string.new_day);

        this.editDayDialog.setNumber(this.journals.size() + 1);
        this.journals.size();
        this.editDayDialog.setDefaultText(this.getResources().getString(R.string.day_label) + " " + (((SharedPreferences) PreferenceStore.instance.preferences).getInt("journal_day_number", 0) + 1));
        final ArrayList journals = this.journals;
        Journal journal = null;
        int position;
        if (journals.isEmpty()) {
            // A newly created journal goes to the end of the list, so here it is inserted at
            // position 0.
            journal = createJournal(Journal.JTYPE.plan, this.getResources().getString(R.string.my_plan));

            this.journals.add(journal);
            position = this.journals.indexOf(journal);
            this.journalAdapter.notifyItemInserted(position);

        } else {
            // The loop exits on its first pass, so this picks the first journal.
            for (int i = 0; i < journals.size(); i++) {
                journal = (Journal) journals.get(i);
                break;
            }
        }

        this.rootView.setBackgroundColor(Color.TRANSPARENT);
        updateEmptyState();

        this.currentJournal = journal;
        // The title is set on the object only; this method does not store the journal again
        // afterwards.
        journal.setTitle(this.getResources().getString(R.string.day_label) + " " + (((SharedPreferences) PreferenceStore.instance.preferences).getInt("journal_day_number", 0) + 1));
        ViewHelpers.putString((SharedPreferences) PreferenceStore.instance.preferences, "current_journal_id", this.currentJournal.getId());

        this.editDayDialog.bindJournal(this.currentJournal, this);
        Resources resources = this.getResources();
        final int layoutBackgroundColor = resources.getColor(R.color.layout_bacground);
        this.rootView.setBackgroundColor(layoutBackgroundColor);

        EditDayDialog editDayDialog = this.editDayDialog;

        getResources().getString(R.string.add_notes_hint);
        editDayDialog.show2();

        // Simulates a tap on the dialog's add-notes button as soon as the editor is shown.
        this.editDayDialog.addNotesButton.performClick();

    }

    /**
     * Exactly one of the two buttons is visible: the new-day button when there are journals and
     * the empty-state button when there are none. The hint toast shows only inside a
     * HotelInfoPlanningActivity.
     */
    public final void updateEmptyState() {
        int newDayButtonVis = this.journals.isEmpty() ? View.GONE : View.VISIBLE;
        this.newDayButton.setVisibility(newDayButtonVis);
        int emptyBtnVis = !this.journals.isEmpty() ? View.GONE : View.VISIBLE;
        this.emptyStateButton.setVisibility(emptyBtnVis);
        if (this.journals.isEmpty() && this.activity != null) {
            Toast.makeText(AGApplication.instance, R.string.manageYourPlan, Toast.LENGTH_LONG).show();
        }
    }

    public EditTextDialog getEditTextDialog() {
        return this.editTextDialog;
    }

    /**
     * Switches to editor mode: it hides the list, header, buttons and action button, and clears
     * plansVisible so that a restore reopens the editor rather than the list.
     */
    public final void showTitleResId(int currentTitleResId) {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.actionButton.setVisibility(View.GONE);
        this.currentTitleResId = currentTitleResId;
        this.buttonsLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.headerLayout.setVisibility(View.GONE);
        // A failing setText, for example with id 0 or an unknown resource, is swallowed so the
        // editor still opens without a title.
        try {
            this.titleView.setText(this.currentTitleResId);
        } catch (Exception ex) {
            Exception exObject = ex;
            String message = exObject.toString();
        }

        this.plansVisible = false;
    }


    /**
     * Returns to the day list; clearing currentJournal here is what makes refreshDayEditor fall
     * back to this list.
     */
    public final void showPlansList() {
        this.editTextDialog.setVisibility(View.GONE);
        this.editDayDialog.setVisibility(View.GONE);
        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.layout_bacground));

        this.buttonsLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.headerLayout.setVisibility(View.VISIBLE);
        this.titleView.setText(PreferenceStore.instance.getRealDestinationName());
        this.plansVisible = true;
        this.updateEmptyState();
        this.currentJournal = null;
        this.actionButton.setVisibility(View.GONE);
    }

    /**
     * Applies the text entered in the dialogs according to the pending action, then clears the action.
     */
    public static void applyCurrentAction(PlanningView view) {
        int action = view.currentAction;
        // Actions 1 and 2, set by showDay and addDay, both end by resetting the day title to the
        // default plan name.
        if (action == 1 || action == 2) {
            view.resetJournalTitle(view.currentJournal);
        } else {
            ArrayList<Journal> journals = view.journals;
            EditDayDialog editDayDialog = view.editDayDialog;
            View rootView = view.rootView;
            EditTextDialog editTextDialog = view.editTextDialog;
            RecyclerView.Adapter adapter = view.journalAdapter;
            // Action 4 renames the current tracker; when its time is already set, saveTracker only
            // stores the journal without appending the tracker again.
            if (action == 4) {
                Journal journal = view.currentJournal;
                Tracker tracker = view.currentTracker;
                tracker.setTitle(editTextDialog.getText());
                saveTracker(journal, tracker);
                int journalIndex = journals.indexOf(journal);
                editDayDialog.bindJournal(editDayDialog.journal, editDayDialog.planningView);
                adapter.notifyItemChanged(journalIndex);
                rootView.setBackgroundColor(Color.TRANSPARENT);
            } else if (action == 5) {
                Journal journal = view.currentJournal;
                Tracker tracker = new Tracker();
                tracker.setType(Tracker.TYPE.note);
                tracker.setTitle(editTextDialog.getText());
                saveTracker(journal, tracker);
                adapter.notifyItemChanged(journals.indexOf(journal));
                rootView.setBackgroundColor(Color.TRANSPARENT);
            } else if (action == 8) {
                adapter.notifyItemChanged(journals.indexOf(view.currentJournal));
            } else if (action == 10) {
                Journal journal = view.currentJournal;
                Tracker tracker = view.currentTracker;
                tracker.setTitle(editTextDialog.getText());
                if (editTextDialog.getPoi() == null) {
                    if (favouritesJournal == null) {
                        favouritesJournal = createJournal(Journal.JTYPE.faw, "faw");
                    }
                    Journal favourites = favouritesJournal;
                    String objectId = tracker.getObjectId();
                    Objects.toString(favourites);
                    // the favourite place is linked by its creation time
                    Tracker place = null;
                    for (Tracker candidate : favourites.getTrackersList()) {
                        // Times are compared as text: for example, a place with time 12345 matches
                        // the objectId "12345".
                        if (("" + candidate.getTime()).equals(objectId)) {
                            place = candidate;
                            break;
                        }
                    }
                    // When nothing matches, a new favourite place is made, and saveTracker stamps
                    // it before it is linked.
                    if (place == null) {
                        place = new Tracker();
                        place.setType(Tracker.TYPE.faw);
                    }
                    place.setLat(editTextDialog.getLat());
                    place.setLng(editTextDialog.getLng());
                    saveTracker(favouritesJournal, place);
                    // Runs after saveTracker, so a newly stamped time is the one that gets linked.
                    tracker.setObjectId("" + place.getTime());
                } else {
                    tracker.setObjectId(editTextDialog.getPoi().poi.getId());
                }
                saveTracker(journal, tracker);
                // Clears the route map markers and reloads the journals when shown inside a
                // RouteActivity.
                view.clearRouteMarkers();
                int journalIndex = journals.indexOf(journal);
                editDayDialog.bindJournal(editDayDialog.journal, editDayDialog.planningView);
                adapter.notifyItemChanged(journalIndex);
            } else if (action == 11) {
                Journal journal = view.currentJournal;
                Tracker tracker = new Tracker();
                Tracker.TYPE favouriteType = Tracker.TYPE.faw;
                tracker.setType(favouriteType);
                tracker.setTitle(editTextDialog.getText());
                if (editTextDialog.getPoi() != null) {
                    tracker.setObjectId(editTextDialog.getPoi().poi.getId());
                } else {
                    Tracker place = new Tracker();
                    place.setType(favouriteType);
                    place.setTitle(editTextDialog.getText());
                    place.setLat(editTextDialog.getLat());
                    place.setLng(editTextDialog.getLng());
                    if (favouritesJournal == null) {
                        favouritesJournal = createJournal(Journal.JTYPE.faw, "faw");
                    }
                    saveTracker(favouritesJournal, place);
                    tracker.setObjectId("" + place.getTime());
                }
                saveTracker(journal, tracker);
                view.clearRouteMarkers();
                adapter.notifyItemChanged(journals.indexOf(journal));
                rootView.setBackgroundColor(view.getResources().getColor(R.color.layout_bacground));
            }
        }
        // Reset for every code, including unhandled ones, so a later confirm does nothing until an
        // editor sets a new action.
        view.currentAction = -1;
    }

    /**
     * A zero time marks a tracker that is not yet in the journal: it is stamped with the current
     * time, which also acts as its id, and appended. Otherwise the tracker is expected to be in
     * the list already, and only the journal is stored. A null tracker stores nothing.
     */
    public static void saveTracker(Journal journal, Tracker tracker) {
        journal.getId();
        if (tracker != null) {
            tracker.getTime();
            Objects.toString(tracker.getType());
        }
        if (tracker == null) {
            return;
        }
        if (tracker.getTime() == 0) {
            tracker.setTime(System.currentTimeMillis());
            journal.getTrackersList().add(tracker);
        }
        ObjWatchDatabase.instance.putUserObject(0L, journal);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("visibility", this.getVisibility() == View.VISIBLE);
        bundle.putBoolean("plansVisibility", this.plansVisible);
        bundle.putInt("currentTitleResId", this.currentTitleResId);
        bundle.putInt("currentAction", this.currentAction);

        if (this.currentJournal != null) {
            bundle.putString("currentJournalId", this.currentJournal.getId());
        }

        if (this.currentTracker != null) {
            bundle.putLong("currentTrackerId", this.currentTracker.getTime());
        }

        bundle.putInt("currentAction", this.currentAction);

        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Any other state type is passed straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.setVisibility(bundle.getBoolean("visibility") ? View.VISIBLE : View.GONE);
            this.plansVisible = bundle.getBoolean("plansVisibility");
            this.currentTitleResId = bundle.getInt("currentTitleResId");
            if (this.plansVisible) {
                this.showPlansList();
            } else {
                // A saved title of 0 is replaced by the not-available text, which showTitleResId
                // can display.
                if (this.currentTitleResId == 0)
                    this.currentTitleResId = R.string.functionalityNotAvailable;

                this.showTitleResId(this.currentTitleResId);
            }

            this.currentAction = bundle.getInt("currentAction");

            // Read after showPlansList, which clears currentJournal, so the restored journal is
            // kept.
            String journalId = bundle.getString("currentJournalId");
            this.currentJournal = (Journal) ObjWatchDatabase.instance.getObject2(journalId, Journal.class);
            if (this.currentJournal != null) {
                // A missing tracker id reads as 0, and currentTracker stays unchanged when no
                // tracker time matches.
                long trackerId = bundle.getLong("currentTrackerId");
                for (Tracker tracker : this.currentJournal.getTrackersList()) {
                    if (tracker.getTime() == trackerId) {
                        this.currentTracker = tracker;
                        break;
                    }
                }
            }

            // re-attach the dialog listeners
            PlanningClickListener cancelListener = new PlanningClickListener((PlanningView) this, 0);
            // The dialog listeners are reattached on each restore, here with codes 0, 1 and 2.
            PlanningClickListener okListener = new PlanningClickListener((PlanningView) this, 1);
            final EditTextDialog editTextDialog = this.editTextDialog;
            editTextDialog.cancelListener = cancelListener;
            editTextDialog.confirmListener = okListener;

            PlanningClickListener clickListener = new PlanningClickListener((PlanningView) this, 2);
            this.editDayDialog.clickListener = clickListener;
            // The superclass gets back its own state, unwrapped from the bundle.
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    public void setActive(boolean bl) {
        this.active = bl;
    }
}
