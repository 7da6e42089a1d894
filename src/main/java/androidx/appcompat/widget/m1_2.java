package androidx.appcompat.widget;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.data.AppData;

import core.NavigationBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the poi list of the route screen from the navigator's buffer (the app's own class,
 * named as the code imports it). With a set, the pois now in range come first; with b set, the
 * pois announced earlier that are no longer in range follow, so they stay in reach.
 */
public final class m1_2 {

    public final NavigationBuffer d;
    public final List inRange;
    public boolean a;
    public boolean b;

    public m1_2(NavigationBuffer buffer, List inRange) {
        this.d = buffer;
        this.inRange = inRange;
    }

    public ArrayList a() {
        ArrayList result = new ArrayList();
        synchronized (d) {
            if (a) {
                result.addAll(inRange);
            }
            if (b) {
                for (Object id : d.tags) {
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
