package com.cyrotia.audioguide.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The filter of POI links: the screen is the one the link names, and the link's params (such as
 * poiGridDisplay) and tag filters are handed on to it.
 */
public class PoiFilter extends BasicFilter {

    @Override
    public void apply(Map<String, Object> fromAttrs) {
        inputParams = fromAttrs;
        Object linkParams = fromAttrs.get("params");
        if (linkParams instanceof Map) {
            params.putAll((Map<String, Object>) linkParams);
        }
        Object filters = fromAttrs.get("filters");
        if (filters instanceof List) {
            params.put("filters", new ArrayList<String>((List<String>) filters));
        }
        Object activity = fromAttrs.get("activity");
        activityToStart = activity == null ? "" : getActivityByName((String) activity);
    }
}
