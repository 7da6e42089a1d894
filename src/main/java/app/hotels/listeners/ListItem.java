/*
 * Represents one list row with its label, count, selection and expansion flags, child and comment
 * lists, and the id of a node whose first image it can load. loadImage resolves that image through
 * AppData with an optional cache map keyed by image name, and getComments creates its list on
 * first use.
 */
package app.hotels.listeners;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ListItem {

    public int index;
    public List items;
    public boolean expanded;
    public int count;
    public ArrayList children;
    public boolean selected;
    public String label;
    public String nodeId;
    public ArrayList images;
    public String commentKey;
    public ArrayList<ListItem> comments;

    public ListItem() {}

    public final Drawable loadImage(ImageView imageView, HashMap hashMap) {
        Node nodeById;
        String cityKey;
        String mediaUrl;
        Drawable drawable = null;
        try {
            nodeById = AppData.getInstance().getNodeById(this.nodeId);
            // The node's first image entry is a String array: index 1 is the file name, also used
            // as the cache key, and index 2 is the key of the city whose media URL is put in front
            // of it.
            String imageName = ((String[])nodeById.getImages().get(0))[1];
            if (hashMap != null) {
                Drawable cached = (Drawable)hashMap.get(imageName);
                // A cache hit returns at once, skipping the city URL lookup.
                if (cached != null) {
                    return cached;
                }
                drawable = cached;
            }
            cityKey = ((String[])nodeById.getImages().get(0))[2];
            mediaUrl = AppData.getInstance().getContainer().cityMediaUrls.get(cityKey);
            return AppData.getInstance().getImageByName(mediaUrl + imageName, imageView, hashMap);
        } catch (Exception e) {
            // Any exception, such as an unknown node, no images or a short array, ends here with
            // null, since drawable is never set to anything else.
            return drawable;
        }
    }

    public final List<ListItem> getComments() {
        // Created on the first call, so callers get an empty list rather than null.
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }
        return this.comments;
    }

    public final List getItems() {
        return this.items;
    }

    public final void setUserDayKey() {
        this.commentKey = "userThisDayComments";
    }

    @Override
    public final boolean equals(Object obj) {
        // Items match by commentKey alone; obj must be a ListItem and this item's commentKey must
        // be set, or the call throws.
        return this.commentKey.equals(((ListItem)obj).commentKey);
    }

    public ListItem(int i) {}
}
