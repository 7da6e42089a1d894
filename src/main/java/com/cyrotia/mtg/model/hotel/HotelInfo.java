/*
 * Holds the app-wide settings of one hotel as a mutable bean: branding image arrays, location,
 * menu and banner flags, toolbar colors, store product ids, profile questions, and a map of Node
 * objects keyed by their id. Nodes reach that map one at a time through addNode or all at once
 * through setNodes, which swaps in another map object. Getters and setters hand over the stored
 * arrays, lists and maps themselves without copying. Several fields are also public, so a direct
 * field write and a setter call change the same state.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfo {

	private boolean allowCreateOwnApp;
	private String[] background;
	private String description;
	private String editOwnAppUrl;
	private LatLng hotelLocation;
	private String[] images;
	private boolean languageSelectionOnStart;
	private String[] logo;
	/**
	 * Maps each key to an int array; no key set or array length is checked here, and the map is
	 * stored as given.
	 */
	private Map<String, int[]> logoDimensions;
	private String name;
	/**
	 * Public like pay, payType, showMpaIcon, the two toolbar colors and userProfileQuestions, so
	 * these can be written without their setters; the matching is/get accessors only read them
	 * back.
	 */
	public boolean noCityGuide;
	public boolean noMmgBanner;
	public boolean noToolbar;
	private List<String> nodeIosProductIds;
	private List<String> nodeProductIds;
	/**
	 * Starts as an empty HashMap so addNode works on a fresh instance; setNodes can put another
	 * map or null in its place, after which addNode writes into that map or throws
	 * NullPointerException.
	 */
	private Map<String, Node> nodes = new HashMap<String, Node>();
	public boolean pay;
	public int payType;
	private boolean pushEnabled;
	private String rootNodeId;
	private String rootPageCustomNodeId;
	private boolean showCityguideBanner;
	private boolean showMenuInvite;
	private boolean showMenuMap;
	private boolean showMenuPush;
	private boolean showMenuUserProfile;
	public boolean showMpaIcon;
	private String startPageCustomNodeId;
	private List<String> subscriptionIosProductIds;
	private String subscriptionProductDescription;
	private List<String> subscriptionProductIds;
	public String toolbarColor;
	public String toolbarIconColor;
	public List<Question> userProfileQuestions;

	/**
	 * Keys the node by its getId() value at the moment of the call, so a second node with the same
	 * id replaces the first, and changing a node's id later does not move its entry. A null node
	 * throws NullPointerException, while a null id becomes a null key, which HashMap accepts.
	 */
	public void addNode(Node node) {
		nodes.put(node.getId(), node);
	}

	public String[] getBackground() {
		return background;
	}

	public String getDescription() {
		return description;
	}

	public String getEditOwnAppUrl() {
		return editOwnAppUrl;
	}

	public LatLng getHotelLocation() {
		return hotelLocation;
	}

	public String[] getImages() {
		return images;
	}

	public String[] getLogo() {
		return logo;
	}

	public Map<String, int[]> getLogoDimensions() {
		return logoDimensions;
	}

	public String getName() {
		return name;
	}

	public List<String> getNodeIosProductIds() {
		return nodeIosProductIds;
	}

	public List<String> getNodeProductIds() {
		return nodeProductIds;
	}

	/**
	 * Returns the live map, so a caller that adds or removes entries changes this HotelInfo
	 * directly.
	 */
	public Map<String, Node> getNodes() {
		return nodes;
	}

	/**
	 * Returned as stored; this class enforces no range of values for it.
	 */
	public int getPayType() {
		return payType;
	}

	public String getRootNodeId() {
		return rootNodeId;
	}

	public String getRootPageCustomNodeId() {
		return rootPageCustomNodeId;
	}

	public String getStartPageCustomNodeId() {
		return startPageCustomNodeId;
	}

	public List<String> getSubscriptionIosProductIds() {
		return subscriptionIosProductIds;
	}

	public String getSubscriptionProductDescription() {
		return subscriptionProductDescription;
	}

	public List<String> getSubscriptionProductIds() {
		return subscriptionProductIds;
	}

	public String getToolbarColor() {
		return toolbarColor;
	}

	public String getToolbarIconColor() {
		return toolbarIconColor;
	}

	public List<Question> getUserProfileQuestions() {
		return userProfileQuestions;
	}

	public boolean isAllowCreateOwnApp() {
		return allowCreateOwnApp;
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

	public boolean isShowCityguideBanner() {
		return showCityguideBanner;
	}

	public boolean isShowMenuInvite() {
		return showMenuInvite;
	}

	public boolean isShowMenuMap() {
		return showMenuMap;
	}

	public boolean isShowMenuPush() {
		return showMenuPush;
	}

	public boolean isShowMenuUserProfile() {
		return showMenuUserProfile;
	}

	public boolean isShowMpaIcon() {
		return showMpaIcon;
	}

	public void setAllowCreateOwnApp(boolean allowCreateOwnApp) {
		this.allowCreateOwnApp = allowCreateOwnApp;
	}

	public void setBackground(String[] background) {
		this.background = background;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEditOwnAppUrl(String editOwnAppUrl) {
		this.editOwnAppUrl = editOwnAppUrl;
	}

	public void setHotelLocation(LatLng hotelLocation) {
		this.hotelLocation = hotelLocation;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setLanguageSelectionOnStart(boolean languageSelectionOnStart) {
		this.languageSelectionOnStart = languageSelectionOnStart;
	}

	public void setLogo(String[] logo) {
		this.logo = logo;
	}

	public void setLogoDimensions(Map<String, int[]> logoDimensions) {
		this.logoDimensions = logoDimensions;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setNodes(Map<String, Node> nodes) {
		this.nodes = nodes;
	}

	public void setPay(boolean pay) {
		this.pay = pay;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public void setRootNodeId(String rootNodeId) {
		this.rootNodeId = rootNodeId;
	}

	public void setRootPageCustomNodeId(String rootPageCustomNodeId) {
		this.rootPageCustomNodeId = rootPageCustomNodeId;
	}

	public void setShowCityguideBanner(boolean showCityguideBanner) {
		this.showCityguideBanner = showCityguideBanner;
	}

	public void setShowMenuInvite(boolean showMenuInvite) {
		this.showMenuInvite = showMenuInvite;
	}

	public void setShowMenuMap(boolean showMenuMap) {
		this.showMenuMap = showMenuMap;
	}

	public void setShowMenuPush(boolean showMenuPush) {
		this.showMenuPush = showMenuPush;
	}

	public void setShowMenuUserProfile(boolean showMenuUserProfile) {
		this.showMenuUserProfile = showMenuUserProfile;
	}

	public void setShowMpaIcon(boolean showMpaIcon) {
		this.showMpaIcon = showMpaIcon;
	}

	public void setStartPageCustomNodeId(String startPageCustomNodeId) {
		this.startPageCustomNodeId = startPageCustomNodeId;
	}

	public void setSubscriptionIosProductIds(List<String> subscriptionIosProductIds) {
		this.subscriptionIosProductIds = subscriptionIosProductIds;
	}

	public void setSubscriptionProductDescription(String subscriptionProductDescription) {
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

	/**
	 * Writes userProfileQuestions, the same list that getUserProfileQuestions returns, although
	 * this setter's name pairs with a userProfile property.
	 */
	public void setUserProfile(List<Question> userProfileQuestions) {
		this.userProfileQuestions = userProfileQuestions;
	}

	@Override
	public String toString() {
		// Includes only name and description, and a null value is concatenated as the text null;
		// for example, name Seaview with no description gives name=Seaview description=null.
		return "name=" + getName() + " description=" + getDescription();
	}
}
