/*
 * Lists attribute images in a single-column RecyclerView backed by HotelImagesAdapter. Items are
 * built from the shared AppData container: for each key in mediaAttributesV2, a tablet image is
 * looked up in the city media map, then in the hotel media map, with jpg tried before png. Each
 * match adds a thumb file name, the map's URL value and the attribute title to three parallel
 * lists, which are then zipped into ServiceInfo items. The side services fragment is set up as on
 * the other hotel screens, and back closes it first.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import app.hotels.adapters.HotelImagesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;

public class HotelInfoImagesAttributesActivity extends AGActionBarActivity implements TagClickListener {

	/**
	 * Raw list of ServiceInfo items handed to the adapter; it is created once, then cleared and
	 * refilled on every onCreate.
	 */
	public ArrayList imageItems;


	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoImagesAttributesActivity");
	}

	@Override
	public void onBackPressed() {
		FrameLayout layout = (FrameLayout)findViewById(R.id.maincontent_fragment_holder);
		if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE &&
				layout != null) {
			hideFragmentPanel();
		}
		else {
			super.onBackPressed();
			// After the normal back handling, the zoom animation pair replaces the default
			// transition.
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotels_attributes_images_page);

		if (savedInstanceState == null) {
			//we create a new fragment and attach it to the current activity
			final File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
			if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isNetworkAvailable()) {
				sideFragment = new CommonServicesListFragment();

				((CommonServicesListFragment)sideFragment).parentActivity = this;
				((CommonServicesListFragment)sideFragment).cacheFile = cacheFile;

				FragmentManager manager = getSupportFragmentManager();
				manager.beginTransaction().add(R.id.maincontent_fragment_holder, sideFragment, "777").commit();
			}
			else {
				servicesEnabled = false;
			}
		}
		else {
			try {
				sideFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
				((CommonServicesListFragment)sideFragment).parentActivity = this;

			} catch (Exception ex) {
			}
		}

		updateToolbarTitle(getResources().getString(R.string.hotels_images_attributes));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.hotels_images_page_recycler_view);
		recyclerView.setBackgroundColor(Color.WHITE);// !!! not transparent
		recyclerView.setNestedScrollingEnabled(false);

		// half of the item spacing on each side
		final int halfSpacingPx = spacingPx / 2;
		// Integer division rounds down: a spacing of 15 px gives 7 px on each side.
		recyclerView.setPadding(halfSpacingPx, 0, halfSpacingPx, 0);

		ArrayList<String> localUrls = new ArrayList<>();
		ArrayList<String> remoteUrls = new ArrayList<>();
		ArrayList<String> tittles = new ArrayList<>();

		AppData container = AppData.getInstance();

		AppDataContainer ctnr = container.getContainer();

		Map<String, String> attributes = ctnr.mediaAttributesV2;
		// Lookup order is city jpg, city png, hotel jpg, hotel png, and the first hit wins. A key
		// with no hit is skipped before anything is added, so the three lists stay aligned by
		// index.
		for (String key : attributes.keySet()) {

			String subKey = key;
			try {
				// The value found here is stored as the remote URL, while the key with a thumb
				// suffix becomes the local image name.
				String localPath = ctnr.cityMediaUrls.get(subKey + "-tablet.jpg");
				if(localPath != null) {
					subKey += "-tablet.jpg";
					// Example: key "pool" with "pool-tablet.jpg" in cityMediaUrls adds
					// "pool-thumb.jpg" to localUrls.
					localUrls.add(subKey.replace("-tablet.jpg", "-thumb.jpg"));
					remoteUrls.add(localPath);

				} else {
					localPath = ctnr.cityMediaUrls.get(subKey + "-tablet.png");

					if(localPath != null) {
						subKey += "-tablet.png";
						localUrls.add(subKey.replace("-tablet.png", "-thumb.png"));
						remoteUrls.add(localPath);
					} else {
						localPath = ctnr.hotelMediaUrls.get(subKey + "-tablet.jpg");
						if(localPath != null) {
							subKey += "-tablet.jpg";
							localUrls.add(subKey.replace("-tablet.jpg", "-thumb.jpg"));
							remoteUrls.add(localPath);
						} else {
							localPath = ctnr.hotelMediaUrls.get(subKey + "-tablet.png");
							if(localPath != null) {
								subKey += "-tablet.png";
								localUrls.add(subKey.replace("-tablet.png", "-thumb.png"));
								remoteUrls.add(localPath);
							} else {
								continue;
							}
						}
					}
				}
				// The title is added only after a match. An exception earlier in the block, such
				// as from a missing media map, is logged and the key is skipped.
				tittles.add(attributes.get(key));
			} catch (Exception ex) {
				FileLogger.logErrorWithThrowable("HotelInfoImagesAttributesActivity", "Exception!!!", ex);
			}
		}

		if (imageItems == null) {

			imageItems = new ArrayList();
		}
		imageItems.clear();

		// Reads the three lists in step by index. An entry whose name, title or URL is null or
		// empty is dropped instead of becoming an incomplete item.
		for (int i = 0; i < localUrls.size(); i++) {

			try {
				final String label = localUrls.get(i);
				final String tittle = tittles.get(i);
				final String url = remoteUrls.get(i);
				if (label != null && !label.isEmpty() && tittle != null && !tittle.isEmpty() &&
						url != null && !url.isEmpty()) {
					ServiceInfo item = new ServiceInfo();
					item.imageName = label;
					item.url = url;
					item.title = tittle;
					imageItems.add(item);
				}
			} catch (Exception ex) {
				FileLogger.logErrorWithThrowable("HotelInfoImagesAttributesActivity", "Exception!!!", ex);
			}
		}

		HotelImagesAdapter adapter = new HotelImagesAdapter(imageItems, HotelInfoImagesAttributesActivity.this);

		// A grid with one column acts as a vertical list.
		int columnCount = 1;

		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, columnCount);
		((GridLayoutManager)mLayoutManager).setSmoothScrollbarEnabled(false);
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onTagClick(View v, String tag) {

	}

}
