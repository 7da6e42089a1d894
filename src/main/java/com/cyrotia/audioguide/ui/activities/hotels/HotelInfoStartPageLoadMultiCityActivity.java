/*
 * Shows a loading screen with a status line while it settles which city to enter and in which
 * language, then restarts into HotelInfoHotelAndCityEnterActivity as the root of a fresh task.
 * onCreate takes one of three paths: with a new language it sends an "N_L" confirm plus a
 * destination load; without a stored token or user id it registers the device with "R_A";
 * otherwise it reuses the city's "@@"-joined entry in the "citiesData" map or asks the server with
 * "G_C" or "G_C_N_L". The "R_A" reply chains into "G_C", so registration always comes before the
 * city is confirmed. Each confirm reply updates PreferenceStore maps and AppData, posts an
 * ActionRunnable on a one-shot HandlerThread and starts the enter activity. The six-part city
 * entry written in onPostExecute is the same format that onCreate splits and reads back.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.ConfirmDataForm;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.misc.Language;

import advertisements.AdvertisementManager;
import app.audio.CommentCallback;
import app.audio.TtsHelper;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import app.request.NodeRequestTask;
import app.tasks5.ActionRunnable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loading screen shown while a city is confirmed, entered from cache or switched to a new
 * language. Server replies come back in onPostExecute, keyed by the request tag passed to
 * executeTask.
 */
public class HotelInfoStartPageLoadMultiCityActivity extends AsyncTaskActivity {
    public String cityId;          /// passed as extra parameter
    public String nodeId;          /// passed as extra parameter
    /**
     * Set to cityId on the token path of onCreate and read again when the "R_A" reply builds its
     * follow-up "G_C" form, which is the only way that reply learns which city was requested.
     */
    public String destinationId;
    /**
     * Read from PreferenceStore in onCreate and sent only with the "N_L" confirm form.
     */
    public String hotelId;
    /**
     * Passed as the first argument of the DestinationLoadTask built on the language-change path.
     */
    public static final int ZERO_VALUE = 0;
    /**
     * Stays null unless the "newLang" extra is present; a non-null value selects the
     * language-change path in onCreate and is later handed to applyLocale and stored as
     * "lang_at_last_change".
     */
    public String newLanguage;
    /**
     * Copied from the extra and forwarded unchanged on every intent that starts the enter
     * activity.
     */
    public boolean autoReturnToCitiesList;
    /**
     * Forwarded to the enter activity only when true; a false value adds no extra at all.
     */
    public boolean showCityInUpperContainer;

