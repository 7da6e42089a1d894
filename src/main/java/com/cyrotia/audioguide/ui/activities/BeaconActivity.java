/*
 * Routes a launch that carries a "nodeId" or "poiId" extra to the matching screen, then finishes
 * itself on every path. A known node id wins and opens through startNodeActivity. Otherwise, a poi
 * id opens either the business screen or the general POI screen, depending on the POI's view type.
 * A "nothing found" toast appears only when there is no poi id and no node was opened.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.guide.model.PoiMapItem;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;

public class BeaconActivity extends AGActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beacon);

        AppData.getInstance().setSingleBeaconActivityRunning(true);

        Bundle extras = getIntent().getExtras();

        String nodeId = null;
        String poiId = null;

        if (extras != null) {
            nodeId = extras.getString("nodeId");
            poiId = extras.getString("poiId");
        }

        // A node id that is not found does not stop the flow; control falls through to the poi id
        // check.
        if (nodeId != null) {

            Node node = AppData.getInstance().getNodeById(nodeId);
            if (node != null) {
                startNodeActivity(node);
                finish();
                return;
            }
        }

        if (poiId != null) {

            PoiMapItem poi = AppData.getInstance().getPoiById(poiId);
            if (poi != null) {
                Bundle bundle = new Bundle();
                Class destClazz;
                Poi p = poi.poi;
                PoiViewType poiViewType = p.getViewType();
                // A null view type, or any type other than business, uses the general POI screen.
                if (poiViewType != null && poiViewType.equals(PoiViewType.business)) {
                    destClazz = HotelInfoPOIBusinessActivity.class;
                }
                else {
                    destClazz = HotelInfoPOIActivity.class;
                }
                Intent intent = new Intent(this, destClazz);
                bundle.putString("poiId", poiId);
                bundle.putString("activityTitle", p.getTitle());
                // backgroundNodeId is not declared here; it comes from AGActionBarActivity.
                bundle.putString("backgroundNodeId", backgroundNodeId);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.grow_from_middle, R.anim.hold);
            }
            // Reached whenever a poi id was given: the activity closes even if the POI was not
            // found, and no toast is shown in that case.
            finish();
            return;
        }
        // Reached only when there was no poi id and no node was opened.
        Toast.makeText(this, R.string.txt_nothing_found, Toast.LENGTH_LONG).show();
        finish();
    }
}
