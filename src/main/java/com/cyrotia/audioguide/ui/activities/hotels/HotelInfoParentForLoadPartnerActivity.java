/*
 * Turns a scanned QR key and value into a switch to a new partner hotel and destination.
 * requestQrData sends the QR payload on the io scheduler and delivers the result on the main
 * thread to a MultiTypeListener given this activity. applyQrResponse then caches the returned
 * questions and records city and partner entries as "@@"-joined strings in preference maps. It
 * resets the previous destination's AppData state, decides the first and second download partners,
 * and starts a background sync on a new HandlerThread. Finally it opens
 * HotelInfoHotelAndCityEnterActivity. The sub-partner fields and isToSubs must be set before
 * applyQrResponse runs, because they are copied into that activity's extras.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import app.haptics.MultiTypeListener;
import crashlog.FileLogger;
import app.prefs.PreferenceStore;
import app.tasks4.QrRequest;
import app.tasks5.FirebaseSyncTask;
import app.request.NodeRequestTask;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.Random;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class HotelInfoParentForLoadPartnerActivity extends AsyncTaskActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Assigned in onCreate before the superclass runs, so it refers to this activity for its whole
     * lifetime.
     */
    public HotelInfoParentForLoadPartnerActivity instance;
    public String pendingValue;
    public String subPartnerCityId;
    public String subPartnerHotelId;
    public boolean isToSubs = false;

    /**
     * Builds a 10-character name from lowercase letters. nextFloat is in [0,1); multiplied by 26
     * it gives 0..25 after the cast, and adding 97 gives 97..122. Here it only names the
     * HandlerThread created in applyQrResponse.
     */
    public static String randomString() {
        var random = new Random();
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int length = 10;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int randomLimitedInt = leftLimit + (int)
                    (random.nextFloat() * (rightLimit - leftLimit + 1));
            sb.append((char) randomLimitedInt);
        }
        return sb.toString();
    }

    public final void loadQrData(String key, String value) {
        requestQrData(new QRData(key, value));
    }

    /**
     * The token is set on HttpRequestHelper before the request is built, so the call carries the
     * token currently stored in HotelInfoPreferences.
     */
    public final void requestQrData(QRData dataSent) {
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        QrRequest request = new QrRequest(dataSent, 2);
        new NodeRequestTask(request, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MultiTypeListener(this, 19));
    }

    /**
     * Stores the response and navigates away. The questions are saved first inside their own try,
     * so a failing local database insert is only logged and the partner switch still completes.
     */
    public final void applyQrResponse(QRResponseDataHolder responseData) {
        try {
            if (responseData.getQuestionAnswers() != null) {
                for (Question question : responseData.getQuestionAnswers()) {
                    QuestionsHelper.addQuestionToLocalDb(question);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoParentForLoadPartnerActivity", "Exception!!!", e);
        }
        String realDestinationName = responseData.getDestinationName();
        String destinationPassword = responseData.getDestinationPassword();
        String destinationImage = responseData.getDestinationImage();
        String cityStayId = responseData.getUserStayId();
        // Six fields: name, language, password, image, stay id and app language. A scan for a
        // destination already in citiesData overwrites its entry. A null destination language
        // throws here, before any preference has changed.
        String cityInfo = realDestinationName + "@@" + responseData.getDestinationLanguage().toString() + "@@" + destinationPassword + "@@" + destinationImage + "@@" + cityStayId + "@@" + PreferenceStore.instance.getCurrentLanguage();

        HashMap<String, String> citiesData = PreferenceStore.instance.getStringMap("citiesData");
        citiesData.put(responseData.getDestinationId(), cityInfo);
        PreferenceStore.instance.putJsonMap(citiesData, "citiesData");
        PreferenceStore.instance.setStayId(responseData.getUserStayId());

        // The previous hotel and destination are captured before they are cleared below. An empty
        // destination id becomes null, and origDestinationId later decides whether this scan may
        // become the first download partner.
        String origHotelId = PreferenceStore.instance.getHotelId() != null ? PreferenceStore.instance.getHotelId() : null;
        String origDestinationId = !PreferenceStore.instance.getDestinationIdOrEmpty().isEmpty() ? PreferenceStore.instance.getDestinationIdOrEmpty() : null;
        // Clears the old destination and every cached AppData view of it before the new
        // destination id is written. Nothing built for the previous destination can then be shown
        // for the new one.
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

        PreferenceStore.instance.setDestinationId(responseData.getDestinationId());
        AppData.cachingFinished = false;
        AppData.clearFilter();

        PreferenceStore.instance.setRealDestinationName(responseData.getDestinationName());
        PreferenceStore.instance.setDestinationLanguage(responseData.getDestinationLanguage().toString());
        PreferenceStore.instance.setDestinationPassword(responseData.getDestinationPassword());
        PreferenceStore.instance.setDestinationImage(responseData.getDestinationImage());

        PreferenceStore.instance.setHotelId(responseData.getHotelId());

        try {
            FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
        } catch (Exception e) {
            e.toString();
        }

        PreferenceStore.instance.setHotelLanguage(responseData.getHotelLanguage().toString());
        PreferenceStore.instance.setHotelPassword(responseData.getHotelPassword());
        PreferenceStore.instance.setHotelName(responseData.getHotelName());
        PreferenceStore.instance.setHotelImage(responseData.getHotelImage());
        PreferenceStore.instance.setHotelCityId(responseData.getHotelDestinationId());

        // Read before this hotel's entry is added, so mapWasEmpty and isThereNoThisHotelId
        // describe the partner list as it was before the scan. isThereNoThisHotelId is handed to
        // the sync task further down.
        var partnersData = PreferenceStore.instance.getStringMap("partnersData");
        boolean mapWasEmpty = partnersData.isEmpty();
        boolean isThereNoThisHotelId = partnersData.get(responseData
                .getHotelId()) == null;

        AGActionBarActivity.createEmptyMap();
        // Nine fields once the two lines below are appended: name, language, password, image, save
        // time, destination id, app language, start-page view type and start-page image size.
        String hotelInfo = responseData.getHotelName() + "@@"
                + responseData.getHotelLanguage().toString() + "@@"
                + responseData.getHotelPassword() + "@@"
                + responseData.getHotelImage() + "@@"
                + System.currentTimeMillis() + "@@"
                + responseData.getDestinationId() + "@@"
                + PreferenceStore.instance.getCurrentLanguage();

        hotelInfo += ("@@" + responseData.getHotelStartpageViewType());
        hotelInfo += ("@@" + responseData.getHotelStartpageImageSize());

        // Read again so the new hotel's entry is added to a fresh copy. The scanned hotel is also
        // dropped from removedPartners, and both maps are written back.
        var partnersDataMap = PreferenceStore.instance
                .getStringMap("partnersData");

        partnersDataMap.put(responseData.getHotelId(), hotelInfo);

        var removedPartnersMap = PreferenceStore.instance
                .getStringMap("removedPartners");
        removedPartnersMap.remove(responseData.getHotelId());
        PreferenceStore.instance.putJsonMap(removedPartnersMap, "removedPartners");
        PreferenceStore.instance.putJsonMap(partnersDataMap, "partnersData");

        // remove hidden chats of this hotel
        AGActionBarActivity.removePartnerFromHiddenChat(responseData
                .getHotelId());

        if (origHotelId != null) {
            origHotelId.equals(responseData
                    .getHotelId());
        }

        String firstHotelId = responseData.getFirstHotelId();

        // Runs when no first download partner is stored yet, or when the server names a different,
        // non-empty first hotel. "noFDPForever" is stored to mean there is no first download
        // partner.
        if (PreferenceStore.instance.getFirstDownloadPartner() == null
                || (firstHotelId != null && !firstHotelId.isEmpty() && !firstHotelId
                .equals(PreferenceStore.instance.getFirstDownloadPartner()))) {
            String firstHotelName = responseData.getFirstHotelName();
            String firstHotelImage = responseData.getFirstHotelImage();
            String firstHotelDestinationId = responseData
                    .getFirstHotelDestinationId();
            String firstHotelLanguage = responseData.getFirstHotelLanguage();
            String firstHotelStartpageViewType = responseData.getFirstHotelStartpageViewType();

            // If any first-hotel field is missing, the scanned hotel becomes the first partner
            // only when the response has a hotel id, the partner map was empty and no destination
            // was set before. For example, a fresh install with nothing stored gives the scanned
            // hotel; any earlier partner or destination gives "noFDPForever".
            if (firstHotelId == null || firstHotelId.isEmpty() || firstHotelName == null || firstHotelName.isEmpty() || firstHotelImage == null ||
                    firstHotelImage.isEmpty() || firstHotelLanguage == null || firstHotelLanguage.isEmpty() || firstHotelDestinationId == null || firstHotelDestinationId.isEmpty()) {
                if (responseData.getHotelId() == null ||
                        responseData.getHotelId().isEmpty()) {
                    PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
                } else {
                    if (!mapWasEmpty || origDestinationId != null) {
                        PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
                    } else {
                        PreferenceStore.instance
                                .setFirstDownloadPartner(responseData
                                        .getHotelId());
                    }
                }
            } else if (responseData.getHotelId() != null &&
                    !responseData.getHotelId().isEmpty()) {
                // When the server's first hotel is the scanned one, it becomes the first partner.
                // Otherwise the first hotel is added to the partner map if absent and stored as
                // first, the scanned hotel is stored as second, and the optional colours are
                // saved.
                if (firstHotelId.equals(responseData
                        .getHotelId())) {
                    PreferenceStore.instance
                            .setFirstDownloadPartner(responseData
                                    .getHotelId());
                } else {
                    // save first hotel data in partners map and in firstDownloadPartner
                    if (partnersDataMap.get(firstHotelId) == null) {
                        // timestamp
                        long timestamp = System.currentTimeMillis();
                        // append data
                        String separator = "@@";
                        String city_public_password = "0123456789";
                        String version = PreferenceStore.instance
                                .getCurrentLanguage();
                        // Same layout as the first eight fields of hotelInfo, with the fixed
                        // string in the password slot.
                        String firstHotelInfo = firstHotelName
                                + separator
                                + firstHotelLanguage
                                + separator
                                + city_public_password
                                + separator
                                + firstHotelImage
                                + separator
                                + timestamp
                                + separator
                                + firstHotelDestinationId
                                + separator + version
                                + separator + firstHotelStartpageViewType;
                        // add first hotel info to partnersMap
                        partnersDataMap.put(firstHotelId,
                                firstHotelInfo);

                        // Same cleanup as for the scanned hotel: the first hotel leaves
                        // removedPartners and its hidden chat is removed.
                        var removedPartnersMapInner = PreferenceStore.instance
                                .getStringMap("removedPartners");
                        removedPartnersMapInner.remove(firstHotelId);
                        PreferenceStore.instance.putJsonMap(removedPartnersMapInner, "removedPartners");
                        PreferenceStore.instance.putJsonMap(partnersDataMap, "partnersData");
                        AGActionBarActivity
                                .removePartnerFromHiddenChat(firstHotelId);
                    }

                    PreferenceStore.instance
                            .setFirstDownloadPartner(firstHotelId);
                    PreferenceStore.instance
                            .setSecondDownloadPartner(responseData
                                    .getHotelId());

                    String firstPartnerFontColor = responseData.getFirstHotelGalleryFontColor();
                    if (firstPartnerFontColor != null) {
                        PreferenceStore.instance
                                .setFirstDownloadPartnerFontColor(firstPartnerFontColor);
                    }

                    String firstPartnerGradientBgColor = responseData.getFirstHotelGradientBGColor();
                    if (firstPartnerGradientBgColor != null) {
                        PreferenceStore.instance
                                .setFirstDownloadPartnerBgColor(firstPartnerGradientBgColor);
                    }
                }
            }
        } else {
            // A first partner is already stored here, so the getter is non-null. If the server
            // sends no first hotel, the sentinel replaces it. Example: stored "h1", empty
            // firstHotelId and scanned "h2" give first "noFDPForever" and second "h2".
            if (!PreferenceStore.instance.getFirstDownloadPartner().equals("noFDPForever")
                    && (firstHotelId == null || firstHotelId.isEmpty())) {
                PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
            }
            if (responseData.getHotelId() != null && !responseData.getHotelId().isEmpty()
                    && !responseData.getHotelId().equals(PreferenceStore.instance.getFirstDownloadPartner())) {
                PreferenceStore.instance
                        .setSecondDownloadPartner(responseData
                                .getHotelId());
            }
        }

        // The content path is built per hotel from its id.
        String obbUri = "https://content.example/static/mtg/output//" + responseData.getHotelId() + "/";
        PreferenceStore.instance.setObbUriPath(obbUri);

        // Reads the flag straight from the primary SharedPreferences, where a missing key counts
        // as a first run, then clears it.
        boolean isFirstRun = ((SharedPreferences) PreferenceStore.instance.primary).getBoolean("is_first_run", true);
        if (isFirstRun) {
            PreferenceStore.instance.setFirstRun(false);
        }
        AppData.getInstance().setWasContainerUpdated(false);
        if (AppData.getInstance().getContainer() != null) {
            AppData.getInstance().getContainer().hotelDAO = null;
        }
        // Each call starts a new thread with a random name. The thread is passed to
        // FirebaseSyncTask together with whether this hotel was new to the partner map.
        HandlerThread randomHandlerThread = new HandlerThread(randomString());
        randomHandlerThread.start();
        Handler loadingHandler = new Handler(randomHandlerThread.getLooper());
        var task = new FirebaseSyncTask(isThereNoThisHotelId, randomHandlerThread, 1);
        loadingHandler.post(task);

        FirebaseService.partnerRequestCount.set(1);

        FirebaseService.refreshPartnerContext();

        PreferenceStore.instance
                .setLastFillAppContainerTime(System.currentTimeMillis());

        Intent intent = null;
        Bundle bundle = null;

        intent = new Intent(this,
                HotelInfoHotelAndCityEnterActivity.class);
        bundle = new Bundle();
        bundle.putBoolean("startGetFullCouchJson", true);
        bundle.putBoolean("hotelContentAutoStart", true);
        bundle.putString("subPartnerCityId", subPartnerCityId);
        bundle.putString("subPartnerHotelId", subPartnerHotelId);
        bundle.putBoolean("isToSubs", isToSubs);

        intent.putExtras(bundle);

        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity. The entry activity opened next therefore starts without the earlier screens
        // behind it.
        finishAffinity();

        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so code run during the superclass's onCreate already sees this
        // activity.
        instance = this;
        super.onCreate(savedInstanceState);
    }
}
