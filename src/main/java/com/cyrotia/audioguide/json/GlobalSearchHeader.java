/*
 * A header row that implements ILabelledImage, so it can sit in the same result list as the items
 * it heads. Both constructors set id and name to the same string and fix databaseName. A new
 * header starts with headerType 0 and expanded true, and its child list starts empty.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A header row in the search results. Type 0 heads the items that follow it, type 1 groups one
 * database's results as child items (shown when expanded), type 3 is a section title.
 */
public class GlobalSearchHeader implements ILabelledImage {

    private String id;
    private String name;
    private String img;
    private final String databaseName;
    /**
     * Starts as an empty list. getChildItems returns this live list, so adding to it changes the
     * header. setChildItems stores the given list itself, which may be null.
     */
    private List<ILabelledImage> childItems = new ArrayList<ILabelledImage>();
    private int headerType;
    /**
     * Starts true, so a group header shows its children until it is collapsed.
     */
    private boolean expanded = true;

    public GlobalSearchHeader(String name, String databaseName) {
        this.name = name;
        // Id equals name, so two headers with the same name share an id. A later setName does not
        // change the id.
        this.id = name;
        this.databaseName = databaseName;
    }

    public GlobalSearchHeader(String name, List<? extends ILabelledImage> items, String databaseName) {
        this(name, databaseName);
        // Copies the items into this header's own list, so later changes to the caller's items do
        // not reach it.
        childItems.addAll(items);
    }

    @Override
    public String getId() { return id; }

    @Override
    public void setId(String id) { this.id = id; }

    @Override
    public String getName() { return name; }

    @Override
    public void setName(String name) { this.name = name; }

    @Override
    public String getImg() { return img; }

    @Override
    public void setImg(String img) { this.img = img; }

    public String getDatabaseName() { return databaseName; }

    public List<ILabelledImage> getChildItems() { return childItems; }

    public void setChildItems(List<ILabelledImage> childItems) { this.childItems = childItems; }

    public int getHeaderType() { return headerType; }

    public void setHeaderType(int headerType) { this.headerType = headerType; }

    public boolean isExpanded() { return expanded; }

    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
