package com.cyrotia.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.cyrotia.mtg.model.misc.Language;

/** A node of a content structure (see NodeTree): its place, kind, pictures and names by language. */
public class StructureNode {

    private String id;
    private String type;
    private String path;
    private String key;
    private String extendedNodeId;
    private String href;
    private int level;
    private List<ImageFile> images;
    private Map<Language, String> name;
    private Map<Language, String> description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<ImageFile> getImages() {
        return images;
    }

    public void setImages(List<ImageFile> images) {
        this.images = images;
    }

    public static enum LVIEW_TYPE {
        GALLERY, LIST, MAP
    }

    public static enum LVIEW_SUBTYPE {
        GRID0, GRID1, GRID2, LIST0
    }

    /** Created on first read. */
    public Map<Language, String> getName() {
        if (name == null) {
            name = new HashMap<>();
        }
        return name;
    }

    public void setName(Map<Language, String> name) {
        this.name = name;
    }

    /** Created on first read. */
    public Map<Language, String> getDescription() {
        if (description == null) {
            description = new HashMap<>();
        }
        return description;
    }

    public void setDescription(Map<Language, String> description) {
        this.description = description;
    }

    public static String getName(StructureNode node, Language lang) {
        return node.getName().get(lang);
    }

    public static String getDescription(StructureNode node, Language lang) {
        return node.getDescription().get(lang);
    }

}
