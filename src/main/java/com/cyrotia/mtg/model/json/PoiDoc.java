/*
 * A data holder with public fields and no methods. The start values are imageInterval 5, showOnMap
 * true and viewType PoiViewType.picture. imageDimensions, imageNodeIds, imageNodeTitles and
 * attachments start as empty collections. area, tags, tagKeys and all arrays start null.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiDoc {

	public List<Double> area;
	public Object[] audio;
	public boolean autoPlay;
	public String board;
	public String body;
	public String bodyLong;
	public Contact contact;
	public Map<String, int[]> imageDimensions = new HashMap<String, int[]>();
	public int imageInterval = 5;
	public Map<String, String> imageNodeIds = new HashMap<String, String>();
	public Map<String, String> imageNodeTitles = new HashMap<String, String>();
	public Object[] images;
	public String destinationId;
	public Object[] mainImages;
	public String slug;
	public String tagKeyPic;
	public List<String> tagKeys;
	public String tagPic;
	public List<String> tags;
	public String title;
	/**
	 * videoUrl and the video array are independent fields, and nothing here links one to the
	 * other.
	 */
	public String videoUrl;
	public Object[] video;
	public Object[] videosnapshots;
	/**
	 * These default to 0.0, so an unset position cannot be told apart from the point at latitude 0
	 * and longitude 0.
	 */
	public double lat;
	public double lng;
	public String hotelPoiId;
	public QRCodeData qrCodeData;
	public String partnerId;
	public boolean showOnMap = true;
	public boolean nomoney;
	public boolean userTracking;
	public PoiViewType viewType = PoiViewType.picture;
	public String subDestinationNodeId;
	public List<NamedList> attachments = new ArrayList<NamedList>();

}