    /**
     * Builds the loading view and text, blocks the back gesture, then starts exactly one of the
     * request paths; its requests are answered later in onPostExecute, so this method only fires
     * them and returns.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only changes which status text is shown, and only for the one city id checked below.
        boolean removing = false;
        showLeftPanel = false;
        showFooterPanel = false;

        // Read once and used both to pick the screen side that scales the image and to square the
        // image in landscape.
        int orientation=this.getResources().getConfiguration().orientation;

        // Cleared so that a launch without extras falls through to the confirm path rather than
        // the language path.
        newLanguage = null;
        Bundle b = this.getIntent().getExtras();
        City info = null;
        // All extras are optional: missing strings come back as null and missing booleans as
        // false.
        if (b != null) {
            cityId = b.getString("cityId");
            nodeId = b.getString("nodeId", null);
            info = AppData.getInstance().getCityInfoById(cityId);
            newLanguage = b.getString("newLang", null);
            autoReturnToCitiesList = b.getBoolean("autoReturnToCitiesList", false);
            showCityInUpperContainer = b.getBoolean("showCityInUpperContainer", false);
            removing = b.getBoolean("removing", false);
        }
        // When the city is not known to AppData, the name last stored in preferences is shown
        // instead.
        String cityName = null;
        if (info != null)
            cityName =  info.getName();
        else
            cityName = app.prefs.PreferenceStore.instance.getRealDestinationName();
        hotelId = app.prefs.PreferenceStore.instance.getHotelId();

        setContentView(R.layout.activity_start_page_load);
        // Image width is a fraction of the screen width in portrait and of the screen height in
        // landscape. Example: layoutSizeMode 1 gives 0.4, so a 1080 px portrait width yields 432
        // px wide and 613 px high. Any exception while sizing is swallowed so the rest of the
        // screen still builds.
        try
        {
            ImageView imgStartPage;
            imgStartPage = (ImageView) findViewById(R.id.imageViewPageLoad);
            float resize_width = 0.5f;
            if (AGActionBarActivity.layoutSizeMode == 2)   resize_width = 0.3f;    else
            if (AGActionBarActivity.layoutSizeMode == 1)  resize_width = 0.4f;
            int width = AGActionBarActivity.displayMetrics.widthPixels;
            if(orientation==Configuration.ORIENTATION_LANDSCAPE)
            width = AGActionBarActivity.displayMetrics.heightPixels;
            imgStartPage.getLayoutParams().width = (int) (resize_width*width);
            imgStartPage.getLayoutParams().height = (int) (resize_width*width*1.42f); // aspect ratio 210x297 (1.41428571...)
            // In landscape the height is set equal to the width, so the image is square there
            // instead of keeping the portrait ratio.
            if(orientation==Configuration.ORIENTATION_LANDSCAPE)
                imgStartPage.getLayoutParams().height = (int) (resize_width*width);
        } catch (Exception e) { }

        // The delay notice is hidden and the greeting block shown, so only the status line below
        // is visible.
        TextView textViewDelayInfo = (TextView) findViewById(R.id.textViewDelayInfo);
        textViewDelayInfo.setVisibility(View.GONE);

        LinearLayout lay = (LinearLayout) findViewById(R.id.greetingTextLayout);
        lay.setVisibility(View.VISIBLE);

        // Converts pixels to density-independent width. Example: 1080 px at density 2.625 gives
        // 411 dp (no extra padding), while 1600 px at density 2.0 gives 800 dp, which adds 20 dp
        // bottom padding and later sets the text size to 36.
        int dpWidth = (int) (AGActionBarActivity.displayMetrics.widthPixels / AGActionBarActivity.displayMetrics.density);
        if (dpWidth >= 500)
        {
            int paddingPixel = (int) (20 * AGActionBarActivity.displayMetrics.density);
            lay.setPadding(0, 0, 0, paddingPixel);
        }


        TextView tv = (TextView) findViewById(R.id.textViewWelcomePageLoad);
        // With a new language the text names it in its own language, for example "de" shows
        // "Deutsch" after the language-change label.
        if (newLanguage != null) {
            Locale locNew = new Locale(newLanguage);
            String displayLangNew = locNew.getDisplayLanguage(locNew);
            tv.setText(getResources().getString(R.string.language_changing_text) + " : " + displayLangNew);
        }
        else {
            // Null, empty and the literal "EMPTY" all count as no name, so only the bare label is
            // shown.
            boolean cityNameIsAvailable = cityName != null && !cityName.isEmpty() && !cityName.equals("EMPTY");
            // The removing label is used only when the removing extra is set and the id matches
            // this single value; every other case shows the confirming label.
            if (removing && cityId.equals("6013cb190c0ab3a3829adfdc"))
            {
                if (cityNameIsAvailable) {
                    cityName = getResources().getString(R.string.removing_hva_text) + " : " + cityName;
                    tv.setText(cityName);
                }
                else tv.setText(getResources().getString(R.string.removing_hva_text));
            }
            else
            {
                if (cityNameIsAvailable) {
                    cityName = getResources().getString(R.string.confirming_hva_text) + " : " + cityName;
                    tv.setText(cityName);
                }
                else tv.setText(getResources().getString(R.string.confirming_hva_text));
            }
        }
        // Both checks run in order, so a width of 800 dp or more first gets 24 and is then
        // overridden with 36.
        if (dpWidth >= 500)
            tv.setTextSize(24);
        if (dpWidth >= 800)
            tv.setTextSize(36);


        // The callback is enabled and its handler is empty, so system back presses do nothing
        // while this screen waits for a reply.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {}
        };
        getOnBackPressedDispatcher().addCallback(this, callback);


        // Language-change path: confirms the current destination in the new language and
        // separately reloads the scanned destinations.
        if(newLanguage!=null) {
            // Falls back to an empty id when none is stored, so the form always gets a non-null
            // destination id.
            final String currentCityId=app.prefs.PreferenceStore.instance.getDestinationIdOrEmpty();

            ConfirmDataForm confirmForm=new ConfirmDataForm();
            confirmForm.setLanguage(newLanguage);
            confirmForm.setDestinationId(currentCityId);
            confirmForm.setHotelId(hotelId);
            // Confirm state is 1 only when the stored hotel city id equals the destination being
            // confirmed, otherwise 0; the same rule is used for every confirm form built here.
            if(app.prefs.PreferenceStore.instance.getHotelCityId()!=null && app.prefs.PreferenceStore.instance.getHotelCityId().equals(currentCityId))
                confirmForm.setConfirmState((byte)1);
            else
                confirmForm.setConfirmState((byte)0);
            // The "N_L" tag routes the reply to the language-change branch of onPostExecute.
            executeTask(new HotelRequestTask(15), confirmForm, "N_L");
            StringBuilder builder = new StringBuilder();

            // Builds a JSON body from the keys of "scannedCities". Example: keys a and b give
            // {"withDestinationIds": ["a","b"], "getActive":"true"}; an empty map gives an empty
            // array. The counter adds a comma before every key except the first.
            int count = 0;
            builder.append("{\"withDestinationIds\": [");
            HashMap<String,String> map = app.prefs.PreferenceStore.instance.getStringMap("scannedCities");
            Set<String> filterKeyIds = map.keySet();
            for(String filterKeyId: filterKeyIds)
            {
                if (count++ > 0)
                    builder.append(",");
                builder.append("\"").append(filterKeyId).append("\"");
            }
            builder.append("], \"getActive\":\"true\"}");
            // The load task is wrapped in a NodeRequestTask that runs on the IO scheduler and
            // delivers its result on the Android main thread.
            DestinationLoadTask task = new DestinationLoadTask(ZERO_VALUE, newLanguage, builder);
            NodeRequestTask nodeRequestTask = new NodeRequestTask(task, 0);
            nodeRequestTask.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new androidx.emoji2.text.KindEvent(9));
        }
        else
        {
            try
            {
                // Stored in the field because the "R_A" reply needs it for its own "G_C" request.
                destinationId = cityId;
                String token = HotelInfoPreferences.getToken();
                String userId = HotelInfoPreferences.getUserId();

                // A missing token or user id means the device has not registered yet, so
                // registration is sent first and the city is confirmed only after its reply.
                if (token.isEmpty() || userId.isEmpty())  ///   check preferences
                {
                    // Offline with no credentials: a toast is shown and back is dispatched, which
                    // reaches the empty callback registered above.
                    if(!app.monitor.AppState.isNetworkAvailable())
                    {
                        AGActionBarActivity.showToast(getString(R.string.network_not_available));
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                    else
                    {
                        String deviceId = app.monitor.AppState.getDeviceId();
                        // With no device id only a toast is shown; no request is sent and the
                        // screen stays on the loading view.
                        if(deviceId!=null)
                        {
                            DeviceForm form = new DeviceForm(deviceId);
                            executeTask(new HotelRequestTask(16), form, "R_A");
                        }
                        else
                        {
                            AGActionBarActivity.showToast(getString(R.string.no_purpose_toast));
                        }
                    }
                }
                else
                {   boolean loadFromGetCall = false;
                    boolean hotelSwitch = false;
                    // The cached entry has the form
                    // name@@cityLang@@password@@image@@stayId@@appLang, as written in
                    // onPostExecute. Six parts restore the city preferences; the sixth part
                    // decides whether the cache matches the current app language.
                    String tempStr = app.prefs.PreferenceStore.instance.getStringMap("citiesData").get(cityId);
                    if(tempStr!=null) {
                        try {
                            // String.split drops trailing empty strings, so an entry whose last
                            // fields are empty yields fewer than six parts and is treated like a
                            // missing entry.
                            String[] cityDataParts = tempStr.split("@@");
                            if (cityDataParts.length == 6) {
                                app.prefs.PreferenceStore.instance.setRealDestinationName(cityDataParts[0]);
                                app.prefs.PreferenceStore.instance.setDestinationLanguage(cityDataParts[1]);
                                app.prefs.PreferenceStore.instance.setDestinationPassword(cityDataParts[2]);
                                app.prefs.PreferenceStore.instance.setDestinationImage(cityDataParts[3]);
                                app.prefs.PreferenceStore.instance.setStayId(cityDataParts[4]);
                                // Example: sixth part "en" with current language "de" sets
                                // loadFromGetCall and hotelSwitch, so the city is refetched with
                                // "G_C_N_L"; a matching "en" enters the cached city directly
                                // through restartIntoCity.
                                if (cityDataParts[5].equals(app.prefs.PreferenceStore.instance.getCurrentLanguage()))
                                    loadFromGetCall=false;
                                else loadFromGetCall=true;
                                hotelSwitch = true;
                            } else {
                                loadFromGetCall=true;
                                hotelSwitch = false;
                            }

                        } catch (Exception e) {
                               crashlog.FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadMultiCityActivity", "Exception!!!", e);
                               loadFromGetCall=true;
                               hotelSwitch = false;
                        }
                    }
                    else loadFromGetCall=true;

                    // Offline with a valid cached entry, the preferences restored above are used
                    // and the city is entered in its old language; without one the screen closes
                    // with a toast.
                    if (loadFromGetCall)
                    {
                        if(!app.monitor.AppState.isNetworkAvailable())
                        {
                            if (!hotelSwitch)
                            {   AGActionBarActivity.showToast(getString(R.string.network_not_available));
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                            else restartIntoCity(cityId);
                        }
                        else
                        {
                            ConfirmDataForm form = new ConfirmDataForm();
                            // The request language is resolved from the available languages here,
                            // whereas the "R_A" follow-up uses the stored current language.
                            form.setLanguage(AGActionBarActivity.resolveLanguage(AGActionBarActivity.getAvailableLanguages()));
                            form.setDestinationId(cityId);
                            if(app.prefs.PreferenceStore.instance.getHotelCityId()!=null && app.prefs.PreferenceStore.instance.getHotelCityId().equals(cityId))
                                form.setConfirmState((byte)1);
                            else
                                form.setConfirmState((byte)0);
                            // "G_C" is used for a city with no usable cache and "G_C_N_L" for a
                            // cached city whose language no longer matches; the two tags get
                            // different handling in onPostExecute.
                            if (!hotelSwitch)
                                executeTask(new HotelRequestTask(15), form, "G_C");
                            else
                                executeTask(new HotelRequestTask(15), form, "G_C_N_L");
                        }
                    }
                    else restartIntoCity(cityId);
                }
            }
            catch (Exception e)
            {
                // Any exception on the confirm path is only logged, so the screen stays on the
                // loading view with no request pending.
                crashlog.FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadMultiCityActivity", "error load travel purpose", e);
            }
        }
    }

    /**
     * Returns 10 lowercase letters. nextFloat is in [0, 1), so multiplying by 26 and truncating
     * gives an index from 0 to 25 and never runs past the alphabet. Names are random and not
     * checked for uniqueness.
     */
    public static String randomThreadName() {
        final String CHAR_LIST = "abcdefghijklmnopqrstuvwxyz";
        final int RANDOM_STRING_LENGTH = 10;

        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder(RANDOM_STRING_LENGTH);
        for (int i = 0; i < RANDOM_STRING_LENGTH; ++i) {
            randomStringBuilder.append(CHAR_LIST.charAt((int) (generator.nextFloat() * CHAR_LIST.length())));
        }
        String value = randomStringBuilder.toString();
        return value;
    }

