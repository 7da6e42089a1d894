/*
 * Clickable route link in the information activity's description that opens the map for a route.
 * It uses the same one-second window and pending-key fields on the activity as node links, keyed
 * here by nodeId.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;

public final class RouteLinkSpan extends ClickableSpan 
{
	public final String nodeId;
	public final HotelInfoInformationActivity activity;
	public final SpannableString text;
	public final int startIndex;
	public final int endIndex;
	public final Integer routeId;
	public final ArrayList poiList;

	public RouteLinkSpan(HotelInfoInformationActivity activity, String nodeId, SpannableString text,
						 int startIndex, int endIndex, Integer routeId, ArrayList poiList)
	{

		this.activity = activity;
		this.nodeId = nodeId;
		this.text = text;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.routeId = routeId;
		this.poiList = poiList;
	}


	
	public final void onClick(View view) 
	{
		SpannableString text = this.text;
		int startIndex = this.startIndex;
		int endIndex = this.endIndex;
		Integer routeId = this.routeId;
		ArrayList poiList = this.poiList;

		try {
			long uptimeMillis = SystemClock.uptimeMillis();
			String linkKey = this.nodeId;
			if (uptimeMillis > this.activity.lastUpdateTime + 1000L) {
				// A repeated click on the key that is already pending is ignored until something
				// clears it.
				if (this.activity.pendingNodeKey == null || !this.activity.pendingNodeKey.equals(linkKey)) {
					this.activity.lastUpdateTime = uptimeMillis;
					this.activity.pendingNodeKey = linkKey;
					text.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.textColor)), startIndex, endIndex, 33);
					activity.descriptionView.setText(text);
					HashMap<String, Object> params = new HashMap<>();
					// An empty POI list is left out of the params, while key_route_id is always
					// put, even when routeId is null.
					if (!poiList.isEmpty()) {
						params.put("poiList", poiList);
					}
					params.put("key_route_id", routeId);
					activity.openActivityNode(".FastMapActivity", params);
				}		
			}
		} catch (Exception ex) {
			FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Opening a route: ", ex);
			AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.xDefaultErrorMsg));
			this.activity.pendingNodeKey = null;
		}
	}
	
}
