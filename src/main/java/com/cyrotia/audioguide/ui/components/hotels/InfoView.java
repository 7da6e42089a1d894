/*
 * A hotel information block that inflates a title and a body text with selectable, clickable links
 * handled by a shared InternalBrowserMovementMethod. setInfo fills the body and reveals the
 * container only for non-empty text.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.InternalBrowserMovementMethod;

import com.cyrotia.audioguide.R;

public class InfoView extends LinearLayout {

	public TextView titleView;
	public LinearLayout container;
	public TextView infoText;
	
	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.hotel_info, this, true);

		// In the layout editor preview only the inflated layout is shown.
		if (isInEditMode()) {
			return;
		}
		titleView = (TextView) findViewById(R.id.info_title);
		infoText = (TextView) findViewById(R.id.hotelinfo);
		infoText.setLinksClickable(true);
		infoText.setTextIsSelectable(true);
		infoText.setFocusable(true);
		infoText.setLongClickable(true);
		// The movement method is one shared instance, so resetting hotelItem and caseId here
		// affects every text view that uses it.
		infoText.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
		InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
		InternalBrowserMovementMethod.sharedInstance().caseId = null;

		container = (LinearLayout) findViewById(R.id.info_container);

		infoText.setTextColor(Color.WHITE);
		infoText.setLinkTextColor(getResources().getColor(R.color.light_blue));
	}


	public void setInfo(CharSequence info) {
		// Null or empty input leaves both the text and the container visibility unchanged.
		if (info != null && info.length() != 0) {
			infoText.setText(info);
			container.setVisibility(View.VISIBLE);
		}
	}

	public void setTextColor(int color) {
		infoText.setTextColor(color);
		titleView.setTextColor(color);
	}

}
