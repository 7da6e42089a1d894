/*
 * A collapsible editor panel that inflates an editor layout with a text field, a POI list,
 * travel-mode buttons and a timing button, and hands each control to a listener object that calls
 * back into this view. While currentAction is 10 or 11 it registers itself as the app-wide
 * position selector, so map taps reach onMarkerSelected and POI list picks reach onTagClick; both
 * fill lat, lng, poi and the field's hint. updateMarker keeps the chosen point shown as one marker
 * when the host is a FastMapActivity. onConfirm collects the text, runs confirmListener and then
 * resetState, and the panel's values are kept across recreation through a Bundle.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.model.PoiMapItem;
import app.hotels.adapters.LabelledImageAdapter;
import app.hotels.listeners.EditTextBusListener;
import app.hotels.listeners.EditTextCarListener;
import app.hotels.listeners.EditTextClickListener;
import app.hotels.listeners.EditTextFootListener;
import app.listeners.EditorActionListener;
import app.listeners.SearchTextWatcher;
import app.util.AppUtils2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.MarkerClickListener;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;

public class EditTextDialog extends LinearLayout implements MarkerClickListener, TagClickListener {

	/**
	 * Written by setCurrentWayType, which also updates the selected state of the three mode
	 * buttons to match.
	 */
	public Way.WTYPE wayType;
	public long duration;
	public View.OnClickListener confirmListener;
	public View.OnClickListener cancelListener;

	public TextView durationText;
	public boolean active;
	public String text;
	public String defaultText;
	public String hintText;
	public boolean pinMarker;
	public TextInputEditText textEdit;
	public TextInputLayout textLayout;
	public ImageButton footButton;
	public ImageButton carButton;
	public ImageButton busButton;
	public Button timingButton;
	public RecyclerView poiList;
	public ImageView locationIcon;
	public Button poiButton;
	public FrameLayout textEditContainer;
	public AGActionBarActivity activity = null;
	public int currentAction;
	/**
	 * These start at 0, but the constructor's resetState sets both to -1, the value onConfirm
	 * reads as "no point chosen yet".
	 */
	public double lat =0;
	public double lng =0;
	public PoiMapItem poi = null;
	public LabelledImageAdapter poiAdapter;
	public Marker marker = null;
	public boolean poiSearch = false;
	/**
	 * Raw list given to poiAdapter at construction as its item source.
	 */
	public ArrayList items = new ArrayList();

	public EditTextDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.checkpoint_editor, this, true);

		// In the layout editor preview only the inflated layout is shown; view lookups, listener
		// wiring and resetState are skipped.
		if (!isInEditMode()) {
			textLayout = findViewById(R.id.inputtext_layout);
			textEdit = findViewById(R.id.inputtext);
			poiButton = findViewById(R.id.ppiButton);
			final Button modeButton = findViewById(R.id.modeButton);
			timingButton = findViewById(R.id.timingButton);
			textEditContainer = findViewById(R.id.editText);
			footButton = findViewById(R.id.footButton);
			carButton = findViewById(R.id.carButton);
			busButton = findViewById(R.id.busButton);
			durationText = findViewById(R.id.durationText);
			poiList = findViewById(R.id.poiList);
			locationIcon = findViewById(R.id.location_icon);

			LinearLayoutManager llm = new LinearLayoutManager(context);
			// This dialog is passed to the adapter as its listener, alongside the shared items
			// list.
			poiAdapter = new LabelledImageAdapter(context, items, R.layout.poi_item, this);
			poiList.setLayoutManager(llm);
			poiList.setAdapter(poiAdapter);

			textEdit.setImeActionLabel(getContext().getString(R.string.search), KeyEvent.KEYCODE_ENTER);
			// Each listener class receives this dialog plus an integer code, so several controls
			// can share one listener class.
			textEdit.setOnEditorActionListener(new EditorActionListener(this, 6));
			textEdit.addTextChangedListener(new SearchTextWatcher(this, context, 4));
			poiButton.setOnClickListener(new EditTextClickListener(this, 0));
			modeButton.setOnClickListener(new EditTextClickListener(this, 1));
			locationIcon.setOnClickListener(new EditTextClickListener(this, 2));
			timingButton.setOnClickListener(new EditTextClickListener(this, 3));
			footButton.setOnClickListener(new EditTextFootListener(this));
			carButton.setOnClickListener(new EditTextCarListener(this));
			busButton.setOnClickListener(new EditTextBusListener(this));
			// resetState runs before activity is assigned, so on this first call the map-marker
			// and keyboard-hiding branches do nothing and the panel simply starts hidden with lat
			// and lng at -1.
			resetState();

			// With any other context, activity stays null and all map, dialog and keyboard calls
			// below are skipped.
			if (context instanceof  AGActionBarActivity) {
				activity = (AGActionBarActivity) context;
			}

		}
	}


	@Override
	public final boolean onMarkerSelected(LatLng p, Marker m) {
		if ((currentAction == 11) || (currentAction == 10)) {
			TextInputEditText eT = textEdit;

			if (m!= null) {
				if (m.getRelatedObject() instanceof PoiMapItem) {
					poi = (PoiMapItem) m.getRelatedObject();
					// The hint is replaced only when nothing has been typed, so typed text wins;
					// onConfirm falls back to this hint when the field is empty.
					if (eT.getText().toString().isEmpty()) {
						eT.setHint(poi.poi.getTitle());
					}
					lat = poi.location.getLat();
					lng = poi.location.getLng();
				}
				else if (m.getRelatedObject() instanceof Tracker) {
					Tracker tracker = (Tracker) m.getRelatedObject();
					if (eT.getText().toString().isEmpty()) {
						eT.setHint(tracker.getTitle());
					}
					lat = m.getPoint().getLat();
					lng = m.getPoint().getLng();
				}
			} else {
				poi = null;
				if (eT.getText().toString().isEmpty()) {
					eT.setHint(p.getLat() + ", " + p.getLng());
				}
				lat = p.getLat();
				lng = p.getLng();
				updateMarker();
			}

		}

		return true;
	}

	/**
	 * Removes the previous marker before drawing, so at most one selection marker is on the map;
	 * the new marker is stored in the field even when the host is not a FastMapActivity.
	 */
	public final void updateMarker() {
		if (marker != null) {
			if (activity instanceof FastMapActivity) {
				FastMapActivity fastMapActivity = (FastMapActivity) activity;
				((VtmMapViewAdapter) fastMapActivity.mapView).removeMarker(marker);
				fastMapActivity.mapView.invalidate();
			}
		}
		Marker m = new Marker(new LatLng(lat, lng));
		m.setAnchor(new PointF(0,0));
		Drawable d;
		// pinMarker picks a red pin anchored at its bottom centre; otherwise the position drawable
		// is tinted with the highlight colour and anchored at its lower-left corner.
		if (pinMarker) {
			d = getResources().getDrawable(R.drawable.ic_pin_location_red_36dp);
			m.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
		}
		else {
			d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.map_position));
			DrawableCompat.setTint(d, getResources().getColor(R.color.highlight_color));
			m.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
		}

		m.setMarker(d);
		marker = m;
		if (activity instanceof FastMapActivity) {
			FastMapActivity fastMapActivity = (FastMapActivity) activity;
			((VtmMapViewAdapter) fastMapActivity.mapView).addMarker(m);
			fastMapActivity.mapView.invalidate();
		}
	}


	/**
	 * Returns the panel to its idle state: hidden, no longer the position selector, coordinates at
	 * the -1 sentinel, no poi, marker removed, text cleared, timing and mode buttons hidden, and
	 * the soft keyboard closed for whatever view has focus.
	 */
	public final void resetState() {
		setVisibility(GONE);
		AppData.getInstance().setPositionSelector(null);

		lat = -1;
		lng = -1;
		poi = null;

		if (marker != null){
			if (activity instanceof FastMapActivity) {
				FastMapActivity fastMapActivity = (FastMapActivity) activity;
				((VtmMapViewAdapter)fastMapActivity.mapView).removeMarker(marker);
				fastMapActivity.mapView.invalidate();
			}
		}
		marker = null;
		// Like any setText on an EditText, this also fires the attached SearchTextWatcher.
		textEdit.setText("");
		setTimingButtonVisible(false);
		setWayTypesVisible(false);

		if (activity != null) {
			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

	}

	@Override
	public final void onTagClick(View button, String tag) {
		poi = AppData.getInstance().getPoiById(tag);
		String txt = poi.poi.getTitle();
		TextInputEditText eT = textEdit;
		eT.setText(txt);
		if (eT.getText().toString().isEmpty()) {
			eT.setHint(poi.poi.getTitle());
		}
		lat = poi.location.getLat();
		lng = poi.location.getLng();
		poiList.setVisibility(GONE);

	}

	/**
	 * b may be null when called from onKeyDown.
	 */
	public final void onConfirm(View b) {
		TextInputEditText eT = textEdit;
		text = eT.getText().toString();

		if (text.isEmpty() && (eT.getHint() != null)) {
			text = eT.getHint().toString();
		}

		// A map position must be chosen before confirming in the position-selection actions
		if ((((currentAction == 11)) || ( currentAction == 10)) &&
			(poi == null) && (lat == -1) && (lng == -1)) {
			// Shows a one-second notice and leaves the panel open with its state untouched.
			if (activity != null) activity.showTimedDialog(1000, activity.getString(R.string.gps_choose_point_text));
			return;
		} else {
			// confirmListener must run before resetState, because resetState clears lat, lng and
			// poi; text is not cleared, so getText still works afterwards.
			confirmListener.onClick(b);
			resetState();
			setActive(false);
		}


	}


	public Way.WTYPE getCurrentWayType() {
		return wayType;
	}

	public long getDuration() {
		return duration;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public PoiMapItem getPoi() {
		return poi;
	}

	public String getText() {
		return text;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (Integer.parseInt(Build.VERSION.SDK) > 5
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			onConfirm(null);
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			setVisibility(bundle.getBoolean("visibility") ? VISIBLE: GONE);
			setLat(bundle.getDouble("lat"));
			setLng(bundle.getDouble("lng"));
			String id = bundle.getString("poiId");
			// When no POI was saved, "poiId" is absent and the lookup receives null.
			setPoi(AppData.getInstance().getPoiById(id));
			setDuration(bundle.getLong("duration"));
			hintText = bundle.getString("txtthint");
			if (hintText != null) {
				textLayout.setHint(hintText);
			}
			defaultText = bundle.getString("defaultText");
			if (defaultText != null) {
				textEdit.setHint(defaultText);
			}
			String txt = bundle.getString("txt");
			// setText updates both the text field and the stored text.
			setText(txt);
			state = bundle.getParcelable("superState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		Parcelable parcelable = super.onSaveInstanceState();
		bundle.putParcelable("superState", parcelable);
		bundle.putBoolean("visibility", getVisibility() == VISIBLE);
		bundle.putDouble("lat", lat);
		bundle.putDouble("lng", lng);
		if (poi != null) {
			bundle.putString("poiId", poi.poi.getId());
		}

		bundle.putLong("duration", duration);
		if (hintText != null) {
			bundle.putString("txtthint", hintText);
		}
		if (defaultText != null) {
			bundle.putString("defaultText", defaultText);
		}
		bundle.putString("txt", textEdit.getText().toString());
		return bundle;
	}


	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Takes effect only when hosted in a FastMapActivity. Action 11 just registers this view as
	 * the position selector; action 10 also centres the map on the current lat and lng and draws
	 * the marker there, so callers set the coordinates first. Other values are only stored.
	 */
	public void setCurrentAction(int currentAction) {
		this.currentAction = currentAction;
		if (activity instanceof FastMapActivity) {
			switch (currentAction) {
				case 11: {
					AppData.getInstance().setPositionSelector(this);
					break;
				}
				case 10: {
					AppData.getInstance().setPositionSelector(this);
					((FastMapActivity) activity).mapView.setMapCenter(new LatLng(lat, lng));
					updateMarker();
					break;
				}
			}
		}
	}

	public void setCurrentWayType(Way.WTYPE currentWayType) {
		this.wayType = currentWayType;
		// All three are cleared first so that no more than one stays selected; a type other than
		// foot, car or bus leaves none selected.
		footButton.setSelected(false);
		carButton.setSelected(false);
		busButton.setSelected(false);
		if (currentWayType.equals(Way.WTYPE.foot)) {
			footButton.setSelected(true);
		} else if (currentWayType.equals(Way.WTYPE.car)) {
			carButton.setSelected(true);
		} else if (currentWayType.equals(Way.WTYPE.bus)) {
			busButton.setSelected(true);
		}
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
		textEdit.setHint(defaultText);
	}

	public void setDuration(long duration) {
		this.duration = duration;
		// The displayed label is formatted by AppUtils2.formatHoursMinutes, while the raw value is
		// kept for getDuration.
		durationText.setText(AppUtils2.formatHoursMinutes(duration));
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setPinMarker(boolean pinMarker) {
		this.pinMarker = pinMarker;
	}

	public void setPoi(PoiMapItem poi) {
		this.poi = poi;
	}

	public void setPoiSearch(boolean poiSearch) {
		this.poiSearch = poiSearch;
	}

	public void setText(String text) {
		this.text = text;
		textEdit.setText(text);
	}

	public void setTextEditVisible(boolean visible) {
		textEditContainer.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTimingButtonText(String text) {
		timingButton.setText(text);
	}

	public void setTimingButtonVisible(boolean visible) {
		timingButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setWayTypesVisible(boolean visible) {
		footButton.setVisibility(visible ? VISIBLE : GONE);
		carButton.setVisibility(visible ? VISIBLE : GONE);
		busButton.setVisibility(visible ? VISIBLE : GONE);
	}


}
