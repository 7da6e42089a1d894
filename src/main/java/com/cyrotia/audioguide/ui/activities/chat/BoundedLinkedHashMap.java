package com.cyrotia.audioguide.ui.activities.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link LinkedHashMap} that drops its eldest entry once it holds more than 200 entries.
 */
public final class BoundedLinkedHashMap extends LinkedHashMap {
    /**
     * This is checked after each put; in insertion order, the first-added entry is dropped at 201
     * entries.
     */
    @Override
    public boolean removeEldestEntry(Map.Entry eldest) {
        return size() > 200;
    }
}
