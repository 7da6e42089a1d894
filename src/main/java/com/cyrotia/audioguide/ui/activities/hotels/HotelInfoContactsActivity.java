/*
 * Shows the hotel contact screen: four rows of phone icons and numbers, sized as percentages of
 * the screen width. A services list fragment is added beside them when a non-empty services cache
 * exists or the network is up. Dial buttons route through onCallClick, which opens the dialer for
 * one of two fixed numbers. On first creation the fragment is added under tag "777", and on
 * recreation it is found by that tag and linked back to the new activity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import java.io.File;
import app.monitor.AppState;

public class HotelInfoContactsActivity extends AGActionBarActivity {

	/**
	 * Row, icon and number views bound in onCreate, which sets their sizes from the screen width.
	 */
	public LinearLayout rootLayout;
	public LinearLayout firstRow;
	public LinearLayout secondRow;
	public LinearLayout thirdRow;
	public LinearLayout forthRow;
	public ImageView firstImage;
	public ImageView secondImage;
	public ImageView thirdImage;
	public ImageView forthImage;
	public TextView firstText;
	public TextView secondText;
	public TextView thirdText;
	public TextView forthText;

	/**
	 * Picks the number from substrings of view.toString() rather than from the view object.
	 * "office" and "mobile" each start ACTION_DIAL, which fills the dialer without placing a call.
	 * Text holding both words starts two dial intents, and text holding neither does nothing.
	 */
	public void onCallClick (View view) {

		String tag = view.toString();
		boolean whatsapp = tag.contains("whatsapp");
		boolean viber = tag.contains("viber");

		if (tag.contains("office")) {

			startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","+75550100000", null)));
		}

		if (tag.contains("mobile")) {

			startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","85550100001", null)));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_info_contacts);

		// A null bundle means first creation, so the fragment must be built here; otherwise the
		// FragmentManager has already restored any fragment that was added.
		if(savedInstanceState == null) {

			String jsonPath = AppState.getStoragePath() + File.separator + "servicesCache.json";
			File cacheFile = new File(jsonPath);

			// Services are turned off only when the cache is missing or zero bytes and the network
			// is also down; either a non-empty cache or a connection is enough to add the list.
			if ((!cacheFile.exists() || cacheFile.length() == 0) && !AppState.isNetworkAvailable()) {

				servicesEnabled = false;

			} else {

				sideFragment = new CommonServicesListFragment();

				// Both fields are set before commit, so the fragment already has its parent and
				// cache file when its own lifecycle starts.
				sideFragment.parentActivity = this;
				sideFragment.cacheFile = cacheFile;

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.right_layout_frame_menu, sideFragment, "777");
				transaction.commit();
			}

		} else {

			// A restored fragment carries no link to this new activity, so parentActivity is set
			// again. If no fragment was ever added, as when services were off at first launch, the
			// lookup returns null and the resulting exception is swallowed, leaving sideFragment
			// null.
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				sideFragment = (CommonServicesListFragment)fragmentManager.findFragmentByTag("777");
				sideFragment.parentActivity = this;

			} catch (Exception ex) {
			}
		}

		updateToolbarTitle(getResources().getString(R.string.hotel_part_contacts));

		rootLayout = (LinearLayout) findViewById(R.id.contact_info);
		firstRow = (LinearLayout) findViewById(R.id.contact_row_1);
		secondRow = (LinearLayout) findViewById(R.id.contact_row_2);
		thirdRow = (LinearLayout) findViewById(R.id.contact_row_3);
		forthRow = (LinearLayout) findViewById(R.id.contact_row_4);
		firstImage = (ImageView) findViewById(R.id.phone1);
		secondImage = (ImageView) findViewById(R.id.phone2);
		thirdImage = (ImageView) findViewById(R.id.phone3);
		forthImage= (ImageView) findViewById(R.id.phone4);
		firstText = (TextView) findViewById(R.id.office_phone_num);
		secondText = (TextView) findViewById(R.id.mobile_phone_num);
		thirdText = (TextView) findViewById(R.id.whatsapp_phone_num);
		forthText = (TextView) findViewById(R.id.viber_phone_num);
		// factor is one percent of the screen width in pixels, so each size below is a percentage;
		// at 1080 px wide factor is 10.8 and a 10-unit icon is 108 px.
		float factor = AGActionBarActivity.displayMetrics.widthPixels / 100.f;
		// Landscape uses 10% square icons and small text padding, and keeps the layout's own row
		// padding and text widths.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rootLayout.setPadding((int) (5 * factor), (int) (10 * factor), (int) (5 * factor), (int) (5 * factor));
			firstImage.getLayoutParams().width = (int) (10 * factor);
			firstImage.getLayoutParams().height = (int) (10 * factor);
			secondImage.getLayoutParams().width = (int) (10 * factor);
			secondImage.getLayoutParams().height = (int) (10 * factor);
			thirdImage.getLayoutParams().width = (int) (10 * factor);
			thirdImage.getLayoutParams().height = (int) (10 * factor);
			forthImage.getLayoutParams().width = (int) (10 * factor);
			forthImage.getLayoutParams().height = (int) (10 * factor);
			firstText.setPadding((int) (2 * factor), (int) (2 * factor), (int) (1 * factor), 0);
			secondText.setPadding((int) (1 * factor), (int) (2 * factor), (int) (1 * factor), 0);
			thirdText.setPadding((int) (2 * factor), (int) (2 * factor), (int) (1 * factor), 0);
			forthText.setPadding((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), 0);
			// setTextSize takes sp, and sizes grow with layoutSizeMode: 26 for mode 2, 22 for mode
			// 1 and 14 for any other value.
			if (AGActionBarActivity.layoutSizeMode == 2) {
				firstText.setTextSize(26);
				secondText.setTextSize(26);
				thirdText.setTextSize(26);
				forthText.setTextSize(26);
			}else if (AGActionBarActivity.layoutSizeMode == 1) {
				firstText.setTextSize(22);
				secondText.setTextSize(22);
				thirdText.setTextSize(22);
				forthText.setTextSize(22);
			}else {
				firstText.setTextSize(14);
				secondText.setTextSize(14);
				thirdText.setTextSize(14);
				forthText.setTextSize(14);
			}
		}else {
			// Portrait gives every row a 10% bottom padding, 20% icons, 60% wide numbers and a 13%
			// left inset; at 1080 px that is 216 px icons, 648 px text and a 140 px inset after
			// truncating 140.4.
			rootLayout.setPadding((int) (10 * factor), (int) (10 * factor), (int) (10 * factor), (int) (10 * factor));
			secondRow.setPadding(0, 0, 0, (int) (10 * factor));
			thirdRow.setPadding(0, 0, 0, (int) (10 * factor));
			forthRow.setPadding(0, 0, 0, (int) (10 * factor));
			firstRow.setPadding(0, 0, 0, (int) (10 * factor));

			firstImage.getLayoutParams().width = (int) (20 * factor);
			firstImage.getLayoutParams().height = (int) (20 * factor);
			secondImage.getLayoutParams().width = (int) (20 * factor);
			secondImage.getLayoutParams().height = (int) (20 * factor);
			thirdImage.getLayoutParams().width = (int) (20 * factor);
			thirdImage.getLayoutParams().height = (int) (20 * factor);
			forthImage.getLayoutParams().width = (int) (20 * factor);
			forthImage.getLayoutParams().height = (int) (20 * factor);

			firstText.getLayoutParams().width = (int) (60 * factor);
			secondText.getLayoutParams().width = (int) (60 * factor);
			thirdText.getLayoutParams().width = (int) (60 * factor);
			forthText.getLayoutParams().width = (int) (60 * factor);
			firstText.setPadding((int) (13 * factor), 0, 0, 0);
			secondText.setPadding((int) (13 * factor), 0, 0, 0);
			thirdText.setPadding((int) (13 * factor), 0, 0, 0);
			forthText.setPadding((int) (13 * factor), 0, 0, 0);
			// Portrait text runs two sp above landscape for each mode: 28, 24 or 16.
			if (AGActionBarActivity.layoutSizeMode == 2) {
				firstText.setTextSize(28);
				secondText.setTextSize(28);
				thirdText.setTextSize(28);
				forthText.setTextSize(28);
			}else if (AGActionBarActivity.layoutSizeMode == 1) {
				firstText.setTextSize(24);
				secondText.setTextSize(24);
				thirdText.setTextSize(24);
				forthText.setTextSize(24);
			}else {
				firstText.setTextSize(16);
				secondText.setTextSize(16);
				thirdText.setTextSize(16);
				forthText.setTextSize(16);
			}
		}
	}


}
