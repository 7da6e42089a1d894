package image;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.CountryRecord;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;

import java.util.Map;

/**
 * One image to fetch from the media server and where to show it. The file is named by url
 * (relative to baseUrl) or, when url is empty, by path; getUrl gives the full address.
 */
public class ImageLoadRequest {

	/** Media host used when no baseUrl is set. */
	public static final String MEDIA_BASE = "https://media.example/pub";

	public String baseUrl;
	public String url;
	public String path;
	public String imagePath;
	public String fallbackUrl;

	public ImageView imageView;
	public ImageSwitcher iconView;
	public View containerView;
	public View backgroundView;
	public LinearLayout layout;
	public TextView textView;
	public String text;
	public float textSize;

	public Drawable drawable;
	public Drawable placeholder;
	public Drawable cachedDrawable;
	public Map<String, Drawable> drawables;
	public Map<String, Drawable> drawableCache;

	public boolean background;
	public boolean foreground;
	public boolean noCache;
	public boolean direct;
	public boolean httpsFirst;
	public boolean sizeFixed;
	public boolean remote;
	public boolean secure;

	public ChooseDestinationMapView mapView;
	public City city;
	public CountryRecord country;

	public ImageLoadRequest() {
	}

	public ImageLoadRequest(ImageView view, String path) {
		this.imageView = view;
		this.path = path;
		this.imagePath = path;
	}

	public ImageLoadRequest(ImageSwitcher view, String path, String text, TextView textView, View containerView, float textSize) {
		this.iconView = view;
		this.path = path;
		this.imagePath = path;
		this.text = text;
		this.textView = textView;
		this.containerView = containerView;
		this.textSize = textSize;
	}

	public ImageLoadRequest(String baseUrl, LinearLayout layout, ImageView imageView, String url, boolean background, boolean noCache) {
		this.baseUrl = baseUrl;
		this.layout = layout;
		this.imageView = imageView;
		this.url = url;
		this.background = background;
		this.noCache = noCache;
	}

	/** The full address: url or path under baseUrl (or the media host); absolute names stay as they are. */
	public String getUrl() {
		String name = url != null && !url.isEmpty() ? url : (path != null ? path : "");
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		String base = baseUrl != null ? baseUrl : MEDIA_BASE;
		return base + (name.startsWith("/") ? "" : "/") + name;
	}

	public String buildUrl() {
		return getUrl();
	}
}
