/*
 * Runs the hotel QR-code scan screen. It decodes camera frames with a zbar ImageScanner, validates
 * each decoded code with the server, and switches the app to the hotel and destination that come
 * back. A valid, new code goes from handleScannedCode to MakeRequestTask, then to onPostExecute
 * with action "scan". That handler either asks before changing city, enters a cached hotel through
 * enterCachedHotel, or passes the body to handleScanResponse. handleScanResponse releases the
 * camera and writes the hotel, destination and partner entries into PreferenceStore. It then
 * starts startLoading at once if the destination is already in the cities cache; otherwise it
 * first runs a "placesRequest" task, whose result comes back through onPostExecute. currentQrData
 * is shared state: it is set when a scan is accepted and read later by every step of the response
 * path.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import advertisements.AdvertisementManager;
import app.hotels.listeners.CameraPreview;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import app.haptics.MultiTypeListener;
import app.haptics.VibrationPattern;
import app.listeners.DialogButtonListener;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;

/**
 * Screen state lives in public fields: the scan views and camera preview are created in onCreate,
 * and currentQrData carries the accepted code across the asynchronous request.
 */
public class HotelInfoQRScanActivity extends AsyncTaskActivity {

    /**
     * Starts true and is set to false by stopCameraPreview, before the camera is stopped or
     * released.
     */
    public boolean scanningActive = true;
    public static final int INITIAL_STATE = 0;
    public TextView statusText;
    public TextView messageText;
    public ImageView resultIcon;
    public ImageView infoIcon;
    public LinearLayout scanningLayout;
    public CameraPreview cameraView;
    public Handler handler;
    public ImageScanner imageScanner;
    /**
     * Counts consecutive invalid decodes; handleScannedCode resets it to 0 on any valid code.
     */
    public int failedScanCount;
    /**
     * The last accepted code, kept so repeated decodes of the same code are ignored. It must be
     * non-null before handleScanResponse runs, because that method writes into it without a null
     * check.
     */
    public QRData currentQrData = null;
    public long lastCheckTime = 0L;
    public Animation slideInAnimation, slideOutAnimation;

    static {
        // Loads the native iconv library once, when the class is initialised, so it is present
        // before onCreate builds the ImageScanner.
        System.loadLibrary("iconv");
    }


    /**
     * Drops the current destination id and last page id from preferences and nulls every cached
     * container, destination and filter in AppData. It then clears the update handler and stops
     * the AppData update, so no update can refill the data that was just cleared.
     */
    public static void clearAppData() {
        PreferenceStore.instance.removeDestinationId();
        AppData.getInstance().setContainer(null);
        AppData.getInstance().setDestination(null);
        AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
        AppData.getInstance().setMapOfNodeFilters(null);
        AppData.getInstance().setMapFilter(null);
        AppData.getInstance().setCurrentSubDestinationId(null);
        PreferenceStore.instance.setLastPageId(null);

        AppData.getInstance().clearAppDataUpdateHandler();
        AppData.getInstance().stopAppDataUpdate();
    }
    public static String randomThreadName() {
        Random rand = new Random();
        StringBuilder stringBuilder = new StringBuilder(10);

        for(int i = 0; i < 10; ++i) {
            // 97 is 'a' in ASCII, and nextFloat() is in [0, 1), so the offset is 0..25 and each
            // character is 'a'..'z'. For example, 0.5f * 26 = 13 gives 'n'. The result is a
            // ten-letter lowercase name.
            char randomLetter = (char)(97 + (int)(rand.nextFloat() * (float)26));
            stringBuilder.append(randomLetter);
        }

        return stringBuilder.toString();
    }




    //Initialize the FullCouchJSON procedure.
    public final void startLoading() {
        // Resets the "container updated" flag and stores the fill time before the loading thread
        // starts, so the new load is measured from now.
        AppData.getInstance().setWasContainerUpdated(false);
        PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());


