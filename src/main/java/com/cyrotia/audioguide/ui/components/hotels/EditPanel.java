/*
 * A panel that shows the title of either a user POI or a route point and lets it be renamed. It
 * records whichever item it shows in AppData's edited-item slots and clears both slots when
 * closed. Its container, edit and delete controls go to EditPanelClickListener with codes 0 to 2,
 * and addOption appends extra labelled actions. setEditMode swaps between a read-only title and an
 * editable field, showing or hiding the soft keyboard to match.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import app.hotels.listeners.EditPanelClickListener;
import app.guide.model.PoiMapItem;

public class EditPanel extends LinearLayout {
    /**
     * Assigned only through setActivity; no code in this class reads it.
     */
    public Activity activity;
    public EditText titleEdit;
    public TextView titleView;
    public ImageButton editButton;
    public ImageButton deleteButton;
    public LinearLayout optionsLayout;
    public LinearLayout containerLayout;

    public PoiMapItem poi;

    public EditPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_panel, this);

        // In a layout-editor preview, stop before wiring listeners.
        if (isInEditMode()) return;

        containerLayout = (LinearLayout) findViewById(R.id.editContainer);
        // The codes 0, 1 and 2 tell EditPanelClickListener whether the container, the edit button
        // or the delete button was clicked.
        containerLayout.setOnClickListener(new EditPanelClickListener(this, 0));
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        titleView = (TextView) findViewById(R.id.titleTextView);
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);

        editButton = (ImageButton) findViewById(R.id.editButton);
        editButton.setOnClickListener(new EditPanelClickListener(this, 1));

        deleteButton = (ImageButton) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new EditPanelClickListener(this, 2));
    }

    /**
     * icon and text are resource ids. Each call appends one more row and never replaces an earlier
     * one, so calling it twice with the same values shows two rows.
     */
    public void addOption(int icon, int text, View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_ attributes on the inflated root are not applied; addView
        // below gives the row default layout params.
        View optionView = inflater.inflate(R.layout.labelled_image, null);
        ImageView imageView = (ImageView) optionView.findViewById(R.id.imageView);
        TextView textView = (TextView) optionView.findViewById(R.id.textView);
        textView.setText(text);
        imageView.setImageResource(icon);

        optionView.setOnClickListener(listener);

        optionsLayout.addView(optionView);
    }

    /**
     * A null argument returns early and leaves the panel as it was. The route-point slot in
     * AppData is not cleared here, and the poi field is not assigned.
     */
    public void showPoi(PoiMapItem poi) {
        if(poi == null) return;

        AppData.getInstance().setEditedUserPoi(poi);
        String title = poi.poi.getTitle();
        titleEdit.setText(title);
        titleView.setText(poi.poi.getTitle());
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the inner parts; the panel itself keeps its current visibility.
     */
    public void hideContent() {
        containerLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
    }

    public void clearEdited(){
        AppData.getInstance().setEditedRoutePoint(null);
        AppData.getInstance().setEditedUserPoi(null);
        setVisibility(View.GONE);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears the user-POI slot before setting the route point, so only the route point is recorded
     * as edited.
     */
    public void showRoutePoint(Point fav){
        AppData.getInstance().setEditedUserPoi(null);
        AppData.getInstance().setEditedRoutePoint(fav);
        titleEdit.setText(fav.getName());
        titleView.setText(fav.getName());
        setVisibility(View.VISIBLE);
    }

    /**
     * true shows the EditText and the delete button and hides the label and the edit button; false
     * does the reverse.
     */
    public void setEditMode(boolean isEdit){
        int editVisibility = isEdit ? VISIBLE : GONE;
        titleEdit.setVisibility(editVisibility);
        int viewVisibility = isEdit ? GONE : VISIBLE;
        titleView.setVisibility(viewVisibility);
        int btnVisibility = isEdit ? GONE : VISIBLE;
        editButton.setVisibility(btnVisibility);
        int btnVisibility2 = isEdit ? VISIBLE : GONE;
        deleteButton.setVisibility(btnVisibility2);

        if(isEdit){
            String title = titleEdit.getText().toString();
            String newTitle = getResources().getString(R.string.new_mark);
            // A title still equal to the new_mark string is a placeholder, so it is cleared and
            // the user types into an empty field.
            boolean isNewMark = title.equals(newTitle);
            if(isNewMark){
                titleEdit.setText("");
            }
            // The field is focused before showSoftInput, which only opens the keyboard for a view
            // that has focus.
            titleEdit.setFocusable(true);
            titleEdit.requestFocusFromTouch();
            titleEdit.requestFocus();
            InputMethodManager lManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            lManager.showSoftInput(titleEdit, 0);
        }else{
            InputMethodManager lManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Leaving edit mode hides the keyboard through the field's window token.
            lManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }
    }

    public PoiMapItem getPoi() {
        return poi;
    }

    public void setPoi(PoiMapItem poi) {
        this.poi = poi;
    }
}
