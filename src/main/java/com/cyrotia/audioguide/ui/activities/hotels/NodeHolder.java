package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.mtg.model.hotel.Node;

/**
 * Pairs a node with a visited flag that always starts false.
 */
public final class NodeHolder {

    public final Node node;
    public boolean visited;
    // set when an unlock condition of the node is not met
    public boolean locked;

    public NodeHolder() {
        this.node = new Node();
        this.visited = false;
    }

    public NodeHolder(final Node node) {
        this.node = node;
        this.visited = false;
    }
}
