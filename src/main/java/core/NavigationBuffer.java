package core;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the navigator knows about the pois around the user: the pois in range after the last
 * location update, nearest first, and the ids of the pois already announced or opened. Callers
 * lock the buffer while they read or change it.
 */
public final class NavigationBuffer {

    public final ArrayList items;
    public final HashSet tags = new HashSet();

    public NavigationBuffer(int capacity) {
        this.items = new ArrayList(capacity);
    }
}
