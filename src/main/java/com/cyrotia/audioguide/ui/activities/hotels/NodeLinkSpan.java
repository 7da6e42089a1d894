/*
 * Clickable link in the information activity's description that opens the node its target names. A
 * click is ignored within one second of the activity's last accepted link click, or when its key
 * is already pending. Otherwise it records the time and key on those shared activity fields and
 * recolours the link. It then routes the key to offers, a map toast, an attachment info page or
 * the node's own activity. Failure paths clear pendingNodeKey so the link can be clicked again.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import advertisements.AdvertisementManager;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import crashlog.FileLogger;

import java.util.HashMap;

public final class NodeLinkSpan extends ClickableSpan 
{
	public final int endIndex;
	public final String linkTarget;
	public final HotelInfoInformationActivity activity;
	public final SpannableString text ;
	public final int startIndex;

	public NodeLinkSpan(HotelInfoInformationActivity activity, String linkTarget, SpannableString text, int startIndex , int endIndex) {
		this.activity = activity;
		this.linkTarget = linkTarget;
		this.text = text;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public final void onClick(View view) 
	{
		SpannableString text = this.text ; 
		int startIndex  = this.startIndex;
		int endIndex    =this.endIndex;
		long uptimeMillis = SystemClock.uptimeMillis();
		String nodeKey = this.linkTarget;
		// The first five characters of the target are dropped to form the node key; a target
		// shorter than five characters throws here, outside the try block.
		nodeKey = nodeKey.substring(5);
		if (!nodeKey.isEmpty()) {
			// Example: with lastUpdateTime at 5000, a click at 5800 is ignored and a click at 6001
			// passes on to the pending-key check.
			if (uptimeMillis > this.activity.lastUpdateTime + 1000L) {
				if (this.activity.pendingNodeKey == null || !this.activity.pendingNodeKey.equals(nodeKey)) {
					try {
						this.activity.lastUpdateTime = uptimeMillis;
						this.activity.pendingNodeKey = nodeKey;
						// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the text is set back on the
						// description view so the clicked link shows its new colour.
						text.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.textColor)), startIndex, endIndex, 33);
						activity.descriptionView.setText(text);

						// The node lookup below runs only when no advertisement matches the key.
						Object offer = AdvertisementManager.getInstance().findAdvertisement(nodeKey);
						if (offer == null) {
							if (nodeKey.equals(AppData.getInstance().getOffersRootNodeId())) {
								activity.openOffers();
								return;
							}

							Node node = AppData.getInstance().getNodeById(nodeKey);
							String activityClassName;
							if (node != null) {
								// Map nodes are not opened from here; the toast is shown and the
								// pending key is cleared instead.
								if ((activityClassName = node.getActivityClassName()) != null
										&& activityClassName.equals(".FastMapActivity")) {
									AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.map));
									activity.pendingNodeKey = null;
									return;
								}

								HashMap<String, Object> params;
								if (node.getLocation() != null) {
									AppData.getInstance().setCurrentSubDestinationId(nodeKey);
								}

								params = new HashMap<>();
								HashMap<String, Object> emptyParams = new HashMap<>();
								if (node.getParams() == null) {
									node.setParams(emptyParams);
								}

								// Only INFO nodes that come from an attachment open in a new
								// information activity, always at document "0"; other INFO nodes
								// fall through to startNodeActivity.
								if (IHotelNode.NODE_TYPE.INFO.name().equals(node.getType())) {
									if (node.isFromAttachment()) {
										params.put("nodeId", node.getId());
										params.put("documentNumber", "0");
										params.put("activityTitle", node.getName());
										activity.openActivityNode(".hotels.HotelInfoInformationActivity", params);
										return;
									}
								}
								activity.putBackgroundNodeParam(node);
								if (node.getId().equals(AppData.getInstance().getOffersRootNodeId()) && AppData.getInstance().getCurrentSubDestinationId() != null && !AppData.getInstance().getCurrentSubDestinationId().equals(nodeKey)) {
									node = AdvertisementManager.getInstance().buildOffersNode(node);
								}

								activity.startNodeActivity(node);
								return;
							}

							AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.map));
							activity.pendingNodeKey = null;
						}
					} catch (Exception ex) {
						FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Opening a node: ", ex);
						AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.xDefaultErrorMsg));
						this.activity.pendingNodeKey = null;
					}
				}
			}
		}
	}



}
