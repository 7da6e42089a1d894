/*
 * A custom LinearLayout that serves as the editor for one day of a plan. It holds the chosen point
 * (poi, lat, lng), a number, a duration and a travel mode, and hands its controls to listener
 * objects. Those listeners call back into its public setters and into onSave and onCancel.
 * bindJournal must run before show2, because show2 reads the bound journal's tracker list. reset
 * clears the selection and hides the view. Most of that selection survives recreation through
 * onSaveInstanceState and onRestoreInstanceState, though number, wayType and active are not saved.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import app.prefs.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.TrackerVisitAdapter;
import app.hotels.adapters.LabelledImageAdapter;
import app.hotels.adapters.HotelTouchListener;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;

import app.hotels.listeners.EditDayClickListener;
import app.hotels.listeners.EditDayFootListener;
import app.hotels.listeners.EditDayCarListener;
import app.hotels.listeners.EditDayBusListener;

import java.util.ArrayList;

import app.util.AppUtils2;
import app.guide.model.PoiMapItem;

/**
 * Implements TagClickListener so that the POI list adapter, which is given this view, can report a
 * picked tag through onTagClick.
 */
public class EditDayDialog extends LinearLayout implements TagClickListener
{
	/**
	 * The constructor starts these coordinates at 0, then reset sets them to -1; onTagClick copies
	 * them from the picked POI's location.
	 */
	public double lat;
	public double lng;
	public PoiMapItem poi;
	public int number;
	public long duration;
	/**
	 * onSave calls this with the clicked view, and nothing in this class assigns it, so a caller
	 * must set it before save is pressed.
	 */
	public View.OnClickListener clickListener;
	/**
	 * show2 sets this to true; onSave and onCancel set it to false.
	 */
	public boolean active;

    public Button timingButton;
    public ImageButton footButton;
    public ImageButton carButton;
    public ImageButton busButton;
    /**
     * Stays null until setCurrentWayType is called.
     */
    public Way.WTYPE wayType;
    public TextView numberView;
    public TextView durationView;
    public RecyclerView poiList;
    public RecyclerView trackerList;
    public RelativeLayout editLayout;
    public TextView addNotesButton;
    public View addNotesView;

    public TrackerVisitAdapter adapter;
    public Journal journal;
    public String defaultText;

    /**
     * Stays null unless the host context is a HotelInfoPlanningActivity; while it is null, reset
     * skips hiding the keyboard and show2 skips its toast.
     */
    public HotelInfoPlanningActivity activity = null;
    public PlanningView planningView;

    public EditDayDialog(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
        poi = null;
        lat = 0;
        lng = 0;
        number = 0;

        // The POI adapter gets an empty list; nothing in this class adds items to it.
        ArrayList<String> poiItems = new ArrayList<>();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate( R.layout.edit_day_dialog, this);

        // In a layout-editor preview, stop after inflating so the Activity cast and the AppData
        // calls below are not reached.
        if (isInEditMode()) return;

        view.setOnTouchListener(new HotelTouchListener(this, 8));
        TextView titleView = findViewById(R.id.destination_title);

        final Button saveButton = (Button)findViewById(R.id.saveButton);
        final Button cancelButton = findViewById(R.id.cancelButton);
		timingButton = findViewById(R.id.timingButton);
        footButton = findViewById(R.id.footButton);
		carButton = findViewById(R.id.carButton);
        busButton = findViewById(R.id.busButton);
        durationView = findViewById(R.id.durationTextView);
        poiList = findViewById(R.id.poiList);
        numberView = findViewById(R.id.numberTextView);

        addNotesButton = (TextView)findViewById(R.id.addNotesButton);
        ImageView backNotesButton = (ImageView)findViewById(R.id.backNotesButton);
        editLayout = (RelativeLayout)findViewById(R.id.editLayout);
        addNotesView = findViewById(R.id.addNotesView);
        titleView.setText(PreferenceStore.instance.getRealDestinationName());

        // The host context must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity)context;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        final LabelledImageAdapter labelledImageAdapter = new LabelledImageAdapter(act, poiItems, R.layout.poi_card_layout, this);
        poiList.setLayoutManager(layoutManager);
        poiList.setAdapter(labelledImageAdapter);

        trackerList = findViewById(R.id.notesList);
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        trackerList.setLayoutManager(layoutManager2);

        // The integer given to each EditDayClickListener selects which action that listener
        // performs for the control.
        addNotesView.setOnClickListener(new EditDayClickListener(this, 2));
        saveButton.setOnClickListener(new EditDayClickListener(this, 3));
        cancelButton.setOnClickListener(new EditDayClickListener(this, 4));
        timingButton.setOnClickListener(new EditDayClickListener(this, 5));
        footButton.setOnClickListener(new EditDayFootListener(this));
        carButton.setOnClickListener(new EditDayCarListener(this));
        busButton.setOnClickListener(new EditDayBusListener(this));

        // reset runs before activity is assigned, so during construction it returns before the
        // keyboard-hiding step.
        reset();

        if (context instanceof HotelInfoPlanningActivity) activity = (HotelInfoPlanningActivity)context;

        numberView.setOnClickListener(new EditDayClickListener(this, 6));
        addNotesButton.setOnClickListener(new EditDayClickListener(this, 0));
        backNotesButton.setOnClickListener(new EditDayClickListener(this, 1));
	}

    /**
     * Switches between the notes editor and the tracker list. true shows editLayout and hides
     * trackerList and addNotesView; false does the reverse. Entering notes mode also fires
     * addNotesButton's click, which runs its code-0 listener.
     */
    private void setAddNotesModeEnabled(boolean isNotesMode){
        int notesVisibility = isNotesMode ? View.VISIBLE : View.GONE;
        editLayout.setVisibility(notesVisibility);
        int listVisibility = !isNotesMode ? View.VISIBLE : View.GONE;
        trackerList.setVisibility(listVisibility);
        int addNotesVisibility = !isNotesMode ? View.VISIBLE : View.GONE;
        addNotesView.setVisibility(addNotesVisibility);
        if(isNotesMode){
            addNotesButton.performClick();
        }
    }