    /**
     * Drops the in-memory city data, filters, route and sub-destination, stops AppData updates and
     * resets ads. clearDest also removes the stored destination id; callers that pass true set the
     * new id after this call, since the reverse order would delete it.
     */
    public static void clearCachedAppData(boolean clearDest)
    {
        if(clearDest) app.prefs.PreferenceStore.instance.removeDestinationId();
        AppData.getInstance().setContainer(null);
        AppData.getInstance().setDestination(null);
        AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
        AppData.getInstance().setMapOfNodeFilters(null);
        AppData.getInstance().setMapFilter(null);
        AppData.getInstance().clearAppDataUpdateHandler();
        AppData.getInstance().stopAppDataUpdate();
        AppData.getInstance().setSelectedRouteId(0);
        AppData.getInstance().setCurrentSubDestinationId(null);
        app.prefs.PreferenceStore.instance.setLastPageId(null);
        AdvertisementManager.reset();
    }

    /**
     * Enters a city from its cached entry without any request: stops updates, clears caches,
     * stores the new destination id and resets caching state before the ActionRunnable is posted.
     */
    public final void restartIntoCity(String cId)
    {
        AppData.getInstance().stopAppDataUpdate();
        clearCachedAppData(true);
        app.prefs.PreferenceStore.instance.setDestinationId(cId);
        AppData.cachingFinished = false;
        AppData.clearFilter();
        AppData.getInstance().setWasContainerUpdated(false);
        // The runnable is posted to a new HandlerThread that is told to quit right away;
        // quitSafely still runs messages already queued, so the runnable runs once and the thread
        // then ends.
        Runnable runnable = new ActionRunnable(8);
        HandlerThread thread = new HandlerThread(randomThreadName());
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(runnable);
        thread.quitSafely();
        // Stamps the time of this fill before the enter activity starts.
        app.prefs.PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
        Intent intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
        // NEW_TASK with CLEAR_TASK makes the enter activity the root of a fresh task, so this
        // screen and anything below it cannot be returned to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("startGetFullCouchJson", true);
        intent.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
        if (showCityInUpperContainer)
            intent.putExtra("showCityInUpperContainer", true);
        startActivity(intent);
        // finishAffinity closes the other activities of this affinity as well as this one.
        finishAffinity();
        finish();
        overridePendingTransition(0, 0); // disable animation transitions
    }

