/*
 * Wraps a Poi as a map point whose location supplies the inherited X/Y, turning its areas into
 * shapes and its photo names into PhotoSet URLs. Main photo and gallery are built lazily on first
 * request under the poi's monitor and then reused. Labels, cost, equality and hashing read through
 * to the poi.
 */
package app.guide.model;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritePoi;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.geometry.CircleArea;
import com.cyrotia.mtg.model.mobile.geometry.IArea;
import com.cyrotia.mtg.model.mobile.geometry.PolygonArea;

import geo.shape.BoundedShape;
import geo.shape.Coordinate2;
import geo.shape.Polygon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PoiMapItem extends LocationPoint implements ILabelledImage {

	public final Poi poi;
	/**
	 * Shapes built by buildAreas; null, not empty, when the poi had no area list or the item came
	 * from a favorite or a node.
	 */
	public ArrayList areas;

	public ArrayList photos; // lazy
	/**
	 * Volatile so the unlocked first check in getMainPhoto sees a completely built set.
	 */
	public volatile PhotoSet mainPhoto; // lazy

	public int defaultCost = 0;
	public boolean enabled;

	/**
	 * Builds a standard-view Poi whose only photo entry and main photos share one default image
	 * name; it has no areas.
	 */
	public PoiMapItem(FavoritePoi favoritePoi) {
		super(new LatLng(favoritePoi.lat, favoritePoi.lng));
		Poi p = new Poi();
		p.setId(favoritePoi.id);
		p.setLocation(new LatLng(favoritePoi.lat, favoritePoi.lng));
		p.setTitle(favoritePoi.name);
		p.setBody(favoritePoi.description);
		p.setViewType(PoiViewType.standard);
		ArrayList photos = new ArrayList();
		String[] defaultPhoto = new String[] { "default_fav_poi_image-mobile.jpg" };
		photos.add(defaultPhoto);
		p.setPhotos(photos);
		p.setMainPhotos(defaultPhoto);
		this.poi = p;
	}

	public PoiMapItem(Poi poi) {
		super(poi.getLocation());
		this.poi = poi;
		buildAreas(poi.getAreas());
	}

	/**
	 * Node-view Poi taking images and main images straight from the node; areas stay null.
	 */
	public PoiMapItem(NodeDocWrapper node) {
		super(new LatLng(node.getLat(), node.getLng()));
		Poi p = new Poi();
		p.setId(node.getId());
		p.setLocation(new LatLng(node.getLat(), node.getLng()));
		p.setTitle(node.getName());
		p.setBody(node.getDescription());
		p.setViewType(PoiViewType.node);
		p.setPhotos(node.getImages());
		p.setMainPhotos(node.getMainImages());
		this.poi = p;
	}

	/**
	 * Shares the other item's poi, and so its lock, but rebuilds areas; lazy photos, cost and
	 * enabled start fresh.
	 */
	public PoiMapItem(PoiMapItem item) {
		super(item.poi.getLocation());
		this.poi = item.poi;
		buildAreas(item.poi.getAreas());
	}

	/**
	 * Turns each IArea into a shape: a CircleArea becomes a BoundedShape around its centre, a
	 * PolygonArea a Polygon of its points.
	 */
	public final void buildAreas(List areas) {
		ArrayList result = null;
		if(areas != null) {
			result = new ArrayList();
			Iterator i = areas.iterator();
			while(i.hasNext()) {
				IArea area = (IArea)i.next();
				Object shape = null;
				if(area instanceof CircleArea) {
					CircleArea circle = (CircleArea)area;	
					Coordinate2 centre = new LocationPoint(circle.getCenter());
					double radius = circle.getRadius();
					if(radius <= 0) {
						radius = 30.0;
					}
					shape = new BoundedShape(centre, radius);
				} else if(area instanceof PolygonArea) {
					PolygonArea polygonArea = (PolygonArea)area;
					LatLng[] points = polygonArea.getPoints();
					ArrayList arr = new ArrayList();
					for(int p = 0; p < points.length; p++ ) {
						LatLng c = points[p];
						arr.add(new LocationPoint(c));
					}
					Coordinate2[] coords = (Coordinate2[])arr.toArray(new LocationPoint[1]);
					Polygon polygon = new Polygon();
					shape = polygon;
					polygon.v = coords;
				}
				// Area types other than circle and polygon leave shape null and are dropped.
				if(shape != null) {
					result.add(shape);
				}
			}
		}
		this.areas = result;
	}

	/** The ordinal of the poi's view type (PoiViewType: 5 is a node page); 0 when it has none. */
	public final int getType() {
		return poi.getViewType() != null ? poi.getViewType().ordinal() : 0;
	}

	@Override
	public final String getId() {
		return poi.getId();
	}

	/**
	 * Label setters do nothing; id, name and image are always read from the poi.
	 */
	@Override
	public final void setId(String id) {
	}

	@Override
	public final String getName() {
		return poi.getTitle();
	}

	@Override
	public final void setName(String name) {
	}

	@Override
	public final String getImg() {
		PhotoSet photoSet = getMainPhoto();
		return photoSet != null ? photoSet.mobileUrl : null;
	}

	@Override
	public final void setImg(String img) {
	}

	public final PhotoSet getMainPhoto() {
		if(mainPhoto == null) {
			// Double-checked on the poi's monitor, also used by getPhotoSets, so concurrent first
			// calls build one set.
			synchronized (poi) {
				if(mainPhoto == null) {
					PhotoSet photoSet = null;
					String[] dbMainPhotos = poi.getMainPhotos();
					if(dbMainPhotos != null && dbMainPhotos.length > 0) {

						// Default prefix; a media URL found for this photo replaces it.
						String locationUrl = "poi/1/" + poi.getId() + "/";
						AppDataContainer adc = AppData.getInstance().getContainer();
						if(adc != null) {

							// For main photos [a-mobile.jpg, a-thumb.jpg] the lookup key is
							// a-tablet.jpg, tried in city media before hotel media.
							String tabletImgName = dbMainPhotos[0].replace("thumb", "tablet").replace("mobile", "tablet");

							if(adc.cityMediaUrls != null && adc.cityMediaUrls.containsKey(tabletImgName)) {
								locationUrl = adc.cityMediaUrls.get(tabletImgName);
							}
							else if(adc.hotelMediaUrls != null && adc.hotelMediaUrls.containsKey(tabletImgName)) {
								locationUrl = adc.hotelMediaUrls.get(tabletImgName);
							}
						}

						// Two names give mobile and thumb, with tablet copied from mobile; three
						// give all three; one, or more than three, hands only the first to
						// setFromUrl.
						if(dbMainPhotos.length == 2) {
							photoSet = new PhotoSet(locationUrl + dbMainPhotos[0], locationUrl + dbMainPhotos[1]);

						}
						else if(dbMainPhotos.length == 3) {
							photoSet = new PhotoSet(locationUrl + dbMainPhotos[0], locationUrl + dbMainPhotos[1], locationUrl + dbMainPhotos[2]);
						}
						else {
							photoSet = new PhotoSet(locationUrl + dbMainPhotos[0]);
						}
					}
					// A null result is stored as null, so the check repeats on every call while
					// the poi has no main photos.
					mainPhoto = photoSet;
				}

			}
		}

		return mainPhoto;
	}

	public final List getPhotoSets() {
		if(photos == null) {
			synchronized (poi) {
				if(photos == null) {
					ArrayList gValues = new ArrayList();
					PhotoSet photoSet = null;
					// Gallery entries always use the poi/1/id/ prefix with no media lookup; null
					// or empty entries are skipped, and the length rules match getMainPhoto.
					for(String[] photo : poi.getPhotos()) {
						photoSet = null;
						if(photo != null) {
							if(photo.length > 0) {
								if(photo.length == 2) {
									photoSet = new PhotoSet("poi/1/" + poi.getId() + "/" + photo[0], "poi/1/"
											+ poi.getId() + "/" + photo[1]);
								}
								else if(photo.length == 3) {
									photoSet = new PhotoSet("poi/1/" + poi.getId() + "/" + photo[0], "poi/1/"
											+ poi.getId() + "/" + photo[1], "poi/1/" + poi.getId() + "/" + photo[2]);
								}
								else {
									photoSet = new PhotoSet("poi/1/" + poi.getId() + "/" + photo[0]);
								}
							}
						}

						if(photoSet != null) {
							gValues.add(photoSet);
						}
					}

					photos = gValues;
				}

			}
		}
		return photos;
	}

	public final ArrayList getPhotoUrls() {
		List photoSets = getPhotoSets();
		ArrayList urls = new ArrayList();
		Iterator i = photoSets.iterator();
		while(i.hasNext()) {
			urls.add(((PhotoSet)i.next()).mobileUrl);
		}
		return urls;
	}

	/**
	 * Prefers the main photo's mobile URL, then the first gallery mobile URL, else null.
	 */
	public final String getMainImageUrl() {
		PhotoSet mainPhoto = getMainPhoto();
		if(mainPhoto != null) {
			return mainPhoto.mobileUrl;
		}
		ArrayList urls = getPhotoUrls();
		if(!urls.isEmpty()) {
			return (String)urls.get(0);
		}
		return null;
	}

	public final List getAudioFiles() {
		return poi.getAudioFiles();
	}

	/**
	 * Nomoney is checked before the web view type, so a nomoney web poi costs 5.
	 */
	public final int getCost() {
		if(poi.isNomoney()) {
			return 5;
		}
		else if(PoiViewType.web.equals(poi.getViewType())) {
			return 7;
		}
		return defaultCost;
	}

	/**
	 * Hash and equality depend only on poi, so a copied item equals its source whatever its areas
	 * or enabled flag.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((poi == null) ? 0 : poi.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		PoiMapItem other = (PoiMapItem)obj;
		if(poi == null) {
			if(other.poi != null) return false;
		}
		else if(!poi.equals(other.poi)) return false;
		return true;
	}

	@Override
	public final String toString() {
		return poi.getId() + " " + location + " " + poi.getTitle();
	}
}
