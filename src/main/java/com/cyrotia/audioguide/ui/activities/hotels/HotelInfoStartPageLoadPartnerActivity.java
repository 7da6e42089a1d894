/*
 * Lets the user pick a destination and search its partners, or jumps straight to a partner's QR
 * data when started from a web link. onCreate reads the intent extras, inflates one of two layouts
 * and, if opened from the menu, attaches a services side fragment. It then starts one of three
 * network requests: a QR lookup for a destination/partner pair or a unified id, a device
 * registration first when no token or user id is stored, or an active-places request.
 * onPostExecute dispatches each result by its job id. pageState and the AppData skip-asking flag
 * carry state between these callbacks.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.HotelInfoRecyclerAdapter;
import app.monitor.AppState;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import util.StringUtils;
import app.listeners.DialogButtonListener;
import app.listeners.EditorActionListener;
import app.listeners.FilterTextWatcher;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerDataHolder;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DialogClickListener3;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.DeviceForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import crashlog.FileLogger;

public class HotelInfoStartPageLoadPartnerActivity
        extends HotelInfoParentForLoadPartnerActivity
        implements TagClickListener
{
   /**
    * 0 shows the city list and 1 the partner search for the city chosen in onTagClick;
    * onBackPressed drops from 1 back to 0 instead of finishing.
    */
   public int pageState = 0;  // 1 == partner list
   /**
    * Read from the "heightOfWelcomeLL" extra with default 1; only 0 picks the fast layout, where
    * none of the views in the else branch are looked up, so recyclerView, messageText,
    * loadingLayout and searchField stay null there.
    */
   public int welcomeHeight = 1;

   public String unifiedIdFromLink;
   /**
    * Each entry holds a partner's id, title and image URL from a "G_P" result; partnerAdapter is
    * built over this list, so clearing it and notifying the adapter empties the shown list.
    */
   public ArrayList<ParamTriple> partnerList;
   public HotelInfoRecyclerAdapter cityAdapter;
   public PartnerOffersAdapter partnerAdapter;
   public LinearLayout loadingLayout;
   public ImageView logoImage;
   public TextView messageText;
   public RecyclerView recyclerView;
   /**
    * Built in the "placesRequest" branch with a header filler at index 0; expandOrCollapseCountry
    * and onTagClick read it by position and by id.
    */
   public ArrayList<City> cities;
   /**
    * From the "isFromMenu" extra; it switches on the services side fragment, toolbar title and
    * terms area, and makes picking the current destination go home instead of reloading it.
    */
   public boolean isFromMenu = false;

   public static final int DEFAULT_PLACEHOLDER_INDEX = 0;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      showTermsItem = false;

      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         // Absent extras keep the defaults: welcomeHeight 1 (full layout) and isFromMenu false.
         welcomeHeight = extras.getInt("heightOfWelcomeLL", 1);
         isFromMenu = extras.getBoolean("isFromMenu", false);

         // The destinationId and partnerId are passed when the activity is opened from a web link.
         destinationIdFromLink = extras.getString("destinationIdFromWebLink", null);
         // pendingValue carries the partner id from the link; it is only used together with
         // destinationIdFromLink.
         pendingValue = extras.getString("partnerIdFromWebLink", null);
         unifiedIdFromLink = extras.getString("unifiedIdFromWebLink", null);
         subPartnerCityId = extras.getString("subPartnerCityId", null);
         subPartnerHotelId = extras.getString("subPartnerHotelId", null);
         isToSubs = extras.getBoolean("isToSubs", false);
      }

      // With the fast layout none of the lookups and listeners below run, but the network requests
      // after this block still start.
      if (welcomeHeight == 0) {
         setContentView(R.layout.hotel_info_with_load_partner_fast);
      } else {
         setContentView(R.layout.hotel_info_with_load_partner);
         loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
         logoImage = (ImageView) findViewById(R.id.hotelLogoImage);


         emptyLayout = (LinearLayout) findViewById(R.id.emptyViewLayout);

         messageText = (TextView) findViewById(R.id.cityLabel);
         LinearLayout hotelVentureLayout = (LinearLayout) findViewById(R.id.hotelVentureLayout);
         ImageView hotelVentureLogoImage = (ImageView) findViewById(R.id.hotelVentureLogoImage);
         // A link with both ids, or with a unified id, hides the venture branding because the
         // screen goes straight to the linked partner.
         if ((destinationIdFromLink != null && pendingValue != null) || unifiedIdFromLink != null) {
            hotelVentureLayout.setVisibility(View.GONE);
         }
         messageText.setVisibility(View.GONE);
         emptyLayout.setVisibility(View.GONE);
         loadingLayout.setVisibility(View.GONE);

         // The free text search area
         searchField = (EditText) findViewById(R.id.searchInputField);
         inputIcon = (ImageView) findViewById(R.id.searchInputIcon);
         searchField.addTextChangedListener(new FilterTextWatcher(this, 7));
         searchField.setOnEditorActionListener(new EditorActionListener(this, 4));

         LinearLayout termsLinearLayout = (LinearLayout) findViewById(R.id.termsLinearLayout);

         if (isFromMenu) {
            String title = getString(R.string.menu_item_partners_101);
            // A null state means a fresh start, so the fragment is added under tag "777". After
            // recreation the fragment manager has already restored it, so it is only looked up and
            // re-pointed at this new activity instance rather than added twice.
            if (savedInstanceState == null) {
               File file = new File(StringUtils.appendAndBuild(new StringBuilder().append(AppState.getStoragePath()),
                       File.separator, "servicesCache.json"));
               // && binds tighter than ||, so a non-empty cache file alone or a network connection
               // alone is enough to show the services fragment.
               if (file.exists() && file.length() != 0 || AppState.isNetworkAvailable()) {
                  CommonServicesListFragment iCma = new CommonServicesListFragment();
                  sideFragment = iCma;
                  iCma.parentActivity = this;
                  iCma.cacheFile = file;
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  fragmentManager.beginTransaction().add(R.id.side_activity_container, sideFragment, "777").commit();
               }else{
                  // Neither a usable cache nor a network connection: no fragment is created and
                  // services are marked unavailable.
                  servicesEnabled = false;
               }
            }else {
               try {
                  // If no fragment with tag "777" exists, the field access on null throws; the
                  // exception is logged and sideFragment is left null, which onBackPressed
                  // tolerates.
                  CommonServicesListFragment restored =
                          (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                  sideFragment = restored;
                  restored.parentActivity = this;
               }catch (Exception e){
                  FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity",
                          "Exception!!!", e);
               }

            }
            updateToolbarTitle(title);
            hotelVentureLayout.setVisibility(View.GONE);
            hotelVentureLogoImage.setVisibility(View.GONE);
         }else{
            termsLinearLayout.setVisibility(View.GONE);
         }

         pageState = 0;

         recyclerView = (RecyclerView) findViewById(R.id.cityRecyclerView);
         recyclerView.setNestedScrollingEnabled(false);
         recyclerView.setFocusable(false);
         recyclerView.setVisibility(View.VISIBLE);
         // gridSpan 1 gives a single-column grid when the city list arrives.
         gridSpan = 1;
      }

      if (AppState.isNetworkAvailable()) {
         RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.carouselMainLayout);
         if (mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
         // Opened with a link that carries a city and a partner id
         if (destinationIdFromLink != null && pendingValue != null) {
            // A stored token and user id both being non-empty means the device is already
            // registered, so the QR data can be requested directly.
            if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
               loadQrData(destinationIdFromLink, pendingValue);
            } else {
               // Register the device first; the ids travel along as auxiliary data
               String devId = AppState.getDeviceId();
               // Without a device id nothing can be registered, so only a toast is shown and no
               // request is made.
               if (devId != null) {
                  // The two ids travel as the auxiliary string "destination|partner"; the "R_A"
                  // branch splits it back, e.g. "A" and "B" become "A|B" and then ids[0]="A",
                  // ids[1]="B".
                  Object[] params = {new DeviceForm(devId),
                          StringUtils.concat(destinationIdFromLink, "|", pendingValue)};
                  executeTask(new HotelRequestTask(7), params,
                          "R_A");
               } else {
                  AGActionBarActivity.showToast(getString(R.string.error_no_device_24));

               }
            }

         }else if(unifiedIdFromLink != null) {
            if(!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
               requestQrData(new QRData(unifiedIdFromLink));
            }else {
               String devId = AppState.getDeviceId();
               if (devId != null) {
                  // Here the unified id itself is the auxiliary data; the "R_A_2" branch wraps
                  // whatever comes back in a QRData.
                  Object[] params = {new DeviceForm(devId),
                          unifiedIdFromLink};
                  executeTask(new HotelRequestTask(7), params,
                          "R_A_2");
               } else {
                  AGActionBarActivity.showToast(getString(R.string.error_no_device_24));

               }
            }
         }else {
            // Request the active destinations, including the scanned ones
            Map scannedCitiesList = PreferenceStore.instance.getStringMap("scannedCities");
            // Only the keys of the stored map are sent, as destination ids; the values are not
            // used.
            Set<String> scannedCitiesIds = scannedCitiesList.keySet();
            // The JSON body is built by string concatenation with ids inserted as they are; keys
            // "x" and "y" give {"withDestinationIds": ["x","y"], "getActive":"true"}, and an empty
            // map gives an empty array.
            String getPlacesRequestBody = "{\"withDestinationIds\": [";
            int counter = 0;
            for (String val : scannedCitiesIds) {
               if (counter > 0) getPlacesRequestBody += ",";
               getPlacesRequestBody += "\"" + val + "\"";
               counter++;
            }
            getPlacesRequestBody += "], \"getActive\":\"true\"}";
            // The job id "placesRequest" is what onPostExecute switches on to fill the city list.
            executeTaskIfPossible(new HotelRequestTask(18), getPlacesRequestBody, "placesRequest");
         }
      }else{
         // Without a network none of the requests run, so the lists stay empty until the activity
         // is opened again.
         AGActionBarActivity.showToast(getString(R.string.no_internet_supp));
      }
}

