/*
 * Turns a map of wrapped banner content documents into AdvertisementItems, ignoring the map keys.
 * For each document it copies the basic fields and, for "node" landings, the landing page. It then
 * builds the image URL and raises the weight to at least 1. A failure drops only that document
 * after logging it, and the loop moves on to the next one.
 */
package advertisements;

import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;

import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public abstract class AdvertisementParser {

	public static ArrayList buildAdvertisements(Map<String, AdsBannerContentDocWrapper> wrapper) {

		ArrayList advertisementItems = new ArrayList();

		// An empty map gives an empty list.
		if (wrapper.size() != 0) {
			Collection<AdsBannerContentDocWrapper> list = wrapper.values();

			for (AdsBannerContentDocWrapper docWrapper : list) {

				AdsBannerContentDoc doc = docWrapper.getDoc();
				AdvertisementItem advertisementItem = new AdvertisementItem();

				try {
					// 1. process basic attributes
					advertisementItem.campaignId = doc.campaignId;
					advertisementItem.weight = doc.weight;
					advertisementItem.landing = doc.landing;
					advertisementItem.type = doc.type;

					// Non-banner types get priority 8 and "BNR" keeps the initializer's 0. A null
					// type throws here, and the outer catch drops the document.
					if (!doc.type.equals("BNR")) {
						advertisementItem.priority = 8;
					}
					
					// A null title here makes getName fall back to the manager's name lookup.
					advertisementItem.title = doc.title;

					advertisementItem.tags = doc.tags;
					advertisementItem.tagKeys = doc.tagKeys;
					// Set before the attachment setters below, which build their URLs from
					// adsNodeId.
					advertisementItem.adsNodeId = doc.adsNodeId;
					advertisementItem.adsActions = doc.adsActions;
					advertisementItem.speType = doc.speType;

					// 2. process attachment
					try {
						// If targetIds is not an ArrayList the failure is only logged; the field
						// stays null and getTargetIds later yields an empty list.
						advertisementItem.targetIds = (ArrayList) doc.targetIds;
					} catch (Exception e) {
						FileLogger.logErrorWithThrowable("AdvertismentHelper", "Exception. Was hidden!", e);
					}
					// The landing page is read only for "node" landings, and null title or
					// description values keep the empty-string defaults.
					if ("node".equals(advertisementItem.landing)) {
						AdsBannerContentDoc.LandingPage landingPage = doc.landingPage;
						if (landingPage != null) {
							if (landingPage.title != null) {
								advertisementItem.landingTitle = landingPage.title;
							}
							if (landingPage.description != null) {
								advertisementItem.landingDescription = landingPage.description;
							}

							// a failing landing attachment is only logged, the item is kept
							try {
								advertisementItem.setLandingAttachmentId(landingPage.attachmentId);
							} catch (Exception e) {
								FileLogger.logErrorWithThrowable("AdvertismentHelper", "Exception ---", e);
							} catch (Error e) {
								FileLogger.logErrorWithThrowable("AdvertismentHelper", "Error ---", e);
							}
						}
					}

					// Unlike the landing attachment, a failure here drops the whole item.
					try {
						advertisementItem.setBannerImageAttachmentId(doc.bannerImageAttachmentId);
					} catch (Exception e) {
						advertisementItem = null;
						FileLogger.logErrorWithThrowable("AdvertismentHelper", "Exception !!", e);
						continue;
					} catch (Error e) {
						advertisementItem = null;
						FileLogger.logErrorWithThrowable("AdvertismentHelper", "Error !!", e);
						continue;
					}

				} catch (Exception e) {
					advertisementItem = null;
					FileLogger.logErrorWithThrowable("AdvertismentHelper", "Exception !", e);
					continue;
				} catch (Error e) {
					advertisementItem = null;
					FileLogger.logErrorWithThrowable("AdvertismentHelper", "Error !", e);
					continue;
				}

				if (advertisementItem != null) {
					// Weights of 0 or below become 1, so -3 is stored as 1.
					if(advertisementItem.weight < 1){
						advertisementItem.weight = 1;
					}
					advertisementItems.add(advertisementItem);
				}
			}
		}
		return advertisementItems;
	}
}
