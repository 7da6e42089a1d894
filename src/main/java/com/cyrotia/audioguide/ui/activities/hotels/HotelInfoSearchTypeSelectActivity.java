/*
 * Collects a search word and a search scope, then opens the results grid. onCreate takes
 * `lastNodeId` from the extras and decides which scope radios to offer. With no node only the
 * "anywhere" choice remains. With a node, the city radio is labelled with the destination's city
 * name or the hotel's name, and the node radio is hidden when the node is already that root.
 * searchPois checks the word's length, hides the keyboard and turns the checked radio into the
 * "nodeId" extra for HotelInfoSearchItemsGridActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import app.listeners.EditorActionListener;
import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;

public class HotelInfoSearchTypeSelectActivity extends AGActionBarActivity implements IconProvider {

    private final ArrayList items = new ArrayList<>();
    public EditText searchText;
    public RadioButton nodeRadio;
    public RadioButton cityRadio;
    public RadioButton anyRadio;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLoaded = false;
        setContentView(R.layout.activity_hotel_info_search_items_select);
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            String activityTitle = extras.getString("activityTitle");
            lastNodeId = extras.getString("nodeId");
            String searchWord = extras.getString("search_word");
        }
        nodeRadio = (RadioButton)findViewById(R.id.nodeRadio);
        cityRadio = (RadioButton)findViewById(R.id.cityRadio);
        anyRadio = (RadioButton)findViewById(R.id.anyRadio);

        searchText = (EditText)findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new EditorActionListener(this, 3));
        searchText.requestFocus();

        // With no node both scoped radios are hidden and "any" is checked, so searchPois sends no
        // "nodeId" and the grid searches without a node.
        if (lastNodeId == null) {
            nodeRadio.setVisibility(View.GONE);
            cityRadio.setVisibility(View.GONE);
            anyRadio.setChecked(true);
        } else {
            // For a city item the city radio names the current destination's city, and the node
            // radio is hidden when the node is the destination's root node.
            if (GlobalSearchHelper.isCityItem(lastNodeId)) {
                Node root = AppData.getInstance().getNodeById(
                        PreferenceStore.instance.getDestinationIdOrEmpty());
                cityRadio.setText(AppData.getInstance().getCityInfoById(PreferenceStore.instance.getDestinationIdOrEmpty()).getName());
                if (root != null && root.getId().equals(lastNodeId)) {
                    nodeRadio.setVisibility(View.GONE);
                }

            } else {
                // Otherwise the hotel supplies both the label and the root to compare against.
                // Without a hotel DAO the city radio keeps its layout text and the node radio
                // stays visible.
                if (AppData.getInstance().getHotelDAO() != null) {
                    Node root = AppData.getInstance().getNodeById(AppData.getInstance().getHotelDAO().getRootNodeId());
                    cityRadio.setText(AppData.getInstance().getHotelDAO().getName());
                    if (root != null && root.getId().equals(lastNodeId)) {
                        nodeRadio.setVisibility(View.GONE);
                    }
                }
            }
            // The default is the narrowest scope still shown: the node when it is visible,
            // otherwise the city.
            if (nodeRadio.getVisibility() == View.VISIBLE) {
                nodeRadio.setChecked(true);
            } else {
                cityRadio.setChecked(true);
            }
        }
        String title = getResources().getString(R.string.software_search_title);
        updateToolbarTitle(title != null ? title : "");
    }

    public void showOnMap(View view) {
    }

    /**
     * The word is trimmed and must keep at least 3 characters; for example, "  ab " trims to "ab"
     * (2 characters) and only shows the toast, without navigating.
     */
    public void searchPois(View view) {
        EditText edit = (EditText)findViewById(R.id.searchText);
        if (edit.getText().toString().trim().length() < 3) {
            Toast.makeText(this, getString(R.string.message_3_chars),
                    Toast.LENGTH_LONG).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();
        // hideSoftInputFromWindow needs a view to take a window token from, so a fresh View stands
        // in when nothing has focus.
        if (currentFocus == null) {
            currentFocus = new View(this);
        }
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        edit.clearFocus();
        // The results grid searches the checked scope: the node, the city or hotel whose name the
        // city radio shows (its root), or everywhere.
        Intent intent = new Intent(this, HotelInfoSearchItemsGridActivity.class).putExtra("search_word", edit.getText().toString().trim());
        // When only "any" is checked neither branch runs, so no "nodeId" extra is sent and the
        // grid's nodeId is null.
        if (nodeRadio.isChecked()) {
            intent.putExtra("nodeId", lastNodeId);
        } else if (cityRadio.isChecked()) {
            // This repeats the choice made in onCreate when labelling the radio: the destination
            // id for city items or when there is no hotel DAO, otherwise the hotel's root node id.
            intent.putExtra("nodeId", GlobalSearchHelper.isCityItem(lastNodeId) || AppData.getInstance().getHotelDAO() == null
                    ? PreferenceStore.instance.getDestinationIdOrEmpty() : AppData.getInstance().getHotelDAO().getRootNodeId());
        }
        startActivity(intent);
    }

    /**
     * A null view is replaced by a new View so that showSoftInput has a target.
     */
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view == null) {
            view = new View(this);
        }
        imm.showSoftInput(view, 0);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    /**
     * Returns the warning drawable only while logged out, and null otherwise or when loading it
     * runs out of memory.
     */
    @Override
    public final Drawable getIcon() {
        if (loggedOut) {
            try {
                return getResources().getDrawable(R.drawable.ic_warning_purple_24dp);
            } catch (OutOfMemoryError error) {
                return null;
            }
        }
        return null;
    }

}