@Override
public final void onBackPressed() {

   // Back closes levels in order: a visible services side panel first, then the partner search
   // (pageState 1), and only then the activity.
   FrameLayout side_activity_container = (FrameLayout) findViewById(R.id.side_activity_container);
   if (sideFragment != null && sideFragment.getView() != null
           && sideFragment.getView().getVisibility() == View.VISIBLE && side_activity_container != null) {
      hideFragmentPanel();
   } else if (pageState == 1) {
      // Undoes what onTagClick set up: shows the city list again and clears the search results,
      // query, messages and selection.
      recyclerView.setVisibility(View.VISIBLE);
      loadingLayout.setVisibility(View.GONE);
      if (partnerList != null) partnerList.clear();
      if (partnerAdapter != null) partnerAdapter.notifyDataSetChanged();
      if (searchField != null) searchField.setText("");
      emptyLayout.setVisibility(View.GONE);
      messageText.setVisibility(View.GONE);
      selectedCityId = null;
      selectedHotelId = null;
      pageState = 0;
   } else {
      super.onBackPressed();
   }
}

@Override
public final void onPostExecute(Object response, String jobId) {
   if (response != null) {
      ResponseHolder result = (ResponseHolder) response;
      // A response code marks a failed request and takes precedence over any payload; the toast
      // appends the code to the error text.
      if (result.getResponseCode() != null) {
         AppData.getInstance().setSkipAskingAfterScan(false);
         AGActionBarActivity.showToast(getString(R.string.qr_code_14) + ", " + result.getResponseCode());
      } else if (result.getResponse() != null) {
         // A job id that matches no case does nothing here, and the skip-asking flag is then left
         // as it was.
         switch (jobId) {
            case "placesRequest":
               // The carousel layout made visible in onCreate serves as the progress indicator and
               // is hidden once places arrive.
               View progressBar = (RelativeLayout)findViewById(R.id.carouselMainLayout);
               if ( progressBar != null ) {
                  progressBar.setVisibility(View.GONE);
               }
               CitiesContainer citiesContainer = (CitiesContainer) result.getResponse();
               String lang = PreferenceStore.instance.getCurrentLanguage();
               // The language is set on the container before it is stored in AppData, and the list
               // below is then read back from AppData.
               citiesContainer.setLanguage(lang);
               AppData.getInstance().setCitiesInfo(citiesContainer);
               cities = new ArrayList<>();
               // The filler with view type 1 becomes the header row at index 0; the filter below
               // keeps it even though it has no id.
               City filler = new City();
               filler.setGuiViewType(1);
               cities.add(filler);
               cities.addAll(AppData.getInstance().getCitiesInfo());
               // Remove null entries, the hotel guide destination and id-less entries other than the header
               Iterator<City> ind = cities.iterator();
               // Null entries are removed, entries with the fixed destination id are removed, and
               // id-less entries survive only as view type 1 headers, so [header, null, fixed,
               // cityA, id-less row] becomes [header, cityA].
               while (ind.hasNext()) {
                  City next = ind.next();
                  if (next != null) {
                     if (next.getId() != null) {
                        if (next.getId().equals("6013cb190c0ab3a3829adfdc")) ind.remove();
                     } else if (next.getGuiViewType() != 1) {
                        ind.remove();
                     }
                  }else{
                     ind.remove();
                  }
               }
               cityAdapter = new HotelInfoRecyclerAdapter(this, cities);
               // In the fast layout there is no recycler; the cities are still stored in AppData
               // but not shown.
               if (recyclerView == null) {
                  AppData.getInstance().setSkipAskingAfterScan(false);
                  break;
               }
               // GridLayoutManager extends LinearLayoutManager, so the cast is valid; gridSpan 1
               // makes a one-column grid.
               RecyclerView.LayoutManager l_m = new GridLayoutManager(this, gridSpan);
               ((LinearLayoutManager) l_m).setSmoothScrollbarEnabled(false);
               recyclerView.setLayoutManager(l_m);
               RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
               // requireNonNull throws if the recycler has no animator; turning change animations
               // off stops notifyItemChanged in expandOrCollapseCountry from cross-fading the
               // toggled row.
               Objects.requireNonNull(itemAnimator);
               ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
               recyclerView.setAdapter(cityAdapter);
               recyclerView.setVisibility(View.VISIBLE);
               AppData.getInstance().setSkipAskingAfterScan(false);
               break;
            case "R_A":
               // Store the token and the user id of the registration
               HotelInfoPreferences.storeToken(((TokenHolder) result.getResponse()).getToken());
               HotelInfoPreferences.storeUserId(((TokenHolder) result.getResponse()).getUserId());
               try {
                  // A failure to enqueue the message-subscription worker is caught so that it
                  // cannot stop the QR lookup below.
                  FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);

               }catch (Exception e){
                  e.toString();
               }
               String idsStr = ((TokenHolder) result.getResponse()).getAuxiliaryData();
               try {
                  if (idsStr != null) {
                     // If the auxiliary string has no "|", ids[1] throws; the catch logs it and
                     // falls back to the current selection.
                     String[] ids = idsStr.split("\\|");
                     loadQrData(ids[0], ids[1]);
                  } else {
                     loadQrData(selectedCityId, selectedHotelId);
                  }
               }catch (Exception e) {
                  FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity",
                          "Exception!!! ", e);
                  loadQrData(selectedCityId, selectedHotelId);
               }
               AppData.getInstance().setSkipAskingAfterScan(false);
               break;
            case "R_A_2":
               // Store the token and the user id of the registration
               HotelInfoPreferences.storeToken(((TokenHolder) result.getResponse()).getToken());
               HotelInfoPreferences.storeUserId(((TokenHolder) result.getResponse()).getUserId());
               try {
                  FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);

               }catch (Exception e){
                  e.toString();
               }
               // idsStr is the variable declared in the "R_A" case; case labels share one switch
               // scope, so it is only reassigned here.
               idsStr = ((TokenHolder) result.getResponse()).getAuxiliaryData();
               try {
                  if (idsStr != null) {
                     requestQrData(new QRData(idsStr));
                  } else {
                     requestQrData(new QRData(unifiedIdFromLink));
                  }
               }catch (Exception e) {
                  FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity",
                          "Exception!!! ", e);
                  requestQrData(new QRData(unifiedIdFromLink));
               }
               AppData.getInstance().setSkipAskingAfterScan(false);
               break;
            case "scan":
               QRResponseDataHolder qrResponse = (QRResponseDataHolder) result.getResponse();
               // A hotel id of "-1" marks an invalid code: a one-button dialog is shown and
               // nothing is applied.
               final String qrHotelId = qrResponse.hotelId;

               final DialogManager dmg = DialogManagerHolder.instance;
               if (qrHotelId != null && qrHotelId.equals("-1")) {
                  dmg.createOneButtonDialog(HotelInfoStartPageLoadPartnerActivity.this,
                          getString(R.string.error_not_valid_894_1),
                          getString(R.string.error_not_valid_894_2), getString(R.string.ok_263),
                          new DialogButtonListener(19)).show();
                  // The skip flag is reset before this early return.
                  AppData.getInstance().setSkipAskingAfterScan(false);
                  return;
               }
               String fromCity = qrResponse.getHotelDestinationId();
               // A missing or empty destination falls back to the fixed destination id and is
               // written back, so applyQrResponse sees the same value.
               if (fromCity == null || fromCity.isEmpty()) {
                  fromCity = "6013cb190c0ab3a3829adfdc";
                  qrResponse.setHotelDestinationId(fromCity);
               }
               String currentDestId = PreferenceStore.instance.getDestinationIdOrEmpty();
               // Ask the user only if the scanned destination differs from the current one
               boolean ask = (!AppData.getInstance().isSkipAskingAfterScan() && currentDestId != null && !currentDestId.isEmpty() && !fromCity.equals(currentDestId));
               if (!ask) {
                  AppData.getInstance().setSkipAskingAfterScan(false);
                  applyQrResponse(qrResponse);
               } else {
                  // When either side is the fixed destination id, no dialog is shown: a scan of
                  // the fixed id while on another destination is re-checked under the current
                  // destination with the flag set, so if that result again arrives as "scan", ask
                  // is false and it is applied directly.
                  if (currentDestId.equals("6013cb190c0ab3a3829adfdc") || fromCity.equals("6013cb190c0ab3a3829adfdc")) {
                     if (!currentDestId.equals("6013cb190c0ab3a3829adfdc")) {
                        // Re-check the scanned hotel against the current destination
                        QRData qrCheck = new QRData(currentDestId, qrResponse.hotelId);
                        AppData.getInstance().setSkipAskingAfterScan(true);
                        requestQrData(qrCheck);
                     } else {
                        AppData.getInstance().setSkipAskingAfterScan(false);
                        applyQrResponse(qrResponse);
                     }
                  } else {
                     // Both destinations are specific ones: let the user stay or switch
                     String cityName = qrResponse.getDestinationName();
                     // Both ids are specific and different, so the user chooses: "stay" goes to
                     // DialogClickListener3 and "switch" to DialogClickListener with the current
                     // id. The flag is already clear here, because ask required it.
                     Dialog dialog = dmg.createTwoButtonDialog(HotelInfoStartPageLoadPartnerActivity.this,
                             "", getString(R.string.move_from_city_24,
                                     (cityName != null ? " " + getString(R.string.you_32) + " " + cityName : "")),
                             getString(R.string.stay_101), getString(R.string.switch_destination_102),
                             new DialogClickListener3(6,
                                     this, qrResponse),
                             new DialogClickListener(this, currentDestId, qrResponse, 3), R.layout.dialog_font);
                     // Touches outside the dialog do not close it, so one of the two buttons must
                     // be pressed.
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.show();
                  }
               }
               break;
            case "G_P":
               // Getting the list of Partners based on city and name
               PartnerDataHolder[] responseArray = (PartnerDataHolder[]) result.getResponse();
               // Old results are cleared before the new ones are checked, so an empty answer does
               // not leave stale partners on screen.
               if (partnerList != null) partnerList.clear();
               if (partnerAdapter != null) partnerAdapter.notifyDataSetChanged();
               messageText.setVisibility(View.VISIBLE);
               // A null array, a zero-length array or a null first element all count as no results
               // and show the empty layout.
               if (responseArray == null || responseArray.length <= 0 || responseArray[0] == null) {
                  emptyLayout.setVisibility(View.VISIBLE);
               } else {
                  try {
                     emptyLayout.setVisibility(View.GONE);
                     partnerList = new ArrayList<>();
                     // A partner whose fields throw is logged and skipped; the others are still
                     // listed.
                     for (PartnerDataHolder option : responseArray) {
                        try {
                           ParamTriple keeper = new ParamTriple();
                           keeper.first = option.getId();
                           keeper.second = option.getTitle();
                           keeper.third = option.getImageUrl();
                           partnerList.add(keeper);
                        } catch (Exception e) {
                           FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity",
                                   "Exception!", e);
                        }
                     }
                     messageText.setVisibility(View.GONE);
                     partnerAdapter = new PartnerOffersAdapter(this, this, partnerList);
                     LinearLayoutManager manager = new GridLayoutManager(this, 1);
                     manager.setSmoothScrollbarEnabled(false);
                     // Partners go into their own recycler, separate from the city list in
                     // recyclerView.
                     RecyclerView recycler = (RecyclerView) findViewById(R.id.partnersRecyclerView);
                     recycler.setNestedScrollingEnabled(false);
                     recycler.setLayoutManager(manager);
                     recycler.setAdapter(partnerAdapter);
                  } catch (Exception e) {
                     FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity",
                             "Exception!", e);
                     emptyLayout.setVisibility(View.VISIBLE);
                  }
               }

               AppData.getInstance().setSkipAskingAfterScan(false);
               break;
         }
      } else {
         // Neither a response code nor a payload arrived, so this counts as a failed lookup.
         AppData.getInstance().setSkipAskingAfterScan(false);
         if (result.getResponseCode() == null) AGActionBarActivity.showToast(getString(R.string.qr_code_14));
      }
   } else {
      AppData.getInstance().setSkipAskingAfterScan(false);
      AGActionBarActivity.showToast(getString(R.string.qr_code_14));
   }
}

