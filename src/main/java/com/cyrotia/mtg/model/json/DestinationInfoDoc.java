/*
 * A data holder with public fields and no methods. Only images, imageNodeIds and imageNodeTitles
 * start as empty collections, and imageInterval starts at 5. The other lists, maps and arrays
 * start null, so readers must check them before use.
 */
package com.cyrotia.mtg.model.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinationInfoDoc {

	public String appPrimarycolor;
	public List<String> checkedWebSites;
	public String countryName;
	public String countryNameEn;
	public String imageAttributesLink;
	public int imageInterval = 5;
	public List<String> images = new ArrayList<String>();
	public Map<String, String> imageNodeIds = new HashMap<String, String>();
	public Map<String, String> imageNodeTitles = new HashMap<String, String>();
	public List<String> languages;
	public Object[] logo;
	public Map<String, int[]> logoDimensions;
	public String name;
	public String nameEn;
	public String parentSpecialNodeId;
	public boolean pushEnabled;
	public boolean usePhotos0ForPresentation;

}
