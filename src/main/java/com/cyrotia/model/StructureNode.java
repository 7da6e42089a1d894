/*
 * Holds one node of a destination's structure tree as plain fields. These are its id, key, type,
 * path and level, an optional extended node and link, images, and names and descriptions per
 * language, plus how its children are laid out. The name and description maps start empty rather
 * than null, so the static getName and getDescription can read them at once. Unlike SPoi, they
 * fall back to no other language.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;
import java.util.HashMap;
import java.util.Map;

/**
 * A node of a destination's structure tree, with its names and descriptions per language.
 */
public class StructureNode implements java.io.Serializable {

	private String id;
	private String key;
	private String type;
	private String path;
	private int level;
	private String extendedNodeId;
	private String href;
	/**
	 * Any object; this class neither reads nor checks it.
	 */
	private Object data;
	/**
	 * Starts null, unlike the two maps below.
	 */
	private java.util.List<ImageFile> images;
	/**
	 * A null passed to setName makes getName(sn, lang) throw NullPointerException, since it calls
	 * get on the map directly.
	 */
	private Map<Language, String> name = new HashMap<Language, String>();
	private Map<Language, String> description = new HashMap<Language, String>();
	private LVIEW_TYPE lview;
	private LVIEW_SUBTYPE lviewSubType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getExtendedNodeId() {
		return extendedNodeId;
	}

	public void setExtendedNodeId(String extendedNodeId) {
		this.extendedNodeId = extendedNodeId;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public java.util.List<ImageFile> getImages() {
		return images;
	}

	public void setImages(java.util.List<ImageFile> images) {
		this.images = images;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Map<Language, String> getName() {
		return name;
	}

	public void setName(Map<Language, String> name) {
		this.name = name;
	}

	public Map<Language, String> getDescription() {
		return description;
	}

	public void setDescription(Map<Language, String> description) {
		this.description = description;
	}

	public LVIEW_TYPE getLview() {
		return lview;
	}

	public void setLview(LVIEW_TYPE lview) {
		this.lview = lview;
	}

	public LVIEW_SUBTYPE getLviewSubType() {
		return lviewSubType;
	}

	public void setLviewSubType(LVIEW_SUBTYPE lviewSubType) {
		this.lviewSubType = lviewSubType;
	}

	/** How a node's children are laid out. */
	public enum LVIEW_TYPE {
		CARD, EDGES, GALLERY, KLST, LIST, ROND
	}

	/** The grid variant of a gallery layout. */
	public enum LVIEW_SUBTYPE {
		GRID0, GRID1, GRID2, GRID3, GRID4
	}

	/** The node's name in lang, or null. */
	public static String getName(StructureNode sn, Language lang) {
		// No fallback: a language with no entry gives null, even when an English name is present.
		return sn.getName().get(lang);
	}

	/** The node's description in lang, or null. */
	public static String getDescription(StructureNode sn, Language lang) {
		// Same rule as getName: an absent language gives null, and a description map set to null
		// throws here.
		return sn.getDescription().get(lang);
	}
}
