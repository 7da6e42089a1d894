package com.cyrotia.model;

import java.util.Map;
import com.cyrotia.mtg.model.misc.Language;

/** A destination (city) as the sync server keeps it. */
public class Destination {

    private String id;
    private Map<Language, String> title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<Language, String> getTitle() {
        return title;
    }

    public void setTitle(Map<Language, String> title) {
        this.title = title;
    }

    /** The title in lang, else the English one. */
    public static String getTitle(Destination destination, Language lang) {
        return MlText.get(destination.getTitle(), lang);
    }

}
