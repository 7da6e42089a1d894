package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.NodeIndex;
import java.util.Map;

/**
 * Search index of the nodes, keyed by node id.
 */
public class NodeIndexDoc {


	public Map<String, NodeIndex> nodeIndex;
}
