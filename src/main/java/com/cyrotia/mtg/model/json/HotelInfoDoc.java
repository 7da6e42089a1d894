/*
 * A data holder with public fields and no methods. It groups a HotelInfo with sets of hidden ids,
 * language and product id lists, logo data, toolbar and menu flags, a working mode and a region.
 * The only field given a start value is overwriteDestinationColor, which starts true. Every set,
 * list, map and array starts null, and every other boolean starts false.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.model.WorkingMode;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotelInfoDoc {

	public Set<String> allHiddenAds;
	public Set<String> allHiddenNodes;
	public Set<String> allHiddenPois;
	public boolean allowCreateOwnApp;
	public String destinationId;
	public String editOwnAppUrl;
	public Set<String> hiddenNodes;
	public HotelInfo hotelInfo;
	public boolean languageSelectionOnStart;
	public List<String> languages;
	public Object[] logo;
	public Map<String, int[]> logoDimensions;
	public String mapNodeImage;
	public String name;
	public String newsNodeId;
	public boolean noCityGuide;
	public boolean noMmgBanner;
	public boolean noToolbar;
	/**
	 * newsUpdated and newsUpdatedTs are separate fields that nothing here keeps in step, so
	 * setting one leaves the other unchanged.
	 */
	public Date newsUpdated;
	public long newsUpdatedTs;
	public List<String> nodeIosProductIds;
	public List<String> nodeProductIds;
	public Set<String> nodesFiltersBlackSet;
	// app params
	public Map<String, Object> params;
	public boolean pay;
	public int payType;
	public boolean overwriteDestinationColor = true;
	public boolean pushEnabled;
	public boolean showMpaIcon;
	public boolean showMenuInvite;
	public boolean showMenuMap;
	public boolean showMenuPush;
	public boolean showMenuUserProfile;
	public boolean showCityguideBanner;
	public String showSecondCondition;
	public List<String> subscriptionIosProductIds;
	public String subscriptionProductDescription;
	public List<String> subscriptionProductIds;
	public String toolbarColor;
	public String toolbarIconColor;
	public String rootPageCustomNodeId;
	public String shareWithNodeId;
	public String startpageViewType;
	public String startpageImageSize;
	public String startPageCustomNodeId;
	public WorkingMode workingMode;
	public RegionLocation region;
	public List<String> routeIds;

}
