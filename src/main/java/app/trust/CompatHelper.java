package app.trust;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import geo.index.SpatialIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Several small helpers share this class; kind tells which one an instance is: 2 is the sync
 * configuration, 3 a node of a SpatialIndex tree, 4 the route state's marker.
 */
public final class CompatHelper {

    /** Leaves hold at most this many items. */
    static final int LEAF_SIZE = 16;

    public final int kind;
    /** Items of a leaf node; null for an inner node. */
    public List items;
    public CompatHelper low;
    public CompatHelper high;

    public CompatHelper(int kind) {
        this.kind = kind;
    }

    /**
     * The id of the signed-in user, under which synced objects are stored.
     */
    public static String getUserId() {
        return HotelInfoPreferences.getUserId();
    }

    /**
     * Builds the index's tree from its sorted lists, splitting at the median by x first when
     * byXFirst is set, then alternating.
     */
    public static void splitTree(SpatialIndex index, boolean byXFirst) {
        index.root = build(byXFirst ? index.byX : index.byY, byXFirst);
    }

    private static CompatHelper build(List sorted, boolean byX) {
        CompatHelper node = new CompatHelper(3);
        if (sorted.size() <= LEAF_SIZE) {
            node.items = sorted;
            return node;
        }
        int median = sorted.size() / 2;
        ArrayList lower = new ArrayList(sorted.subList(0, median));
        ArrayList upper = new ArrayList(sorted.subList(median, sorted.size()));
        DialogClickListener2 next = new DialogClickListener2(byX ? 2 : 1);
        lower.sort(next);
        upper.sort(next);
        node.low = build(lower, !byX);
        node.high = build(upper, !byX);
        return node;
    }
}
