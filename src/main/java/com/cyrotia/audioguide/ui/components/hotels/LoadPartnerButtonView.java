/*
 * A partner button that appears only when a contact's social networks map holds both the "mgc" and
 * "mgc_title" entries. Its label is the title, a click is handled by ClickHandler with code 13 and
 * the whole map, and the button is half-transparent while the network is unavailable.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import app.monitor.AppState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.hotels.adapters.ClickHandler;

import com.cyrotia.audioguide.R;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.Map;

public class LoadPartnerButtonView extends LinearLayout {

	public final Context context;
	public LinearLayout container;
	public TextView titleText;

	public LoadPartnerButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.hotel_contact_btn_partner, this, true);

		if (isInEditMode()) {
			return;
		}

		titleText = (TextView) this.findViewById(R.id.title);
		container = (LinearLayout) this.findViewById(R.id.partner_btn_mgc);
	}

	public void setInfo(Contact contact) {
		// A null contact returns before the opacity is updated.
		if (contact == null)
			return;

		final Map<String,String> socialNetworks = contact.getSocialNetworks();
		// If either key is missing, visibility is left as it was and no click handler is set.
		if (socialNetworks != null && socialNetworks.get("mgc") != null && socialNetworks.get("mgc_title") != null) {
			this.setVisibility(VISIBLE);

			// Concatenating with "" produces a String for setText.
			String title = socialNetworks.get("mgc_title")+"";
			titleText.setText(title);
			container.setOnClickListener(new ClickHandler(13,this,socialNetworks));
		}

		// The partner button is dimmed while offline
		if (!AppState.isNetworkAvailable()) {
			// The opacity is updated on every call with a non-null contact, even if the button
			// stays hidden.
			container.setAlpha(0.5f);
		}
		else {
			container.setAlpha(1);
		}
	}

}
