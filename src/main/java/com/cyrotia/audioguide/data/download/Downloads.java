/*
 * Groups downloads by source URI into lists held in a plain HashMap.
 */
package com.cyrotia.audioguide.data.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Downloads {

	private static final String TAG = "Downloads";
	private final HashMap<String, List<IDownload>> map;

	public Downloads() {
		map = new HashMap<>();
	}

	public void put(IDownload download) {
		put(download.getSourceUri(), download);
	}

	/**
	 * An existing list gains the download only if equals finds no copy already in it; an unknown
	 * URI gets a new empty list.
	 */
	public void put(String sourceUri, IDownload download) {
		List<IDownload> downs;
		if ((downs = map.get(sourceUri)) != null) {
			if (downs.contains(download)) return;
			downs.add(download);
		} else {
			map.remove(sourceUri);
			downs = new ArrayList<>();
			map.put(sourceUri, downs);
		}
		return;
	}

	public List<IDownload> get(String srcUri) {
		return null;
	}
}