/**
 * Time of the last accepted country toggle from SystemClock.elapsedRealtime, used to debounce
 * rapid taps.
 */
public long lastClickTime = 0;

public void expandOrCollapseCountry(View eventSource){
   if (eventSource != null) {
      // Taps within 1000 ms of the last accepted one are dropped; with an accepted tap at 5000 ms,
      // a tap at 5600 is ignored and one at 6100 is accepted. Ignored taps do not move
      // lastClickTime.
      if (lastClickTime != 0 && (SystemClock.elapsedRealtime() - lastClickTime < 1000)){
         return;
      } else {
         lastClickTime = SystemClock.elapsedRealtime();
         // The tapped view's tag holds the country id; a view without a tag changes nothing.
         String countryId = (String) eventSource.getTag();
         if (countryId != null) {
            boolean found = false;
            // The loop stops at the first non-matching row after a match, so it only toggles the
            // first contiguous run of rows with that country id.
            for (int i = 0; i < cities.size(); i++) {
               City city = cities.get(i);
               if (city.getCountryId() != null && city.getCountryId().equals(countryId)) {
                  found = true;
                  if (city.isExpanded()) {
                     city.setExpanded(false);
                  } else {
                     city.setExpanded(true);
                  }
                  // Only the changed row is refreshed, which the disabled change animation keeps
                  // from flickering.
                  cityAdapter.notifyItemChanged(i);
               } else if (found) {
                  break;
               }
            }
         }
      }
   }
}

