/*
 * Shows a detail screen for a point of interest, an advertisement or a content node. onCreate
 * reads nodeId, adId, poiList and poiId from the intent extras and resolves them through AppData
 * and AdvertisementManager. It then fills the title, image, HTML body and an optional
 * special-offer banner, and a point of interest takes precedence over ad and node text. onResume
 * refreshes the coupon list from the ad's campaign, and onTouch scrolls the info strip while an
 * arrow view is held. showOnMap passes poiId or poiList to the map screen. The static link-click
 * context is taken in onCreate and handed back in onDestroy.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.model.ads.AdsAction;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.components.hotels.CouponView;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.Poi;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import advertisements.CouponAdsHelper;
import app.guide.model.PoiMapItem;
import app.listeners.ExternalBrowserMovementMethod;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HotelInfoAdvertisementActivity extends AGActionBarActivity implements View.OnTouchListener, TagClickListener, IconProvider {

	/**
	 * Set on the first ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so repeated down
	 * events while held do not start another animator.
	 */
	public boolean scrolling;
	public TextView bodyText;
	public FrameLayout textContainer;
	public Node node;
	/**
	 * Starts as the poiList extra, which is null when the extra is absent. It is replaced by the
	 * ad's target ids when an ad is shown without a point of interest. showOnMap forwards it and
	 * checks it for null.
	 */
	public ArrayList poiList;
	public String poiId;
	public AdvertisementItem advertisement;
	public CouponView couponView;
	/**
	 * Hidden whenever a point of interest or a non-empty poiList is shown.
	 */
	public LinearLayout infoContainer;
	/** The link context that was set before this screen took it; given back at destroy. */
	public android.content.Context previousLinkContext;

	/**
	 * The running scroll animation; it is cancelled and cleared on release.
	 */
	public ObjectAnimator scrollAnimator;

	@Override
	public final void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.anim_out_left_right, R.anim.anim_in_left_right);
	}

	@Override
	public final Drawable getIcon()
	{		
		// Returns null when the logo view is missing or the system bar is not in use. Otherwise it
		// falls back in turn to the city logo, the tablet variant of the destination image, and
		// finally a translucent grey.
		ImageView logo = (ImageView)findViewById(R.id.ivLogo);
		
		if (logo == null || !useSystemBar)
		{
			return null;
		}
		
		logo.setAlpha(1f);

		// return city logo is avialable
		Drawable drawable = AGActionBarActivity.loadCityLogoDrawable();
		if (drawable != null)
		{
			return drawable;
		}

		String bgName;
		
		// With a destination set, the first name from the destination image list is used.
		// Otherwise the name comes from the stored preference.
		if(AppData.getInstance().getDestination() != null && androidx.recyclerview.widget.ViewHelpers.destinationImages() != null){

			String arrayImgName[] = androidx.recyclerview.widget.ViewHelpers.destinationImages();

			if(arrayImgName != null && arrayImgName.length > 0)
					bgName = arrayImgName[0];
			else
					bgName = null;
		}else{
			bgName = app.prefs.PreferenceStore.instance.getDestinationImage();
		}

		Drawable bgDrawable2 = null;
		// The literal string "null" is treated as no image, like null or empty.
		if (bgName != null && !bgName.isEmpty() && !bgName.equals("null"))
		{
			// Replaces every "mobile" in the name, so "x_mobile.jpg" becomes "x_tablet.jpg".
			String tabletBgName = bgName.replace("mobile", "tablet");
			bgDrawable2 = AppData.getInstance().getBackgroundImageByName(tabletBgName, null, null, true, true, true, false);
		}

		// drawable is null here because a city logo would already have been returned, so only the
		// tablet image can make the next check succeed.
		if  (bgDrawable2 != null) drawable = bgDrawable2;

		if (drawable != null)
		{
			return drawable;
		}
				
		// Alpha 0xbb gives a partly transparent grey when no image is found.
		return new ColorDrawable(0xbb606060);
	}	

	@Override
	public final void onTagClick(View view, String tagId) {

		// The clicked tag id is passed on as the couponId parameter of the coupon activation
		// screen.
		HashMap params = new HashMap();
		params.put("couponId", tagId);
		openActivityNode(".hotels.HotelInfoCouponActivationActivity", params);
	}

	@Override
	public final void onCreate(Bundle instance) {

		super.onCreate(instance);

		setContentView(R.layout.hotel_info_ad);

		textContainer = (FrameLayout) findViewById(R.id.tvContainerFrame);

		// The body view is created in code and placed in the frame, and onDestroy removes it
		// again.
		bodyText = new TextView(this);
		bodyText.setPadding(20,20,20,20);
		bodyText.setTextColor(getResources().getColor(R.color.textcolor));
		bodyText.setLinkTextColor(getResources().getColor(R.color.textviolet));
		bodyText.setTextIsSelectable(true);
		bodyText.setFocusable(true);
		bodyText.setLongClickable(true);
			
		textContainer.addView(bodyText);

		infoContainer = (LinearLayout)findViewById(R.id.infoContainer);
		final ImageView image = (ImageView)findViewById(R.id.ivAdImage);
		couponView = (CouponView) findViewById(R.id.coupons);
		CardView adzContainer = (CardView)findViewById(R.id.adzContainer);

		PoiMapItem poiInfoItem = null;
		String title = "";
		String desc = "";

		String adId = null;
		Bundle extras = getIntent().getExtras();
		poiList = new ArrayList();
		if (extras != null)
		{
			lastNodeId = extras.getString("nodeId");
			adId = extras.getString("adId");
			poiList = extras.getStringArrayList("poiList");
			poiId = extras.getString("poiId");

			// Lookups happen only when extras exist. Without extras, node, advertisement and
			// poiInfoItem stay null, and the screen gets an empty title and no body.
			node = AppData.getInstance().getNodeById(lastNodeId);
			advertisement = AdvertisementManager.getInstance().findAdvertisement(adId);
			poiInfoItem  = AppData.getInstance().getPoiById(poiId);
		}

		// Start by inserting SPE if present
		if(advertisement != null)
			if( advertisement.type != null )
				if (advertisement.type.equals("SPE") )
					if(advertisement.speType != null){

						// Runs only for ads of type SPE that have a speType. Each known speType
						// takes the image of a fixed offer node and a localized label. An unknown
						// type leaves image_id at 0, so the banner stays hidden. Any exception is
						// logged so the rest of the screen still loads.
						try{

							View spe_ad_container = findViewById(R.id.spe_ad_container);
							ImageView spe_image = (ImageView) findViewById(R.id.spe_image);
							TextView  spe_label = (TextView) findViewById(R.id.spe_label);
							int image_id = 0;


								switch (  advertisement.speType )
								{
									case "DISCOUNT":
									{
										image_id = AppData.getInstance().getNodeById("offers_discount").getImageId();
										spe_label.setText(ResourceProvider.getStringForCurrentLocale(R.string.etDiscountAcquired));
									}
									break;
									case "ACTION2FOR1":
									{
										image_id = AppData.getInstance().getNodeById("offers_action2=1").getImageId();
										spe_label.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_action2for1));
									}
									break;
									case "GIFT":
									{
										image_id = AppData.getInstance().getNodeById("offers_present").getImageId();
										spe_label.setText(ResourceProvider.getStringForCurrentLocale(R.string.etPresentAcquired));
									}
									break;
									case "ACTION3FOR2":
									{
										image_id = AppData.getInstance().getNodeById("offers_action3=2").getImageId();
										spe_label.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_action3for2));
									}
									break;
									case "HAPPYHOUR":
									{
										image_id = AppData.getInstance().getNodeById("offers_happy_hour").getImageId();
										spe_label.setText(ResourceProvider.getStringForCurrentLocale(R.string.etHappyHourAcquired));
									}
									break;
									case "NEW_OFFER":
									{
										image_id = AppData.getInstance().getNodeById("offers_new_offer").getImageId();
										spe_label.setText(ResourceProvider.getStringForCurrentLocale(R.string.etNewOfferAcquired));
									}
									break;
									default:
										break;
								}
							if(image_id != 0){
								spe_image.setImageResource(image_id);
								final ViewGroup.LayoutParams params = spe_image.getLayoutParams();
								// The image takes half the screen width and the label at most a
								// quarter: on a 1080 px wide screen, that is 540 and 270 px.
								params.width = displayMetrics.widthPixels/2;

								spe_label.setMaxWidth(displayMetrics.widthPixels/4);
								spe_ad_container.setVisibility(View.VISIBLE);
								final ViewGroup.LayoutParams params_2 = spe_ad_container.getLayoutParams();
								if (params_2 instanceof ViewGroup.MarginLayoutParams)	{
									((ViewGroup.MarginLayoutParams) params_2).leftMargin 	= 0;
									((ViewGroup.MarginLayoutParams) params_2).topMargin 	= spacingPx;
									((ViewGroup.MarginLayoutParams) params_2).rightMargin 	= 0;
									((ViewGroup.MarginLayoutParams) params_2).bottomMargin 	= 0;
								}
								final ViewGroup.LayoutParams params_3 = spe_label.getLayoutParams();
								if (params_3 instanceof ViewGroup.MarginLayoutParams)	{
									((ViewGroup.MarginLayoutParams) params_3).leftMargin 	= 0;
									((ViewGroup.MarginLayoutParams) params_3).topMargin 	= (int)(spacingPx*1.5);
									((ViewGroup.MarginLayoutParams) params_3).rightMargin 	= (int)(spacingPx*1.5);
									((ViewGroup.MarginLayoutParams) params_3).bottomMargin 	= 0;
								}
							}
						}
						catch(Exception e){
							FileLogger.logErrorWithThrowable("HotelInfoAdvertisementActivity", "Exception!!!", e);
						}
					}

		// if we get node with a Poi, ignore "node" content and replace it with Poi data
		if (poiInfoItem != null)
		{
			Poi poi = poiInfoItem.poi;
			title = poi.getTitle();
			desc  = poi.getBody();

			if (advertisement != null)
			{
				// imageUrl is preferred, and bannerImageAttachmentId is used only when it is null.
				Drawable drawable = advertisement.imageUrl != null ? AppData.getInstance().getImageByName(advertisement.imageUrl) : AppData.getInstance().getImageByName(advertisement.bannerImageAttachmentId);

				image.setImageDrawable(drawable);
				image.setVisibility(View.VISIBLE);
			}
			else
				image.setVisibility(View.GONE);

			// wasLoaded decides whether the ad card is shown and how the wrapper's top margin is
			// set at the end of onCreate.
			wasLoaded = true;

			adjustCardLayout();
			infoContainer.setVisibility(View.GONE);
		}
		else
		{
			if (advertisement != null || node != null)
			{
				if (advertisement != null)
				{
					// An empty landing title falls back to the ad's own title.
					title = advertisement.landingTitle;
					if (title.isEmpty())
						title = advertisement.title;

					desc = advertisement.landingDescription;

					// The landing URL image is preferred over imageUrl, and either one is first
					// turned into a remote media URL.
					String url = advertisement.landingUrl;
					if (url != null && !url.isEmpty())
						image.setImageDrawable(AppData.getInstance().getImageByName(RemoteUrlAccessProvider.getMediaRemoteUrl(advertisement.landingUrl), image));
					else
						image.setImageDrawable(AppData.getInstance().getImageByName(RemoteUrlAccessProvider.getMediaRemoteUrl(advertisement.imageUrl), image));

					// From here poiList holds the ad's targets, which drives the hiding of the
					// info container below and the map button.
					poiList = advertisement.getTargetIds();
				}
				else
				{
					title = node.getName();
					desc = node.getDescription();

					// Location nodes, and nodes opened with a poi list, show the ad card.
					if (node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name()) || poiList != null)
						wasLoaded = true;

					if (AppData.getInstance().checkNodeImage(node))
					{
						// Uses the entry at index 2 of the node's first image record.
						image.setImageDrawable(AppData.getInstance().getImageByName(node.getImages().get(0)[2], image));
					}
				}

				image.setVisibility(View.VISIBLE);

				if (poiList != null && !poiList.isEmpty())
				{
					wasLoaded = true;

					infoContainer.setVisibility(View.GONE);
				}
			}
		}

		if (node !=  null)
		{
			// Each opening of a node is stored as an Open action log carrying the current time.
			ActionLog analytics = new ActionLog();
			analytics.setDate(new Date().getTime());
			analytics.setObjecttype(ActionLog.ObjectType.Node);
			analytics.setObjectAction(ActionLog.ObjectAction.Open);
			analytics.setObjectId(node.getId());
			UserCacheDb.getInstance(this).saveActionLog(analytics);
		}

		// load html body
		if (desc != null && !desc.isEmpty())
		{
			bodyText.setTextSize(16);
			
			// Text is 16 sp and becomes 20 only when both sides exceed 500 dp. For example,
			// 1080x1920 px at density 3 is 360x640 dp, so it stays 16.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float dpw = dm.widthPixels / dm.density;
			float dph = dm.heightPixels / dm.density; 
			if (dpw > 500 && dph > 500)
			{
					bodyText.setTextSize(20);
			}
			Spanned htmlDesc = Html.fromHtml("<html><body style='margin:0;padding:0'  bgcolor=#F1F1F1>" + desc + "</body></html>",android.text.Html.FROM_HTML_MODE_LEGACY);
			bodyText.setLinksClickable(true);
			// The prior static context is kept so onDestroy can put it back after this screen's
			// links are handled.
			previousLinkContext = ExternalBrowserMovementMethod.context;
			ExternalBrowserMovementMethod.context = this;
			bodyText.setMovementMethod(ExternalBrowserMovementMethod.instance);
			bodyText.setText(htmlDesc);
		}

		updateToolbarTitle(title);
				
		adjustCardLayout();

		// show/hide coupon container
		adzContainer.setVisibility(wasLoaded ? View.VISIBLE : View.GONE);
		
		LinearLayout wrapperLayout = (LinearLayout)findViewById(R.id.infoScrollWrapperLayout);
		final ViewGroup.LayoutParams params = wrapperLayout.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) params).leftMargin = spacingPx;
			((ViewGroup.MarginLayoutParams) params).topMargin = !wasLoaded ? spacingPx: 0;
			((ViewGroup.MarginLayoutParams) params).rightMargin = spacingPx;
			((ViewGroup.MarginLayoutParams) params).bottomMargin = spacingPx;
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Restores only if the context still points here, so a screen that has since taken it
		// keeps it.
		if (ExternalBrowserMovementMethod.context == this)
			ExternalBrowserMovementMethod.context = previousLinkContext;

		if (textContainer != null && bodyText != null)
		{
			textContainer.removeAllViews();
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		if (advertisement != null && couponView != null)
		{
			// show only those coupons which belong to current Ad and which are activatable
			CouponAdsHelper couponHelper = CouponAdsHelper.getInstance();
			// The ad is looked up again by campaignId, and its actions are copied and narrowed to
			// those still unredeemed. This runs on every resume, so coupons redeemed meanwhile
			// drop out on return.
			final AdvertisementItem adItemBound = AdvertisementManager.getInstance().findAdvertisement(advertisement.campaignId);
			List<AdsAction> coupons = adItemBound != null ? new ArrayList<AdsAction>(adItemBound.adsActions) : new ArrayList<AdsAction>();
			coupons.retainAll(couponHelper.getUnredeemedAdsActions());
			couponView.setCoupons(coupons);
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		int Action = event.getAction();
		HorizontalScrollView wrapper = (HorizontalScrollView)findViewById(R.id.infoScrollWrapper);

		switch (Action)
		{
		case MotionEvent.ACTION_DOWN:
		{

			if (!scrolling)
			{
				if (view.getTag() != null && view.getTag().equals("ipla"))
				{
					// The "ipla" tag scrolls toward the start with a target of -3000 over 3000 ms,
					// and the motion lasts until release.
					scrollAnimator = ObjectAnimator.ofInt(wrapper, "scrollX", -3000);
					scrollAnimator.setDuration(3000);
					scrollAnimator.start();
				}
				else
					if (view.getTag() != null && view.getTag().equals("ipra"))
					{
						try
						{
							// The "ipra" tag targets the child width plus 3000. If reading the
							// first child fails, for example when there is none, the target falls
							// back to 3000.
							scrollAnimator = ObjectAnimator.ofInt(wrapper, "scrollX", wrapper.getChildAt(0).getWidth() + 3000);
						}
						catch (Exception e)
						{
							scrollAnimator = ObjectAnimator.ofInt(wrapper, "scrollX", 3000);
						}

						scrollAnimator.setDuration(3000);
						scrollAnimator.start();
					}
				// Set even when the view has neither tag, so further down events are ignored until
				// release.
				scrolling = true;
			}
		}
		break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			// Cancelling leaves the strip where it stopped rather than at the target.
			if (scrollAnimator != null)
			{
				scrollAnimator.cancel();
				scrollAnimator = null;
			}

			view.invalidate();
			scrolling = false;
		}
		break;
		}
		// Every event is consumed.
		return true;
	}

	public void showOnMap(View view)
	{
		Intent locationIntent = new Intent(this, FastMapActivity.class);
		Bundle params = new Bundle();

		// searchItemOpened is forwarded so the map screen can tell the item came from search.
		if (searchItemOpened) 
		{
			params.putBoolean ("search_item", true);	
		}

		params.putBoolean("zoomToPoi", true);
		params.putInt("key_route_id",0);

		// poiId takes precedence, and the list with no_filter is sent only when there is no single
		// id.
		if (poiId != null)
			params.putString("poiId", poiId);
		else
			if (poiList != null)
			{
				params.putStringArrayList("poiList", poiList);
				params.putBoolean("no_filter", true);
			}

		locationIntent.putExtras(params);
		startActivity(locationIntent);
	}

	public void showOnMapOrAnimation(View view)
	{
		// The click animation starts and the map opens at once, without waiting for the animation
		// to end.
		view.startAnimation(clickAnimation);
		showOnMap(view);
	}
}
