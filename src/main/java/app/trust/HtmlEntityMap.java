package app.trust;

import java.util.LinkedHashMap;

/**
 * Html entities and their characters, kept in the order they were put.
 */
public final class HtmlEntityMap extends LinkedHashMap<String, String> {
}
