/*
 * Builds a Poi from a PoiDoc and a given id. It copies the text fields, sets the location from lat
 * and lng, and turns the image fields into path arrays, keeping the first main image as img. Its
 * static helpers toPaths and toPath also serve NodeDocWrapper. getName and setName map to the
 * poi's title.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * A Poi read from a PoiDoc of a content database. The database name tells which database the
 * search result came from.
 */
public class PoiDocWrapper extends Poi implements ILabelledImage {

    private String databaseName;
    private String img;

    public PoiDocWrapper(PoiDoc doc, String id) {
        setId(id);
        setTitle(doc.title);
        setBody(doc.body);
        setBodyLong(doc.bodyLong);
        setBoard(doc.board);
        setContact(doc.contact);
        setVideoUrl(doc.videoUrl);
        setTagPic(doc.tagPic);
        // A null tags, tagKeys, attachments or viewType skips its setter, so Poi keeps its own
        // default instead of getting null.
        if (doc.tags != null) setTags(doc.tags);
        if (doc.tagKeys != null) setTagKeys(doc.tagKeys);
        if (doc.attachments != null) setAttachments(doc.attachments);
        setQrCodeData(doc.qrCodeData);
        setShowOnMap(doc.showOnMap);
        setNomoney(doc.nomoney);
        setAutoPlay(doc.autoPlay);
        if (doc.viewType != null) setViewType(doc.viewType);
        // Always set, even when the document's lat and lng hold defaults.
        setLocation(new LatLng(doc.lat, doc.lng));
        setPhotos(toPaths(doc.images));
        String[] main = toPath(doc.mainImages);
        setMainPhotos(main);
        img = main != null && main.length > 0 ? main[0] : null;
    }

    /** Each image entry is a list of paths, one per size. */
    static List<String[]> toPaths(Object[] images) {
        List<String[]> result = new ArrayList<String[]>();
        if (images != null) {
            for (Object image : images) {
                // Accepts three shapes of entry. A List ["s", "m"] gives {"s", "m"}, an Object[]
                // is used as is, and a single value "x" gives {"x"}. A null element becomes a
                // one-element array holding null.
                String[] paths = toPath(image instanceof List ? ((List<?>) image).toArray() : image instanceof Object[] ? (Object[]) image : new Object[] { image });
                if (paths != null) result.add(paths);
            }
        }
        return result;
    }

    static String[] toPath(Object[] entry) {
        // Returns null for a null entry, not an empty array. Inside the array, nulls stay null and
        // other values go through toString, so numbers become their text.
        if (entry == null) return null;
        String[] paths = new String[entry.length];
        for (int i = 0; i < entry.length; i++) paths[i] = entry[i] == null ? null : entry[i].toString();
        return paths;
    }

    public String getDatabaseName() { return databaseName; }

    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }

    /**
     * Search rows read getName, so they show the poi's title. setName writes the title.
     */
    @Override
    public String getName() { return getTitle(); }

    @Override
    public void setName(String name) { setTitle(name); }

    @Override
    public String getImg() { return img; }

    @Override
    public void setImg(String img) { this.img = img; }
}
