package com.cyrotia.mtg.model.hotel;

import java.util.List;
import java.util.Map;

/**
 * A node of a hotel's or destination's structure. NODE_TYPE names the values of getType().
 */
public interface IHotelNode {

	enum NODE_TYPE {
		INFO, LINK, CUSTOM, ACTIVITY, FEEDBACK, LOCATION, NEWS, REQUEST
	}

	String getId();

	String getName();

	String getType();

	int getImageId();

	List<String[]> getImages();

	Link getLink();

	Map<String, Object> getHref();
}
