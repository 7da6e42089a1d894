package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.model.PoiMapItem;
import app.hotels.adapters.HotelInfoPoiStaticGridAdapter;
import app.hotels.listeners.GuidePopup;
import app.listeners.FilterTextWatcher;
import app.listeners.SearchTextWatcher;
import app.trust.ClickGuard;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static grid of a node's POIs: the map's offline fallback, or the POIs a search in the services
 * list found. The POIs come from the "poiList" extra or, without it, from the node's POI ids; the
 * search field narrows them to the titles that contain the typed text.
 */
public class HotelInfoPOIStaticGridActivity extends AGActionBarActivity implements TagClickListener {

    public String nodeId;
    public String activityTitle;
    public boolean startedBySearch;
    public boolean mapGrid;
    /** The node the POIs belong to; its more-info link opens from the grid's footer. */
    public Node infoItem;
    public final ArrayList allPois = new ArrayList();
    /** The POIs shown (PoiMapItem), a span lookup reads them. */
    public final ArrayList items = new ArrayList();
    public int fullSpan = 1;
    public boolean useFilterBar;
    public RecyclerView recyclerView;
    public HotelInfoPoiStaticGridAdapter adapter;
    public EditText searchInput;
    public String searchWord = "";
    /** Search typing: the time of the last key stroke, the filter key and whether the user typed. */
    public final ClickGuard searchDebounce = new ClickGuard();
    public String searchSource;
    public boolean ignoreTextChange;
    public boolean searchEdited;
    /** The filter popup and the item selection it had when opened. */
    public GuidePopup filterView;
    public ArrayList<Boolean> cachedAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_static_grid);
        Bundle extras = getIntent().getExtras();
        ArrayList<String> poiIds = null;
        if (extras != null) {
            nodeId = extras.getString("nodeId");
            activityTitle = extras.getString("activityTitle");
            startedBySearch = extras.getBoolean("startedBySearch");
            mapGrid = extras.getBoolean("mapGrid");
            poiIds = extras.getStringArrayList("poiList");
        }
        searchSource = nodeId;
        if (nodeId != null) {
            infoItem = AppData.getInstance().getNodeById(nodeId);
        }
        List<String> ids = poiIds != null ? poiIds : infoItem != null ? infoItem.getPoiIds() : new ArrayList<String>();
        for (String id : ids) {
            PoiMapItem poi = AppData.getInstance().getPoiById(id);
            if (poi != null) {
                allPois.add(poi);
            }
        }
        updateToolbarTitle(activityTitle != null ? activityTitle : "");

        recyclerView = (RecyclerView) findViewById(R.id.poiList);
        searchInput = (EditText) findViewById(R.id.search);
        searchInput.addTextChangedListener(new SearchTextWatcher(this, searchInput, 2));
        searchInput.addTextChangedListener(new FilterTextWatcher(this, 5));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        updateResults();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tuning tuning = computeColumnLayout();
        fullSpan = Math.max(1, tuning.count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, fullSpan);
        layoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 4));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HotelInfoPoiStaticGridAdapter(this, items, tuning, R.layout.pois_card_view_grid, new HashMap(), Color.WHITE, Color.BLACK, "grid");
        recyclerView.setAdapter(adapter);
    }

    /** Runs the search typed in the field (the keyboard's search action). */
    public void searchPois(TextView view) {
        searchWord = view.getText().toString().trim();
        updateResults();
    }

    /** A tile's tap, which PoiCardViewHolder hands on with its POI's id: opens the POI's page. */
    @Override
    public void onTagClick(View view, String poiId) {
        openPoiActivity(AppData.getInstance().getPoiById(poiId));
    }

    /** Shows the POIs whose title contains the search word (all of them when it is empty). */
    public void updateResults() {
        String word = searchWord.toLowerCase(Locale.getDefault());
        items.clear();
        for (Object item : allPois) {
            String title = ((PoiMapItem) item).poi.getTitle();
            if (word.isEmpty() || (title != null && title.toLowerCase(Locale.getDefault()).contains(word))) {
                items.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        findViewById(R.id.emptyText).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
