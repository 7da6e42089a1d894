package com.cyrotia.audioguide.data.sqllite;

import app.guide.model.PoiMapItem;
import app.prefs.PreferenceStore;
import android.database.Cursor;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current destination as the screens read it: name, language, logo, map, routes, nodes and
 * pois, all from the destination's loaded document. Nodes the app builds at run time (the offers
 * tree) go into getParentNodes() and are found by getNodeById before the document's own.
 */
public class DestinationDAO {

	private final JsonDoc doc;
	private final Map<String, Node> parentNodes = new HashMap<String, Node>();
	private List<PoiMapItem> agPois;

	public DestinationDAO(JsonDoc doc) {
		this.doc = doc;
	}

	public String getName() {
		return doc.destinationInfoDoc != null ? doc.destinationInfoDoc.name : null;
	}

	/** The ads filter tree of the document, or null when it has none. */
	public AdsNodeTagIndex getAdsNodeTagIndex() {
		return doc.adsNodeTagIndexDoc != null ? doc.adsNodeTagIndexDoc.adsNodeTagIndex : null;
	}

	/** The language the destination was loaded in. */
	public String getLanguage() {
		return PreferenceStore.instance.getCityLang();
	}

	/** The logo file names, or null when the destination has none. */
	public String[] getLogo() {
		if (doc.destinationInfoDoc == null || doc.destinationInfoDoc.logo == null) {
			return null;
		}
		Object[] logo = doc.destinationInfoDoc.logo;
		String[] names = new String[logo.length];
		for (int i = 0; i < logo.length; i++) {
			names[i] = String.valueOf(logo[i]);
		}
		return names;
	}

	/** The destination's background images, or null when it has none. */
	public String[] getImages() {
		if (doc.destinationInfoDoc == null || doc.destinationInfoDoc.images == null) {
			return null;
		}
		return doc.destinationInfoDoc.images.toArray(new String[0]);
	}

	public List<MapArea> getMaps() {
		return doc.mapArea != null ? Collections.singletonList(doc.mapArea) : new ArrayList<MapArea>();
	}

	/** The document's routes and the route rows of its database (readLite leaves those there). */
	public List<Route> getRoutes() {
		List<Route> routes = new ArrayList<Route>(doc.routes.values());
		Cursor rows = doc.mDatabase == null || !doc.mDatabase.isOpen() ? null
				: doc.mDatabase.rawQuery("select * from document where objid like ?", new String[]{"simpleroute-%"});
		while (rows != null && rows.moveToNext()) {
			RouteDocWrapper route = new Gson().fromJson(rows.getString(GlobalSearchHelper.JSON_COLUMN), RouteDocWrapper.class);
			route.setId(rows.getString(GlobalSearchHelper.ID_COLUMN));
			routes.add(route);
		}
		if (rows != null) {
			rows.close();
		}
		return routes;
	}

	/** The loaded document (its database holds the rows readLite leaves there, e.g. the ads). */
	public JsonDoc getJsonDoc() {
		return doc;
	}

	public Map<String, Node> getParentNodes() {
		return parentNodes;
	}

	/** Failing the parent tree and the document, a node row of the document's database (readLite leaves those there). */
	public Node getNodeById(String id) {
		Node node = parentNodes.get(id);
		node = node != null ? node : doc.nodes.get(id);
		ILabelledImage row = node != null || doc.mDatabase == null ? null : GlobalSearchHelper.searchInDbById(id, doc.mDatabase);
		return row instanceof Node ? (Node) row : node;
	}

	/** The nodes of ids in that order; ids without a node are left out. */
	public List<Node> getNodes(List<String> ids) {
		List<Node> nodes = new ArrayList<Node>();
		for (String id : ids) {
			Node node = getNodeById(id);
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/** The destination's pois as map items, made once: the document's and the poi rows of its database (readLite leaves those there). */
	public synchronized List<PoiMapItem> getAGPOIs() {
		if (agPois == null) {
			agPois = new ArrayList<PoiMapItem>();
			for (Poi poi : doc.pois.values()) {
				agPois.add(new PoiMapItem(poi));
			}
			List<ILabelledImage> rows = doc.mDatabase == null ? null : GlobalSearchHelper.getAllFromDbByType(doc.mDatabase, GlobalSearchHelper.TYPE_POI);
			for (ILabelledImage poi : rows == null ? new ArrayList<ILabelledImage>() : rows) {
				agPois.add(new PoiMapItem((Poi) poi));
			}
		}
		return agPois;
	}
}
