/*
 * Holds the settings of one business entry as a mutable bean: identity and partner links, media
 * publisher keys, languages, in-app product ids, payment and price data, start page and gallery
 * look, feature switches and sync state. The instance initializer gives each new object its
 * defaults, and most accessors just read or write one field. A few getters repair missing values
 * on read: the language list and the per-language size map are created when null, the list subtype
 * falls back to GRID0, and blank toolbar colors fall back to the class constants. Methods marked
 * @Override fulfil the PStatus, HasMedia and HasUITheme contracts.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.hotel.HasMedia;
import com.cyrotia.mtg.model.hotel.HasUITheme;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Business implements PStatus, HasMedia, HasUITheme {

	/**
	 * Public key strings; params is keyed by String, and no method of this class looks either key
	 * up.
	 */
	public static final String PARAM_KEY_CTOOLMPA = "ctoolMpa";
	public static final String PARAM_KEY_WLCONTRACTDATA= "wlcontractdata";
	
	/**
	 * Price category values 1 to 5 for setPriceCategory; the initializer's default priceCategory
	 * of 0 matches none of them.
	 */
	public static int PRCAT_1 = 1;
	public static int PRCAT_2 = 2;
	public static int PRCAT_3 = 3;
	public static int PRCAT_4 = 4;
	public static int PRCAT_5 = 5;
	
	/**
	 * With a single constant, getDistr can only return prtn or null, and null is what a new
	 * instance holds.
	 */
	public static enum DSTR_TYPE {
		prtn // partner
	}
	
	/**
	 * A new instance starts as standard.
	 */
	public static enum STARTPAGE_TYPE {
		standard,
		ctool,
		landing
	}
	/**
	 * A new instance starts as custom.
	 */
	public static enum STARTPAGE_VIEW_TYPE {
		locked,
		fullpage,
		halfpage,
		custom
	}
	/**
	 * A new instance starts as cover.
	 */
	public static enum STARTPAGE_IMAGE_SIZE {
		cover,
		contain
	}
	/**
	 * type gets no default, so getType returns null until setType is called, and isHotel does not
	 * consult it.
	 */
	public static enum BUZ_TYPE {
		htl, // hotel, place
		buz, // simple business
		sales, // prestations, offers
		info // informative
	}
	
	/**
	 * Fallbacks returned by getToolbarColor and getToolbarIconColor when the stored value is null
	 * or blank; the stored fields are never overwritten with them.
	 */
	public static final String TOOLBAR_COLOR = "#FFFFFF";
	public static final String TOOLBARICON_COLOR = "#E7343F";

	private boolean callAllowed;
	// one to one partner department
	private String contactId;
	
	private String destinationId; // Geo Level
	
	// all images stored under this hotelId
	// or the one specified here.
	private String useOtherHotelId;

	private DSTR_TYPE distr;
	private String id;
	private String key;		// Media Publisher Key
	private String keyPub;  // Public Media Publisher Key
	
	/**
	 * Null until setLanguages or the first getLanguages call.
	 */
	private List<Language> languages;
	private String mapNodeImageUrl;
	@Deprecated
	private String password;
	private String partnerId;
	
	/**
	 * Plain int with no constants defined here; a new instance holds 0.
	 */
	private int payType; // on demand, free, subscription, etc.

	private String poiId;
	private List<String> subscriptionProductIds; 	// the inApp Products of Android-Subscriptions
	private List<String> subscriptionIosProductIds; // the inApp Products of IOS-Subscriptions
	private Map<Language, String> subscriptionProductDescription;
	
	private List<String> nodeProductIds; // the inApp Products of Android
	private List<String> nodeIosProductIds; // the inApp Products of IOS
	
	private boolean pay;
	/**
	 * Defaults to GALLERY in the initializer, but unlike the subtype it has no fallback on read.
	 */
	private StructureNode.LVIEW_TYPE lview;  // config how the main structure is shown!
	private StructureNode.LVIEW_SUBTYPE lviewSubType;
	private ImageFile background;
	
	private int priceCategory; // partner own price category
	
	private long mediaSize;
	/**
	 * Kept separately from mediaSize; nothing in this class sums the map into that field.
	 */
	private Map<Language, Long> langMediaSizes;
	private ImageFile logo;
	private PStatus.STATUS pstatus;
	private RegionLocation region;
	private WorkingMode workingMode;
	private boolean released;
	private boolean initialPassed;
	private String qrUrl;
	private String galleryFontColor;
	private String galleryBGColor;
	private String galleryGradientBGColor;
	private int imageInterval;
	private List<Question> userProfile;
	private boolean languageSelectionOnStart;
	private SyncStatus status;
	private int fileServerId;
	
	private boolean pushEnabled;
	private boolean enableFiles;
	private boolean enableVideos;
	
	private String rootPageCustomNodeId; // use given CustomNodeId as view on Start-Page (only!)
	/**
	 * Public, so it can be written directly as well as through setStartPageCustomNodeId.
	 */
	public String startPageCustomNodeId; // use given CustomNodeId to override defaults
	
	private BUZ_TYPE type;
	
	/**
	 * Public with no getter or setter here, and separate from the private enableVideos and
	 * enableFiles flags.
	 */
	public boolean videoContentEnabled; // Content is structured and augmented in a video way
	public boolean fileLinksEnabled; // links to FileServer enabled if true
	
	private boolean chatAllowed;
	
	private boolean noCityGuide; // removes the navigation bar on start page
	
	/**
	 * Public and reachable through getParams and setParams alike; values are Object, so readers
	 * must cast.
	 */
	public Map<String, Object> params;
	
	private boolean noToolbar; //removed the toolbar off all togo pages
	private boolean noMmgBanner;
	private STARTPAGE_TYPE startpageType;
	private STARTPAGE_VIEW_TYPE startpageViewType;
	private STARTPAGE_IMAGE_SIZE startpageImageSize;
	private String toolbarColor;
	private String toolbarIconColor;
	private boolean showMpaIcon;
	
	{
		// Instance initializer, run on every construction before any setter: a fresh Business
		// reports status New, fileServerId 1, imageInterval 5, push and chat enabled, and both
		// noToolbar and noMmgBanner true.
		lview = StructureNode.LVIEW_TYPE.GALLERY;
		lviewSubType = StructureNode.LVIEW_SUBTYPE.GRID0;
		galleryFontColor = "#FFFFFF";
		galleryBGColor = "#CECECE";
		galleryGradientBGColor = "#808080";
		fileServerId = 1;
		imageInterval = 5;
		priceCategory = 0;
		status = SyncStatus.New;
		pushEnabled = true;
		chatAllowed = true;
		// A TreeMap keeps keys in their natural order; getLangMediaSizes substitutes a HashMap
		// only after this has been set to null.
		langMediaSizes = new TreeMap<Language, Long>();
		startpageType = STARTPAGE_TYPE.standard;
		startpageViewType = STARTPAGE_VIEW_TYPE.custom;
		startpageImageSize = STARTPAGE_IMAGE_SIZE.cover;
		noToolbar = true;
		noMmgBanner = true;
		showMpaIcon = false;
	}
	
	/**
	 * Returns null until setUserProfile is called; there is no lazy creation here.
	 */
	public List<Question> getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(List<Question> userProfile) {
		this.userProfile = userProfile;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public ImageFile getBackground() {
		return background;
	}

	public String getContactId() {
		return contactId;
	}
	
	public String getDestinationId() {
		return destinationId;
	}
	
	public DSTR_TYPE getDistr() {
		return distr;
	}
	
	public int getFileServerId() {
		return fileServerId;
	}
	
	@Override
	public String getGalleryBGColor() {
		return galleryBGColor;
	}
	
	@Override
	public String getGalleryFontColor() {
		return galleryFontColor;
	}
	
	@Override
	public String getGalleryGradientBGColor() {
		return galleryGradientBGColor;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	public int getImageInterval() {
		return imageInterval;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getKeyPub() {
		return keyPub;
	}

	@Override
	public Map<Language, Long> getLangMediaSizes() {
		// A null map, possible only after setLangMediaSizes(null), is replaced by a HashMap and
		// kept, so the caller can add entries to the returned map and they stay on this object.
		if(langMediaSizes == null)
			langMediaSizes = new HashMap<Language, Long>();
		return langMediaSizes;
	}
	
	public List<Language> getLanguages() {
		// Creates and stores an empty list when none is set, so callers never get null and
		// additions to the returned list are kept.
		if(languages == null) {
			languages = new ArrayList<Language>();
		}
		return languages;
	}

	public ImageFile getLogo() {
		return logo;
	}	
	
	public StructureNode.LVIEW_TYPE getLview() {
		return lview;
	}
	
	@Override
	public StructureNode.LVIEW_SUBTYPE getLviewSubType() {
		// Repairs a null subtype to GRID0 and stores it, so setLviewSubType(null) is undone by the
		// next read.
		if(lviewSubType == null) lviewSubType = StructureNode.LVIEW_SUBTYPE.GRID0;
		return lviewSubType;
	}

	public String getMapNodeImageUrl() {
		return mapNodeImageUrl;
	}

	@Override
	public long getMediaSize() {
		// Returns only what setMediaSize stored; it matches the per-language map only if callers
		// keep both in step.
		return mediaSize; // the sum of all languages
	}

	/**
	 * These product id getters return null until set, unlike getLanguages.
	 */
	public List<String> getNodeIosProductIds() {
		return nodeIosProductIds;
	}

	public List<String> getNodeProductIds() {
		return nodeProductIds;
	}
	
	@Override
	public PStatus.STATUS getPStatus() {
		return pstatus;
	}

	public String getPartnerId() {
		return partnerId;
	}
	
	@Deprecated
	public String getPassword() {
		return password;
	}

	public int getPayType() {
		return payType;
	}

	public String getPoiId() {
		return poiId;
	}

	public int getPriceCategory() {
		return priceCategory;
	}

	public String getQrUrl() {
		return qrUrl;
	}
	
	public RegionLocation getRegion() {
		return region;
	}
	
	public String getRootPageCustomNodeId() {
		return rootPageCustomNodeId;
	}
	
	public String getStartPageCustomNodeId() {
		return startPageCustomNodeId;
	}
	
	public STARTPAGE_IMAGE_SIZE getStartpageImageSize() {
		return startpageImageSize;
	}

	public STARTPAGE_TYPE getStartpageType() {
		return startpageType;
	}

	public STARTPAGE_VIEW_TYPE getStartpageViewType() {
		return startpageViewType;
	}

	public SyncStatus getStatus() {
		return status;
	}

	public List<String> getSubscriptionIosProductIds() {
		return subscriptionIosProductIds;
	}

	public Map<Language, String> getSubscriptionProductDescription() {
		return subscriptionProductDescription;
	}

	public List<String> getSubscriptionProductIds() {
		return subscriptionProductIds;
	}
	
	@Override
	public String getToolbarColor() {
		// A null or whitespace-only value yields the constant, e.g. "  " trims to "" and returns
		// "#FFFFFF", so this never returns a blank color.
		if(toolbarColor == null || toolbarColor.trim().equals("")) 
			return TOOLBAR_COLOR;
		return toolbarColor;
	}
	
	@Override
	public String getToolbarIconColor() {
		// Same rule as getToolbarColor: a null or blank value such as "" returns "#E7343F".
		if(toolbarIconColor == null || toolbarIconColor.trim().equals("")) 
			return TOOLBARICON_COLOR;
		return toolbarIconColor;
	}

	public BUZ_TYPE getType() {
		return type;
	}
	
	public String getUseOtherHotelId() {
		return useOtherHotelId;
	}

	public WorkingMode getWorkingMode() {
		return workingMode;
	}

	public boolean isCallAllowed() {
		return callAllowed;
	}
	
	public boolean isChatAllowed() {
		return chatAllowed;
	}

	public boolean isEnableFiles() {
		return enableFiles;
	}

	public boolean isEnableVideos() {
		return enableVideos;
	}

	@Override
	public boolean isHotel() {
		// Fixed true for every instance, whatever type is set, e.g. a business of type buz still
		// reports true.
		return true;
	}

	public boolean isInitialPassed() {
		return initialPassed;
	}

	public boolean isLanguageSelectionOnStart() {
		return languageSelectionOnStart;
	}
	
	public boolean isNoCityGuide() {
		return noCityGuide;
	}
	
	public boolean isNoMmgBanner() {
		return noMmgBanner;
	}
	
	public boolean isNoToolbar() {
		return noToolbar;
	}
	
	public boolean isPay() {
		return pay;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public boolean isReleased() {
		return released;
	}
	
	public boolean isShowMpaIcon() {
		return showMpaIcon;
	}
	
	public void setBackground(ImageFile background) {
		this.background = background;
	}
	public void setCallAllowed(boolean callAllowed) {
		this.callAllowed = callAllowed;
	}
	public void setChatAllowed(boolean chatAllowed) {
		this.chatAllowed = chatAllowed;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public void setDistr(DSTR_TYPE distr) {
		this.distr = distr;
	}

	public void setEnableFiles(boolean enableFiles) {
		this.enableFiles = enableFiles;
	}

	public void setEnableVideos(boolean enableVideos) {
		this.enableVideos = enableVideos;
	}

	public void setFileServerId(int fileServerId) {
		this.fileServerId = fileServerId;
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

	public void setId(String id) {
		this.id = id;
	}

	public void setImageInterval(int imageInterval) {
		this.imageInterval = imageInterval;
	}

	public void setInitialPassed(boolean initialPassed) {
		this.initialPassed = initialPassed;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setKeyPub(String keyPub) {
		this.keyPub = keyPub;
	}
	
	@Override
	public void setLangMediaSizes(Map<Language, Long> langMediaSizes) {
		// Stores the given reference as is; passing null is accepted and a fresh HashMap appears
		// on the next read.
		this.langMediaSizes = langMediaSizes;
	}
	
	public void setLanguageSelectionOnStart(boolean languageSelectionOnStart) {
		this.languageSelectionOnStart = languageSelectionOnStart;
	}
	
	public void setLanguages(List<Language> languages) {
		// Stores the caller's list itself, so later changes to that list show through
		// getLanguages; null is replaced on the next read.
		this.languages = languages;
	}
	
	public void setLogo(ImageFile logo) {
		this.logo = logo;
	}
	
	public void setLview(StructureNode.LVIEW_TYPE lview) {
		this.lview = lview;
	}
	
	public void setLviewSubType(StructureNode.LVIEW_SUBTYPE lviewSubType) {
		// A null stored here does not last, since getLviewSubType puts GRID0 back.
		this.lviewSubType = lviewSubType;
	}
	
	public void setMapNodeImageUrl(String mapNodeImageUrl) {
		this.mapNodeImageUrl = mapNodeImageUrl;
	}
	
	@Override
	public void setMediaSize(long mediaSize) {
		this.mediaSize = mediaSize;
	}

	public void setNoCityGuide(boolean noCityGuide) {
		this.noCityGuide = noCityGuide;
	}
	
	public void setNoMmgBanner(boolean noMmgBanner) {
		this.noMmgBanner = noMmgBanner;
	}
	
	public void setNoToolbar(boolean noToolbar) {
		this.noToolbar = noToolbar;
	}
	
	public void setNodeIosProductIds(List<String> nodeIosProductIds) {
		this.nodeIosProductIds = nodeIosProductIds;
	}
	
	public void setNodeProductIds(List<String> nodeProductIds) {
		this.nodeProductIds = nodeProductIds;
	}
	
	@Override	
	public void setPStatus(PStatus.STATUS pstatus) {
		this.pstatus = pstatus;
	}
	
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	
	@Deprecated
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPay(boolean pay) {
		this.pay = pay;
	}
	
	public void setPayType(int payType) {
		this.payType = payType;
	}
	
	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public void setPriceCategory(int priceCategory) {
		this.priceCategory = priceCategory;
	}
	
	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public void setQrUrl(String qrUrl) {
		this.qrUrl = qrUrl;
	}
	
	public void setRegion(RegionLocation region) {
		this.region = region;
	}
	
	public void setReleased(boolean released) {
		this.released = released;
	}
	
	public void setRootPageCustomNodeId(String rootPageCustomNodeId) {
		this.rootPageCustomNodeId = rootPageCustomNodeId;
	}
	
	public void setShowMpaIcon(boolean showMpaIcon) {
		this.showMpaIcon = showMpaIcon;
	}
	
	public void setStartPageCustomNodeId(String startPageCustomNodeId) {
		this.startPageCustomNodeId = startPageCustomNodeId;
	}
	
	public void setStartpageImageSize(STARTPAGE_IMAGE_SIZE startpageImageSize) {
		this.startpageImageSize = startpageImageSize;
	}
		
	public void setStartpageType(STARTPAGE_TYPE startpageType) {
		this.startpageType = startpageType;
	}

	public void setStartpageViewType(STARTPAGE_VIEW_TYPE startpageViewType) {
		this.startpageViewType = startpageViewType;
	}

	public void setStatus(SyncStatus status) {
		this.status = status;
	}

	public void setSubscriptionIosProductIds(List<String> subscriptionIosProductIds) {
		this.subscriptionIosProductIds = subscriptionIosProductIds;
	}

	public void setSubscriptionProductDescription(Map<Language, String> subscriptionProductDescription) {
		this.subscriptionProductDescription = subscriptionProductDescription;
	}

	public void setSubscriptionProductIds(List<String> subscriptionProductIds) {
		this.subscriptionProductIds = subscriptionProductIds;
	}

	public void setToolbarColor(String toolbarColor) {
		this.toolbarColor = toolbarColor;
	}

	public void setToolbarIconColor(String toolbarIconColor) {
		this.toolbarIconColor = toolbarIconColor;
	}
	
	public void setType(BUZ_TYPE type) {
		this.type = type;
	}
	
	public void setUseOtherHotelId(String useOtherHotelId) {
		this.useOtherHotelId = useOtherHotelId;
	}

	public void setWorkingMode(WorkingMode workingMode) {
		this.workingMode = workingMode;
	}	
}
