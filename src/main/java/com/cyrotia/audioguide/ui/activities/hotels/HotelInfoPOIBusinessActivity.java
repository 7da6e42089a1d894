/*
 * Shows one point of interest as a full screen: onCreate resolves the item from the intent's
 * poiId, first from AppData and then from the search database, and finishes at once if neither has
 * it. It then builds the title, an HTML body with clickable links, an image and video slider with
 * dot indicators, a tag strip, contact details, PDF attachments, a grid of matching special and
 * banner advertisements and the unredeemed coupons tied to them. onResume rebuilds coupons,
 * contact and attachments. poiTracking, set in onStart, makes onDestroy store the item as the last
 * page, which the back handler reads to return to the notices list. onDownloadHotelButtonPressed
 * switches the app to the hotel in the item's QR data and restarts the task.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.components.hotels.CouponView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.model.VideoFile;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.hotels.adapters.ContentAdapter;
import app.hotels.adapters.HotelTouchListener;
import app.hotels.adapters.VisitorCheckListener;
import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import advertisements.CouponAdsHelper;
import app.adapters.ClickRouter;
import crashlog.FileLogger;
import app.dispatch3.RouteController;
import events.ConnectionEvent;
import app.guide.model.PoiMapItem;
import app.listeners.InternalBrowserMovementMethod;
import app.audio.StateListener;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.tasks.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class HotelInfoPOIBusinessActivity extends AGActionBarActivity implements View.OnTouchListener, TagClickListener, IconProvider {

	/**
	 * Inner row that receives the tag icons in onCreate. updateArrowLayout replaces its layout
	 * params to centre it or push it to the end.
	 */
	public LinearLayout tagsContainer;
	public FrameLayout bodyContainer;
	/**
	 * Built in code rather than inflated and added to bodyContainer. onDestroy empties
	 * bodyContainer only when both exist.
	 */
	public TextView bodyText;

	public DetailsView detailsView;

	public LoadPartnerButtonView partnerButtonView;
	public PdfAttachmentsView attachmentsView;

	public ScrollView scrollView;
	/**
	 * Set to true at the start of onCreate. The padding, font size, image slider, tag and icon
	 * branches below all test it.
	 */
	public boolean isTablet;
	public String activityTitle = "";
	/**
	 * Passed as both animation resources to overridePendingTransition, where 0 means no transition
	 * animation.
	 */
	public static final int defaultValue = 0;
	/**
	 * Stays null only when onCreate finishes early. onResume, openImageViewer and
	 * updateAttachments dereference it without a check.
	 */
	public PoiMapItem poiItem = null;
	public String poiId;
	public LinearLayout imagesContainer;
	public LinearLayout dotsContainer;
	/**
	 * True from onStart until a hotel download starts. While true, onDestroy saves "poi:" plus
	 * poiId as the last page id.
	 */
	public boolean poiTracking;
	public HorizontalScrollView imagesScrollView;
	/**
	 * Width of one tag slot plus both side margins, in pixels. Only the non-tablet branch of
	 * createTagParams sets it, and updateArrowLayout reads it.
	 */
	public int itemSpacing;
	/**
	 * Holds the running tag-strip scroll so ACTION_UP or ACTION_CANCEL in onTouch can cancel it.
	 */
	public ObjectAnimator scrollAnimator;
	public boolean isScrolling;
	/**
	 * Registered with RouteController for ConnectionEvent near the end of onCreate.
	 */
	public final StateListener contentListener = new StateListener(this, 6);
	public boolean isSpecial = false;
	public RecyclerView recyclerView;
	/**
	 * Advertisements of type SPE or BNR aimed at this item. They are shown in recyclerView, and
	 * onResume reads their coupons again.
	 */
	public ArrayList<AdvertisementItem> specialItems;
	public ImageButton favoriteButton;
	/**
	 * Set when the body text matches a URL, hashtag or mention pattern, or when the contact has a
	 * non-empty web address. onStart binds the service only when it is set.
	 */
	public boolean hasWebsite;
	public CouponView couponView;
	/**
	 * Coupons that are still unredeemed, first from the adId extra and then from specialItems.
	 * onResume rebuilds the list from scratch.
	 */
	public ArrayList<AdsAction> couponIds = new ArrayList<>();
	/**
	 * Cleared at the end of onResume and set again by onPause and by every touch on a scroll
	 * arrow.
	 */
	public boolean isPaused = false;
	public int scrollPosition = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);

		// Because this is fixed to true, the phone-only padding, arrow-layout and card-layout
		// steps further down are skipped.
		isTablet = true;

		setContentView(R.layout.hotel_info_poi_business_h);
		CardView detailsCardContainer = findViewById(R.id.cards_container);
		couponView = findViewById(R.id.app_coupon_view);
		TextView hotel_poi_info_descr_body_text = findViewById(R.id.hotel_poi_info_descr_body_text);
		CardView downloadHotelButtonContainer = findViewById(R.id.download_hotel_button_container);
		TextView hotel_poi_info_download_hotel_button = findViewById(R.id.hotel_poi_info_download_hotel_button);
		imagesContainer = findViewById(R.id.scrollViewContainer);
		favoriteButton = findViewById(R.id.toolbar_hotel_btn_favorite);
		favoriteButton.setVisibility(View.VISIBLE);
		scrollView = findViewById(R.id.scrollView);

		// Without extras poiItem stays null and the check after this block finishes the activity.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			poiId = b.getString("poiId");
			activityTitle = b.getString("activityTitle");
			// An in-memory lookup comes first. The database query by id runs only when it misses,
			// and its first result is wrapped as a PoiMapItem.
			poiItem = AppData.getInstance().getPoiById(poiId);
			if (poiItem == null) {
				ArrayList<Poi> list_poi = (ArrayList) GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(poiId));
				if (!list_poi.isEmpty()) {
					poiItem = new PoiMapItem(list_poi.get(0));
				}
			}
			// The details card is hidden for items that are not meant to appear on the map.
			if (poiItem != null && !poiItem.poi.isShowOnMap()) {
				detailsCardContainer.setVisibility(View.GONE);
			}

			isSpecial = b.getBoolean("special");
			// retainAll keeps only the ad's actions that are also in the unredeemed list. For
			// example, actions A, B, C against unredeemed B, C, D give B, C. An unknown adId
			// leaves couponIds empty.
			String couponId = b.getString("adId");
			if (couponId != null) {
				if (AdvertisementManager.getInstance().findAdvertisement(couponId) != null) {
					AdvertisementItem advertisement = AdvertisementManager.getInstance().findAdvertisement(couponId);
					ArrayList<AdsAction> ids = new ArrayList<>(advertisement.adsActions);
					ids.retainAll(CouponAdsHelper.getInstance().getUnredeemedAdsActions());
					couponIds = ids;
				}
			}
		}
		// Also reached when there are no extras or the id is in neither source. Returning stops
		// the rest of setup, which dereferences poiItem throughout.
		if (poiItem == null) {
			finish();
			return;
		}

		showFloatingAction = AppData.getInstance().isShowPlay();
		// On a first start the side services fragment is added under tag "777" only when the cache
		// file has content or a network is available. Otherwise services are turned off.
		if (savedInstanceState == null) {
			final File itemsFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
			if ((itemsFile.exists() && itemsFile.length() != 0) || AppState.isNetworkAvailable()) {
				CommonServicesListFragment fragment = new CommonServicesListFragment();
				sideFragment = fragment;
				fragment.parentActivity = this;
				fragment.cacheFile = itemsFile;

				FragmentManager fm = getSupportFragmentManager();
				final FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.side_fragment_container, sideFragment, "777");
				ft.commit();
			} else {
				servicesEnabled = false;
			}
		} else {
			// After recreation the fragment manager restores the fragment itself, so only its
			// parentActivity link is restored. A missing tag just leaves sideFragment null.
			try {
				CommonServicesListFragment fragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
				sideFragment = fragment;
				if (fragment != null)
					fragment.parentActivity = this;
			} catch (Exception ex) {
			}
		}

		// Back navigation returns to the notices list when a last page id is stored, clearing it
		// so it is used once, and otherwise goes home.
		OnBackPressedCallback mCallback = new OnBackPressedCallback(true /* enabled by default */) {
			@Override
			public void handleOnBackPressed() {
				String idBack = PreferenceStore.instance.getLastPageId();

				if (idBack != null && !idBack.isEmpty()) {
					// Keeps the text after the last colon, so "poi:123" becomes "123". A value
					// with no colon is kept whole, since lastIndexOf gives -1.
					idBack = idBack.substring(idBack.lastIndexOf(':') + 1);
					AppData.getInstance().setSearchNodeId(idBack);
					PreferenceStore.instance.setLastPageId(null);
					AppData.getInstance().setCameFromContent(true);
					Intent i = new Intent(HotelInfoPOIBusinessActivity.this, HotelInfoNoticesListActivity.class);
					startActivity(i);
					finish();
				} else {
					goHome(null);
				}
			}
		};
		getOnBackPressedDispatcher().addCallback(this, mCallback);

		updateToolbarTitle(activityTitle);

		// The larger favourite icon marks an item already in favourites. The click router attached
		// next handles toggling.
		if (FavoritesHelper.isFavorite(poiId)) {
			favoriteButton.setImageResource(R.drawable.app_fav);
		} else {
			favoriteButton.setImageResource(R.drawable.app_fav_small);
		}

		favoriteButton.setOnClickListener(new ClickRouter(this, 19));

		if (downloadHotelButtonContainer != null) {
			downloadHotelButtonContainer.setVisibility(View.GONE);
		}

		String newText = "";
		if (poiItem != null) {
			// Phone-only padding: mode 2 and mode 1 override the default 16/12 dp values with
			// larger insets.
			if (!isTablet) {
				int padding = (int) (16.0f * displayMetrics.density);
				hotel_poi_info_descr_body_text.setPadding(padding, (int)(12.0f * displayMetrics.density), padding, (int)(12.0f * displayMetrics.density));
				if(layoutSizeMode == 2){
					hotel_poi_info_descr_body_text.setPadding((int)(20.0f * displayMetrics.density), (int)(22.0f * displayMetrics.density), (int)(20.0f * displayMetrics.density), (int)(26.0f * displayMetrics.density));
				} else if (layoutSizeMode == 1){
					hotel_poi_info_descr_body_text.setPadding((int)(18.0f * displayMetrics.density), (int)(14.0f * displayMetrics.density), (int)(18.0f * displayMetrics.density), (int)(14.0f * displayMetrics.density));
				}
			}

			// Tablets stay at 22 unless layoutSizeMode is 2, which gives 28. Phones use 26 for
			// mode 2 and 24 for mode 1.
			int fontSize = 22; // Default base size
			if (isTablet) {
				if(layoutSizeMode == 2){
					fontSize = 28;
				}
			} else {
				if(layoutSizeMode == 2){
					fontSize = 26;
				} else if (layoutSizeMode == 1){
					fontSize = 24;
				}
			}

			hotel_poi_info_descr_body_text.setTextSize(fontSize);
			hotel_poi_info_descr_body_text.setText(poiItem.poi.getTitle());
			newText = poiItem.poi.getBody();

			// The download button appears only with a network, both views present, a hotel id in
			// the item's QR data, and that id different from the hotel stored in preferences.
			if (AppState.isNetworkAvailable() && downloadHotelButtonContainer != null && hotel_poi_info_download_hotel_button != null && poiItem.poi.getQrCodeData() != null && poiItem.poi.getQrCodeData().getHotelId() != null && (PreferenceStore.instance.getHotelId() == null || !PreferenceStore.instance.getHotelId().equals(poiItem.poi.getQrCodeData().getHotelId()))) {
				downloadHotelButtonContainer.setVisibility(View.VISIBLE);

				// Width comes from the screen height in landscape and the screen width in
				// portrait. For example, portrait with mode 1 at 1200 px wide gives 720 px, and
				// mode 0 gives full width minus 24 dp.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if(layoutSizeMode == 0){
						downloadHotelButtonContainer.getLayoutParams().width = (int) (displayMetrics.heightPixels - (40.0f * displayMetrics.density));
					} else if (layoutSizeMode == 1){
						downloadHotelButtonContainer.getLayoutParams().width = (int) (displayMetrics.heightPixels * 0.6f);
					} else if (layoutSizeMode == 2){
						downloadHotelButtonContainer.getLayoutParams().width = (int) (displayMetrics.heightPixels * 0.5f);
					}
				} else {
					if(layoutSizeMode == 0){
						downloadHotelButtonContainer.getLayoutParams().width = (int) (displayMetrics.widthPixels - (24.0f * displayMetrics.density));
					}else if (layoutSizeMode == 1){
						downloadHotelButtonContainer.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.6f);
					} else if (layoutSizeMode == 2){
						downloadHotelButtonContainer.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.5f);
					}
				}
				int downloadButtonFontSize = 14;

				// Padding and text size grow with layoutSizeMode: 14, 17 or 20 sp.
				if(layoutSizeMode == 0){
					int padding = (int) (16.0f * displayMetrics.density);
					hotel_poi_info_download_hotel_button.setPadding(padding, (int)(14.0f * displayMetrics.density), padding, (int)(14.0f * displayMetrics.density));
					downloadButtonFontSize = 14;
				} else if (layoutSizeMode == 1){
					int padding = (int) (18.0f * displayMetrics.density);
					hotel_poi_info_download_hotel_button.setPadding(padding, (int)(14.0f * displayMetrics.density), padding, (int)(14.0f * displayMetrics.density));
					downloadButtonFontSize = 17;
				} else if (layoutSizeMode == 2){
					int padding = (int) (20.0f * displayMetrics.density);
					hotel_poi_info_download_hotel_button.setPadding(padding, (int)(16.0f * displayMetrics.density), padding, (int)(16.0f * displayMetrics.density));
					downloadButtonFontSize = 20;
				}
				hotel_poi_info_download_hotel_button.setTextSize(downloadButtonFontSize);
			}
		}

		bodyContainer = findViewById(R.id.hotel_poi_info_descr_body);
		bodyText = new TextView(this);
		// Tablets put the body on a light card and get black text. Phones get white text.
		if (isTablet)
			bodyText.setTextColor(Color.BLACK);
		else
			bodyText.setTextColor(Color.WHITE);
		bodyText.setLinkTextColor(getResources().getColor(R.color.blue621));
		// Selectable, focusable and long-clickable so readers can copy parts of the body.
		bodyText.setTextIsSelectable(true);
		bodyText.setFocusable(true);
		bodyText.setLongClickable(true);
		bodyContainer.addView(bodyText);
		tagsContainer = findViewById(R.id.hotel_poi_info_tags_inner);

		LinearLayout detailsContainer = findViewById(R.id.special_items_container);
		recyclerView = findViewById(R.id.recyclerview);
		detailsView = findViewById(R.id.hotel_poi_info_detail_block);
		if (detailsView != null)
			detailsView.setContext(this);

		partnerButtonView = findViewById(R.id.load_partner_button_container);
		attachmentsView = findViewById(R.id.pdf_view_container);

		CheckBox showMoreButton = findViewById(R.id.show_more_button);

		imagesScrollView = findViewById(R.id.hotel_info_image_slider);
		dotsContainer = findViewById(R.id.hotel_info_image_slider_dots);
		imagesScrollView.setOnTouchListener(new HotelTouchListener(this, 3));
		// The grid starts with the checkbox's initial state, and the check listener toggles it
		// later.
		recyclerView.setVisibility(showMoreButton.isChecked() ? View.VISIBLE : View.GONE);
		showMoreButton.setOnCheckedChangeListener(new VisitorCheckListener(this, 1));

		LinkedList<Drawable> videoThumbnailsList = new LinkedList<>();
		List<String[]> imagesNames = new ArrayList<>();

		List<String> imagesInfos = new ArrayList<>();

		AppData.ImageFilter filter = AppData.ImageFilter.MOBILE;
		// False only for cost-5 items opened without the special flag. Such items also lose their
		// contact email and web address and have their body and images hidden further down.
		wasLoaded = poiItem.getCost() != 5 || (poiItem.getCost() == 5 && isSpecial);

		HashMap<String, String> cityViewModes = PreferenceStore.instance.getStringMap("citiesViewMode");
		// in online view mode without network the images and tags are hidden
		boolean isOfflineDownloadAvailable = !AppState.isNetworkAvailable() && (cityViewModes.get(PreferenceStore.instance.getDestinationIdOrEmpty()) == null || cityViewModes.get(PreferenceStore.instance.getDestinationIdOrEmpty()).equals("online"));
		if (isOfflineDownloadAvailable) {
			imagesScrollView.setVisibility(View.GONE);
		} else {
			imagesScrollView.setVisibility(View.VISIBLE);
		}
		if (!isOfflineDownloadAvailable) {
			// At most 20 image name sets are fetched with the MOBILE filter. imagesInfos is read
			// by the same index, so both lists must line up one to one.
			imagesNames = AppData.getInstance().getImagesNames(poiItem, filter, 20);
			imagesInfos = AppData.getInstance().getImageInfos(poiItem);

			for (VideoFile v : poiItem.poi.getVideoFiles()) {
				Drawable img = AppData.getInstance().getVideoThumbnail(v.getThumbnail());
				videoThumbnailsList.add(img);
			}
		}

		// One-based counter shared by images and then video thumbnails. It numbers the
		// accessibility descriptions, and currentKey - 1 becomes the index passed to
		// openImageViewer.
		int currentKey = 1;

		// Used only by the video thumbnails, whose tag continues the index after the last image.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = (int) view.getTag();
				openImageViewer(index);
			}
		};

		// Drops drawables of earlier slider entries before removing them, so the slider is rebuilt
		// from empty.
		for (int i = 0; i < dotsContainer.getChildCount(); i++) {
			final ImageView dot = dotsContainer.getChildAt(i).findViewById(R.id.hotel_info_image_inner_img);
			dot.setImageDrawable(null);
			dot.destroyDrawingCache();
		}
		dotsContainer.removeAllViews();
		imagesScrollView.scrollTo(0, 0);

		if (imagesNames != null) {
			for (final String[] s : imagesNames) {
				View view;

				if (isTablet) {
					view = inflater.inflate(R.layout.hotel_info_image_inner_h, null);
					ImageView detailsBtn = view.findViewById(R.id.hotel_info_image_inner_details_btn_h);
					// The details button is twice the detail-view dimension, square, and anchored
					// bottom-right.
					int size_view = (int)getResources().getDimension(R.dimen.hotel_info_detail_view_size_h) * 2;
					FrameLayout.LayoutParams paramsTablet = new FrameLayout.LayoutParams(size_view, size_view);
					paramsTablet.rightMargin = (int)(8.0f * displayMetrics.density);
					if(layoutSizeMode == 2){
						paramsTablet.rightMargin = (int)(16.0f * displayMetrics.density);
					}
					paramsTablet.gravity = Gravity.END | Gravity.BOTTOM;
					detailsBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					detailsBtn.setLayoutParams(paramsTablet);
					detailsBtn.setContentDescription(getString(R.string.ally_image_details, currentKey));

					ImageView imageInfoView = view.findViewById(R.id.hotel_info_image_info_h);

					final String imageInfo = imagesInfos.get(currentKey - 1);
					if (imageInfoView != null && imageInfo != null) {
						imageInfoView.setVisibility(View.VISIBLE);

						FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
								(int) (getResources().getDimension(R.dimen.hotel_info_detail_view_size_h) * 1.4f), (int) (getResources().getDimension(R.dimen.hotel_info_detail_view_size_h) * 1.4f));
						// Puts the info icon just left of the details button. For example, a 16 px
						// margin and a 96 px button give a right margin of 16 × 2 + 96 = 128 px.
						layout.rightMargin = paramsTablet.rightMargin * 2 + size_view;
						// Lifts the icon by 22% of its own height.
						layout.bottomMargin = (int)((layout.height) * .22f);
						layout.gravity = Gravity.END | Gravity.BOTTOM;
						imageInfoView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageInfoView.setLayoutParams(layout);
						imageInfoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(HotelInfoPOIBusinessActivity.this, imageInfo);
							}
						});
					}

					final ImageView img = view.findViewById(R.id.hotel_info_image_inner_img);
					img.setContentDescription(getString(R.string.ally_image_preview, currentKey));

					// A single portrait image stretches the slider, dots, wrapper and image to the
					// full screen width with no padding.
					if (imagesNames.size() == 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						RelativeLayout.LayoutParams imagesScrollViewParams = new RelativeLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						imagesScrollView.setLayoutParams(imagesScrollViewParams);

						FrameLayout.LayoutParams dotsLayoutParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						dotsContainer.setLayoutParams(dotsLayoutParams);

						LinearLayout.LayoutParams hotel_info_image_wrap_layout_params = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						FrameLayout hotel_info_image_wrap_layout = view.findViewById(R.id.hotel_info_image_wrap);
						hotel_info_image_wrap_layout.setPadding(0, 0, 0, 0);
						hotel_info_image_wrap_layout.setLayoutParams(hotel_info_image_wrap_layout_params);

						FrameLayout.LayoutParams paramsFull = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, (int) getResources().getDimension(R.dimen.hotel_info_detail_view_size_h_full_screen_portrait));
						paramsFull.bottomMargin = (int) getResources().getDimension(R.dimen.hotel_info_detail_view_size_h);

						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						img.setLayoutParams(paramsFull);
					} else if (imagesNames.size() > 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						FrameLayout.LayoutParams paramsFull = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, (int) getResources().getDimension(R.dimen.hotel_info_detail_view_size_h_full_screen_portrait));
						paramsFull.bottomMargin = (int) getResources().getDimension(R.dimen.hotel_info_detail_view_size_h);

						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						img.setLayoutParams(paramsFull);

						ImageView fadeImageView = view.findViewById(R.id.hotel_whiteBackground_h);
						if (fadeImageView != null) {
							FrameLayout.LayoutParams fadeLayoutParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, (int) (100f * displayMetrics.density));
							fadeLayoutParams.gravity = Gravity.BOTTOM;
							fadeLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.hotel_info_detail_view_size_h);
							fadeImageView.setAdjustViewBounds(true);
							fadeImageView.setLayoutParams(fadeLayoutParams);
							fadeImageView.setVisibility(View.VISIBLE);
						}
					}
					// Each name array holds one variant per ImageFilter, and the MOBILE ordinal
					// picks the variant to load. A null drawable leaves the layout's placeholder
					// in place.
					final Drawable imageDrawable = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(s[filter.ordinal()], img);
					if (imageDrawable != null)
						img.setImageDrawable(imageDrawable);
					img.setClickable(true);
					img.setFocusable(true);
					Drawable rippleImgBackground = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), R.drawable.hotel_business_image_selector_ripple_hotel, null);
					img.setForeground(rippleImgBackground);
					detailsBtn.setClickable(true);
					detailsBtn.setFocusable(true);
					Drawable rippleBackground = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), R.drawable.hotel_business_image_selector_ripple, null);
					detailsBtn.setForeground(rippleBackground);

					// Captured as a final so the details button opens the same image as a tap on
					// the image itself.
					final int imageIndex = currentKey - 1;
					img.setTag(imageIndex);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int index = (int) view.getTag();
							openImageViewer(index);
						}
					});
					detailsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openImageViewer(imageIndex);
						}
					});
				} else {
					view = inflater.inflate(R.layout.hotel_info_image_inner, null);
					View imageInfoView = view.findViewById(R.id.hotel_info_image_info);

					final String imageInfo = imagesInfos.get(currentKey - 1);
					if (imageInfoView != null && imageInfo != null) {
						imageInfoView.setVisibility(View.VISIBLE);
						imageInfoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(HotelInfoPOIBusinessActivity.this, imageInfo);
							}
						});
					}

					final ImageView img = view.findViewById(R.id.hotel_info_image_inner_img);
					img.setContentDescription(getString(R.string.ally_image_preview, currentKey));

					// Phone path: only mode 0 with one portrait image switches to full width.
					// Phone entries also hide the play overlay, since these are stills.
					if (layoutSizeMode == 0 && imagesNames.size() == 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						LinearLayout.LayoutParams imagesScrollViewParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						imagesScrollView.setLayoutParams(imagesScrollViewParams);

						FrameLayout.LayoutParams dotsLayoutParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						dotsContainer.setLayoutParams(dotsLayoutParams);

						LinearLayout.LayoutParams hotel_info_image_wrap_layout_params = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						FrameLayout hotel_info_image_wrap_layout = view.findViewById(R.id.hotel_info_image_wrap);
						hotel_info_image_wrap_layout.setPadding(0, 0, 0, 0);
						hotel_info_image_wrap_layout.setLayoutParams(hotel_info_image_wrap_layout_params);

						FrameLayout.LayoutParams paramsFull = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						img.setLayoutParams(paramsFull);
					}

					final Drawable imageDrawable = AppData.getInstance().getImageByName(s[filter.ordinal()], img);
					if (imageDrawable != null)
						img.setImageDrawable(imageDrawable);
					img.setClickable(true);
					img.setFocusable(true);
					Drawable rippleImgBackground = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), R.drawable.hotel_business_image_selector_ripple_hotel, null);
					img.setForeground(rippleImgBackground);

					img.setTag(currentKey - 1);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int index = (int) view.getTag();
							openImageViewer(index);
						}
					});

					View thePlay = view.findViewById(R.id.hotel_info_image_inner_play);
					thePlay.setVisibility(View.GONE);
				}
				dotsContainer.addView(view);
				currentKey++;
			}

			// Tablet dot indicators are made only for more than one image, one per image tagged
			// "0", "1" and so on. The first is tinted red, and the scroll listener receives the
			// screen width to track the current image.
			if (isTablet && imagesContainer != null) {
				if (imagesNames.size() > 1) {
					imagesContainer.setVisibility(View.VISIBLE);

					float det_view_size_full_s = getResources().getDimension(R.dimen.hotel_info_detail_view_size_h);

					imagesContainer.setPadding(0, 0, 0, (int) (det_view_size_full_s * 1.3f));
					imagesContainer.removeAllViews();

					int det_view_size_tab_s = (int) (getResources().getDimension(R.dimen.hotel_info_detail_view_size_h) * 0.6f);

					for (int i = 0; i < imagesNames.size(); i++) {
						final ImageView dotsImageView = new ImageView(this);

						dotsImageView.setImageResource(R.drawable.hotel_business_image_slider_item_dot_default_h);

						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(det_view_size_tab_s, det_view_size_tab_s);

						dotsImageView.setLayoutParams(param);
						dotsImageView.setTag("" + i);

						imagesContainer.addView(dotsImageView, i);
					}

					imagesContainer.requestLayout();

					final int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;

					ImageView start = (ImageView) imagesContainer.getChildAt(0);
					start.setColorFilter(Color.argb(255, 220, 56, 65));

					imagesScrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollIndicatorListener(screenWidth, 2, HotelInfoPOIBusinessActivity.this));
				}
			}

			// Emptied once the slider is built. Nothing later reads it.
			imagesNames.clear();
		}

		// Video thumbnails follow the images with their play overlay visible. Their indexes
		// continue from the last image, so the viewer opens them after the stills.
		for (final Drawable s : videoThumbnailsList) {
			View view = inflater.inflate(R.layout.hotel_info_image_inner, null);

			final ImageView img = view.findViewById(R.id.hotel_info_image_inner_img);
			img.setImageDrawable(s);
			img.setTag(currentKey - 1);
			img.setOnClickListener(listener);

			View thePlay = view.findViewById(R.id.hotel_info_image_inner_play);
			thePlay.setVisibility(View.VISIBLE);

			dotsContainer.addView(view);
			currentKey++;
		}

		videoThumbnailsList.clear();

		if (scrollView != null) {
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 1));
		}

		bodyText.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));

		// This local shadows the inherited static displayMetrics. Dividing by density gives dp,
		// for example 1280×800 px at density 2 gives 640×400 dp. That gets text size 16, because
		// both sides must exceed 500 dp for size 20.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float bodyTextWidth = displayMetrics.widthPixels / displayMetrics.density;
		float bodyTextHeight = displayMetrics.heightPixels / displayMetrics.density;
		if (newText != null && !newText.isEmpty()) {
            if (bodyTextWidth > 500 && bodyTextHeight > 500) {
                bodyText.setTextSize(20);
            } else {
                bodyText.setTextSize(16);
            }
            // Flag 0 parses the HTML in legacy mode. The wrapper body only sets zero margins and a
            // transparent background.
            Spanned spanned = Html.fromHtml("<html><body style='margin:0;padding:0;background-color:transparent' >" + newText +
                                                     "</body></html>", 0);
	        // These detect links, hashtags and mentions in the raw HTML. A match only sets
	        // hasWebsite, which makes onStart bind the service.
	        String[] patterns = {
                    "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
                    "#[\\w]+",
                    "@[\\w]+"
            };
            for (String pattern : patterns) {
                if (Pattern.compile(pattern).matcher(newText).find()) {
                    hasWebsite = true;
	                break;
                }
            }
            bodyText.setLinksClickable(true);
            bodyText.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
            // The movement method is a shared instance, so values left by other screens are reset
            // before it handles this body's links.
            InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
            InternalBrowserMovementMethod.sharedInstance().caseId = null;
            bodyText.setText(spanned);
        }

		boolean isOfflineCache = isOfflineDownloadAvailable;
		final RelativeLayout hotel_info_image_scroll_arrow_container = findViewById(R.id.hotel_info_image_scroll_arrow_container);
		final HorizontalScrollView hotel_info_tags_container = findViewById(R.id.hotel_info_tags);

		// Offline in online view mode, both the arrow container and the tag strip are hidden and
		// no tags are loaded.
		if (isOfflineCache) {
			if (hotel_info_image_scroll_arrow_container != null) {
				hotel_info_image_scroll_arrow_container.setVisibility(View.GONE);
			}
			if (hotel_info_tags_container != null) {
				hotel_info_tags_container.setVisibility(View.GONE);
			}
		} else {
			if (hotel_info_image_scroll_arrow_container != null) {
				hotel_info_image_scroll_arrow_container.setVisibility(View.VISIBLE);
			}
			if (hotel_info_tags_container != null) {
				hotel_info_tags_container.setVisibility(View.VISIBLE);
			}

			try {
				tagsContainer.removeAllViews();

				ArrayList<ILabelledImage> labelled;
				// Tags are resolved from the current database by the item's tag ids. Any failure
				// here is logged, and setup continues without tags.
				labelled = GlobalSearchHelper.getFromCurrentDbByIds(poiItem.poi.getTags());

				LinearLayout.LayoutParams params = createTagParams();
				ArrayList<View> views = createImageViews(params, labelled);
				for (int i = 0; i < views.size(); i++) {
					tagsContainer.addView(views.get(i));
				}

				ImageView slider_arrow_left = findViewById(R.id.hotel_info_image_scroll_arrow_l);
				ImageView slider_arrow_right = findViewById(R.id.hotel_info_image_scroll_arrow_r);

				if (slider_arrow_left != null) {
					slider_arrow_left.setOnTouchListener(this);
				}
				if (slider_arrow_right != null) {
					slider_arrow_right.setOnTouchListener(this);
				}

				if (!isTablet) {
					updateArrowLayout(views.size(), params);
				}
			} catch (Exception ex) {
				FileLogger.logErrorWithThrowable("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
			}
		}

		if (wasLoaded) {
			if (!isTablet) {
				adjustCardLayout();
			}
		}
		// This runs in both the offline and the online branch, so the arrows receive this
		// activity's touch handler either way.
		ImageView slider_arrow_left = findViewById(R.id.hotel_info_image_scroll_arrow_l);
		ImageView slider_arrow_right = findViewById(R.id.hotel_info_image_scroll_arrow_r);

		if (slider_arrow_left != null) {
			slider_arrow_left.setOnTouchListener(this);
		}
		if (slider_arrow_right != null) {
			slider_arrow_right.setOnTouchListener(this);
		}

		// For cost-5 items without the special flag, email and web are cleared on the item's own
		// contact object. The onResume refresh therefore shows them cleared too.
		if (poiItem.poi.getContact() != null) {
			if (poiItem.getCost() == 5 && !isSpecial) {
				poiItem.poi.getContact().setEmail(null);
				poiItem.poi.getContact().setWeb(null);
			} else if (poiItem.poi.getContact().getWeb() != null && !poiItem.poi.getContact().getWeb().isEmpty()) {
				hasWebsite = true;
			}
		}
		updateContact(poiItem.poi.getContact());
		partnerButtonView.setInfo(poiItem.poi.getContact());
		updateAttachments(poiItem.poi.getAttachments());
		RouteController.getInstance().addListener(ConnectionEvent.class, contentListener);

		// Columns follow width in dp: above 1300 gives 5, above 900 gives 4, above 500 gives 3,
		// and otherwise 2. For example, 1000 dp gives 4.
		int columns = 2;
		if (bodyTextWidth > 900) {
			columns = 4;
		} else if (bodyTextWidth > 500) {
			columns = 3;
		}
		if (bodyTextWidth > 1300) {
			columns = 5;
		}
		specialItems = new ArrayList<>();
		ArrayList<AdvertisementItem> categoryAds = new ArrayList<>();
		// Keeps SPE and BNR advertisements whose landing is this item or whose target ids contain
		// it. landing is compared by calling equals on it, so it must not be null.
		for (AdvertisementItem item : AdvertisementManager.getInstance().getAdvertisements()) {
			if (item.type != null && (item.type.equals("SPE") || item.type.equals("BNR"))
					&& (item.landing.equals(poiId) || item.getTargetIds().contains(poiId))) {
				categoryAds.add(item);
			}
		}
		// With no matching items the grid container is hidden. Cost-5 items that are not special
		// also lose images, body and arrows.
		specialItems.addAll(categoryAds);
		if (specialItems.isEmpty()) {
			detailsContainer.setVisibility(View.GONE);
			if (poiItem.getCost() == 5 && !isSpecial) {
				imagesScrollView.setVisibility(View.GONE);
				bodyContainer.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				if (hotel_info_image_scroll_arrow_container != null) {
					hotel_info_image_scroll_arrow_container.setVisibility(View.GONE);
				}
			}
			// Returning here also skips the coupon setup below, so it runs only when at least one
			// matching special item exists.
			return;
		}
		 if (!isTablet) {
			 imagesScrollView.setPadding(0, AGActionBarActivity.spacingPx, 0, 0);
		 }

		 recyclerView.setPadding(AGActionBarActivity.spacingPx, 0, 0, 0);
		for (AdvertisementItem item : specialItems) {
			// Sets priority on the same item objects the AdvertisementManager list holds, not on
			// copies.
			item.priority = 9;
		}
		 recyclerView.setLayoutManager(new GridLayoutManager(this, columns));

		 recyclerView.setAdapter(new ContentAdapter(specialItems));

		 for (AdvertisementItem item : specialItems) {
			 // Coupons from each special item are filtered to the active ones and appended to
			 // those from the adId extra. onResume rebuilds the list from the adId extra and
			 // specialItems.
			 ArrayList<AdsAction> mappedCoupons = new ArrayList<>(item.adsActions);
			 mappedCoupons.retainAll(CouponAdsHelper.getInstance().getUnredeemedAdsActions());
			 couponIds.addAll(mappedCoupons);
		 }
		// couponIds already holds the adId coupons from earlier in onCreate, so this list combines
		// both sources.
		couponView.setCoupons(couponIds);

		// Cost-5 items opened without the special flag keep only title, contact and coupons
		// visible.
		if (poiItem.getCost() == 5 && !isSpecial) {
			imagesScrollView.setVisibility(View.GONE);
			bodyContainer.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			detailsContainer.setVisibility(View.GONE);
			if (hotel_info_image_scroll_arrow_container != null) {
				hotel_info_image_scroll_arrow_container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();

		// The body TextView was added in code, so it is removed here together with its container's
		// children.
		if (bodyContainer != null && bodyText != null)
			bodyContainer.removeAllViews();

		// Saves the item as the last page, which the back handler turns back into a search node
		// id. A download clears poiTracking first so the switched hotel starts without it.
		if (poiTracking) {
			if (poiId != null)
				PreferenceStore.instance.setLastPageId("poi" + ":" + poiId);
		}
		unbindServiceConnection();
	}

	@Override
	public final void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Rebuilt on every resume so coupons redeemed on another screen drop out of the view.
		couponIds.clear();
		Bundle extras = getIntent().getExtras();
		String adId = extras != null ? extras.getString("adId") : null;
		AdvertisementItem adItem = adId != null ? AdvertisementManager.getInstance().findAdvertisement(adId) : null;
		if (adItem != null) {
			ArrayList<AdsAction> ids = new ArrayList<>(adItem.adsActions);
			ids.retainAll(CouponAdsHelper.getInstance().getUnredeemedAdsActions());
			couponIds.addAll(ids);
		}
		// specialItems is non-null after a full onCreate even when empty. In that case only the
		// adId coupons are shown.
		if (specialItems != null && couponView != null) {
			for (AdvertisementItem item : specialItems) {
				ArrayList<AdsAction> mappedCoupons = new ArrayList<>(item.adsActions);
				mappedCoupons.retainAll(CouponAdsHelper.getInstance().getUnredeemedAdsActions());
				couponIds.addAll(mappedCoupons);
			}
			couponView.setCoupons(couponIds);
		}

		// Refreshes contact, partner button and attachments so any change to the item made while
		// paused is shown.
		updateContact(poiItem.poi.getContact());
		partnerButtonView.setInfo(poiItem.poi.getContact());
		updateAttachments(poiItem.poi.getAttachments());
		isPaused = false;

		if (!isTablet) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new TaskRunnable(this, 27));
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		poiTracking = true;

		// firstRun is inherited state. The service is bound once, and only for items with links or
		// a web address.
		if (!firstRun && hasWebsite) {
			ensureServiceBound();
			firstRun = true;
		}
	}

	@Override
	public final void onTagClick(View view, String uid) {
		// Collects the ids of every action of every advertisement, regardless of redemption state.
		final ArrayList<String> unredeems = new ArrayList<>();
		List<AdvertisementItem> advertisements = AdvertisementManager.getInstance().getAdvertisements();
		for (AdvertisementItem advertisement : advertisements) {
			for (AdsAction action : (List<AdsAction>) advertisement.adsActions) {
				unredeems.add(action.getId());
			}
		}
		// A uid that is an action id opens coupon activation for it. Otherwise the uid is treated
		// as an advertisement id.
		if (unredeems.contains(uid)) {

			HashMap<String, Object> intentBundle = new HashMap<>();
			intentBundle.put("couponId", uid);
			startActivityByName(".hotels.HotelInfoCouponActivationActivity",  intentBundle);

		} else {
			AdvertisementItem adv = AdvertisementManager.getInstance().findAdvertisement(uid);
			if (adv != null) {
				// Only advertisements aimed at this item rebuild the offers node. The node is
				// marked with isOffersNode, getting a new params map if it had none.
				if (adv.landing.equals(poiId) || adv.getTargetIds().contains(poiId)) {
					String advNodeId = AppData.getInstance().getOffersRootNodeId();
					if (advNodeId != null && !advNodeId.isEmpty()) {
						final Node advNode = AppData.getInstance().getNodeById(advNodeId);
						if (advNode != null) {
							if (advNode.getParams() == null) {
								advNode.setParams(new HashMap<>());
							}
							advNode.getParams().put("isOffersNode", true);
							AdvertisementManager.getInstance().buildOffersNode(advNode);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns square tag sizes derived from the hotel_info_max_paddings dimension. On tablets the
	 * size is that dimension divided by 5.4 in mode 0 or by 5 otherwise, with a 12 or 20 dp right
	 * margin.
	 */
	public final LinearLayout.LayoutParams createTagParams() {
		if (isTablet) {
			int size = 0;
			int marginRight = 0;
			int marginLeft = 0;
			if (layoutSizeMode == 0){
				size = (int)(AGApplication.instance.getResources().getDimension(R.dimen.hotel_info_max_paddings) / 5.4f);

				marginRight = (int)(12.0f * displayMetrics.density);
			} else {
				size = (int)(AGApplication.instance.getResources().getDimension(R.dimen.hotel_info_max_paddings) / 5.0f);

				marginRight = (int)(20.0f * displayMetrics.density);
			}

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
			p.leftMargin = marginLeft;
			p.rightMargin = marginRight;
			return p;
		} else {
			LinearLayout.LayoutParams p;
			int paddings = 0;
			int sideMargin = 0;
			if (layoutSizeMode == 0){
				// Phone mode 0: for example, a 400 px dimension gives an 80 px tag with 10 px side
				// margins and an itemSpacing of 100 px.
				paddings = (int) (AGApplication.instance.getResources().getDimension(R.dimen.hotel_info_max_paddings) / 5f);
				sideMargin = paddings / 8;
				p = new LinearLayout.LayoutParams(paddings, paddings);
				p.leftMargin = sideMargin;
				p.rightMargin = sideMargin;
			} else {
				// Other phone modes: 400 px gives a 100 px tag, sideMargin 16 and actual margins
				// of 8. itemSpacing uses the full sideMargin, giving 132.
				paddings = (int) (AGApplication.instance.getResources().getDimension(R.dimen.hotel_info_max_paddings) / 4f);
				sideMargin = paddings / 6;
				p = new LinearLayout.LayoutParams(paddings, paddings);
				p.rightMargin = p.leftMargin = sideMargin / 2;
			}

			itemSpacing = paddings + sideMargin * 2;

			// Places the arrow container below the tag row with twice the side margin on top.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.hotel_info_image_scroll_arrow_container);
			if (relativeLayout != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = sideMargin * 2;
				relativeLayout.setLayoutParams(params);
			}
			return p;
		}
	}

	public final void updateAttachments(List attachments) {
		// Null and empty lists both hide the attachments view.
		if (attachments == null || attachments.isEmpty()) {
			attachmentsView.setVisibility(View.GONE);
		} else {
			attachmentsView.setVisibility(View.VISIBLE);
			attachmentsView.showAttachments(poiItem.poi.getId(), attachments);
		}
	}

	/**
	 * Compares the room the tags need with the screen width minus two slots. For example, at 1080
	 * px with a 100 px spacing there are 880 px. Seven tags need 700 and are centred with no
	 * arrows, while nine need 900 and show arrows with the row pushed to the end.
	 */
	public final void updateArrowLayout(int collapsed, LinearLayout.LayoutParams params) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int needed = collapsed * itemSpacing;
		int space = (metrics.widthPixels - itemSpacing * 2);

		ImageView left = (ImageView) findViewById(R.id.hotel_info_image_scroll_arrow_l);
		ImageView right = (ImageView) findViewById(R.id.hotel_info_image_scroll_arrow_r);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		if (space > needed) {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);

			int params_tile = itemSpacing;

			// Both arrows get the left-side params first, and the right arrow is then given its
			// own end-aligned params.
			RelativeLayout.LayoutParams layoutLeft = new RelativeLayout.LayoutParams(params_tile, params_tile);
			layoutLeft.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
			layoutLeft.addRule(RelativeLayout.CENTER_VERTICAL);
			left.setLayoutParams(layoutLeft);
			right.setLayoutParams(layoutLeft);

			RelativeLayout.LayoutParams layoutRight = new RelativeLayout.LayoutParams(params_tile, params_tile);
			layoutRight.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
			layoutRight.addRule(RelativeLayout.ALIGN_PARENT_END);
			layoutRight.addRule(RelativeLayout.CENTER_VERTICAL);
			right.setLayoutParams(layoutRight);

			layoutParams.gravity = Gravity.END;
		}
		tagsContainer.setLayoutParams(layoutParams);
	}

	public final void updateContact(Contact contact) {
		// A null contact hides the details view. A missing details view makes the whole call a
		// no-op.
		if (contact == null || detailsView == null) {
			if (detailsView != null) {
				detailsView.setVisibility(View.GONE);
			}
		} else {
			detailsView.setVisibility(View.VISIBLE);
			detailsView.setInfo(contact);
			// Tablets recolour the country labels that setInfo has just filled.
			if (isTablet) {
				TextView text = (TextView) findViewById(R.id.detail_country);
				if (text != null) {
					text.setTextColor(getResources().getColor(R.color.hotels_list_title));
				}

				text = (TextView) findViewById(R.id.detail_country_info);
				if (text != null) {
					text.setTextColor(getResources().getColor(R.color.hotels_list_title));
				}
			}
		}
	}

	/**
	 * Plays the inherited click animation before starting the map.
	 */
	public void showOnMapOrAnimation(View v) {
		if (v == null)
			return;
		v.startAnimation(clickAnimation);
		showOnMap(v);
	}

	public void showOnMap(View v) {

		// Offline, the map opens only when the current city's view mode is "100". Without a stored
		// city id the check is skipped and the map opens anyway.
		if (!AppState.isNetworkAvailable()) {
			String cityId = PreferenceStore.instance.getDestinationId();
			HashMap<String, String> cityViewModes = PreferenceStore.instance.getStringMap("citiesViewMode");
			if (cityId != null) {
				if (cityViewModes.get(cityId) == null || !cityViewModes.get(cityId).equals("100")) {
					AGActionBarActivity.showToast(getResources().getString(R.string.info_title_no_internet_connection));
					return;
				}
			}
		}

		Intent i = new Intent(this, FastMapActivity.class);
		Bundle bundle = new Bundle();
		// The map screen is asked to zoom to this item with route id 0, and is told when the item
		// came from search.
		if (searchItemOpened)
			bundle.putBoolean("search_item", true);
		bundle.putBoolean("zoomToPoi", true);
		bundle.putInt("key_route_id", 0);
		bundle.putString("poiId", poiId);
		i.putExtras(bundle);
		startActivity(i);
	}

	public void onDownloadHotelButtonPressed(View v) {
		if (!AppState.isNetworkAvailable()) {
			AGActionBarActivity.showToast(getResources().getString(R.string.info_title_no_internet_connection));
			return;
		}
		// Nothing happens without a non-empty hotel id in the item's QR data. Everything below
		// rewrites the app's stored state to that hotel.
		if ( poiItem != null && poiItem.poi.getQrCodeData() != null && poiItem.poi.getQrCodeData().getHotelId() != null && !poiItem.poi.getQrCodeData().getHotelId().isEmpty() ){
			String prevHotelId = null;
			boolean isThisTheLast = false;

			if (PreferenceStore.instance.getHotelId() != null) {
				prevHotelId = PreferenceStore.instance.getHotelId();
			}

			// Clears the loaded container, destination, filters and update handler before the new
			// hotel id is stored, so no data from the old context is reused.
			AppData.getInstance().setContainer(null);
			AppData.getInstance().setDestination(null);
			AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
			AppData.getInstance().setMapOfNodeFilters(null);
			AppData.getInstance().setMapFilter(null);
			AppData.getInstance().setCurrentSubDestinationId(null);
			PreferenceStore.instance.setLastPageId(null);
			AppData.getInstance().clearAppDataUpdateHandler();
			AppData.getInstance().stopAppDataUpdate();

			PreferenceStore.instance.setHotelId(poiItem.poi.getQrCodeData().getHotelId());

			try {
				FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
			} catch (Exception ex) {
				ex.toString();
			}

			// A missing or empty language falls back to "en", and a missing password falls back to
			// a fixed default.
			if (poiItem.poi.getQrCodeData().getHotelLanguage() != null && !poiItem.poi.getQrCodeData().getHotelLanguage().toString().isEmpty()) {
				PreferenceStore.instance.setHotelLanguage(poiItem.poi.getQrCodeData().getHotelLanguage().toString());
			} else {
				PreferenceStore.instance.setHotelLanguage("en");
			}

			if (poiItem.poi.getQrCodeData().getHotelPassword() != null && !poiItem.poi.getQrCodeData().getHotelPassword().isEmpty()) {
				PreferenceStore.instance.setHotelPassword(poiItem.poi.getQrCodeData().getHotelPassword());
			} else {
				PreferenceStore.instance.setHotelPassword("000");
			}
			PreferenceStore.instance.setHotelName(poiItem.poi.getQrCodeData().getHotelName());
			PreferenceStore.instance.setHotelImage(poiItem.poi.getQrCodeData().getHotelImage());
			PreferenceStore.instance.setHotelCityId(PreferenceStore.instance.getDestinationIdOrEmpty());

			// The partner record is nine fields joined by "@@". Indexes 7 and 8 hold the page-turn
			// and cover animation values, kept from any earlier record. A shorter record throws,
			// which is logged, and the defaults stay.
			String partnerDataString = PreferenceStore.instance.getStringMap("partnersData").get(PreferenceStore.instance.getHotelId());
			String pageTurnAnimation = "halfpage", coverAnimation = "cover";
			if (partnerDataString != null) {
				try {
					String[] partnerDataArray = partnerDataString.split("@@");
					pageTurnAnimation = partnerDataArray[7];
					coverAnimation = partnerDataArray[8];
				} catch (Exception ex) {
					FileLogger.logErrorWithThrowable("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
				}
			}
			String newPartnerDataString = PreferenceStore.instance.getHotelName() + "@@" + PreferenceStore.instance.getHotelLanguage() + "@@" +
					((SharedPreferences) PreferenceStore.instance.preferences).getString("hotel_password", "") + "@@" +
					PreferenceStore.instance.getHotelImage() + "@@" + System.currentTimeMillis() + "@@" + PreferenceStore.instance.getDestinationIdOrEmpty() + "@@" +
					PreferenceStore.instance.getCurrentLanguage() + "@@" + pageTurnAnimation + "@@" + coverAnimation;

			// The new record replaces any earlier one for this hotel. The hotel is also taken off
			// the removed-partners map and the hidden chat list.
			HashMap<String, String> downloadedPartners = PreferenceStore.instance.getStringMap("partnersData");
			downloadedPartners.put(PreferenceStore.instance.getHotelId(), newPartnerDataString);

			HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners");
			removedPartners.remove(PreferenceStore.instance.getHotelId());
			PreferenceStore.instance.putJsonMap(removedPartners, "removedPartners");

			PreferenceStore.instance.putJsonMap(downloadedPartners, "partnersData");

			AGActionBarActivity.removePartnerFromHiddenChat(PreferenceStore.instance.getHotelId());

			if (prevHotelId != null) {
				isThisTheLast = prevHotelId.equals(PreferenceStore.instance.getHotelId()) ? true : false;
			}

			String firstPartnerId = PreferenceStore.instance.getFirstDownloadPartner();

			// The hotel becomes the second download partner only when a first one is stored and
			// differs from it.
			if (firstPartnerId != null) {
				if (!poiItem.poi.getQrCodeData().getHotelId().equals(firstPartnerId)) {
					PreferenceStore.instance.setSecondDownloadPartner(poiItem.poi.getQrCodeData().getHotelId());
				}
			}

			// The content path is built from the new hotel id. The container is marked not
			// updated, and any existing hotel DAO is dropped.
			String OBB_URI = "https://content.example/static/mtg/output//" + PreferenceStore.instance.getHotelId() + "/";
			PreferenceStore.instance.setObbUriPath(OBB_URI);
			AppData.getInstance().setWasContainerUpdated(false);
			if (AppData.getInstance().getContainer() != null) {
				AppData.getInstance().getContainer().hotelDAO = null;
			}
			Random random = new Random();
			final StringBuilder builder = new StringBuilder(10);
			final int lengthThreadName = 10;

			// Builds a 10-letter lower-case thread name. 97 + floor(nextFloat × 26) always falls
			// in 'a'..'z'.
			for (int i = 0; i < lengthThreadName; i++) {
				builder.append((char) (97 + (int) (random.nextFloat() * 26)));
			}

			String threadName = builder.toString();
			HandlerThread thread = new HandlerThread(threadName);
			thread.start();
			Looper looper = thread.getLooper();
			Handler handler = new Handler(looper);
			handler.post(new ThreadQuitRunnable(thread, 0));
			// Resets the partner request count to 1 before the partner context is refreshed, then
			// stores the current time as the last container fill.
			FirebaseService.partnerRequestCount.set(1);
			FirebaseService.refreshPartnerContext();
			PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
			poiTracking = false;
			Intent i = new Intent(HotelInfoPOIBusinessActivity.this, HotelInfoHotelAndCityEnterActivity.class);
			// Clearing the task means this screen and the back stack are replaced by the hotel
			// entry screen. The extras start the full data load and the hotel content
			// automatically.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Bundle b = new Bundle();
			b.putBoolean("startGetFullCouchJson", true);
			b.putBoolean("hotelContentAutoStart", true);
			i.putExtras(b);
			startActivity(i);
			finish();
			overridePendingTransition(defaultValue, defaultValue);
		}
	}

	/**
	 * The viewer receives the item id, the image index counted from 0 across images and then
	 * videos, and the title.
	 */
	public final void openImageViewer(final int index) {
		final Intent i = new Intent(HotelInfoPOIBusinessActivity.this, HotelInfoInformationActivity.class);
		Bundle b = new Bundle();
		b.putString("poiId", poiItem.poi.getId());
		b.putInt("node_image_index", index);
		b.putString("documentNumber", "images_from_poi");
		b.putString("activityTitle", poiItem.poi.getTitle());
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// This local is the horizontal scroll view that wraps the tags, not the inner row held by
		// the field of the same name.
		HorizontalScrollView tagsContainer = findViewById(R.id.hotel_info_tags);

		isPaused = true;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// isScrolling blocks a second ACTION_DOWN from starting another animator until
				// ACTION_UP or ACTION_CANCEL clears it.
				if (!isScrolling) {
					// The "ipla" arrow scrolls toward the start and "ipra" toward the end. Each
					// targets a point past that end, so the strip keeps moving for the whole
					// 3-second press.
					if (v.getTag().equals("ipla")) {
						scrollAnimator = ObjectAnimator.ofInt(tagsContainer, "scrollX", -3000);
						scrollAnimator.setDuration(3000 );
						scrollAnimator.start();
					} else if (v.getTag().equals("ipra") ) {
						try {
							View child = tagsContainer.getChildAt(0);
							// Without a child to measure, the exception path falls back to a fixed
							// 3000 px target.
							scrollAnimator = ObjectAnimator.ofInt(tagsContainer, "scrollX", child.getWidth() + 3000);
						} catch (Exception ex) {
							scrollAnimator = ObjectAnimator.ofInt(tagsContainer, "scrollX", 3000);
						}
						scrollAnimator.setDuration(3000);
						scrollAnimator.start();
					}
					isScrolling = true;
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (scrollAnimator != null) {
					scrollAnimator.cancel();
					scrollAnimator = null;
				}
				v.invalidate();
				isScrolling = false;
				return true;
		}
		// Every event is consumed, so the arrows never pass touches on to other handlers.
		return true;
	}

	@Override
	public final Drawable getIcon() {
		// Tablets show no toolbar icon, only a transparent drawable.
		if (isTablet)
			return new ColorDrawable(0x00FFFFFF);

		ImageView img = findViewById(R.id.toolbar_icon);
		if (img != null && useSystemBar) {
			img.setAlpha(1f);
			// Order of preference: the city logo, then the destination image name with "mobile"
			// replaced by "tablet", then a translucent grey fill.
			Drawable imageSystemBar =  AGActionBarActivity.loadCityLogoDrawable();
			if (imageSystemBar != null)
				return imageSystemBar;

			String cityIdentifier;
			if (AppData.getInstance().getDestination() != null && androidx.recyclerview.widget.ViewHelpers.destinationImages() != null) {
				String[] cityIdentifiers = androidx.recyclerview.widget.ViewHelpers.destinationImages();
				if (cityIdentifiers != null && cityIdentifiers.length > 0) {
					cityIdentifier = cityIdentifiers[0];
				} else {
					cityIdentifier = null;
				}
			} else {
				cityIdentifier = PreferenceStore.instance.getDestinationImage();
			}

			Drawable background = null;
			if (cityIdentifier != null && !cityIdentifier.isEmpty() && !cityIdentifier.equals("null")) {
				String tabletIdentifier = cityIdentifier.replace("mobile", "tablet");
				background = AppData.getInstance().getBackgroundImageByName(tabletIdentifier, null, null, true, true, true, false);
			}
			if (background != null)
				return background;

			return new ColorDrawable(0xBB606060);
		}

		// Null when the toolbar icon view is missing or the system bar is off.
		return null;
	}
}
