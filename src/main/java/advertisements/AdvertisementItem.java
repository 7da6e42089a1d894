/*
 * Holds one advertisement's data and exposes it as a labelled image. The id maps to campaignId,
 * the name to title, and the image to imageUrl. When title is null, the name comes from
 * AdvertisementManager instead. The two attachment setters build landingUrl and imageUrl from
 * adsNodeId, so adsNodeId has to be set before either setter is called.
 */
package advertisements;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;

public final class AdvertisementItem implements ILabelledImage {

	public String										campaignId;

	public int												weight;

	public String										landing;

	public String										type;

	public int												priority;

	public String										title;
	/** 1 for a header row (the searched text) among the items. */
	public int itemType;

	public String										landingAttachmentId;
	public String										bannerImageAttachmentId;

	public String										imageUrl;

	public String										landingTitle;
	public String										landingDescription;
	public String										landingUrl;
	public String										adsNodeId;

	public List<String> tags;
	public List<String> tagKeys;

	public ArrayList								targetIds;

	public List											adsActions;

	public String										speType;

	{
		// title, landingTitle and landingDescription start as empty strings, not null, so getName
		// only falls back to AdvertisementManager when title is later set to null.
		title = "";
		landingTitle = "";
		landingDescription = "";
		priority = 0;
		imageUrl = null;
		landingUrl = null;
		adsNodeId = null;
	}

	public ArrayList getTargetIds() {
		// Created on first access, so callers never see a null list even when the parser left
		// targetIds unset.
		if (targetIds == null) {
			targetIds = new ArrayList();
		}
		return targetIds;
	}

	public void setLandingAttachmentId(String value) {
		landingAttachmentId = value;
		// Reads adsNodeId at call time: with adsNodeId "n7" and value "a3" the result is
		// "adslanding/1/n7/a3", and an unset adsNodeId puts the text "null" into the path.
		this.landingUrl = "adslanding/1/" + adsNodeId + "/" + landingAttachmentId;
	}

	public void setBannerImageAttachmentId(String value) {
		// Overwrites any imageUrl given earlier; for example, adsNodeId "n7" and value "b2" give
		// "adsnode/1/n7/b2".
		bannerImageAttachmentId = value;
		this.imageUrl = "adsnode/1/" + adsNodeId + "/" + bannerImageAttachmentId;
	}

	@Override
	public String getId() {

		return campaignId;

	}

	@Override
	public void setId(String value) {
		campaignId = value;
	}

	@Override
	public String getName() {
		String result;
		// Only a null title triggers the lookup; an empty title is returned as is.
		if (title != null) {
			result = title;
		} else {
			result = AdvertisementManager.getInstance().getAdvertisementName(campaignId);
		}
		return result;
	}

	@Override
	public void setName(String value) {
		title = value;
	}

	@Override
	public String getImg() {
		return imageUrl;
	}

	@Override
	public void setImg(String value) {
		imageUrl = value;
	}

}