/**
 * Column count for the city grid; onCreate sets it to 1 before the places request.
 */
public int gridSpan = 1;

@Override
public final void onTagClick(View eventSource, String destid) {
   City selectedCity = null;
   for (City c : cities) {
      if (c.getId() != null && c.getId().equals(destid)) {
         selectedCity = c;
         break;
      }
   }
   if (selectedCity != null) {
      messageText.setVisibility(View.VISIBLE);
      // The loading message is filled with the chosen city's name.
      String loadingCityMsg = String.format(getString(R.string.loading_city_msg_123), selectedCity.getName());
      messageText.setText(loadingCityMsg);
      // No message when the user picks the current city from the menu
      if (isFromMenu && destid.equals(PreferenceStore.instance.getDestinationIdOrEmpty()))
         messageText.setVisibility(View.GONE);
      // The city list is hidden and the search area shown; pageState 1 lets back reverse this.
      recyclerView.setVisibility(View.GONE);
      loadingLayout.setVisibility(View.VISIBLE);
      pageState = 1;
      selectedCityId = destid;
      // A new city clears any hotel chosen for the previous one.
      selectedHotelId = null;
   }
}

/**
 * Set by onTagClick and cleared on back; used for the partner search body, for onClickLoadCity and
 * as the fallback in the "R_A" branch.
 */
