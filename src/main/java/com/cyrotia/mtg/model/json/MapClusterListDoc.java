package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.MapCluster;
import java.util.List;

/**
 * The crowd clusters of a destination.
 */
public class MapClusterListDoc {


	public List<MapCluster> clusters;
}
