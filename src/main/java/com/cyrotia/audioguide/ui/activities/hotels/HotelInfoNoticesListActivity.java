package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;

import com.cyrotia.audioguide.data.AppData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The list a business page returns to on Back: the static grid of the page kept in
 * AppData.searchNodeId. A node id shows that node's POIs, any other id shows that POI alone.
 */
public class HotelInfoNoticesListActivity extends HotelInfoPOIStaticGridActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String id = AppData.getInstance().getSearchNodeId();
        if (id != null && getIntent().getStringExtra("nodeId") == null) {
            if (AppData.getInstance().getNodeById(id) != null) {
                getIntent().putExtra("nodeId", id);
            } else {
                getIntent().putStringArrayListExtra("poiList", new ArrayList<>(Collections.singletonList(id)));
            }
        }
        super.onCreate(savedInstanceState);
    }
}
