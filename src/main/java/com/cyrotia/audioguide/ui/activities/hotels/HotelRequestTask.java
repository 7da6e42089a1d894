/*
 * Background task whose doInBackground performs one server call chosen by the mode given at
 * construction, and returns what that call produced. Most modes send params[0] as the request body
 * to a fixed REST URL and return the ResponseHolder built by HttpRequestHelper. Authenticated
 * modes first load the stored token into HttpRequestHelper. The city modes (1, 9, 11 and any
 * unlisted value) also write the returned CitiesContainer to placesCache.json while holding
 * AppData.CITIES_MONITOR. Mode 8 sends locally removed partners to the server and clears them from
 * preferences when it succeeds.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerDataHolder;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public final class HotelRequestTask extends AGAsyncTask {
    public final int mode;

    // mode == 0 - password reset request
    // mode == 1 - get list of cities
    // mode == 2 - get intro help data
    // mode == 3 - delayed login
    // mode == 4 - delayed login or register
    // mode == 5 - push and pull user data via REST
    // mode == 6 - change of password (mobile)
    // mode == 7 - register anonymous user, keeping auxiliary data
    // mode == 8 - remove partners on server
    // mode == 9 - get list of cities
    // mode == 10 - update the user
    // mode == 11 - get list of cities
    // mode == 12 - register anonymous user
    // mode == 13 - get last QR query
    // mode == 14 - register anonymous user
    // mode == 15 - validate QR code with confirmation
    // mode == 16 - register anonymous user
    // mode == 17 - search partners
    // other modes - get list of cities

    public HotelRequestTask(int theMode) {
        super();
        this.mode = theMode;
    }

    /**
     * Only params[0] is read, and its expected type depends on the mode. City modes need a String.
     * Mode 7 needs an Object[] of two elements. Modes 2, 5, 8 and 13 ignore params entirely.
     */
    @Override
    public Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/auth/forgotFromMobile", params[0], TokenHolder.class);
            case 1:
                // The URL ends with the current language code, so each language gets its own city
                // list. A params[0] that is not a String throws here.
                ResponseHolder<CitiesContainer> responseDataCities = HttpRequestHelper.sendHttpRequestForCities("https://api.tourbook.example/rest/datapub/mobdestinations/" + PreferenceStore.instance.getCurrentLanguage(),
                        (String)params[0]);
                // When the request yields no holder, nothing is cached and null is returned.
                if(responseDataCities == null) {
                    return null;
                }
                CitiesContainer citiesContainer = responseDataCities.getResponse();
                // The unbraced if guards only the synchronized block. Holding CITIES_MONITOR keeps
                // this write from overlapping other code that synchronizes on the same monitor.
                if (citiesContainer != null)
                synchronized (AppData.CITIES_MONITOR) {
                    Gson gson = new Gson();
                    String json = gson.toJson(citiesContainer);
                    String fileName = "placesCache.json";
                    String path = AppState.getStoragePath();
                    // A FileWriter without append truncates the file, so each successful response
                    // fully replaces the previous cache.
                    File file = new File(path + File.separator + fileName);
                    FileWriter fileWriter = null;
                    try {
                        fileWriter = new FileWriter(file);
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                        // Closing the BufferedWriter also closes fileWriter. The closeQuietly in
                        // finally covers the case where write throws before close is reached.
                        bufferedWriter.write(json);
                        //Close the file
                        bufferedWriter.close();
                    } catch (IOException ex) {
                        // A failed write is only logged, and the response is still returned, so
                        // callers cannot tell that the cache was not updated.
                        FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                    } finally {
                        IOUtils.closeQuietly(fileWriter);
                    }
                }
                // Returned even when getResponse() is null. In that case the cache is left as it
                // was.
                return responseDataCities;
            case 2:
                String lng = PreferenceStore.instance.getCurrentLanguage();
                // The URL is HotelInfoIntroHealthActivity.introUrl followed by the language code,
                // for example introUrl + "de" when the language is "de". The body is empty, and
                // the reply is parsed as a HelpData array.
                String url = HotelInfoIntroHealthActivity.introUrl + lng;
                return HttpRequestHelper.sendHttpRequest(url, "", HelpData[].class, false);
            case 3:
                // Modes 3, 4, 8, 10 and 15 set the stored token before sending their request.
                // Modes 0 and 6 do not.
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/auth/delayedLogin", params[0], TokenHolderDelayed.class);
            case 4:
                // The endpoint comes from two static fields of HotelInfoLoginActivity, and a
                // non-null pendingLoginEmail wins regardless of registerMode. For example, with
                // registerMode true and pendingLoginEmail null, the request goes to
                // .../rest/auth/delayedRegister.
                String delayedPart = (!HotelInfoLoginActivity.registerMode?"/delayedLogin":"/delayedRegister");
                String postPart;
                if(HotelInfoLoginActivity.pendingLoginEmail != null) {
                    postPart = "/delayedLoginViaSN2";
                } else {
                    postPart = delayedPart;
                }
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/auth" + postPart, params[0],
                        TokenHolderDelayed.class);
            case 5:
                try {
                    // The push and pull runs synchronously on this background thread, and any
                    // exception is only logged. This mode returns a holder with an empty string
                    // whether or not the sync worked.
                    Context context2 = AGApplication.instance.getApplicationContext();
                    if (UserDb.getInstance(context2) != null) {
                        UserDb.getInstance(context2).tryOneShotPushPullViaRest();
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoLoginActivity", "Exception!!!", ex);
                }
                return new ResponseHolder<String>("");
            case 6:
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/auth/changePasswordFromMobile", params[0], TokenHolder.class);
            case 7:
            case 12:
            case 14:
            case 16:
                // Mode 7 sends element 0 of the Object[] in params[0]. Modes 12, 14 and 16 send
                // params[0] itself.
                ResponseHolder<TokenHolder> res = HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/auth/registerAnonym", (mode == 7?((Object[])params[0])[0]:params[0]), TokenHolder.class);
                // In mode 7, element 1 is attached to the parsed TokenHolder as a String. Any
                // exception here, such as a failed cast, is swallowed, and res is returned without
                // that data.
                if(mode == 7) {
                    try {
                        if (res != null) {
                            if (res.getResponse() != null) {
                                (res.getResponse()).setAuxiliaryData((String) ((Object[]) params[0])[1]);
                            }
                        }
                    } catch (Exception ex2) {}
                }
                return res;
            case 8:
                // removedPartners maps partner id to title for partners removed locally but not
                // yet confirmed by the server. An empty map skips the request, and the method
                // returns null.
                HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners");
                try {
                    if (!removedPartners.isEmpty()) {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        Map<String, Object> postData = new HashMap<String, Object>();
                        ArrayList<String> pData = new ArrayList<String>(removedPartners.keySet());
                        // The body is {"ids": [...]}, holding every queued id.
                        postData.put("ids", pData);

                        ResponseHolder<Object> response = HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/qrresolver/removehistory/", postData, Object.class);
                        if (response != null) {
                            if (response.getResponse() != null) {
                                // The call counts as success only with a holder, a parsed response
                                // and a null response code. Only then are those ids dropped from
                                // partnersData, the queue emptied and the response returned. Any
                                // other outcome keeps the queue for a later attempt.
                                if (response.getResponseCode() == null) {
                                    HashMap<String, String> partners = PreferenceStore.instance.getStringMap("partnersData");
                                    for(String key : removedPartners.keySet()) {
                                        partners.remove(key);
                                    }
                                    PreferenceStore.instance.putJsonMap(partners, "partnersData");
                                    PreferenceStore.instance.putJsonMap(new HashMap<String, String>(), "removedPartners");

                                    HotelInfoPartnersHistoryActivity.partnersReloadNeeded = false;

                                    return response;
                                }
                            }
                        }
                    }
                } catch (Exception ex3) {
                    FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", ex3);
                }

                // partnersReloadNeeded is cleared on every path through mode 8, whether the call
                // succeeds, fails or throws.
                HotelInfoPartnersHistoryActivity.partnersReloadNeeded = false;

                return null;
            case 9:
                // Mode 9 behaves exactly like mode 1.
                ResponseHolder<CitiesContainer> responseDataCities2 = HttpRequestHelper.sendHttpRequestForCities("https://api.tourbook.example/rest/datapub/mobdestinations/" + PreferenceStore.instance.getCurrentLanguage(),
                        (String)params[0]);

                if(responseDataCities2 == null) {
                    return null;
                }

                CitiesContainer citiesContainer2 = responseDataCities2.getResponse();
                if (citiesContainer2 != null)
                synchronized (AppData.CITIES_MONITOR) {
                    Gson gson2 = new Gson();
                    String json2 = gson2.toJson(citiesContainer2);
                    String fileName2 = "placesCache.json";
                    String path2 = AppState.getStoragePath();
                    File file2 = new File(path2 + File.separator + fileName2);
                    FileWriter fileWriter2 = null;
                    try {
                        fileWriter2 = new FileWriter(file2);
                        BufferedWriter bufferedWriter2 = new BufferedWriter(fileWriter2);
                        bufferedWriter2.write(json2);
                        //Close the file
                        bufferedWriter2.close();
                    } catch (IOException ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                    } finally {
                        IOUtils.closeQuietly(fileWriter2);
                    }
                }
                return responseDataCities2;
            case 10:
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/user/updateSelf", params[0], TokenHolderDelayed.class);
            case 11:
                ResponseHolder<CitiesContainer> responseDataCities4 = HttpRequestHelper.sendHttpRequestForCities("https://api.tourbook.example/rest/datapub/mobdestinations/" + PreferenceStore.instance.getCurrentLanguage(),
                        (String)params[0]);

                // The null check is arranged differently from mode 1, but the result is the same:
                // a null holder is returned as null, and nothing is written.
                if(responseDataCities4 != null) {
                    CitiesContainer citiesContainer4 = responseDataCities4.getResponse();
                    if (citiesContainer4 != null)
                    synchronized (AppData.CITIES_MONITOR) {
                        Gson gson4 = new Gson();
                        String json4 = gson4.toJson(citiesContainer4);
                        String fileName4 = "placesCache.json";
                        String path4 = AppState.getStoragePath();
                        File file4 = new File(path4 + File.separator + fileName4);
                        FileWriter fileWriter4 = null;
                        try {
                            fileWriter4 = new FileWriter(file4);
                            BufferedWriter bufferedWriter4 = new BufferedWriter(fileWriter4);
                            bufferedWriter4.write(json4);
                            //Close the file
                            bufferedWriter4.close();
                        } catch (IOException ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                        } finally {
                            IOUtils.closeQuietly(fileWriter4);
                        }
                    }
                }
                return responseDataCities4;
            case 13:
                // No token is set in this branch. The reply is parsed as a QRResponseDataHolder.
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/qrresolver/lastmobileappquery", "", QRResponseDataHolder.class, false);
            case 15:
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                // params[0] is sent to the validation endpoint with the stored token set.
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/qrresolver/validateWithConfirmation", (mode == 15?params[0]:params[0]), QRResponseDataHolder.class);
            case 17:
                // The search reply is parsed as an array of PartnerDataHolder.
                return HttpRequestHelper.sendHttpRequest("https://api.tourbook.example/rest/datapub/searchpartners", (mode == 17?params[0]:params[0]), PartnerDataHolder[].class, true);
            default:
                // Mode 18, negative values and any other unlisted mode fetch and cache the city
                // list just as mode 1 does.
                ResponseHolder<CitiesContainer> responseDataCities3 = HttpRequestHelper.sendHttpRequestForCities("https://api.tourbook.example/rest/datapub/mobdestinations/" + PreferenceStore.instance.getCurrentLanguage(),
                        (String)params[0]);

                if(responseDataCities3 == null) {
                    return null;
                }

                CitiesContainer citiesContainer3 = responseDataCities3.getResponse();
                if (citiesContainer3 != null)
                synchronized (AppData.CITIES_MONITOR) {
                    Gson gson3 = new Gson();
                    String json3 = gson3.toJson(citiesContainer3);
                    String fileName3 = "placesCache.json";
                    String path3 = AppState.getStoragePath();
                    File file3 = new File(path3 + File.separator + fileName3);
                    FileWriter fileWriter3 = null;
                    try {
                        fileWriter3 = new FileWriter(file3);
                        BufferedWriter bufferedWriter3 = new BufferedWriter(fileWriter3);
                        bufferedWriter3.write(json3);
                        //Close the file
                        bufferedWriter3.close();
                    } catch (IOException ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                    } finally {
                        IOUtils.closeQuietly(fileWriter3);
                    }
                }
                return responseDataCities3;
        }
    }
}
