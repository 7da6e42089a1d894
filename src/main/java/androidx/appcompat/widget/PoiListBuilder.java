package androidx.appcompat.widget;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.data.AppData;

import core.NavigationBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the poi list of the route screen from the navigator's buffer (the app's own class,
 * named as the code imports it). With includeInRange set, the pois now in range come first; with
 * includeAnnounced set, the pois announced earlier that are no longer in range follow, so they stay
 * in reach.
 */
public final class PoiListBuilder {

    public final NavigationBuffer buffer;
    public final List inRange;
    public boolean includeInRange;
    public boolean includeAnnounced;

    public PoiListBuilder(NavigationBuffer buffer, List inRange) {
        this.buffer = buffer;
        this.inRange = inRange;
    }

    public ArrayList build() {
        ArrayList result = new ArrayList();
        synchronized (buffer) {
            if (includeInRange) {
                result.addAll(inRange);
            }
            if (includeAnnounced) {
                for (Object id : buffer.tags) {
                    PoiMapItem item = AppData.getInstance().getPoiById((String) id);
                    if (item != null && !result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }
}
