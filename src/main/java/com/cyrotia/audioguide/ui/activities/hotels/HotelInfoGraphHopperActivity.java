/*
 * Shows a MapView, fills a spinner with map archives found under the public Downloads folder in
 * graphhopper/maps, and wires a load button that passes the spinner and a display-name-to-file map
 * to SelectionClickListener. onCreate stops early when external storage is not mounted or no
 * archive is found, leaving the spinner empty and the button unwired. The pause, resume and
 * destroy callbacks are forwarded to the map view. The options menu has one item, which shows a
 * hint toast.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.util.Constants;
import com.graphhopper.util.Helper;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.graphhopper.AndroidHelper;

import app.hotels.adapters.SelectionClickListener;
import app.dispatch3.TaggedHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.oscim.android.MapView;
import org.oscim.core.Tile;
import org.oscim.layers.marker.ItemizedLayer;

public class HotelInfoGraphHopperActivity extends Activity {
	public MapView mapView;
	public ItemizedLayer markerLayer;
	public volatile boolean ready = false;
	public String defaultMapName = "berlin";
	public File mapsDirectory;
	public Spinner mapSpinner;
	public Button loadButton;

	public HotelInfoGraphHopperActivity() {
		Constants.getMajorVersion();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphhopper_activity);
		// Tile.SIZE is a static field; it is set before the MapView below is built.
		Tile.SIZE = Tile.calculateTileSize();

		// The view is created before either early return, so onPause, onResume and onDestroy
		// always have a non-null mapView.
		mapView = new MapView(this);

		EditText tmpEdit = new EditText(this);
		tmpEdit.setText(defaultMapName);

		// Without mounted external storage, a toast is shown and setup stops before any view is
		// looked up.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast("GraphHopper is not usable without an external storage!");
			return;
		}

		mapsDirectory = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "/graphhopper/maps/");

		if (!mapsDirectory.exists())
			mapsDirectory.mkdirs();

		final TextView tmpView = (TextView) findViewById(R.id.graphhopper_welcome);
		tmpView.setText("Welcome to GraphHopper " + Constants.VERSION + "!");
		tmpView.setPadding(6, 3, 3, 3);

		mapSpinner = (Spinner) findViewById(R.id.graphhopper_map_spinner);
		loadButton = (Button) findViewById(R.id.graphhopper_load_map);

		Spinner vehicleSpinner = (Spinner) findViewById(R.id.graphhopper_vehicle_spinner);
		Button routeButton = (Button) findViewById(R.id.graphhopper_route_button);

		List<String> mapList = new ArrayList<String>();
		// list returns null if the directory cannot be read, so the null check keeps mapList empty
		// in that case.
		String[] archives = mapsDirectory.list(new ArchiveFileFilter());
		if (archives != null) {
			Collections.addAll(mapList, archives);
		}

		if (mapList.isEmpty()) {
			return;
		}

		TaggedHolder holder = new TaggedHolder(this, 15);

		// display name of each map -> its file name
		TreeMap<String, String> nameToFile = new TreeMap<String, String>();
		// Display names come from file names. Example: "berlin_13-gh.ghz" becomes "berlin_13-gh"
		// after the extension is stripped, then "berlin_13" after the last three characters are
		// dropped, before AndroidHelper.getFileName is applied.
		for (String fileName : mapList) {
			String name = Helper.pruneFileEnd(fileName);
			if (name.endsWith("_13-gh")) {
				name = name.substring(0, name.length() - 3);
			}
			// TreeMap keeps the names sorted for the spinner. A later file whose name maps to the
			// same display name replaces the earlier entry.
			nameToFile.put(AndroidHelper.getFileName(name), fileName);
		}
		// mapList is reused to hold the sorted display names instead of the raw file names.
		mapList.clear();
		// The spinner shows display names. The listener hands the chosen name on when nameToFile
		// has entries.
		mapList.addAll(nameToFile.keySet());

		mapSpinner.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, mapList));

		loadButton.setOnClickListener(new SelectionClickListener(mapSpinner, nameToFile, holder));
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		mapView.map().destroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the one handled in onOptionsItemSelected.
		menu.add(0, 2, 0, "Google");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		boolean val = true;

		if (mi.getItemId() == 2) {
			showToast("tap screen to set start and end of route");
		}

		// True is returned for every item, handled or not.
		return val;
	}

	public void showToast(final String message) {
		Toast toast = Toast.makeText(HotelInfoGraphHopperActivity.this, message,
				Toast.LENGTH_LONG);
		toast.show();
	}
}
