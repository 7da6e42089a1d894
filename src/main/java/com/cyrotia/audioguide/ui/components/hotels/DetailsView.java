/*
 * Fills a contact panel from a Contact with an address, email, website, phone and up to five
 * social-network entries. setInfo builds each value, sets its text and shows the rows that have
 * data. It then calls updateVisibility, which shows link labels and full-strength icons when a
 * network is available. Without a network it shows plain values and dims the icons instead. Rows
 * and the header are only ever switched to visible, so their hidden state comes from the layout.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import app.monitor.AppState;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.hotels.listeners.DetailsLinkSpan;

import com.cyrotia.audioguide.R;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Phone;

import java.util.Map;

public class DetailsView extends LinearLayout {

	/**
	 * Set only by setContext; the constructor stores the context but leaves this null.
	 */
	public Activity activity;
	public Context context;

	public TextView headerLabel;
	public TextView addressValue;
	public TextView emailLabel;
	public TextView emailValue;
	public TextView webLink;
	public TextView webText;
	public TextView phoneValue;
	public TextView facebookLabel;
	public TextView facebookValue;
	public TextView twitterLabel;
	public TextView twitterValue;
	public TextView vkLabel;
	public TextView vkValue;
	public TextView instagramLabel;
	public TextView instagramValue;
	public TextView okLabel;
	public TextView okValue;

	public LinearLayout addressRow;
	public LinearLayout emailRow;
	public LinearLayout webRow;
	public LinearLayout phoneRow;
	public LinearLayout facebookRow;
	public LinearLayout twitterRow;
	public LinearLayout vkRow;
	public LinearLayout instagramRow;
	public LinearLayout okRow;

	public ImageView emailIcon;
	public ImageView webIcon;
	public ImageView facebookIcon;
	public ImageView twitterIcon;
	public ImageView vkIcon;
	public ImageView instagramIcon;
	public ImageView okIcon;

	public DetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_details_view, this);
		if (isInEditMode()) return;

		headerLabel = (TextView) findViewById(R.id.detailsHeaderLabel);
		addressValue = (TextView) findViewById(R.id.detailsAddress);
		addressRow = (LinearLayout) findViewById(R.id.detailsAddressRow);

		emailLabel = (TextView) findViewById(R.id.detailsEmailLabel1);
		emailValue = (TextView) findViewById(R.id.detailsEmailLabel2);
		emailRow = (LinearLayout) findViewById(R.id.detailsEmailRow);
		emailIcon = (ImageView) findViewById(R.id.icon_ic_mail);

		webLink = (TextView) findViewById(R.id.detailsWeb1);
		webText = (TextView) findViewById(R.id.detailsWeb2);
		webIcon = (ImageView) findViewById(R.id.icon_ic_browser);
		webRow = (LinearLayout) findViewById(R.id.detailsWebRow);

		phoneValue = (TextView) findViewById(R.id.detailsPhone);
		phoneRow = (LinearLayout) findViewById(R.id.detailsPhoneRow);

		facebookLabel = (TextView) findViewById(R.id.detailsFacebookLabel);
		facebookValue = (TextView) findViewById(R.id.detailsFacebook);
		facebookIcon = (ImageView) findViewById(R.id.icon_ic_fb);
		facebookRow = (LinearLayout) findViewById(R.id.detailsFacebookRow);

		twitterLabel = (TextView) findViewById(R.id.detailsTwitterLabel);
		twitterValue = (TextView) findViewById(R.id.detailsTwitter);
		twitterIcon = (ImageView) findViewById(R.id.icon_ic_twitter);
		twitterRow = (LinearLayout) findViewById(R.id.detailsTwitterRow);

		vkLabel = (TextView) findViewById(R.id.detailsVkLabel);
		vkValue = (TextView) findViewById(R.id.detailsVk);
		vkIcon = (ImageView) findViewById(R.id.icon_ic_vk);
		vkRow = (LinearLayout) findViewById(R.id.detailsVkRow);

		instagramLabel = (TextView) findViewById(R.id.detailsInstagramLabel);
		instagramValue = (TextView) findViewById(R.id.detailsInstagram);
		instagramIcon = (ImageView) findViewById(R.id.icon_ic_instagram);
		instagramRow = (LinearLayout) findViewById(R.id.detailsInstagramRow);

		okLabel = (TextView) findViewById(R.id.detailsOkLabel);
		okValue = (TextView) findViewById(R.id.detailsOk);
		okIcon = (ImageView) findViewById(R.id.icon_ic_ok);
		okRow = (LinearLayout) findViewById(R.id.detailsOkRow);

		// Address and phone stay selectable, so the user can copy them with a long press.
		addressValue.setTextIsSelectable(true);
		addressValue.setFocusable(true);
		addressValue.setLongClickable(true);
		phoneValue.setTextIsSelectable(true);
		phoneValue.setFocusable(true);
		phoneValue.setLongClickable(true);
	}

	// Without network the icons are dimmed and the plain-text values replace the link labels.
	public final void updateVisibility () {
		// Network state is checked on each call, so calling this again after connectivity changes
		// switches the rows.
		if (!AppState.isNetworkAvailable()) {
			emailIcon.setAlpha(0.2f);
			webIcon.setAlpha(0.2f);
			webIcon.setAlpha(0.2f);
			facebookIcon.setAlpha(0.2f);
			twitterIcon.setAlpha(0.2f);
			vkIcon.setAlpha(0.2f);
			instagramIcon.setAlpha(0.2f);
			okIcon.setAlpha(0.2f);

			emailLabel.setVisibility(GONE);
			webLink.setVisibility(GONE);
			twitterLabel.setVisibility(GONE);
			facebookLabel.setVisibility(GONE);
			vkLabel.setVisibility(GONE);
			instagramLabel.setVisibility(GONE);
			okLabel.setVisibility(GONE);
			emailValue.setVisibility(VISIBLE);
			webText.setVisibility(VISIBLE);
			twitterValue.setVisibility(VISIBLE);
			facebookValue.setVisibility(VISIBLE);
			vkValue.setVisibility(VISIBLE);
			instagramValue.setVisibility(VISIBLE);
			okValue.setVisibility(VISIBLE);
		} else {
			emailIcon.setAlpha(1f);
			webIcon.setAlpha(1f);
			facebookIcon.setAlpha(1f);
			twitterIcon.setAlpha(1f);
			vkIcon.setAlpha(1f);
			instagramIcon.setAlpha(1f);
			okIcon.setAlpha(1f);

			emailLabel.setVisibility(VISIBLE);
			webLink.setVisibility(VISIBLE);
			twitterLabel.setVisibility(VISIBLE);
			facebookLabel.setVisibility(VISIBLE);
			vkLabel.setVisibility(VISIBLE);
			instagramLabel.setVisibility(VISIBLE);
			okLabel.setVisibility(VISIBLE);
			emailValue.setVisibility(GONE);
			webText.setVisibility(GONE);
			twitterValue.setVisibility(GONE);
			facebookValue.setVisibility(GONE);
			vkValue.setVisibility(GONE);
			instagramValue.setVisibility(GONE);
			okValue.setVisibility(GONE);
		}
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public void setContext (Context context) {
		this.context = context;
		activity = (Activity) context;
	}

	public void setInfo (Contact contact) {
		if (contact == null) return;
		String address = "";
		String phones = "";
		// Each number is followed by a space, so two phones give "111 222 ", which is trimmed
		// before display. getPhones must not return null.
		for(Phone ph:contact.getPhones()) {
			phones += ph.getNumber() + " ";
		}
		// Blank or null parts become empty strings, so the joins below can test isEmpty.
		String street = (contact.getStreet() == null || contact.getStreet().trim().isEmpty()) ? "" : contact.getStreet().trim();
		String zip = (contact.getPostCode() == null || contact.getPostCode().trim().isEmpty()) ? "" : contact.getPostCode().trim();
		String city = (contact.getCity() == null || contact.getCity().trim().isEmpty()) ? "" : contact.getCity().trim();
		// Street, zip and city join as "street, zip city". For example, Main St, 1000 and Town
		// give "Main St, 1000 Town", a street alone gives "Main St", and zip with city but no
		// street gives "1000 Town".
		if (!street.isEmpty()) {
			address = street.concat((!zip.isEmpty() || !city.isEmpty()) ? ", " : "");
		}
		if (!zip.isEmpty()) {
			address = address + zip;
			if (!city.isEmpty()) address = address + " ";
		}
		if (!city.isEmpty()) {
			address = address + city;
		}
		String email = contact.getEmail();
		String web = contact.getWeb();
		final Map<String, String> socialNetworks = contact.getSocialNetworks();
		// Turns true when any section below is filled, and decides whether the header appears.
		boolean hasDetails = false;

		// Each field is skipped when it is empty or is the literal text null, ignoring case.
		if (address != null && !address.trim().isEmpty() && !address.trim().equalsIgnoreCase("null")) {
			addressValue.setText(address.trim());
			addressRow.setVisibility(VISIBLE);
			hasDetails = true;
		}

		if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase("null")) {
			// The label shows the trimmed address while the plain value keeps the raw string.
			emailLabel.setText(email.trim());
			emailValue.setText(email);
			emailRow.setVisibility(VISIBLE);
			hasDetails = true;
		}

		if (web != null && !web.trim().isEmpty() && !web.trim().equalsIgnoreCase("null")) {
			final SpannableString s = new SpannableString(web.trim());
			// The span covers the whole trimmed text but receives the untrimmed web value.
			s.setSpan(new DetailsLinkSpan(this, web), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			webLink.setText(s, TextView.BufferType.SPANNABLE);

			webText.setText(web.trim());
			// LinkMovementMethod is what makes the span react to taps.
			webLink.setMovementMethod(LinkMovementMethod.getInstance());
			webLink.setLinksClickable(true);
			webLink.setTextColor(Color.WHITE);
			webRow.setVisibility(VISIBLE);
			hasDetails = true;
		}

		if (phones != null && !phones.trim().isEmpty() && !phones.trim().equalsIgnoreCase("null")) {
			phoneValue.setText(phones.trim());
			phoneRow.setVisibility(VISIBLE);
			hasDetails = true;
		}

		// Keys are matched exactly in lower case. Any non-empty map sets hasDetails, even one
		// without the five known keys.
		if (socialNetworks != null && !socialNetworks.isEmpty()) {

			if (socialNetworks.containsKey("facebook")) {
				// Label and plain value get the same text; updateVisibility decides which of them
				// shows.
				facebookLabel.setText(socialNetworks.get("facebook"));
				facebookValue.setText(socialNetworks.get("facebook"));
				facebookRow.setVisibility(VISIBLE);
			}

			if (socialNetworks.containsKey("twitter")) {
				twitterLabel.setText(socialNetworks.get("twitter"));
				twitterValue.setText(socialNetworks.get("twitter"));
				twitterRow.setVisibility(VISIBLE);
			}

			if (socialNetworks.containsKey("vk")) {
				vkLabel.setText(socialNetworks.get("vk"));
				vkValue.setText(socialNetworks.get("vk"));
				vkRow.setVisibility(VISIBLE);
			}

			if (socialNetworks.containsKey("instagram")) {
				instagramLabel.setText(socialNetworks.get("instagram"));
				instagramValue.setText(socialNetworks.get("instagram"));
				instagramRow.setVisibility(VISIBLE);
			}

			if (socialNetworks.containsKey("ok")) {
				okLabel.setText(socialNetworks.get("ok"));
				okValue.setText(socialNetworks.get("ok"));
				okRow.setVisibility(VISIBLE);
			}
			hasDetails = true;
		}

		if (hasDetails) headerLabel.setVisibility(VISIBLE);

		// Runs last, so the label/value switch and icon alpha match the current network state for
		// the rows just filled.
		updateVisibility();
	}
}