    /**
     * A null holder, a non-null response code or a null response all end in the error toast and
     * finish. Otherwise the request tag picks the branch; a tag that matches none leaves the
     * screen unchanged.
     */
    @Override
    public final void onPostExecute(Object result, String requestType) 
    {   
        // handle quick reponses per request type
        ResponseHolder responseHolder = (ResponseHolder) result;
        if (responseHolder != null)
        {
            if (responseHolder.getResponseCode() != null) 
            {
                AGActionBarActivity.showToast(getString(R.string.error_server_toast));
                finish();
                return;
            }
            else if (responseHolder.getResponse() != null) 
            {
                if (requestType.equals("R_A"))
                {
                    // The token and user id are stored before the follow-up request so that later
                    // launches skip registration.
                    TokenHolder holder = (TokenHolder) responseHolder.getResponse();
                    HotelInfoPreferences.storeToken(holder.getToken());
                    HotelInfoPreferences.storeUserId(holder.getUserId());
                    // A failure to enqueue the message worker is caught and ignored, so
                    // registration still continues to the city confirm.
                    try{
                        FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                           }
                    catch (Exception exc)
                    {exc.toString();}
                    ConfirmDataForm confirmForm=new ConfirmDataForm();
                    confirmForm.setLanguage(app.prefs.PreferenceStore.instance.getCurrentLanguage());
                    confirmForm.setDestinationId(destinationId);
                    if(app.prefs.PreferenceStore.instance.getHotelCityId()!=null && app.prefs.PreferenceStore.instance.getHotelCityId().equals(destinationId))
                        confirmForm.setConfirmState((byte)1);
                    else
                        confirmForm.setConfirmState((byte)0);
                    // The registration reply always chains into "G_C" for the city saved in
                    // destinationId.
                    executeTask(new HotelRequestTask(15), confirmForm, "G_C");
                    
                }
                else if (requestType.equals("G_C"))
                {
                    QRResponseDataHolder dataHolder = ((QRResponseDataHolder)responseHolder.getResponse());
                    // A first hotel id of "-1" shows an error dialog instead of entering the city;
                    // its listener decides what happens next.
                    if (dataHolder.getFirstHotelId()!=null && dataHolder.getFirstHotelId().equals("-1")) {
                        DialogManager dialogManager = DialogManagerHolder.instance;
                        dialogManager.createOneButtonDialog(this, getString(R.string.http_error_text), getString(R.string.http_error_list), getString(R.string.alert_ok_button), new FinishOnClickListener(this, 1)).show();
                    }
                    else
                    {
                        // Clears caches and the stored destination id before the new id is written
                        // below, which is why this call must come first.
                        clearCachedAppData(true);  /// clear cached json's
                        // When the reply has no city language, the stored one is kept.
                        Language respCityLang = dataHolder.getDestinationLanguage();
                        String newCityLang;
                        if(respCityLang!=null)
                            newCityLang = respCityLang.toString();
                        else newCityLang = app.prefs.PreferenceStore.instance.getDestinationLanguage();
                        // Six parts in the order onCreate reads them; the last is the current app
                        // language, so the next launch with the same language enters from cache.
                        String cityData = dataHolder.getDestinationName() + "@@" + newCityLang + "@@"
                                + dataHolder.getDestinationPassword() + "@@" + dataHolder.getDestinationImage() + "@@" + dataHolder.getUserStayId()
                                + "@@" + app.prefs.PreferenceStore.instance.getCurrentLanguage();
                        HashMap<String,String> map = app.prefs.PreferenceStore.instance.getStringMap("citiesData");
                        map.put(dataHolder.getDestinationId(),cityData);
                        app.prefs.PreferenceStore.instance.putJsonMap(map,"citiesData");
                        app.prefs.PreferenceStore.instance.setDestinationId(dataHolder.getDestinationId());
                        AppData.cachingFinished = false;
                        AppData.clearFilter();                      
                        app.prefs.PreferenceStore.instance.setRealDestinationName(dataHolder.getDestinationName());
                        app.prefs.PreferenceStore.instance.setDestinationLanguage(newCityLang);
                        app.prefs.PreferenceStore.instance.setDestinationPassword(dataHolder.getDestinationPassword());
                        app.prefs.PreferenceStore.instance.setDestinationImage(dataHolder.getDestinationImage());
                        app.prefs.PreferenceStore.instance.setStayId(dataHolder.getUserStayId());
                        AGActionBarActivity.createEmptyMap();
                        final String firstHotelId = dataHolder.getFirstHotelId();
                        final String firstHotelName = dataHolder.getFirstHotelName();
                        final String firstHotelImage = dataHolder.getFirstHotelImage();
                        final String firstHotelDestinationId = dataHolder.getFirstHotelDestinationId();
                        final String firstHotelLanguage = dataHolder.getFirstHotelLanguage();
                        final String firstHotelStartpageViewType = dataHolder.getFirstHotelStartpageViewType();
                        final String firstHotelStartpageImageSize = dataHolder.getFirstHotelStartpageImageSize();
                        // A partner entry is written only when id, name, image, language and
                        // destination id are all non-empty; view type and image size may still be
                        // null and are then concatenated as "null".
                        if(firstHotelId!=null && !firstHotelId.isEmpty() && firstHotelName!=null && !firstHotelName.isEmpty() && firstHotelImage!=null &&
                                !firstHotelImage.isEmpty() && firstHotelLanguage!=null && !firstHotelLanguage.isEmpty() && firstHotelDestinationId!=null && !firstHotelDestinationId.isEmpty())
                        {
                            HashMap<String,String> map2 = app.prefs.PreferenceStore.instance.getStringMap("partnersData");
                            // Only a partner without an entry gets one, so an existing entry keeps
                            // its stored save time. The nine parts are name, language, a fixed
                            // string, image, save time in ms, destination id, app language, view
                            // type and image size.
                            if(map2.get(firstHotelId) == null)
                            {
                                String partnerData = firstHotelName+"@@"+firstHotelLanguage+"@@0123456789@@"+firstHotelImage+"@@"
                                        +System.currentTimeMillis()+"@@"+firstHotelDestinationId+"@@"+
                                        app.prefs.PreferenceStore.instance.getCurrentLanguage()+"@@"+firstHotelStartpageViewType+"@@"+firstHotelStartpageImageSize;
                                map2.put(firstHotelId, partnerData);
                                HashMap<String,String> map3 = app.prefs.PreferenceStore.instance.getStringMap("removedPartners");
                                // The partner is dropped from the "removedPartners" map and from
                                // the hidden chat list when first added.
                                map3.remove(firstHotelId);
                                app.prefs.PreferenceStore.instance.putJsonMap(map3,"removedPartners");
                                app.prefs.PreferenceStore.instance.putJsonMap(map2, "partnersData");
                                AGActionBarActivity.removePartnerFromHiddenChat(firstHotelId);
                            }
                            // Stored as first download partner even when its entry already
                            // existed.
                            app.prefs.PreferenceStore.instance.setFirstDownloadPartner(firstHotelId);
                            final String firstHotelGalleryFontColor = dataHolder.getFirstHotelGalleryFontColor();
                            if(firstHotelGalleryFontColor!=null) app.prefs.PreferenceStore.instance.setFirstDownloadPartnerFontColor(firstHotelGalleryFontColor);
                            final String firstHotelGradientBGColor = dataHolder.getFirstHotelGradientBGColor();
                            if(firstHotelGradientBGColor!=null) app.prefs.PreferenceStore.instance.setFirstDownloadPartnerBgColor(firstHotelGradientBGColor);
                        }
                        else
                        {
                            // With incomplete first-hotel data, the "noFDPForever" marker replaces
                            // a stored partner only when the reply's first hotel id is null or
                            // empty. Example: stored "h1" and reply id "" give the marker; reply
                            // id "h2" with a missing name keeps "h1".
                            if(app.prefs.PreferenceStore.instance.getFirstDownloadPartner()!=null && !app.prefs.PreferenceStore.instance.getFirstDownloadPartner().equals("noFDPForever"))
                            {
                                if(firstHotelId==null || firstHotelId.isEmpty()) app.prefs.PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");

                            }
                        }

                        // If no first download partner is stored yet and no hotel id exists, the
                        // marker is set so this value is never left null in that case.
                        if(app.prefs.PreferenceStore.instance.getFirstDownloadPartner()==null)
                        {
                            if(app.prefs.PreferenceStore.instance.getHotelId()==null)
                                app.prefs.PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
                        }

                        AppData.getInstance().setWasContainerUpdated(false);
                        // The same one-shot HandlerThread pattern as in restartIntoCity, with a
                        // different action.
                        Runnable runnable = new ActionRunnable(7);
                        HandlerThread thread = new HandlerThread(randomThreadName());
                        thread.start();
                        Handler handler = new Handler(thread.getLooper());
                        handler.post(runnable);
                        thread.quitSafely();
                        app.prefs.PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
                        // The intent is built from the application context, so NEW_TASK is
                        // required to start it.
                        Intent intent = new Intent(AGApplication.instance, HotelInfoHotelAndCityEnterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("startGetFullCouchJson", true);
                        intent.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
                        if (showCityInUpperContainer)
                            intent.putExtra("showCityInUpperContainer", true);
                        // A node id from the launch extras is handed to AppData before the enter
                        // activity starts.
                        if(nodeId!=null)
                            AppData.getInstance().setNodeIdFromLink(nodeId);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0); // disable animation transitions
                    }
                }
                else if (requestType.equals("G_C_N_L"))
                {
                    // Like "G_C", but the stored destination id is not cleared up front and the
                    // city's download state is reset when its language changes.
                    QRResponseDataHolder dataHolder = ((QRResponseDataHolder)responseHolder.getResponse());
                    if (dataHolder.getFirstHotelId()!=null && dataHolder.getFirstHotelId().equals("-1")) {
                        DialogManager dialogManager = DialogManagerHolder.instance;
                        dialogManager.createOneButtonDialog(this, getString(R.string.http_error_text), getString(R.string.http_error_list), getString(R.string.alert_ok_button), new FinishOnClickListener(this, 2)).show();
                    }
                    else
                    {
                        Language respCityLang = dataHolder.getDestinationLanguage();
                        String newCityLang;
                        if(respCityLang!=null)
                            newCityLang = respCityLang.toString();
                        else newCityLang = app.prefs.PreferenceStore.instance.getDestinationLanguage();
                        // Compared before the stored city language is overwritten below; moving
                        // this after that write would always report unchanged.
                        boolean cityLangIsUnchanged = app.prefs.PreferenceStore.instance.getDestinationLanguage().equals(newCityLang);
                        String newCityId = dataHolder.getDestinationId();
                        String cityData = dataHolder.getDestinationName() + "@@" + newCityLang + "@@"
                                + dataHolder.getDestinationPassword() + "@@" + dataHolder.getDestinationImage() + "@@" + dataHolder.getUserStayId()
                                + "@@" + app.prefs.PreferenceStore.instance.getCurrentLanguage();
                        HashMap<String,String> map = app.prefs.PreferenceStore.instance.getStringMap("citiesData");
                        map.put(newCityId,cityData);
                        app.prefs.PreferenceStore.instance.putJsonMap(map,"citiesData");
                        // The id is set before clearCachedAppData(false) below, which keeps it.
                        app.prefs.PreferenceStore.instance.setDestinationId(newCityId);
                        AppData.cachingFinished = false;
                        AppData.clearFilter();
                        app.prefs.PreferenceStore.instance.setRealDestinationName(dataHolder.getDestinationName());
                        app.prefs.PreferenceStore.instance.setDestinationLanguage(newCityLang);
                        app.prefs.PreferenceStore.instance.setDestinationPassword(dataHolder.getDestinationPassword());
                        app.prefs.PreferenceStore.instance.setDestinationImage(dataHolder.getDestinationImage());
                        app.prefs.PreferenceStore.instance.setStayId(dataHolder.getUserStayId());

                        final String firstHotelId = dataHolder.getFirstHotelId();
                        final String firstHotelName = dataHolder.getFirstHotelName();
                        final String firstHotelImage = dataHolder.getFirstHotelImage();
                        final String firstHotelDestinationId = dataHolder.getFirstHotelDestinationId();
                        final String firstHotelLanguage = dataHolder.getFirstHotelLanguage();
                        final String firstHotelStartpageViewType = dataHolder.getFirstHotelStartpageViewType();
                        final String firstHotelStartpageImageSize = dataHolder.getFirstHotelStartpageImageSize();

                        AGActionBarActivity.createEmptyMap();
                        if(firstHotelId!=null && !firstHotelId.isEmpty() && firstHotelName!=null && !firstHotelName.isEmpty() && firstHotelImage!=null &&
                                !firstHotelImage.isEmpty() && firstHotelLanguage!=null && !firstHotelLanguage.isEmpty() && firstHotelDestinationId!=null && !firstHotelDestinationId.isEmpty())
                        {

                            HashMap<String,String> map2 = app.prefs.PreferenceStore.instance.getStringMap("partnersData");
                            if(map2.get(firstHotelId) == null)
                            {
                                String partnerData = firstHotelName+"@@"+firstHotelLanguage+"@@0123456789@@"+firstHotelImage+"@@"
                                        +System.currentTimeMillis()+"@@"+firstHotelDestinationId+"@@"+
                                        app.prefs.PreferenceStore.instance.getCurrentLanguage()+"@@"+firstHotelStartpageViewType+"@@"+firstHotelStartpageImageSize;
                                map2.put(firstHotelId, partnerData);
                                HashMap<String,String> map3 = app.prefs.PreferenceStore.instance.getStringMap("removedPartners");
                                map3.remove(firstHotelId);
                                app.prefs.PreferenceStore.instance.putJsonMap(map3,"removedPartners");
                                app.prefs.PreferenceStore.instance.putJsonMap(map2,"partnersData");
                                AGActionBarActivity.removePartnerFromHiddenChat(firstHotelId);
                            }
                            app.prefs.PreferenceStore.instance.setFirstDownloadPartner(firstHotelId);
                            final String firstHotelGalleryFontColor = dataHolder.getFirstHotelGalleryFontColor();
                            if(firstHotelGalleryFontColor!=null) app.prefs.PreferenceStore.instance.setFirstDownloadPartnerFontColor(firstHotelGalleryFontColor);
                            final String firstHotelGradientBGColor = dataHolder.getFirstHotelGradientBGColor();
                            if(firstHotelGradientBGColor!=null) app.prefs.PreferenceStore.instance.setFirstDownloadPartnerBgColor(firstHotelGradientBGColor);
                        }
                        else
                        {
                            if(app.prefs.PreferenceStore.instance.getFirstDownloadPartner()!=null && !app.prefs.PreferenceStore.instance.getFirstDownloadPartner().equals("noFDPForever"))
                            {
                                if(firstHotelId==null || firstHotelId.isEmpty()) app.prefs.PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");

                            }
                        }

                        if(app.prefs.PreferenceStore.instance.getFirstDownloadPartner()==null)
                        {
                            if(app.prefs.PreferenceStore.instance.getHotelId()==null)
                                app.prefs.PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
                        }

                        // When the city language changed, a non-"online" view mode is reset to "0"
                        // (a missing entry is left alone), both download timers for the city are
                        // cancelled and removed, its progress percent is dropped and its loading
                        // is flagged to stop.
                        if (!cityLangIsUnchanged)
                        {
                            HashMap<String, String> mapView = app.prefs.PreferenceStore.instance.getStringMap("citiesViewMode");
                            if (mapView.get(newCityId) != null)
                            {
                                if (!Objects.equals(mapView.get(newCityId), "online"))
                                {   mapView.put(newCityId, "0");
                                    app.prefs.PreferenceStore.instance.putJsonMap(mapView, "citiesViewMode");
                                }
                            }
                            Timer timer = AppData.getInstance().getCheckDlsTimerForMap2().get(newCityId);
                            if (timer != null) {
                                timer.cancel();
                                AppData.getInstance().getCheckDlsTimerForMap2().remove(newCityId);
                            }
                            Timer timer2 = AppData.getInstance().getCheckDlsTimer2().get(newCityId);
                            if (timer2 != null) {
                                timer2.cancel();
                                AppData.getInstance().getCheckDlsTimer2().remove(newCityId);
                            }
                            AppData.getInstance().getCitiesTotalPercents().remove(newCityId);
                            AppData.getInstance().isInterruptLoading.put(newCityId, true);
                        }

                        // Passes false so the destination id written above survives.
                        clearCachedAppData(false);
                        AppData.getInstance().setWasContainerUpdated(false);
                        // Posted on a one-shot HandlerThread as in the other branches.
                        Runnable runnable = new ActionRunnable(5);
                        HandlerThread thread = new HandlerThread(randomThreadName());
                        thread.start();
                        Handler handler = new Handler(thread.getLooper());
                        handler.post(runnable);
                        thread.quitSafely();
                        app.prefs.PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
                        Intent intent = new Intent(AGApplication.instance, HotelInfoHotelAndCityEnterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("startGetFullCouchJson", true);
                        intent.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
                        if (showCityInUpperContainer)
                            intent.putExtra("showCityInUpperContainer", true);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0); // disable animation transitions
                    }
                }
                else if (requestType.equals("N_L"))
                {
                    // Unlike the city branches, the error marker "-1" is checked on the hotel id.
                    QRResponseDataHolder dataHolder = ((QRResponseDataHolder)responseHolder.getResponse());
                    if (dataHolder.getHotelId()!=null && dataHolder.getHotelId().equals("-1")) {
                        DialogManager dialogManager = DialogManagerHolder.instance;
                        dialogManager.createOneButtonDialog(this, getString(R.string.http_error_text), getString(R.string.http_error_list), getString(R.string.alert_ok_button), new FinishOnClickListener(this, 0)).show();
                    }
                    else
                    {
                        Language respCityLang = dataHolder.getDestinationLanguage();
                        String newCityLang;
                        if(respCityLang!=null)
                            newCityLang = respCityLang.toString();
                        else newCityLang = app.prefs.PreferenceStore.instance.getDestinationLanguage();
                        // When the reply has no hotel language, the stored hotel language is kept.
                        Language respHotelLang = dataHolder.getHotelLanguage();
                        String newHotelLang;
                        if(respHotelLang!=null)
                           newHotelLang = respHotelLang.toString();
                        else newHotelLang = app.prefs.PreferenceStore.instance.getHotelLanguage();
                        // Compared before any write, like in the "G_C_N_L" branch.
                        boolean cityLangIsUnchanged = app.prefs.PreferenceStore.instance.getDestinationLanguage().equals(newCityLang);
                        // Stays true unless a hotel id is stored and the reply carries a non-empty
                        // hotel id. Example: with no stored hotel the flag is true, so the
                        // hotel-language branch below never runs.
                        boolean hotelLangIsUnchanged = true;
                        if(app.prefs.PreferenceStore.instance.hasHotelId())
                        {
                            if(dataHolder.getHotelId()!=null && !dataHolder.getHotelId().isEmpty())
                            {
                                hotelLangIsUnchanged = app.prefs.PreferenceStore.instance.getHotelLanguage().equals(newHotelLang);
                            }

                        }
                        // The view mode, timers and percents below are keyed by the stored city
                        // id, while the "citiesData" entry is keyed by the reply's destination id.
                        String currentCityId = app.prefs.PreferenceStore.instance.getDestinationIdOrEmpty();
                        // Loaded once and written back in whichever branch runs below.
                        HashMap<String,String> map = app.prefs.PreferenceStore.instance.getStringMap("citiesData");
                        // set when saving the new city or hotel data fails
                        boolean updateFailed = false;

                        // City language changed: the city preferences and cache entry are
                        // rewritten and the city's download state is reset; any exception sets
                        // updateFailed.
                        if(!cityLangIsUnchanged)
                        {
                            HashMap<String, String> mapView = app.prefs.PreferenceStore.instance.getStringMap("citiesViewMode");
                            if (mapView.get(currentCityId) != null)
                            {
                                if (!Objects.equals(mapView.get(currentCityId), "online"))
                                {   mapView.put(currentCityId, "0");
                                    app.prefs.PreferenceStore.instance.putJsonMap(mapView, "citiesViewMode");
                                }
                            }

                            try {
                                app.prefs.PreferenceStore.instance.setRealDestinationName(dataHolder.getDestinationName());
                                app.prefs.PreferenceStore.instance.setDestinationLanguage(newCityLang);
                                app.prefs.PreferenceStore.instance.setDestinationPassword(dataHolder.getDestinationPassword());
                                app.prefs.PreferenceStore.instance.setDestinationImage(dataHolder.getDestinationImage());
                                app.prefs.PreferenceStore.instance.setStayId(dataHolder.getUserStayId());
                                String cityData = dataHolder.getDestinationName() + "@@" + newCityLang + "@@"
                                       + dataHolder.getDestinationPassword() + "@@" + dataHolder.getDestinationImage() + "@@" + dataHolder.getUserStayId()
                                       + "@@" + app.prefs.PreferenceStore.instance.getCurrentLanguage();
                                map.put(dataHolder.getDestinationId(), cityData);
                                app.prefs.PreferenceStore.instance.putJsonMap(map, "citiesData");

                                Timer timer = AppData.getInstance().getCheckDlsTimerForMap2().get(currentCityId);
                                if (timer != null) {
                                    timer.cancel();
                                    AppData.getInstance().getCheckDlsTimerForMap2().remove(currentCityId);
                                }
                                Timer timer2 = AppData.getInstance().getCheckDlsTimer2().get(currentCityId);
                                if (timer2 != null) {
                                    timer2.cancel();
                                    AppData.getInstance().getCheckDlsTimer2().remove(currentCityId);
                                }
                                AppData.getInstance().getCitiesTotalPercents().remove(currentCityId);
                                AppData.getInstance().isInterruptLoading.put(currentCityId, true);
                            } catch (Exception e) {
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
                                updateFailed = true;
                            }
                        }
                        else
                        {
                            // City language unchanged: only the cache entry is rewritten, which
                            // updates its sixth part to the current app language.
                            String cityData = dataHolder.getDestinationName() + "@@" + newCityLang + "@@"
                                    + dataHolder.getDestinationPassword() + "@@" + dataHolder.getDestinationImage() + "@@" + dataHolder.getUserStayId()
                                    + "@@" + app.prefs.PreferenceStore.instance.getCurrentLanguage();
                            map.put(dataHolder.getDestinationId(), cityData);
                            app.prefs.PreferenceStore.instance.putJsonMap(map, "citiesData");
                        }
                        // Loaded once for both hotel branches below.
                        HashMap<String,String> map2 = app.prefs.PreferenceStore.instance.getStringMap("partnersData");
                        // Hotel language changed: hotel preferences are rewritten, the partner
                        // entry is rebuilt and the hotel's download timer is cancelled.
                        if(dataHolder.getHotelId()!=null && !dataHolder.getHotelId().isEmpty() && !hotelLangIsUnchanged)
                        {
                            try {
                                app.prefs.PreferenceStore.instance.setHotelLanguage(newHotelLang);
                                app.prefs.PreferenceStore.instance.setHotelPassword(dataHolder.getHotelPassword());
                                app.prefs.PreferenceStore.instance.setHotelName(dataHolder.getHotelName());
                                app.prefs.PreferenceStore.instance.setHotelImage(dataHolder.getHotelImage());
                                // The rebuilt partner entry keeps parts 4 and 5 (save time and
                                // destination id) from the stored "partnersData" value. If no
                                // entry exists for this hotel, get returns null and split throws.
                                // The catch then sets updateFailed, and the screen closes with the
                                // error toast. The same holds if the stored value has fewer than
                                // six parts.
                                String[] partnerDataParts = map2.get(dataHolder.getHotelId()).split("@@");
                                String partnerData = dataHolder.getHotelName()+"@@"+newHotelLang+"@@"+dataHolder.getHotelPassword()+"@@"+dataHolder.getHotelImage()+"@@"
                                +partnerDataParts[4]+"@@"+partnerDataParts[5]+"@@"+app.prefs.PreferenceStore.instance.getCurrentLanguage()+"@@"+
                                        dataHolder.getHotelStartpageViewType()+"@@"+dataHolder.getHotelStartpageImageSize();
                                map2.put(dataHolder.getHotelId(), partnerData);
                                HashMap<String,String> map3 = app.prefs.PreferenceStore.instance.getStringMap("removedPartners");
                                map3.remove(dataHolder.getHotelId());
                                app.prefs.PreferenceStore.instance.putJsonMap(map3,"removedPartners");
                                app.prefs.PreferenceStore.instance.putJsonMap(map2, "partnersData");
                                AGActionBarActivity.removePartnerFromHiddenChat(dataHolder.getHotelId());
                                Timer timer = (Timer) AppData.getInstance().getCheckDlsTimerForHotel2().get(dataHolder.getHotelId());
                                if (timer != null) {
                                    timer.cancel();
                                    AppData.getInstance().getCheckDlsTimerForHotel2().remove(dataHolder.getHotelId());
                                }
                            } catch (Exception e) {
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
                                updateFailed = true;
                            }
                        }
                        else if(dataHolder.getHotelId()!=null && !dataHolder.getHotelId().isEmpty())
                        {
                            try {
                                String[] partnerDataParts = map2.get(dataHolder.getHotelId()).split("@@");
                                String partnerData = dataHolder.getHotelName()+"@@"+dataHolder.getHotelLanguage().toString()+"@@"+dataHolder.getHotelPassword()+"@@"+dataHolder.getHotelImage()+"@@"
                                        +partnerDataParts[4]+"@@"+partnerDataParts[5]+"@@"+app.prefs.PreferenceStore.instance.getCurrentLanguage()+"@@"+
                                        dataHolder.getHotelStartpageViewType()+"@@"+dataHolder.getHotelStartpageImageSize();
                                map2.put(dataHolder.getHotelId(), partnerData);
                                HashMap<String,String> map3 = app.prefs.PreferenceStore.instance.getStringMap("removedPartners");
                                map3.remove(dataHolder.getHotelId());
                                app.prefs.PreferenceStore.instance.putJsonMap(map3,"removedPartners");
                                app.prefs.PreferenceStore.instance.putJsonMap(map2,"partnersData");
                                AGActionBarActivity.removePartnerFromHiddenChat(dataHolder.getHotelId());
                            } catch (Exception e) {
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
                                updateFailed = true;
                            }
                        }

                        // On failure no navigation happens; preferences written before the failing
                        // step are kept.
                        if(updateFailed)
                        {
                            AGActionBarActivity.showToast(getString(R.string.error_server_toast));
                            finish();
                        }
                        else
                        {
                            // If either language changed, in-memory city data is cleared inline
                            // and an action is posted. Unlike clearCachedAppData, this keeps the
                            // node filters, map filter and selected route.
                            if(!cityLangIsUnchanged || !hotelLangIsUnchanged)
                            {
                                AppData.getInstance().setContainer(null);
                                AppData.getInstance().setDestination(null);
                                AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
                                AppData.getInstance().clearAppDataUpdateHandler();
                                AppData.getInstance().stopAppDataUpdate();
                                AppData.getInstance().setWasContainerUpdated(false);
                                app.prefs.PreferenceStore.instance.setLastPageId(null);
                                AppData.getInstance().setCurrentSubDestinationId(null);
                                AdvertisementManager.reset();
                                Runnable runnable = new ActionRunnable(6);
                                HandlerThread thread = new HandlerThread(randomThreadName());
                                thread.start();
                                Handler handler = new Handler(thread.getLooper());
                                handler.post(runnable);
                                thread.quitSafely();
                            }
                            // Stamped on every successful path, even when nothing was cleared.
                            app.prefs.PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
                            Intent intent = new Intent(AGApplication.instance, HotelInfoHotelAndCityEnterActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("startGetFullCouchJson", true);
                            intent.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
                            if (showCityInUpperContainer)
                                intent.putExtra("showCityInUpperContainer", true);
                            // A "hotelsLoad" entry is reset to "0" only when it exists and the
                            // hotel language changed.
                            if(dataHolder.getHotelId()!=null && !dataHolder.getHotelId().isEmpty() && !hotelLangIsUnchanged)
                            {
                                HashMap<String,String> map4 = app.prefs.PreferenceStore.instance.getStringMap("hotelsLoad");
                                if (map4.get(dataHolder.getHotelId()) != null)
                                {
                                    map4.put(dataHolder.getHotelId(),"0");
                                    app.prefs.PreferenceStore.instance.putJsonMap(map4, "hotelsLoad");
                                }
                            }
                            AppData.getInstance().setServicesLoaded(0);
                            // newLanguage is set here because the "N_L" request is only sent from
                            // the language-change path of onCreate.
                            applyLocale(newLanguage);

                            // The comment callback gets a locale built from the stored current
                            // language.
                            CommentCallback.getInstance().setLocale(new Locale(app.prefs.PreferenceStore.instance.getCurrentLanguage()));
                            ((TtsHelper) CommentCallback.getInstance().ttsHelper).speakWithListener("", null, "");
                            ((SharedPreferences) app.prefs.PreferenceStore.instance.preferences).edit().putString("lang_at_last_change", newLanguage).apply();
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0); // disable animation transitions
                        }
                    }
                }
            }
            else
            {
                // A holder with neither a response code nor a response is treated like a server
                // error.
                AGActionBarActivity.showToast(getString(R.string.error_server_toast));
                finish();
                return;
            }
        } 
        else 
        {   
            // A null result, including a failed cast source, ends the same way as a server error.
            AGActionBarActivity.showToast(getString(R.string.error_server_toast));
            finish();
            return;
        }
    }
}
