package com.cyrotia.audioguide.data;

import java.util.Map;

/**
 * Turns a node link (activity, filters, params) into the screen to start and its extras.
 */
public interface IFilter {

	void apply(Map<String, Object> inputParams);

	String getActivityToStart();

	Map<String, Object> getParams();
}
