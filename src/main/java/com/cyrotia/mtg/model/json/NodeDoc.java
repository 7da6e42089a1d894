/*
 * A flat, public-field copy of a Node. It is filled either field by field after the no-argument
 * constructor, or in one step by the constructor that takes a Node. advIds, attachments,
 * childNodeIds, poiIds, speIds, photoDimensions and questionItems start as empty collections. The
 * other fields start null, zero or false.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NodeDoc {
	public List<String> advIds = new ArrayList<String>();
	public List<NamedList> attachments = new ArrayList<NamedList>();
	public Object[] bgHorizontal;
	public Object[] bgVertical;
	public List<String> childNodeIds = new ArrayList<String>();
	public NodeDoc() {
	}
	public Date created;
	public String description;
	public List<NamedList> documents = new ArrayList<NamedList>();
	public boolean fromAttachment;
	public String galleryBGColor;
	public String galleryFontColor;
	public String galleryGradientBGColor;
	public boolean hasChatRooms;
	public boolean hasChildConditions;
	public Map<String, Object> href;
	public String icoMap;
	public String icoSmall;
	public double lat;
	/**
	 * Copies values from a Node. The id lists get new list objects, and location gets a new
	 * RegionLocation. href, link, internalRefs, mapObjects, videos, videosnapshots and userProfile
	 * keep the node's own objects, so changes to them show in both. mainPhotos, photos,
	 * bgHorizontal, bgVertical, icoMap, icoSmall, photoDimensions and params are not set here.
	 */
	public NodeDoc(Node p) {
		// Java runs all field initializers before this body, including those declared below the
		// constructor. The id lists and questionItems therefore already exist when the appends
		// below run.
		type = p.getType();
		name = p.getName();
		key = p.getKey();
		href = p.getHref();
		link = p.getLink();
		lview = p.getLview();
		lviewSubType = p.getLviewSubType();
		extendedNodeId = p.getExtendedNodeId();
		description = p.getDescription();
		roomNumber = p.getRoomNumber();
		// These appends have no null check, unlike the questionItems step. Each getter must return
		// a non-null collection, since ArrayList.addAll throws NullPointerException on null. The
		// lists start empty, so they end up holding the same elements as the node's lists, in the
		// same order.
		childNodeIds.addAll(p.getChildNodeIds());
		poiIds.addAll(p.getPoiIds());
		advIds.addAll(p.getAdvIds());
		speIds.addAll(p.getSpeIds());
		// A null or empty item list leaves questionItems empty. Items are keyed by id in a
		// LinkedHashMap, so a later item with the same id replaces the value but keeps the first
		// one's position. For example, items a, b, a2, where a2 has a's id, give two entries in
		// the order a then b, and a's entry holds a2.
		if (p.getQuestionItems() != null && !p.getQuestionItems().isEmpty()) {
			for (QuestionItem questionItem : p.getQuestionItems()) {
				questionItems.put(questionItem.getId(), questionItem);
			}
		}
		// Same non-null rule as the id lists above.
		attachments.addAll(p.getAttachments());
		updated = p.getUpdated();
		updatedTs = p.getUpdatedTs();
		created = p.getCreated();
		parentId = p.getParentId();
		fromAttachment = p.isFromAttachment();
		galleryFontColor = p.getGalleryFontColor();
		galleryBGColor = p.getGalleryBGColor();
		galleryGradientBGColor = p.getGalleryGradientBGColor();
		isPriceCategory = p.isPriceCategory();
		// copy the location instead of sharing the node's instance
		if (p.getLocation() != null) {
			location = new RegionLocation();
			location.setLat(p.getLocation().getLat());
			location.setLng(p.getLocation().getLng());
			location.setRadius(p.getLocation().getRadius());
			location.setDestinationId(p.getLocation().getDestinationId());
		} else
			location = null;
		internalRefs = p.getInternalRefs();
		mapObjects = p.getMapObjects();
		moreInfoLinkTitle = p.getMoreInfoLinkTitle();
		moreInfoLink = p.getMoreInfoLink();
		mapOnly = p.isMapOnly();
		mapClustering = p.isMapClustering();
		textUnderChildren = p.isTextUnderChildren();
		ownerId = p.getOwnerId();
		ownerType = p.getOwnerType();
		slug = p.getSlug();

		videos = p.getVideos();
		videosnapshots = p.getVideosnapshots();

		// These are the node's own lat and lng, copied apart from the location's lat and lng, so
		// the two pairs can differ.
		lat = p.getLat();
		lng = p.getLng();
		zoom = p.getZoom();
		visibleConditions = p.getVisibleConditions();
		unlockConditions = p.getUnlockConditions();
		hasChildConditions = p.isHasChildConditions();
		userProfile = p.getUserProfile();
		userProfileCorrectAnswers = p.getUserProfileCorrectAnswers();
		pressedAnswer = p.getPressedAnswer();
		pressedSkip = p.getPressedSkip();
		
		productId = p.getProductId();
		iosProductId = p.getIosProductId();
		productDescription = p.getProductDescription();
		hasChatRooms = p.isHasChatRooms();
	}
	public String key;
	public Link link;
	public String lview;
	public String lviewSubType;
	public double lng;
	public RegionLocation location;
	public List<String> mapObjects;
	public boolean mapOnly;
	public boolean mapClustering;
	public String moreInfoLink;
	public String moreInfoLinkTitle;
	public String name;
	public Object[] mainPhotos; 
	public Object[] photos; 
	public Map<String, int[]> photoDimensions = new HashMap<String, int[]>();
	public String parentId;
	public Map<String, Object> params;
	public String ownerId;
	public String ownerType;
	public List<String> poiIds = new ArrayList<String>();
	public String roomNumber;
	public String slug;
	public Object[] videos;
	public Object[] videosnapshots;
	public int zoom;
	public String visibleConditions;
	public String unlockConditions;
	public List<Question> userProfile;
	public String userProfileCorrectAnswers;
	public int pressedAnswer;
	public int pressedSkip;
	public String productId;
	public String iosProductId;
	public String productDescription;
	public String extendedNodeId;                            
	public boolean isPriceCategory;
	public Map<String, String> internalRefs;
	public boolean textUnderChildren;
	public Date updated;
	public long updatedTs;
	public String type;
	/**
	 * A LinkedHashMap keeps the order in which items were put.
	 */
	public Map<String, QuestionItem> questionItems = new LinkedHashMap<String, QuestionItem>();
	public List<String> speIds = new ArrayList<String>();

}