        if (AppData.getInstance().getContainer() != null) {
            // Drops the container's hotelDAO so that any later use of it in the load path has to
            // obtain a new one.
            AppData.getInstance().getContainer().hotelDAO = null;
        }
        // Each load runs on its own new HandlerThread; the random name keeps repeated scans from
        // reusing one thread name. The posted ThreadQuitRunnable takes the thread so it can end
        // it.
        HandlerThread handlerThread = new HandlerThread(randomThreadName());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new ThreadQuitRunnable(handlerThread, 3));


        // Sets the partner request counter back to 1 before asking FirebaseService to refresh the
        // partner context.
        FirebaseService.partnerRequestCount.set(1);
        FirebaseService.refreshPartnerContext();

        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        toneG.startTone(93, 150);

        // Slides the scan result panel in; the listener set in onCreate runs when the animation
        // ends.
        scanningLayout.startAnimation(slideInAnimation);
    }


    /**
     * Both callbacks are given to CameraPreview in onCreate: the preview callback receives camera
     * frames and the second handles the preview's auto-focus and clicks.
     */
    public final QRPreviewCallback previewCallback = new QRPreviewCallback(this);

    public final QRScanRunnable pendingScanTask = new QRScanRunnable(this, 0);

    public final AutoFocusRestartCallback clickListener = new AutoFocusRestartCallback(this, 1);


    /**
     * Always returns false. A valid code is parsed twice: data stays raw until it is sent, while
     * currentData gets "dash" replaced by "-" right away, so a repeat matches whether or not
     * currentQrData was already normalised. For example, a destination "abcdashdef" becomes
     * "abc-def".
     */
    public final boolean handleScannedCode(String scannedCode) {
            // Ignore same QR code
            QRData data = new QRData(scannedCode);
            if (data.isValid()) {
                failedScanCount = 0;
                QRData currentData = new QRData(scannedCode);
                if (currentData.getDestinationId() != null) {
                    currentData.setDestinationId(currentData.getDestinationId().replace("dash", "-"));
                }
                if (currentData.getHotelId() != null) {
                    currentData.setHotelId(currentData.getHotelId().replace("dash", "-"));
                }
                // QRData.equals decides what counts as the same code; a match stops here before
                // any vibration, status change or request.
                if (data.equals(currentQrData) || currentData.equals(currentQrData)) {
                    return false;
                }

                // Stored before normalisation, but it is the same object as data, so the
                // replacements below also change currentQrData.
                currentQrData = data;

                if (!AppState.isNetworkAvailable()) {
                    showMessage(getString(R.string.no_internet_access_message), View.VISIBLE, Color.RED);
                    // Cleared when offline so that scanning the same code again, once the network
                    // is back, is not taken as a duplicate.
                    currentQrData = null;
                } else {
                    showMessage("", View.INVISIBLE, Color.GREEN);
                    MultiTypeListener multiTypeListener = MultiTypeListener.instance;
                    VibrationPattern pattern = VibrationPattern.Short;
                    // Vibration defaults to on when the "vibration" preference has never been set;
                    // -1 plays the pattern once with no repeat.
                    if (((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("vibration", true)) {
                        ((Vibrator) multiTypeListener.target).vibrate(pattern.getPattern(), -1);
                    }
                    setStatusText(View.VISIBLE, getString(R.string.connecting));

                    if (data.getDestinationId() != null)
                        data.setDestinationId(data.getDestinationId().replace("dash", "-"));

                    if (data.getHotelId() != null) {
                        data.setHotelId(data.getHotelId().replace("dash", "-"));
                    }
                    // The result comes back through onPostExecute with action "scan".
                    executeTask(new MakeRequestTask(), data, "scan");
                }
            } else {
                // Invalid code
                failedScanCount++;
            }
            // This check runs on every call, so after 11 invalid decodes in a row the message
            // appears and stays until a valid code resets the count.
            if (failedScanCount > 10) {
                // Many invalid scans
                setStatusText(View.VISIBLE, getString(R.string.unknown_code_scanned));
            }

            return false;
    }


    /**
     * Enters a hotel that is already stored in the "partnersData" map without sending the response
     * through handleScanResponse. Its entry is an "@@"-separated record: name, language, password,
     * image, timestamp, destination id, then three more fields. The method refreshes the
     * timestamp, restores the hotel settings, clears app data and restarts into
     * HotelInfoHotelAndCityEnterActivity.
     */
    public final void enterCachedHotel(String hotelId) {
            // This is cached partner
        HashMap<String, String> partnersData = PreferenceStore.instance.getStringMap("partnersData");
            String partnerData = partnersData.get(hotelId);
            // When the id is missing, the lookup is repeated on the map returned by
            // createEmptyMap. Any exception there is logged, shown as a toast, posted when online,
            // and the method returns.
            if (partnerData == null) {
                try {
                    partnersData = AGActionBarActivity.createEmptyMap();
                    partnerData = partnersData.get(hotelId);
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", ex);
                    AGActionBarActivity.showToast(getResources().getString(R.string.hotel_request_error));
                    if (AppState.isNetworkAvailable()) {
                        HashMap params = new HashMap<>();
                        params.put("Exception on QR code scan", ex.toString());
                        AGActionBarActivity.postKeyValuesAsJson(params);
                    }
                    return;
                }
            }
            if (partnerData != null) {
                // The record must have at least nine fields. If it has fewer, the index access
                // below throws, and the catch logs it, shows the request-error toast and returns
                // before anything is changed.
                String target[] = partnerData.split("@@");
                String hotelLanguage;
                String hotelPassword;
                String hotelName;
                String hotelImage;
                String hotelDestinationId;
                try {
                    hotelLanguage = target[1];
                    hotelPassword = target[2];
                    hotelName = target[0];
                    hotelImage = target[3];
                    hotelDestinationId = target[5];
                    // Rewrites the record with field 4 replaced by the current time and every
                    // other field kept, so only the "last used" timestamp changes.
                    partnersData.put(hotelId, target[0] + "@@" + target[1] + "@@" +
                            target[2] + "@@" + target[3] +
                            "@@" + System.currentTimeMillis() + "@@" +
                            target[5] + "@@" + target[6] + "@@" + target[7] + "@@" + target[8]);
                    // Entering the hotel un-removes it: it is taken out of "removedPartners" and
                    // the hidden chat list, and both maps are saved back.
                    HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners");
                    removedPartners.remove(hotelId);
                    PreferenceStore.instance.putJsonMap(removedPartners, "removedPartners");
                    PreferenceStore.instance.putJsonMap(partnersData, "partnersData");
                    AGActionBarActivity.removePartnerFromHiddenChat(hotelId);
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", ex);
                    AGActionBarActivity.showToast(getResources().getString(R.string.hotel_request_error));
                    if (AppState.isNetworkAvailable()) {
                        HashMap params = new HashMap<>();
                        params.put("Exception on QR code scan", ex.toString());
                        AGActionBarActivity.postKeyValuesAsJson(params);
                    }
                    return;
                }


                // if no network AND the hotel data was never fully downloaded before -> show toast.
                if (!AppState.isNetworkAvailable()) {
                    // Offline entry requires a local ".sqlite" file whose name contains
                    // "hotel_<id>_<language>", for example "hotel_h1_de" for hotel "h1" in "de".
                    // The hotel's entry in "hotelsLoad" must also be exactly "100". A failed file
                    // listing leaves fileFound false, which stops entry.
                    String checkTemplate = "hotel_" + hotelId + "_" + hotelLanguage;
                    boolean fileFound = false;
                    try {
                        File uploadedFilesDir = new File(AppState.getStoragePath());
                        File[] allFiles = uploadedFilesDir.listFiles();
                        if (allFiles != null) {
                            for (File f : allFiles) {
                                String fileName = f.getName();
                                if (fileName.endsWith(".sqlite") && fileName.contains(checkTemplate)) {
                                    fileFound = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!", ex);
                    }
                    if (!fileFound) {
                        AGActionBarActivity.showToast(getResources().getString(R.string.hotel_load_info_no_notwork));
                        return;
                    }
                    HashMap<String, String> hotelsLoad = PreferenceStore.instance.getStringMap("hotelsLoad");
                    String hotelLoadInfo = hotelsLoad.get(hotelId);
                    if (hotelLoadInfo == null || !hotelLoadInfo.equals("100")) {
                        AGActionBarActivity.showToast(getResources().getString(R.string.hotel_load_info_no_notwork));
                        return;
                    }
                }


                // stop data sync and clear app data
                AppData.getInstance().stopAppDataUpdate();
                // All of this happens only after the offline checks pass, so a refused entry
                // leaves the current city data untouched.
                AppData.getInstance().clearAppDataUpdateHandler();
                AppData.getInstance().setContainer(null);
                AppData.getInstance().setDestination(null);
                AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
                AppData.getInstance().setMapOfNodeFilters(null);
                AppData.getInstance().setMapFilter(null);
                AdvertisementManager.reset();



                // The hotel id is stored before the system-message worker is queued. A failure to
                // queue is swallowed, so entry continues without it.
                PreferenceStore.instance.setHotelId(hotelId);

                try {
                    FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
                } catch (Exception ex) {
                    ex.toString();
                }
                PreferenceStore.instance.setHotelLanguage(hotelLanguage);
                PreferenceStore.instance.setHotelPassword(hotelPassword);
                PreferenceStore.instance.setHotelName(hotelName);
                PreferenceStore.instance.setHotelImage(hotelImage);
                PreferenceStore.instance.setHotelCityId(hotelDestinationId);
                AppData.getInstance().setWasContainerUpdated(false);

                // Starts the same kind of quit-aware loading thread as startLoading, here with a
                // different argument, and then resets the partner counter the same way.
                HandlerThread handlerThread = new HandlerThread(randomThreadName());
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(new ThreadQuitRunnable(handlerThread, 2));


                FirebaseService.partnerRequestCount.set(1);
                FirebaseService.refreshPartnerContext();

                PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());

                Intent intent = new Intent(HotelInfoQRScanActivity.this, HotelInfoHotelAndCityEnterActivity.class);
                // NEW_TASK together with CLEAR_TASK replaces the whole task, so the scan screen
                // and earlier screens are not left on the back stack. The two extras ask the next
                // screen to start the full load and reset the last id.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("startGetFullCouchJson", true);
                intent.putExtra("setLastIdToNull", true);

                startActivity(intent);
                finish();
                // Passing 0, 0 disables the transition animation for the switch.
                overridePendingTransition(0,0);
            } else {
                AGActionBarActivity.showToast(getResources().getString(R.string.hotel_request_error));
            }
    }


    /**
     * Takes a successful scan response and makes it the active hotel and destination. It fills
     * currentQrData from the response, saves the city record and scan time, and may clear and
     * replace the destination. It can add the hotel and a "first download partner" to the partners
     * map. It then either starts loading or first requests city data.
     */
    public final void handleScanResponse(QRResponseDataHolder body) {
            // The preview callback is cleared and the preview stopped before the camera is
            // released. This way no frame reaches the scanner after release; the field is then
            // cleared, so a later stopCameraPreview (back) does not touch the released camera.
            stopCameraPreview();
            if (cameraView != null) {
                cameraView.getCamera().release();
                cameraView = null;
            }
            // An empty hotel id in the response is stored as null, so the later checks only need
            // to handle null and empty for newHotelId.
            if (body.getHotelId() != null && !body.getHotelId().isEmpty()) {
                currentQrData.setHotelId(body.getHotelId());
            } else {
                currentQrData.setHotelId(null);
            }
            currentQrData.setDestinationId(body.getDestinationId());


            String newHotelId = currentQrData.getHotelId();

            try {
                if (body.getQuestionAnswers() != null) {
                    for (Question q : body.getQuestionAnswers()) {
                        QuestionsHelper.addQuestionToLocalDb(q);
                    }
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", ex);
            }



            HashMap<String, String> citiesData = PreferenceStore.instance.getStringMap("citiesData");
            // City record format: name@@language@@password@@image@@stayId@@currentLanguage. The
            // language falls back to English when missing, so the record always has six fields.
            String newCityData = body.getDestinationName() + "@@" + (body.getDestinationLanguage() != null ?
                    body.getDestinationLanguage().toString() : Locale.ENGLISH.toString()) +
                    "@@" + body.getDestinationPassword() +
                    "@@" + body.getDestinationImage() +
                    "@@" + body.getUserStayId() +
                    "@@" + PreferenceStore.instance.getCurrentLanguage();
            citiesData.put(currentQrData.getDestinationId(), newCityData);
            PreferenceStore.instance.putJsonMap(citiesData, "citiesData");

            HashMap<String, String> scannedCities = PreferenceStore.instance.getStringMap("scannedCities");
            // Every scanned destination id keeps its latest scan time. The keys of this map are
            // also the ids later sent in the places request.
            scannedCities.put(currentQrData.getDestinationId(), System.currentTimeMillis() + "");
            PreferenceStore.instance.putJsonMap(scannedCities, "scannedCities");

            PreferenceStore.instance.setStayId(body.getUserStayId());


            // Read before any partner is added below, so it means "no partners existed before this
            // scan".
            boolean firstpartner = PreferenceStore.instance.getStringMap("partnersData").isEmpty();

            String oldCityId = null;
            HashMap<String, String> partnersData = AGActionBarActivity.createEmptyMap();
            // An empty stored destination id is turned into null, which the branches below treat
            // as "no current city".
            oldCityId = !PreferenceStore.instance.getDestinationIdOrEmpty().isEmpty() ? PreferenceStore.instance.getDestinationIdOrEmpty() : null;

            // With a hotel, the destination is always cleared and replaced. Without one, it is
            // replaced only when the scanned destination differs from the current one.
            if (newHotelId != null && !newHotelId.isEmpty()) {
                clearAppData();
                saveDestinationInfo(body);

                // but do not add/enter hotel if remainCurrentHotel is set
                if (!body.isRemainCurrentHotel()) {
                    PreferenceStore.instance.setHotelId(newHotelId);

                    try {
                        FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
                    } catch (Exception ex) {
                        ex.toString();
                    }
                    PreferenceStore.instance.setHotelLanguage(body.getHotelLanguage() != null ? body.getHotelLanguage().toString() : Locale.ENGLISH.toString());
                    PreferenceStore.instance.setHotelPassword(body.getHotelPassword());
                    PreferenceStore.instance.setHotelName(body.getHotelName());
                    PreferenceStore.instance.setHotelImage(body.getHotelImage());
                    PreferenceStore.instance.setHotelCityId(currentQrData.getDestinationId());

                    partnersData = PreferenceStore.instance.getStringMap("partnersData");
                    // Builds a nine-field partner record in the order enterCachedHotel reads:
                    // name, language, password, image, time, destination, app language, start-page
                    // view type, start-page image size.
                    partnersData.put(newHotelId, body.getHotelName() + "@@" + PreferenceStore.instance.getHotelLanguage() + "@@" +
                            body.getHotelPassword() + "@@" + body.getHotelImage() +
                            "@@" + System.currentTimeMillis() + "@@" +
                            currentQrData.getDestinationId() + "@@" + PreferenceStore.instance.getCurrentLanguage() +
                            "@@" + body.getHotelStartpageViewType() + "@@" + body.getHotelStartpageImageSize());
                    HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners");
                    removedPartners.remove(newHotelId);
                    PreferenceStore.instance.putJsonMap(removedPartners, "removedPartners");
                    PreferenceStore.instance.putJsonMap(partnersData, "partnersData");
                    AGActionBarActivity.removePartnerFromHiddenChat(newHotelId);
                }
            } else if (oldCityId == null || !oldCityId.equals(currentQrData.getDestinationId())) {
                clearAppData();
                saveDestinationInfo(body);
            }


            // now set the partners
            if (!body.isRemainCurrentHotel()) {
                final String loadedFirstHotelId = body.getFirstHotelId();
                // The first-download-partner block runs when none is stored yet, or when the
                // server names a different non-empty first hotel than the stored one.
                if (PreferenceStore.instance.getFirstDownloadPartner() == null ||
                        (loadedFirstHotelId != null && !loadedFirstHotelId.isEmpty() && !loadedFirstHotelId.equals(PreferenceStore.instance.getFirstDownloadPartner()))) {
                    final String loadedFirstHotelName = body.getFirstHotelName();
                    final String loadedFirstHotelImage = body.getFirstHotelImage();
                    final String loadedFirstHotelDestId = body.getFirstHotelDestinationId();
                    final String loadedFirstHotelLanguage = body.getFirstHotelLanguage();
                    final String loadedFirstHostelViewType = body.getFirstHotelStartpageViewType();
                    final String loadedFirstHoltelImageSize = body.getFirstHotelStartpageImageSize();

                    // All five first-hotel fields must be non-empty for the server's first hotel
                    // to be used; otherwise the else branch decides from the scanned hotel alone.
                    if (loadedFirstHotelId != null && !loadedFirstHotelId.isEmpty() &&
                            loadedFirstHotelName != null && !loadedFirstHotelName.isEmpty() &&
                            loadedFirstHotelImage != null && !loadedFirstHotelImage.isEmpty() &&
                            loadedFirstHotelLanguage != null && !loadedFirstHotelLanguage.isEmpty() &&
                            loadedFirstHotelDestId != null && !loadedFirstHotelDestId.isEmpty()) {
                        // When the scanned hotel is the server's first hotel, it becomes the first
                        // download partner, with optional font and background colours.
                        if (newHotelId != null && !newHotelId.isEmpty() && loadedFirstHotelId.equals(newHotelId)) {
                            PreferenceStore.instance.setFirstDownloadPartner(newHotelId);
                            String firstHotelFontColor = body.getFirstHotelGalleryFontColor();
                            if (firstHotelFontColor != null) {
                                PreferenceStore.instance.setFirstDownloadPartnerFontColor(firstHotelFontColor);
                            }
                            String firstHotelBgColor = body.getFirstHotelGradientBGColor();
                            if (firstHotelBgColor != null) {
                                PreferenceStore.instance.setFirstDownloadPartnerBgColor(firstHotelBgColor);
                            }
                        } else {
                            if (newHotelId != null && !newHotelId.isEmpty()) {
                                partnersData = PreferenceStore.instance.getStringMap("partnersData");
                                String targetPartnerData = partnersData.get(loadedFirstHotelId);
                                // does such hotel already exit? if not - add it
                                if (targetPartnerData == null) {
                                    // A missing first hotel is added with a fixed password field
                                    // and the current time. The scanned hotel is then stored as
                                    // the second download partner.
                                    partnersData.put(loadedFirstHotelId, loadedFirstHotelName + "@@" +
                                            loadedFirstHotelLanguage + "@@0123456789@@" +
                                            loadedFirstHotelImage + "@@" +
                                            System.currentTimeMillis() + "@@" +
                                            loadedFirstHotelDestId + "@@" +
                                            PreferenceStore.instance.getCurrentLanguage() + "@@" + loadedFirstHostelViewType + "@@" + loadedFirstHoltelImageSize);
                                    HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners");
                                    removedPartners.remove(loadedFirstHotelId);
                                    PreferenceStore.instance.putJsonMap(removedPartners, "removedPartners");
                                    PreferenceStore.instance.putJsonMap(partnersData, "partnersData");
                                    AGActionBarActivity.removePartnerFromHiddenChat(loadedFirstHotelId);
                                }
                                PreferenceStore.instance.setFirstDownloadPartner(loadedFirstHotelId);

                                String firstHotelFontColor = body.getFirstHotelGalleryFontColor();
                                if (firstHotelFontColor != null) {
                                    PreferenceStore.instance.setFirstDownloadPartnerFontColor(firstHotelFontColor);
                                }
                                String firstHotelBgColor = body.getFirstHotelGradientBGColor();
                                if (firstHotelBgColor != null) {
                                    PreferenceStore.instance.setFirstDownloadPartnerBgColor(firstHotelBgColor);
                                }

                                PreferenceStore.instance.setSecondDownloadPartner(newHotelId);
                            }
                        }
                    } else {
                        if (newHotelId != null && !newHotelId.isEmpty()) {
                            // With no usable server first hotel, the scanned hotel becomes first
                            // partner only on the very first partner and with no previous city;
                            // otherwise the marker value "noFDPForever" is stored.
                            if (!firstpartner || oldCityId != null) {
                                PreferenceStore.instance.setFirstDownloadPartner("noFDPForever"); // remove first DL partner
                            } else {
                                PreferenceStore.instance.setFirstDownloadPartner(newHotelId);

                                String firstHotelFontColor = body.getFirstHotelGalleryFontColor();
                                if (firstHotelFontColor != null) {
                                    PreferenceStore.instance.setFirstDownloadPartnerFontColor(firstHotelFontColor);
                                }
                                String firstHotelBgColor = body.getFirstHotelGradientBGColor();
                                if (firstHotelBgColor != null) {
                                    PreferenceStore.instance.setFirstDownloadPartnerBgColor(firstHotelBgColor);
                                }
                            }
                        } else {
                            PreferenceStore.instance.setFirstDownloadPartner("noFDPForever"); // remove first DL partner
                        }
                    }
                } else {

                    // This branch is only reached when a first partner is already stored, so
                    // getFirstDownloadPartner() is non-null here. It is replaced by the marker
                    // when the server no longer names a first hotel.
                    if (!PreferenceStore.instance.getFirstDownloadPartner().equals("noFDPForever")
                            && (loadedFirstHotelId == null || loadedFirstHotelId.isEmpty())) {
                        PreferenceStore.instance.setFirstDownloadPartner("noFDPForever"); // remove first DL partner
                    }
                    // The scanned hotel becomes the second partner only when it is not already the
                    // first one.
                    if (newHotelId != null && !newHotelId.isEmpty() && !newHotelId.equals(PreferenceStore.instance.getFirstDownloadPartner())) {
                        PreferenceStore.instance.setSecondDownloadPartner(newHotelId);
                    }
                }
            }
            // The path ends with the current hotel id and "/", so it depends on the hotel id set
            // above.
            PreferenceStore.instance.setObbUriPath("https://service.example/static/mtg/output//" + currentQrData.getHotelId() + "/");

            // Switches the panel to the success state: the status line is hidden, and the check
            // icon and the bold message are shown.
            statusText.setVisibility(View.GONE);
            resultIcon.setImageResource(R.drawable.ic_check);
            messageText.setTextAppearance(this, R.style.ag_text_bold_colored);
            messageText.setVisibility(View.VISIBLE);
            infoIcon.setVisibility(View.VISIBLE);

            // check if city is loaded here
            boolean cityLoadingRequired = true;
            // The cities cache file is read under AppData.CITIES_MONITOR, so it is not read while
            // other code holding the same lock writes it. A parse or read failure is logged and
            // leaves cityLoadingRequired true, so the server request is made.
            synchronized (AppData.CITIES_MONITOR) {
                File localCitiesCache = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
                if (localCitiesCache.exists()) {
                    try {
                        InputStream inputStream = new FileInputStream(localCitiesCache);
                        CitiesContainer citiestmp = ResourceProvider.getInstance().parseJson(inputStream, CitiesContainer.class);
                        List<City> citiestmpList = citiestmp.getList();
                        for (City city : citiestmpList) {
                            // The destination id is compared with each cached city's id; one match
                            // is enough to skip loading cities.
                            if (currentQrData.getDestinationId().equals(city.getId())) {
                                cityLoadingRequired = false;
                                break;
                            }
                        }
                        if (cityLoadingRequired) {
                            // For this one fixed destination id (the same one onPostExecute uses
                            // when a hotel has no destination), a City with only that id is
                            // appended and the cache is stored in AppData. No server request is
                            // made for it.
                            if (currentQrData.getDestinationId().equals("6013cb190c0ab3a3829adfdc")) {
                                City testCity = new City(); testCity.setId("6013cb190c0ab3a3829adfdc"); citiestmpList.add(testCity);
                                AppData.getInstance().setCitiesInfo(citiestmp);
                                // do not load cities from server in this case !!!
                                cityLoadingRequired = false;
                            }
                        }
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", ex);
                    }
                }
            }


            if (cityLoadingRequired) {
                StringBuilder request = new StringBuilder();
                // Builds the JSON body by hand from the scannedCities keys. For example, keys "a"
                // and "b" give {"withDestinationIds": ["a","b"], "getActive":"true"}. With no keys
                // the list would be empty, but the current destination was just added above.
                request.append("{\"withDestinationIds\": [");
                int i = 0;
                for (String s : scannedCities.keySet()) {
                    if (i > 0) {
                        request.append(",");
                    }
                    request.append("\"").append(s).append("\"");
                    i++;
                }
                request.append("], \"getActive\":\"true\"}");
                // The cities come back through onPostExecute as "placesRequest", which then calls
                // startLoading.
                executeTaskIfPossible(new HotelRequestTask(11), request.toString(), "placesRequest");
            } else {
                startLoading();
            }
    }


    /**
     * A null message leaves the text and colour unchanged, and a negative visibility leaves the
     * visibility unchanged. This lets callers update only part of the message line.
     */
    public final void showMessage(String message, int visibility, int color) {
        if (message != null) {
            messageText.setText(message);
        }
        if (visibility >= 0) {
            messageText.setVisibility(visibility);
        }
        if (message != null) {
            messageText.setTextColor(color);
        }
    }

    /**
     * Makes currentQrData's destination the stored one. It also marks caching as not finished and
     * clears the filter, so the old destination's cache and filter are not reused. The destination
     * language defaults to English.
     */
    public final void saveDestinationInfo(QRResponseDataHolder body) {
        PreferenceStore.instance.setDestinationId(currentQrData.getDestinationId());

        AppData.cachingFinished = false;
        AppData.clearFilter();
        PreferenceStore.instance.setRealDestinationName(body.getDestinationName());
        PreferenceStore.instance.setDestinationLanguage(body.getDestinationLanguage() != null ? body.getDestinationLanguage().toString() : Locale.ENGLISH.toString());
        PreferenceStore.instance.setDestinationPassword(body.getDestinationPassword());
        PreferenceStore.instance.setDestinationImage(body.getDestinationImage());
    }


    /**
     * A no-op while the views are not yet bound. Null and negative arguments work the same way as
     * in showMessage.
     */
    public final void setStatusText(int visibility, String message) {
        if (statusText != null) {
            if (message != null) {
                statusText.setText(message);
            }
            if (visibility >= 0) {
                statusText.setVisibility(visibility);
            }
        }
    }

    /**
     * The preview callback is removed before the preview stops, so no further frame reaches the
     * scanner. scanningActive is cleared even when there is no camera view.
     */
    public final void stopCameraPreview() {
        scanningActive = false;
        if(cameraView != null) {
            cameraView.getCamera().setPreviewCallback(null);
            cameraView.getCamera().stopPreview();
        }
    }

    /**
     * The preview is stopped before the activity finishes so the camera delivers no more frames
     * during teardown.
     */
    @Override
    public final void onBackPressed() {
            stopCameraPreview();
            finish();
            super.onBackPressed();
    }

    /**
     * Sets up the toolbar as a close button, locks the screen to portrait, and creates the UI
     * handler and the zbar scanner. The camera preview is added only when the camera permission is
     * already granted. It then binds the result views and the two panel animations.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler = new Handler();
        imageScanner = new ImageScanner();
        // Sets the zbar X and Y scan density to 3 for symbol type 0. The same value is used on
        // both axes.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);

        // Create camera preview on startActivity only if approved
        boolean cameraApproved = this.hasPermissions(new String[]{Manifest.permission.CAMERA});
        // Without permission, no CameraPreview is created and cameraView stays null; the dialog's
        // CameraPermissionListener handles the reply. Every camera use in this class checks for
        // null first.
        if (!cameraApproved) {
            Dialog dialog = DialogManagerHolder.instance.createStyledOneButtonDialog(this, "", getString(R.string.camera_error),
                    getString(android.R.string.yes), new CameraPermissionListener(this), R.layout.dialog_one_button);
            dialog.show();
        } else {
            cameraView = new CameraPreview(this, previewCallback, clickListener);
            FrameLayout previewLayout = findViewById(R.id.qrScanView);
            previewLayout.addView(cameraView);
        }

        // Connect scan result views
        statusText = findViewById(R.id.qrStatusText);
        messageText = findViewById(R.id.qrMessageText);
        resultIcon = findViewById(R.id.qrResultIcon);
        infoIcon = findViewById(R.id.qrInfoIcon);
        scanningLayout = findViewById(R.id.linearLayout2);


        //Load both animations.
        slideInAnimation=AnimationUtils.loadAnimation(this, R.anim.slidein);
        slideOutAnimation=AnimationUtils.loadAnimation(this, R.anim.slidein);

        // Both animations get an AnimationEndListener2; the second argument (0 or 1) tells the
        // listener which animation ended.
        slideInAnimation.setAnimationListener(new AnimationEndListener2(this, 0));
        slideOutAnimation.setAnimationListener(new AnimationEndListener2(this, 1));

    }

    /**
     * Removes every pending callback and message from the UI handler and then drops it, so nothing
     * posted to it runs after the activity is destroyed. Any error is logged, and the handler is
     * still cleared in the finally block.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try{
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", ex);
        } finally {
            handler = null;
        }
    }

    /**
     * Receives the results of both background tasks, told apart by action. A null result means the
     * request failed: a "could not connect" message is shown and a scan retry is posted after 1000
     * ms. A non-null response code means a server error. Otherwise the response is either the
     * cities list or the scan result.
     */
    @Override
    public final void onPostExecute(Object result, String action) {
        ResponseHolder<Object> response = (ResponseHolder<Object>) result;
        if (response != null) {
            // Error occurred: reset state
            if (response.getResponseCode() != null) {
                setStatusText(View.VISIBLE, getString(R.string.unknown_code_scanned));
                // Each path that ends the scan flow resets skipAskingAfterScan to false, so the
                // next scan asks about a city change again.
                AppData.getInstance().setSkipAskingAfterScan(false);
            } else if (response.getResponse() != null) {
                SharedPreferences pref = (SharedPreferences) PreferenceStore.instance.preferences;
                // Marks the partners list as not updated after any successful response, for both
                // actions.
                pref.edit().putBoolean("partners_list_updated", false).apply();
                if (action.equals("placesRequest")) {
                    AppData.getInstance().setSkipAskingAfterScan(false);
                    CitiesContainer citiesContainer = (CitiesContainer) response.getResponse();
                    // The cities container is tagged with the current app language before it is
                    // stored in AppData.
                    citiesContainer.setLanguage(PreferenceStore.instance.getCurrentLanguage());
                    AppData.getInstance().setCitiesInfo(citiesContainer);
                    // here the city is loaded now start fullcouch
                    startLoading();
                } else if (action.equals("scan")) {
                    QRResponseDataHolder body = (QRResponseDataHolder) response.getResponse();
                    String hotelId = body.hotelId;
                    DialogManager dialogManager = DialogManagerHolder.instance;
                    // The hotel id "-1" marks an invalid code: only the dialog is shown, and
                    // currentQrData and the stored state are left as they are.
                    if (hotelId != null && hotelId.equals("-1")) {
                        // negative hotel id received from server -> show alert
                        Dialog dialog = dialogManager.createOneButtonDialog(HotelInfoQRScanActivity.this, getString(R.string.qr_code_invalid_title), getString(R.string.qr_code_invalid_message), getString(R.string.ok), new DialogButtonListener(18));
                        dialog.show();
                        return;
                    }

                    showMessage(getString(R.string.code_scanned_enter), View.VISIBLE, Color.GREEN);
                    setStatusText(View.GONE, "");
                    setStatusText(View.VISIBLE, "");
                    if (body.hotelId != null && !body.hotelId.isEmpty()) {
                        String newHotelDestinationId = body.getHotelDestinationId();
                        // A hotel response without a destination is given the fixed fallback
                        // destination id, which later code checks for by value.
                        if (newHotelDestinationId == null || newHotelDestinationId.isEmpty()) {
                            newHotelDestinationId = "6013cb190c0ab3a3829adfdc";
                            body.setHotelDestinationId(newHotelDestinationId);
                        }
                        String oldCityId = null;
                        oldCityId = PreferenceStore.instance.getDestinationId();
                        // The city-change question is asked only when asking is not skipped, a
                        // current city exists, and the new hotel's destination differs from it.
                        if (!AppData.getInstance().isSkipAskingAfterScan() && oldCityId != null && !oldCityId.isEmpty() &&
                                !newHotelDestinationId.equals(oldCityId)) {
                            // When exactly one of the two cities is the fixed id: if only the new
                            // one is, the hotel is entered from the cache; if only the old one is,
                            // the response is applied directly. No dialog is shown either way.
                            if (oldCityId.equals("6013cb190c0ab3a3829adfdc") || newHotelDestinationId.equals("6013cb190c0ab3a3829adfdc")) {
                                if (!oldCityId.equals("6013cb190c0ab3a3829adfdc")) {
                                    enterCachedHotel(body.hotelId);
                                } else {
                                    AppData.getInstance().setSkipAskingAfterScan(false);
                                    handleScanResponse(body);
                                }
                            } else {
                                String newCityName = body.getDestinationName();
                                // The question includes the new city name only when the server
                                // sent one. QRResultClickListener with 0 handles "yes" and with 1
                                // handles "no", and tapping outside cannot dismiss the dialog.
                                Dialog destinationDialog = dialogManager.createTwoButtonDialog(HotelInfoQRScanActivity.this, "", getString(R.string.city_change_question, newCityName != null ? " " + getString(R.string.for_the) + " " + newCityName : ""), getString(R.string.yes), getString(R.string.no), new QRResultClickListener(HotelInfoQRScanActivity.this, body, 0), new QRResultClickListener(HotelInfoQRScanActivity.this, body, 1),R.layout.dialog_two_buttons);
                                destinationDialog.setCanceledOnTouchOutside(false);
                                destinationDialog.show();
                                return;
                            }
                        } else {
                            // With the same city, no current city, or asking skipped, the response
                            // is applied at once.
                            AppData.getInstance().setSkipAskingAfterScan(false);
                            handleScanResponse(body);
                        }
                    } else {
                        AppData.getInstance().setSkipAskingAfterScan(false);
                        // A response without a hotel keeps the stored hotel and sets
                        // remainCurrentHotel, so handleScanResponse updates only destination data.
                        // If no hotel is stored, hotelId stays empty and no hotel is entered.
                        if (PreferenceStore.instance.getHotelId() != null) {
                            body.hotelId = PreferenceStore.instance.getHotelId();
                            body.setRemainCurrentHotel(true);
                        }
                        handleScanResponse(body);
                    }
                }
            } else {
                AppData.getInstance().setSkipAskingAfterScan(false);
            }
        } else {
            AppData.getInstance().setSkipAskingAfterScan(false);
            setStatusText(View.VISIBLE, getString(R.string.could_not_connect));
            // A new Handler is used here, not the field, so this retry is not removed by
            // onDestroy.
            new Handler().postDelayed(new QRScanRunnable(this, 1), 1000);
        }
    }

    /**
     * Background validation request for a scanned code. It is run by handleScannedCode with the
     * QRData as params[0] and action "scan".
     */
    public static class MakeRequestTask extends AGAsyncTask<Object, Void, ResponseHolder<Object>> {
        @Override
        public ResponseHolder<Object> doInBackground(Object... params) {
            // The stored token is set on HttpRequestHelper before each request, so the request
            // uses whatever token is current when it runs. The response is parsed into
            // QRResponseDataHolder and returned inside a ResponseHolder.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            return (ResponseHolder) HttpRequestHelper.sendHttpRequest("https://service.example/rest/qrresolver/validateWithConfirmation", params[0], QRResponseDataHolder.class);

        }
    }
}