public String selectedCityId;
public String selectedHotelId;
/**
 * The destination id from a web link; together with pendingValue it picks the direct QR branch in
 * onCreate.
 */
public String destinationIdFromLink;

/**
 * Needs a network connection. From the menu, choosing the current destination just goes home;
 * otherwise the multi-city screen opens with the selected id under "cityId".
 */
public void onClickLoadCity(View eventSource) {
   if (AppState.isNetworkAvailable()) {
      if (isFromMenu && selectedCityId.equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
         // There is no point in reloading the current city
         if (isFromMenu && selectedCityId.equals(PreferenceStore.instance.getDestinationIdOrEmpty()))
            goHome(null);
      } else{
         // Starting the activity does not finish this one, so back returns to the current search.
         final Intent multiCityPartnersListIntent = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
         Bundle mySelectedCityPackage = new Bundle();
         mySelectedCityPackage.putString("cityId", selectedCityId);
         multiCityPartnersListIntent.putExtras(mySelectedCityPackage);
         startActivity(multiCityPartnersListIntent);
      }
   } else {
      AGActionBarActivity.showToast(getString(R.string.no_internet_supp));
   }
}

public EditText searchField;
/** The icon at the end of the search field: a clear icon while it holds text (FilterTextWatcher). */
// the search field's icon: the clear variant while the field has text
public ImageView inputIcon;

