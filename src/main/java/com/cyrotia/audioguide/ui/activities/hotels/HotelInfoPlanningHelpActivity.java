/*
 * Shows a help screen before the hotel planning screen, with a check box that lets the user skip
 * it on later visits. onCreate reads an optional title from the intent extras and then checks the
 * stored "doNotShow" preference; when any value is stored, it opens planning through goToPlanning
 * and finishes itself. It then sizes the paddings from the screen width and fills the help text
 * from an HTML string resource.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.prefs.PreferenceStore;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;


public class HotelInfoPlanningHelpActivity extends AGActionBarActivity {
	
	public CheckBox doNotShowCheckBox;
	public String title;
	
	/**
	 * Click handler for the continue action, also called from onCreate with a null view, which is
	 * never read. The preference is written only when the box is checked and is never cleared
	 * here; onCreate only tests it for non-null.
	 */
	public void goToPlanning(View view) {
		
		if(doNotShowCheckBox.isChecked()) {
			PreferenceStore.instance.putString("doNotShow", "yes");
		}
		
		openActivity(".hotels.HotelInfoPlanningActivity", null);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hotelinfo_planninghelp);
		
		doNotShowCheckBox = findViewById(R.id.doNotShowCheckBox);
		
		// Must be set before the screen width is read further down.
		displayMetrics = this.getResources().getDisplayMetrics();
		
		Intent i = this.getIntent();
		
		Bundle extras = i.getExtras();
		if(extras != null) {
			title = extras.getString("activityTitle");
		}
		
		updateToolbarTitle(title == null ? getResources().getString(R.string.app_name) : title);
		
		wasLoaded = true;
		
		// the user asked not to see this help again: go straight to planning
		String doNotShow = PreferenceStore.instance.getString("doNotShow");
		if(doNotShow != null) {
			goToPlanning(null);
			finish();
		}
		
		Configuration configuration = getResources().getConfiguration();
		int orientation = configuration.orientation;
		
		ScrollView planningHelpScrollView = findViewById(R.id.planningHelpScrollView);
		planningHelpScrollView.setVisibility(View.VISIBLE);
		
		int screenWidth = displayMetrics.widthPixels;
		// The margin is 5% of the screen width, truncated. A 1080-pixel-wide screen gives 54 px,
		// so the wrapper gets 54 px on the left, right and bottom and 27 px on top.
		int marginHorizontal = (int)((double)screenWidth * 0.05);
		
		LinearLayout planningHelpWrapper = findViewById(R.id.planningHelpWrapper);
		planningHelpWrapper.setPadding(marginHorizontal, 
				(int)((double)marginHorizontal / 2), 
				marginHorizontal, 
				marginHorizontal);
		
		ImageView decorImg = findViewById(R.id.decorImg);
		decorImg.setPadding(0, 0, (int)((double)marginHorizontal / 2), (int)((double)marginHorizontal / 2));
		
		
		TextView itineraryHelpTextView = findViewById(R.id.itineraryHelpTextView);
		itineraryHelpTextView.setText(Html.fromHtml(getString(R.string.itinerary_help_text)));
		itineraryHelpTextView.setPadding(0, 0, 0, marginHorizontal);
		
		TextView infoTextView = findViewById(R.id.infoTextView);
		// Any size mode above 0 gets larger text; setTextSize with a bare number uses sp units.
		if (layoutSizeMode > 0) {
			TextView titleTextView = findViewById(R.id.titleTextView);
			titleTextView.setTextSize(32);
			itineraryHelpTextView.setTextSize(20);
			infoTextView.setTextSize(28);
		}
	}
}
