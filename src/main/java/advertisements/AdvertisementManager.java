/*
 * Keeps a shared static list of ads, loaded by the first getInstance call, and builds a "Special
 * offers" node tree. That tree groups a root node's children by the speType of the ads their
 * speIds reference. All state is static: advertisements, the cached offersNode and instance. reset
 * clears only the last two, so the next calls reload the ads (when a DAO is available) and rebuild
 * the tree. getAdvertisementName turns an ad into a display name from its landing title or from
 * POI titles.
 */
package advertisements;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.mtg.model.hotel.Node;

import crashlog.FileLogger;
import app.guide.model.PoiMapItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdvertisementManager {

	/**
	 * Starts empty and is replaced on the first getInstance call only when the container has an
	 * adsDAO. findAdvertisement and the other static readers use it directly without calling
	 * getInstance.
	 */
	public static List	advertisements	= new ArrayList();

	/**
	 * Cached offers tree root; null until buildOffersNode succeeds, and again after reset or a
	 * failed build.
	 */
	public static Node							offersNode;

	public static AdvertisementManager	instance;

	public static Node createNode(final String id, final String type, final String name, final int imageId, final String activityClassName,
		final Map params, final String lview, final List childNodeIds) {
		Node result = new Node();
		result.setId(id);
		result.setType(type);
		result.setName(name);
		result.setImageId(imageId);
		result.setActivityClassName(activityClassName);
		// params is copied, so a caller may clear and reuse its map after this call;
		// buildOffersNode relies on that.
		result.setParams(new HashMap(params));
		result.setLview(lview);
		result.setChildNodeIds(childNodeIds);

		// Registers the node under its id in the destination's parent nodes so it can be looked up
		// later; with no destination the node is only returned.
		DestinationDAO dest = AppData.getInstance().getDestination();
		if (dest != null && dest.getParentNodes() != null) {
			dest.getParentNodes().put(id, result);
		}
		return result;
	}

	/**
	 * Keeps originalNodeIds order and adds a node id once if any ad referenced by its speIds has
	 * the given speType. A node with speIds ["c1","c2"], both DISCOUNT ads, is added once thanks
	 * to the contains check.
	 */
	public static ArrayList getNodeIdsBySpeType(final String speType, final List originalNodeIds) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < originalNodeIds.size(); ++i) {
			String nodeId = (String) originalNodeIds.get(i);
			Node node = AppData.getInstance().getNodeById(nodeId);
			if (node.getSpeIds() != null)
				for (int j = 0; j < node.getSpeIds().size(); ++j) {
					String speId = (String) node.getSpeIds().get(j);
					AdvertisementItem item = AdvertisementManager.findAdvertisement(speId);
					if (item != null && item.speType != null && speType.equals(item.speType) && !result.contains(nodeId)) {
						result.add(nodeId);
					}
				}
		}
		return result;
	}

	public static Node buildOffersNode(Node rootNode) {
		Node result = null;
		try {
			if (offersNode != null) {
				result = offersNode;
			} else {
				// Returns without caching, so a later call with a real root can still build the
				// tree.
				if (rootNode == null) return null;
				// The parent is created and registered first, with lview "OFFERS_CATEGORY"; its
				// children are attached only at the end. The category nodes instead inherit the
				// root's lview.
				offersNode = createNode("offers_generated_node", rootNode.getType(), "Special offers",
					R.drawable.offers_category, rootNode.getActivityClassName(), rootNode.getParams(), "OFFERS_CATEGORY",
					null);
				ArrayList nodeIds = new ArrayList();
				HashMap params = new HashMap();
				// Six separate scans of the root's children, one per speType; each result becomes
				// a category's children.
				ArrayList discountNodeIds = getNodeIdsBySpeType("DISCOUNT", rootNode.getChildNodeIds());
				ArrayList action2For1NodeIds = getNodeIdsBySpeType("ACTION2FOR1", rootNode.getChildNodeIds());
				ArrayList giftNodeIds = getNodeIdsBySpeType("GIFT", rootNode.getChildNodeIds());
				ArrayList action3For2NodeIds = getNodeIdsBySpeType("ACTION3FOR2", rootNode.getChildNodeIds());
				ArrayList happyHourNodeIds = getNodeIdsBySpeType("HAPPYHOUR", rootNode.getChildNodeIds());
				ArrayList newOfferNodeIds = getNodeIdsBySpeType("NEW_OFFER", rootNode.getChildNodeIds());

				// Discounts
				if (!discountNodeIds.isEmpty()) {
					// Each category is created only when at least one child matches. Its params
					// are the root's params plus speType, and the order of these blocks fixes the
					// order of the offers node's children.
					params.clear();
					params.putAll(rootNode.getParams());
					params.put("speType", "DISCOUNT");
					String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_discount);
					Node discountNode = createNode("offers_discount", rootNode.getType(), title, R.drawable.offers_discount,
						rootNode.getActivityClassName(), params, rootNode.getLview(), discountNodeIds);
					nodeIds.add(discountNode.getId());
				}
				// Action 2=1
				if (!action2For1NodeIds.isEmpty()) {
					params.clear();
					params.putAll(rootNode.getParams());
					params.put("speType", "ACTION2FOR1");
					String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_action2for1);
					Node action2For1Node = createNode("offers_action2=1", rootNode.getType(), title, R.drawable.offers_action2for1,
						rootNode.getActivityClassName(), params, rootNode.getLview(), action2For1NodeIds);
					nodeIds.add(action2For1Node.getId());
				}
				// Presents
				if (!giftNodeIds.isEmpty()) {
					params.clear();
					params.putAll(rootNode.getParams());
					params.put("speType", "GIFT");
					String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_present);
					Node giftNode = createNode("offers_present", rootNode.getType(), title, R.drawable.offers_present,
						rootNode.getActivityClassName(), params, rootNode.getLview(), giftNodeIds);
					nodeIds.add(giftNode.getId());

				}
				// Action 3=2
				if (!action3For2NodeIds.isEmpty()) {
					params.clear();
					params.putAll(rootNode.getParams());
					params.put("speType", "ACTION3FOR2");
					String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_action3for2);
					Node action3For2Node = createNode("offers_action3=2", rootNode.getType(), title, R.drawable.offers_action3for2,
						rootNode.getActivityClassName(), params, rootNode.getLview(), action3For2NodeIds);
					nodeIds.add(action3For2Node.getId());

				}
				// Happy Hour
				if (!happyHourNodeIds.isEmpty()) {
					params.clear();
					params.putAll(rootNode.getParams());
					params.put("speType", "HAPPYHOUR");
					String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_happy_hour);
					Node happyHourNode = createNode("offers_happy_hour", rootNode.getType(), title, R.drawable.offers_happy_hour,
						rootNode.getActivityClassName(), params, rootNode.getLview(), happyHourNodeIds);
					nodeIds.add(happyHourNode.getId());

				}
				// New Offer
				if (!newOfferNodeIds.isEmpty()) {
					params.clear();
					params.putAll(rootNode.getParams());
					params.put("speType", "NEW_OFFER");
					String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_new_offer);
					Node newOfferNode = createNode("offers_new_offer", rootNode.getType(), title, R.drawable.offers_new_offer,
						rootNode.getActivityClassName(), params, rootNode.getLview(), newOfferNodeIds);
					nodeIds.add(newOfferNode.getId());

				}

				// All
				params.clear();
				// The "ALL" category is always added and holds every root child unfiltered, so the
				// offers node has at least one child even when no ad matches.
				params.putAll(rootNode.getParams());
				params.put("speType", "ALL");
				String title = ResourceProvider.getStringForCurrentLocale(R.string.offers_all);
				Node allNode = createNode("offers_all", rootNode.getType(), title, R.drawable.offers_all, rootNode.getActivityClassName(),
					params, rootNode.getLview(), rootNode.getChildNodeIds());
				nodeIds.add(allNode.getId());

				// Children are set only after every category exists, so a failure above leaves the
				// cached node without them.
				offersNode.setChildNodeIds(nodeIds);

				result = offersNode;
			}

		} catch (Exception e) {
			// Clearing the cache makes the next call rebuild from scratch; result is still null
			// here, while nodes already registered by createNode stay in the destination.
			offersNode = null;
			FileLogger.logErrorWithThrowable("AGAdvertisementManager", "Exception!!!", e);
		}
		return result;
	}

	public static AdvertisementItem findAdvertisement(String campaignId) {
		// Linear scan that returns the first ad whose campaignId equals the argument, or null.
		for (int i = 0; i < advertisements.size(); ++i) {
			AdvertisementItem adv = (AdvertisementItem) advertisements.get(i);
			if (adv.campaignId.equals(campaignId)) {
				return adv;
			}
		}
		return null;
	}

	public static String getAdvertisementName(String advertisementId) {
		String result = null;
		AdvertisementItem advItem = findAdvertisement(advertisementId);

		// landing holds either "node" or an id that is used as a POI id below.
		String landingAttachmentName = advItem.landing;

		if (landingAttachmentName == null || landingAttachmentName.equals("node")) {
			landingAttachmentName = null;
		} else {
			// landingTitle starts as an empty string, so the POI lookup runs only when it was set
			// to null, and an empty title falls through to the target names.
			result = advItem.landingTitle;
			if (result == null) {
				PoiMapItem poiItem = AppData.getInstance().getDestinationPoiById(landingAttachmentName);
				result = poiItem != null ? poiItem.poi.getTitle() : null;
			}
		}
		// Fallback joins the titles of target POIs that exist and have a title. Targets t1
		// "Museum", t2 unknown and t3 "Cafe" give "Museum::Cafe"; when none match, result stays
		// null or empty.
		if (result == null || result.isEmpty()) {
			ArrayList targetIds = advItem.getTargetIds();
			StringBuffer landingPoisName = new StringBuffer();
			int i = 0;
			for (Object targetId : targetIds) {
				String id = (String) targetId;
				PoiMapItem poiItem = AppData.getInstance().getDestinationPoiById(id);
				if (poiItem != null && poiItem.poi.getTitle() != null) {
					String name = poiItem.poi.getTitle();
					// i counts names appended, not targets visited, so skipped targets add no
					// separator.
					if (i > 0) {
						landingPoisName.append("::");
					}
					landingPoisName.append(name);
					++i;
				}
			}
			if (!landingPoisName.toString().isEmpty()) {
				result = landingPoisName.toString();
			}
		}
		return result;
	}

	public static AdvertisementManager getInstance() {
		// The ads are loaded only when the instance is first created. If no container or adsDAO
		// exists then, they are not loaded again until reset.
		if (instance == null) {
			instance = new AdvertisementManager();
			if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().adsDAO != null) {
				advertisements = AppData.getInstance().getContainer().adsDAO.getAllAdvertisements();
			}
		}
		return instance;
	}

	/** The ads loaded from the destination's ads database. */
	public List<AdvertisementItem> getAdvertisements() {
		// Returns the shared static list itself, so changes through it are seen by the static
		// methods.
		return advertisements;
	}

	public static void reset() {
		// advertisements is kept, so after reset the old list stays when the next getInstance
		// finds no adsDAO.
		instance = null;
		offersNode = null;
	}

	public static void collectMarketingAds(ArrayList destPois) {
		// For each POI, it adds every ad of type "MRK" whose target ids contain the POI's id. An
		// ad that targets several of the given POIs is added once per POI.
		List adverts = advertisements;
		ArrayList marketingAdss = new ArrayList();
		for (Object object : destPois) {
			PoiMapItem mapItem = (PoiMapItem) object;
			for (Iterator localIterator = adverts.iterator(); localIterator.hasNext();) {
				AdvertisementItem adv = (AdvertisementItem) localIterator.next();
				if (adv.type != null && adv.type.equals("MRK") && mapItem.poi.getId() != null
					&& adv.getTargetIds().contains(mapItem.poi.getId())) marketingAdss.add(adv);
			}
		}

	}

}
