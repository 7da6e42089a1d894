package com.cyrotia.audioguide.data;

import java.util.Map;

/**
 * Turns a node's link (its "activity", "filters" and "params") into the screen to open and the
 * extras to open it with.
 */
public interface IFilter {
    void apply(Map<String, Object> fromAttrs);

    String getActivityToStart();

    Map<String, Object> getParams();
}
