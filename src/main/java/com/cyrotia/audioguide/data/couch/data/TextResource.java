/*
 * Mutable holder pairing an id and type with a title and one text field.
 */
package com.cyrotia.audioguide.data.couch.data;

/** A text kept for an id (a comment's title and text). */
public class TextResource {

    private String id;
    private String type;
    private String title;
    /**
     * The single body text; no second text field exists in this class.
     */
    private String text1;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }
}
