/*
 * Holds one mutable node of hotel content: its id, parent id and child ids, display settings such
 * as layout name, colors and backgrounds, map position and zoom, store product ids, questions, and
 * attached files. Links to other nodes are kept as id strings rather than object references, so
 * reaching a related node takes a separate lookup by id. addAttachment, and the older addDocument,
 * turn a list of file paths into a NamedList of base names while appending the full paths to a
 * flat URL list. Several list getters replace a null field with an empty list and keep it. The
 * other getters and every setter pass stored objects through without copying.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Node implements IHotelNode, HasAttachments {

	/**
	 * Layout-view names as strings; nothing in this class reads them, and setLview stores any
	 * string without comparing it to these.
	 */
	public static final String LVIEW_CARD = "CARD";
	public static final String LVIEW_EDGES = "EDGES";
	public static final String LVIEW_GALLERY = "GALLERY";
	public static final String LVIEW_KLST = "KLST";
	public static final String LVIEW_LIST = "LIST";
	public static final String LVIEW_ROND = "ROND";

	private String activityClassName;
	/**
	 * Each entry pairs a display name and a main and shortcut file with the base names of its
	 * files. attachmentUrls keeps the full paths those names came from, flattened across all
	 * entries in the order they were added.
	 */
	private List<NamedList> attachments = new ArrayList<NamedList>();
	private List<String> attachmentUrls = new ArrayList<String>();
	private List<String> advIds = new ArrayList<String>();
	private String[] bgHorizontal;
	private String[] bgVertical;
	private List<String> childNodeIds = new ArrayList<String>();
	public boolean hasChildConditions;
	private Date created;
	private String description;
	/**
	 * Older counterpart of attachments, filled only by addDocument and setDocuments; documentUrls
	 * plays the same flat full-path role for it.
	 */
	@Deprecated
	private List<NamedList> documents = new ArrayList<NamedList>();
	@Deprecated
	private List<String> documentUrls = new ArrayList<String>();
	private boolean fromAttachment = false;
	private String extendedNodeId;
	private String galleryBGColor;
	private String galleryFontColor;
	private String galleryGradientBGColor;
	private boolean hasChatRooms;
	/**
	 * Left null until the first getHref call, which creates an empty map, so that getter never
	 * returns null.
	 */
	@Deprecated
	private Map<String, Object> href;
	private String icoMap;
	private String icoSmall;
	private String id;
	/**
	 * Public and created up front, unlike most maps here; setImageDimensions can still replace it
	 * with null.
	 */
	public Map<String, int[]> imageDimensions = new HashMap<String, int[]>();
	/**
	 * Stays 0 until setImageId is called.
	 */
	private int imageId = 0;
	private List<String[]> images;
	private Map<String, String> internalRefs;
	private String iosProductId;
	private boolean isPriceCategory;
	private String key;
	/**
	 * Public like lng, zoom, hasChildConditions and imageDimensions, so code can bypass the
	 * setters; both coordinates default to 0.0.
	 */
	public double lat;
	private Link link;
	public double lng;
	private RegionLocation location;
	private String lview;
	private String lviewSubType;
	private String[] mainImages;
	private List<String> mapObjects;
	private boolean mapClustering;
	private boolean mapOnly;
	private String moreInfoLink;
	private String moreInfoLinkTitle;
	private String name;
	private String ownerId;
	private String ownerType;
	private Map<String, Object> params;
	private String parentId;
	private List<String> poiIds = new ArrayList<String>();
	private int pressedAnswer;
	private int pressedSkip;
	private String productDescription;
	private String productId;
	private List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
	private String roomNumber;
	private String slug;
	private List<String> speIds = new ArrayList<String>();
	private boolean textUnderChildren;
	/**
	 * Defaults to true, unlike every other boolean flag here, which starts false.
	 */
	private boolean showBackground = true;
	private String type;
	private String unlockConditions;
	/**
	 * updated and updatedTs are independent fields; setting one never changes the other.
	 */
	private Date updated;
	private long updatedTs;
	private List<Question> userProfile;
	private String userProfileCorrectAnswers;
	private Object[] videos;
	private Object[] videosnapshots;
	private String visibleConditions;
	/**
	 * Defaults to 12 when no zoom is set.
	 */
	public int zoom = 12;

	@Override
	public void addAttachment(String fileName, String fileMain, String fileShrotcut, List<String> fileUrls) {
		NamedList namedList = new NamedList();
		namedList.setName(fileName);
		namedList.setFileMain(fileMain);
		namedList.setFileShortcut(fileShrotcut);

		List<String> urls = new ArrayList<String>(fileUrls.size());
		for (String fileUrl : fileUrls) {
			// File.getName keeps only the text after the last path separator; a string without a
			// separator is kept whole.
			File file = new File(fileUrl);
			urls.add(file.getName());
		}
		// Full strings are appended in the same order as their base names, so positions in
		// attachmentUrls follow the concatenated name lists of all entries.
		this.attachmentUrls.addAll(fileUrls);

		namedList.setList(urls);
		this.attachments.add(namedList);
	}

	/**
	 * Appends without checking for duplicates or null. It writes the field directly, so after
	 * setChildNodeIds(null) it throws NullPointerException, where getChildNodeIds would have
	 * created a new list.
	 */
	public void addChildNodeId(String childNodeId) {
		this.childNodeIds.add(childNodeId);
	}

	/**
	 * @see #addAttachment(String, String, String, List)
	 */
	@Deprecated
	public void addDocument(String name, List<String> documentFiles) {
		// Uses the same base-name and full-path split as addAttachment, but fills documents and
		// documentUrls and records no main or shortcut file.
		NamedList namedList = new NamedList();
		namedList.setName(name);

		List<String> urls = new ArrayList<String>(documentFiles.size());
		for (String documentUrl : documentFiles) {
			File file = new File(documentUrl);
			urls.add(file.getName());
		}
		this.documentUrls.addAll(documentFiles);

		namedList.setList(urls);
		this.documents.add(namedList);
	}

	public String getActivityClassName() {
		return activityClassName;
	}

	public List<String> getAdvIds() {
		// Replaces a null list with an empty one and keeps it, so the result is never null and
		// additions made through it are stored. getAttachments, getChildNodeIds, getDocuments,
		// getImages, getPoiIds and getSpeIds follow the same rule.
		if (advIds == null) {
			advIds = new ArrayList<String>();
		}
		return advIds;
	}

	/**
	 * No setter assigns this list, so in this class it grows only through addAttachment.
	 */
	public List<String> getAttachmentUrls() {
		return attachmentUrls;
	}

	public List<NamedList> getAttachments() {
		if (null == attachments) {
			attachments = new ArrayList<NamedList>();
		}
		return attachments;
	}

	public String[] getBgHorizontal() {
		return bgHorizontal;
	}

	public String[] getBgVertical() {
		return bgVertical;
	}

	public List<String> getChildNodeIds() {
		if (childNodeIds == null) {
			childNodeIds = new ArrayList<String>();
		}
		return childNodeIds;
	}

	public Date getCreated() {
		return created;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @see #getAttachmentUrls()
	 */
	@Deprecated
	public List<String> getDocumentUrls() {
		// Grows only through addDocument, since no setter assigns it.
		return documentUrls;
	}

	/**
	 * @see #getAttachments()
	 */
	@Deprecated
	public List<NamedList> getDocuments() {
		if (documents == null) {
			documents = new ArrayList<NamedList>();
		}
		return documents;
	}

	public String getExtendedNodeId() {
		return extendedNodeId;
	}

	public String getGalleryBGColor() {
		return galleryBGColor;
	}

	public String getGalleryFontColor() {
		return galleryFontColor;
	}

	public String getGalleryGradientBGColor() {
		return galleryGradientBGColor;
	}

	@Override
	public Map<String, Object> getHref() {
		if (href == null) {
			href = new HashMap<String, Object>();
		}
		return href;
	}

	public String getIcoMap() {
		return icoMap;
	}

	public String getIcoSmall() {
		return icoSmall;
	}

	@Override
	public String getId() {
		return id;
	}

	public Map<String, int[]> getImageDimensions() {
		return imageDimensions;
	}

	@Override
	public int getImageId() {
		return imageId;
	}

	@Override
	public List<String[]> getImages() {
		if (images == null) {
			images = new ArrayList<String[]>();
		}
		return images;
	}

	public Map<String, String> getInternalRefs() {
		return internalRefs;
	}

	public String getIosProductId() {
		return iosProductId;
	}

	public String getKey() {
		return key;
	}

	public double getLat() {
		return lat;
	}

	@Override
	public Link getLink() {
		return link;
	}

	public double getLng() {
		return lng;
	}

	public RegionLocation getLocation() {
		return location;
	}

	public String getLview() {
		return lview;
	}

	public String getLviewSubType() {
		return lviewSubType;
	}

	public String[] getMainImages() {
		return mainImages;
	}

	/**
	 * Has no default list and no null check, so this is null until setMapObjects is called.
	 */
	public List<String> getMapObjects() {
		return mapObjects;
	}

	public String getMoreInfoLink() {
		return moreInfoLink;
	}

	public String getMoreInfoLinkTitle() {
		return moreInfoLinkTitle;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public String getParentId() {
		return parentId;
	}

	public List<String> getPoiIds() {
		if (poiIds == null) {
			poiIds = new ArrayList<String>();
		}
		return poiIds;
	}

	public int getPressedAnswer() {
		return pressedAnswer;
	}

	public int getPressedSkip() {
		return pressedSkip;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * Starts as an empty list but has no null check, so it returns null once
	 * setQuestionItems(null) has been called.
	 */
	public List<QuestionItem> getQuestionItems() {
		return questionItems;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public String getSlug() {
		return slug;
	}

	public List<String> getSpeIds() {
		if (speIds == null) {
			speIds = new ArrayList<String>();
		}
		return speIds;
	}

	/**
	 * @see #isPriceCategory()
	 * @see #isMapOnly()
	 */
	@Override
	public String getType() {
		// type is a free string held apart from the isPriceCategory and mapOnly flags; setting one
		// of them never updates the others.
		return type;
	}

	public String getUnlockConditions() {
		return unlockConditions;
	}

	public Date getUpdated() {
		return updated;
	}

	public long getUpdatedTs() {
		return updatedTs;
	}

	public List<Question> getUserProfile() {
		return userProfile;
	}

	public String getUserProfileCorrectAnswers() {
		return userProfileCorrectAnswers;
	}

	public Object[] getVideos() {
		return videos;
	}

	public Object[] getVideosnapshots() {
		return videosnapshots;
	}

	public String getVisibleConditions() {
		return visibleConditions;
	}

	public int getZoom() {
		return zoom;
	}

	public boolean isFromAttachment() {
		return fromAttachment;
	}

	public boolean isHasChatRooms() {
		return hasChatRooms;
	}

	public boolean isHasChildConditions() {
		return hasChildConditions;
	}

	public boolean isMapClustering() {
		return mapClustering;
	}

	/**
	 * @see #getType()
	 */
	public boolean isMapOnly() {
		return this.mapOnly;
	}

	/**
	 * @see #getType()
	 */
	public boolean isPriceCategory() {
		return this.isPriceCategory;
	}

	public boolean isShowBackground() {
		return showBackground;
	}

	public boolean isTextUnderChildren() {
		return textUnderChildren;
	}

	public void setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
	}

	public void setAdvIds(List<String> advIds) {
		this.advIds = advIds;
	}

	/**
	 * Replaces the list without touching attachmentUrls, so names and full paths are no longer
	 * paired by position after this call.
	 */
	public void setAttachments(List<NamedList> attachments) {
		this.attachments = attachments;
	}

	public void setBgHorizontal(String[] bgHorizontal) {
		this.bgHorizontal = bgHorizontal;
	}

	public void setBgVertical(String[] bgVertical) {
		this.bgVertical = bgVertical;
	}

	public void setChildNodeIds(List<String> childNodeIds) {
		this.childNodeIds = childNodeIds;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @see #setAttachments(List)
	 */
	@Deprecated
	public void setDocuments(List<NamedList> documents) {
		this.documents = documents;
	}

	public void setExtendedNodeId(String extendedNodeId) {
		this.extendedNodeId = extendedNodeId;
	}

	public void setFromAttachment(boolean fromAttachment) {
		this.fromAttachment = fromAttachment;
	}

	public void setGalleryBGColor(String galleryBGColor) {
		this.galleryBGColor = galleryBGColor;
	}

	public void setGalleryFontColor(String galleryFontColor) {
		this.galleryFontColor = galleryFontColor;
	}

	public void setGalleryGradientBGColor(String galleryGradientBGColor) {
		this.galleryGradientBGColor = galleryGradientBGColor;
	}

	public void setHasChatRooms(boolean hasChatRooms) {
		this.hasChatRooms = hasChatRooms;
	}

	public void setHasChildConditions(boolean hasChildConditions) {
		this.hasChildConditions = hasChildConditions;
	}

	/**
	 * A null stored here is turned into an empty map on the next getHref call.
	 */
	public void setHref(Map<String, Object> href) {
		this.href = href;
	}

	public void setIcoMap(String icoMap) {
		this.icoMap = icoMap;
	}

	public void setIcoSmall(String icoSmall) {
		this.icoSmall = icoSmall;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageDimensions(Map<String, int[]> imageDimensions) {
		this.imageDimensions = imageDimensions;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setImages(List<String[]> images) {
		this.images = images;
	}

	public void setInternalRefs(Map<String, String> internalRefs) {
		this.internalRefs = internalRefs;
	}

	public void setIosProductId(String iosProductId) {
		this.iosProductId = iosProductId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLocation(RegionLocation location) {
		this.location = location;
	}

	public void setLview(String lview) {
		this.lview = lview;
	}

	public void setLviewSubType(String lviewSubType) {
		this.lviewSubType = lviewSubType;
	}

	public void setMainImages(String[] mainImages) {
		this.mainImages = mainImages;
	}

	public void setMapClustering(boolean mapClustering) {
		this.mapClustering = mapClustering;
	}

	public void setMapObjects(List<String> mapObjects) {
		this.mapObjects = mapObjects;
	}

	public void setMapOnly(boolean mapOnly) {
		this.mapOnly = mapOnly;
	}

	public void setMoreInfoLink(String moreInfoLink) {
		this.moreInfoLink = moreInfoLink;
	}

	public void setMoreInfoLinkTitle(String moreInfoLinkTitle) {
		this.moreInfoLinkTitle = moreInfoLinkTitle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPoiIds(List<String> poiIds) {
		this.poiIds = poiIds;
	}

	public void setPressedAnswer(int pressedAnswer) {
		this.pressedAnswer = pressedAnswer;
	}

	public void setPressedSkip(int pressedSkip) {
		this.pressedSkip = pressedSkip;
	}

	/**
	 * Writes the isPriceCategory field that isPriceCategory() reads; the setter name drops the is
	 * prefix.
	 */
	public void setPriceCategory(boolean isPriceCategory) {
		this.isPriceCategory = isPriceCategory;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQuestionItems(List<QuestionItem> questionItems) {
		this.questionItems = questionItems;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setSpeIds(List<String> speIds) {
		this.speIds = speIds;
	}

	public void setTextUnderChildren(boolean textUnderChildren) {
		this.textUnderChildren = textUnderChildren;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnlockConditions(String unlockConditions) {
		this.unlockConditions = unlockConditions;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public void setUpdatedTs(long updatedTs) {
		this.updatedTs = updatedTs;
	}

	/**
	 * getUserProfile returns this list as stored, with no empty-list fallback.
	 */
	public void setUserProfile(List<Question> userProfile) {
		this.userProfile = userProfile;
	}

	public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
		this.userProfileCorrectAnswers = userProfileCorrectAnswers;
	}

	public void setVideos(Object[] videos) {
		this.videos = videos;
	}

	public void setVideosnapshots(Object[] videosnapshots) {
		this.videosnapshots = videosnapshots;
	}

	public void setVisibleConditions(String visibleConditions) {
		this.visibleConditions = visibleConditions;
	}

	/**
	 * Stores any int without a range check and replaces the default of 12.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