    /**
     * A static entry point lets outside code such as listeners turn notes mode on, since the
     * instance method is private.
     */
    public static void enableAddNotesMode(EditDayDialog dialog){
        dialog.setAddNotesModeEnabled(true);
    }
    /**
     * Hides the dialog and clears AppData's position selector. It also sets number to 0, lat and
     * lng to -1 and poi to null, and hides the timing and travel-mode buttons. If an activity is
     * known, it then hides the soft keyboard from whichever view holds focus.
     */
    public void reset()
	{
		this.setVisibility(View.GONE);
        AppData.getInstance().setPositionSelector(null);
        number = 0;
		setLat(-1);
		setLng(-1);
		setPoi(null);
        setTimingButtonVisible(false);
        setWayTypesVisible(false);

        if (activity == null) return;
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void onSave(View v)
	{
		// The listener runs before reset, so it still sees the current poi, lat, lng and number;
		// calling reset first would hand it the cleared values.
		this.clickListener.onClick(v);
		reset();
        setActive(false);
	}

	/** Closes the day editor without saving. */
	public void onCancel(View v)
	{
		reset();
		setActive(false);
	}

	public void setLat(double lat)
	{
        this.lat = lat;
	}

	public void setLng(double lng)
	{
        this.lng = lng;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}

	public int getNumber()
	{
		return number;
	}

	public PoiMapItem getPoi()
	{
		return poi;
	}

    public void setDuration(long duration){
        this.duration = duration;
        String formattedDuration = AppUtils2.formatHoursMinutes(duration);
        durationView.setText(formattedDuration);
    }

    public long getDuration(){
        return duration;
    }

    public void setNumber(int number)
	{
		this.number = number;
        // Joining with "" turns the int into a String; setText(int) would instead treat the number
        // as a string resource id.
        numberView.setText(""+number);
	}

	public void setPoi(PoiMapItem poi)
	{
		this.poi = poi;
	}

	public void setPoiSearch(boolean isPoiSearch){
        //nothing
    }

    public void setAdditionLayout(boolean isAdditionLayout){
        //nothing
    }

    public void setWayTypesVisible(boolean visible){
        footButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        carButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        busButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTimingButtonText(String text){
        timingButton.setText(text);
    }

    public void setTimingButtonVisible(boolean visible){
        timingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears all three buttons first, so at most one stays selected; a mode other than foot, car
     * or bus leaves none selected. wayType must be non-null, because equals is called on it.
     */
    public void setCurrentWayType(Way.WTYPE wayType){
        this.wayType = wayType;

        footButton.setSelected(false);
        carButton.setSelected(false);
        busButton.setSelected(false);

        if(wayType.equals(Way.WTYPE.foot)) {
            footButton.setSelected(true);
        }else if(wayType.equals(Way.WTYPE.car)) {
            carButton.setSelected(true);
        }else if(wayType.equals(Way.WTYPE.bus)) {
            busButton.setSelected(true);
        }
    }

    public Way.WTYPE getCurrentWayType(){
        return wayType;
    }

    /**
     * Builds a new TrackerVisitAdapter over the journal's tracker list on every call, replacing
     * the previous one. It then leaves notes mode, so the list is what the user sees.
     */
    public void bindJournal(Journal journal, PlanningView planningView){
        this.planningView = planningView;
        this.journal = journal;
        adapter = new TrackerVisitAdapter(0);
        adapter.items = null;
        adapter.items = journal.getTrackersList();
        trackerList.setAdapter((RecyclerView.Adapter)adapter);
        adapter.notifyDataSetChanged();
        setAddNotesModeEnabled(false);
    }
    public String getText(){
        return null;
    }
    /**
     * Requires bindJournal to have run first, since journal is read here. When the tracker list is
     * empty and an activity is known, a long toast is shown.
     */
    public void show2(){
        this.setVisibility(View.VISIBLE);
        setActive(true);

        if(journal.getTrackersList().isEmpty()){
            if (activity != null)  Toast.makeText(AGApplication.instance, R.string.empty, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTagClick(View view, String id) {
        // The lookup must find the id; poi.location is read right after without a null check.
        poi = AppData.getInstance().getPoiById(id);
        lat = poi.location.getLat();
        lng = poi.location.getLng();
        // Once a POI is picked, the list of choices is hidden.
        poiList.setVisibility(GONE);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());

        boolean visible = getVisibility() == View.VISIBLE;
        bundle.putBoolean("visibility", visible);
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        if(poi != null)bundle.putString("poiId", poi.poi.getId());
        bundle.putLong("duration", duration);
        if(defaultText != null) bundle.putString("defaultText", defaultText);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // A missing "visibility" key reads as false, so the dialog comes back GONE.
            int visibility = bundle.getBoolean("visibility") ? VISIBLE : GONE;
            setVisibility(visibility);
            setLat(bundle.getDouble("lat"));
            setLng(bundle.getDouble("lng"));

            // If no POI was saved, getString returns null and that null id is passed to
            // getPoiById.
            String poiId = bundle.getString("poiId");
            PoiMapItem poi = AppData.getInstance().getPoiById(poiId);
            setPoi(poi);
            setDuration(bundle.getLong("duration"));
            setDefaultText(bundle.getString("defaultText"));

            // The parent's own saved state is unwrapped so that super receives the state it
            // produced rather than this Bundle.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getDefaultText(){
        return defaultText;
    }

}