/**
 * Clears the shown results and the empty view first, then sends a partner search for the selected
 * city only if the trimmed query is long enough.
 */
public void onClickSearchGlass(View eventSource) {
   // Clear out results if any, since each new search will inflate it.
   if (partnerList != null) partnerList.clear();
   if (partnerAdapter != null) partnerAdapter.notifyDataSetChanged();
   if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
   if (messageText != null) messageText.setVisibility(View.VISIBLE);
   if (AppState.isNetworkAvailable()) {
      try {
         String query = searchField.getText().toString().trim();
         int len = query.length();
         // After trimming, an empty query sends nothing, 1 to 3 characters only warn, and 4 or
         // more are sent; "ab " trims to length 2 and just shows the toast.
         if (len > 0 && len < 4) {
            // Warn the user if the search string is too short
            AGActionBarActivity.showToast(getString(R.string.search_too_short_916));
         } else if (len >= 4) {
            try {
               // Escape the query so that it stays a valid JSON string
               String escapedQuery = query.replace("\\", "\\\\").replace("\"", "\\\"");
               StringBuilder requestBody = new StringBuilder();
               requestBody.append("{\"destinationId\":\"").append(selectedCityId).append("\"");
               requestBody.append(",\"partnerName\":\"").append(escapedQuery).append("\"");
               requestBody.append(",\"language\":\"").append(PreferenceStore.instance.getCurrentLanguage()).append("\"");
               requestBody.append("}");
               // The job id "G_P" routes the result to the partner-list branch of onPostExecute.
               executeTaskIfPossible(new HotelRequestTask(17), requestBody.toString(), "G_P");
            } catch (Exception e) {
               AGActionBarActivity.showToast(getString(R.string.internal_error));
            }
         }
      } catch (Exception e) {
         FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
      }
   } else {
      AGActionBarActivity.showToast(getString(R.string.no_internet_supp));
   }
}

/**
 * Shown when a partner search returns nothing; hidden when a search starts or on back.
 */
public LinearLayout emptyLayout;

/**
 * Gives a layout back button the same multi-level behaviour as the system back key.
 */
public void onClickBack(View eventSource) {
   onBackPressed();
}

public void noAction(View eventSource) {
   // This method does nothing
}
}
