/*
 * Loads a hotel's context flags (string keys mapped to true or false) and passes them to
 * HotelInfoServicesActivity.buildItems. It runs in one of two modes picked by id: a one-shot sync
 * (id 0) or a polling loop (id 1). Both modes cache the flags in PreferenceStore's
 * "partnersInAlterMode" map under the hotel id plus "_cv", as "key:value" pairs joined by "@@",
 * and touch that entry only while holding FirebaseService.lock. Server data comes from a GET to
 * the partner contextvalues endpoint, with keys sorted before joining. After rebuilding, each mode
 * posts ServicesUpdateTask codes to the UI thread, and it quits its HandlerThread when done.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import crashlog.FileLogger;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

public final class ContextSyncTask implements Runnable {

    /**
     * Chooses the branch in run: 0 runs syncContextValues once, and any other value runs the
     * polling loop. The constructors only ever set 0 or 1.
     */
    public final int id;
    public final HotelInfoServicesActivity activity;
    public final HandlerThread handlerThread;
    public final boolean flag;

    /**
     * Reads the cached context values, refreshes them from the server when requested,
     * waits briefly for the activity and then rebuilds the service list.
     */
    private void syncContextValues() {
        HotelInfoServicesActivity hotelInfoServices = this.activity;

        HandlerThread handlerThread = this.handlerThread;
        boolean loadFromServer = this.flag;
        HotelInfoServicesActivity.GpsState state = HotelInfoServicesActivity.gpsState;

        // Starts empty, and buildItems receives it empty if the hotel id is null, if the node has
        // no child conditions, or if neither the cache nor the server yields anything.
        HashMap<String, Boolean> empty = new HashMap<>();
        try {
            if (PreferenceStore.instance.getHotelId() != null && hotelInfoServices.node.isHasChildConditions()) {
                synchronized (FirebaseService.lock) {
                    // Parses the cache: "wifi:true@@spa:false" gives {wifi=true, spa=false}. A
                    // part that does not split into exactly two pieces, such as "spa" or "a:b:c",
                    // is dropped, and any value other than exactly "true" becomes false.
                    String cachedValues = PreferenceStore.instance.getStringMap("partnersInAlterMode").get(PreferenceStore.instance.getHotelId() + "_cv");
                    if (!(cachedValues == null || cachedValues.isEmpty())) {
                        try {
                            for (String part : cachedValues.split("@@")) {
                                if (!part.isEmpty()) {
                                    String[] split = part.split(":");
                                    if (split.length == 2) {
                                        empty.put(split[0], split[1].equals("true"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e);
                        }
                    }
                }
            }
            // Runs after the cache read, so server data replaces what the cache gave whenever it
            // yields at least one entry.
            if (PreferenceStore.instance.getHotelId() != null && hotelInfoServices.node.isHasChildConditions() && loadFromServer) {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    String url = "https://partner-api.example/rest/partner/contextvalues/" + PreferenceStore.instance.getHotelId();
                    StringBuilder sb = new StringBuilder();
                    ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread(url);
                    // A null response or any code other than 200 counts as no data, which leaves
                    // the cached map in place.
                    Map body = responseData == null || responseData.getCode() != 200 ? null : responseData.getBody();
                    if (!(body == null || body.isEmpty())) {
                        // Sorting by key makes the joined string independent of the body's order,
                        // so the polling loop can compare it with lastText.
                        TreeMap<String, Object> treeMap = new TreeMap<>(body);
                        HashMap<String, Boolean> hashMap = new HashMap<>();
                        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
                            boolean isTrue = false;
                            if (!(entry.getKey() == null || entry.getKey().isEmpty())) {
                                // An entry with a null value still goes into the map as false, but
                                // it is left out of the string written to the cache.
                                if (entry.getValue() != null) {
                                    String value = entry.getValue().toString();
                                    isTrue = value.equals("true");
                                    if (!sb.toString().isEmpty()) {
                                        sb.append("@@");
                                    }
                                    sb.append(entry.getKey());
                                    sb.append(":");
                                    sb.append(value);
                                }
                                hashMap.put(entry.getKey(), isTrue);
                            }
                        }
                        // An empty result, for example a body whose only keys are empty strings,
                        // leaves both the cached map and the stored string untouched.
                        if (!hashMap.isEmpty()) {
                            // lastText gets the same string that goes into the cache, and the
                            // polling loop later compares against it to detect changes.
                            String values = hotelInfoServices.lastText = sb.toString();
                            empty = hashMap;
                            synchronized (FirebaseService.lock) {
                                HashMap stringMap = PreferenceStore.instance.getStringMap("partnersInAlterMode");
                                stringMap.put(PreferenceStore.instance.getHotelId() + "_cv", values);
                                PreferenceStore.instance.putJsonMap(stringMap, "partnersInAlterMode");
                            }
                        }
                    }
                } catch (Exception e2) {
                    FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e2);
                }
            }

            // Waits at most 8 × 500 ms = 4 s for the activity's pendingFlag and leaves as soon as
            // it is true. An interrupt only cuts one sleep short.
            for (int i = 0; i < 8; i++) {
                try {
                    if (hotelInfoServices.pendingFlag) {
                        break;
                    }
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }

            // On success the list is rebuilt off the UI thread and code 3 is posted. The finally
            // block then posts code 4, so the UI receives 3 before 4.
            hotelInfoServices.buildItems(empty);
            hotelInfoServices.selfActivity.runOnUiThread(new ServicesUpdateTask(hotelInfoServices, 3));
        } catch (Exception e3) {
            // Setting loading to true lets a running polling loop (id 1) take over, because that
            // loop only acts on iterations where loading is true.
            hotelInfoServices.loading = true;
            FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e3);
        } finally {
            // Runs on success and on failure alike. It clears syncInProgress so the polling loop
            // no longer sees a sync as running, quits the HandlerThread's looper, and posts code
            // 4.
            FirebaseService.syncInProgress = false;
            handlerThread.quit();
            hotelInfoServices.selfActivity.runOnUiThread(new ServicesUpdateTask(hotelInfoServices, 4));
        }
    }

    @Override
    public final void run() {
        // Id 0 does the sync once; every other id polls until the loop condition fails and then
        // quits the thread.
        switch (this.id) {
            case 0:
                syncContextValues();
                return;

            default:
                HotelInfoServicesActivity hotelInfoServices = this.activity;
                HandlerThread handlerThread = this.handlerThread;
                boolean waitForFirebase = this.flag;
                HotelInfoServicesActivity.GpsState state = HotelInfoServicesActivity.gpsState;

                // Polls while this thread is the current one, refreshing the list whenever the activity is loading.
                try {
                    // The condition is checked once per iteration, and each iteration takes at
                    // least 5 s plus any request time. A stop, or a change in the last thread
                    // name, is therefore noticed only after that delay.
                    while (!hotelInfoServices.stopped && handlerThread.getName().contains(AppData.getInstance().getLastThreadName_1())) {
                        try {
                            // An interrupt is swallowed and only shortens this sleep; it does not
                            // end the loop.
                            Thread.sleep(5000);
                        } catch (InterruptedException ignored) {
                        }
                        // Iterations where loading is false do nothing and skip the finally below,
                        // so syncInProgress is left unchanged.
                        if (!hotelInfoServices.loading) continue;
                        try {
                            // With waitForFirebase the server is never called here. If a sync is
                            // running, the cache is reparsed and code 5 is posted; if offline,
                            // code 0 is posted; otherwise this iteration does nothing.
                            if (waitForFirebase) {
                                if (FirebaseService.syncInProgress) {
                                    HashMap<String, Boolean> empty = new HashMap<>();

                                    synchronized (FirebaseService.lock) {
                                        String cachedValues = PreferenceStore.instance.getStringMap("partnersInAlterMode").get(PreferenceStore.instance.getHotelId() + "_cv");
                                        if (!(cachedValues == null || cachedValues.isEmpty())) {
                                            try {
                                                for (String part : cachedValues.split("@@")) {
                                                    if (!part.isEmpty()) {
                                                        String[] split = part.split(":");
                                                        if (split.length == 2) {
                                                            empty.put(split[0], split[1].equals("true"));
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e);
                                            }
                                        }
                                    }

                                    // Clearing loading before buildItems makes later iterations
                                    // idle until something sets it to true again.
                                    hotelInfoServices.loading = false;
                                    hotelInfoServices.buildItems(empty);
                                    hotelInfoServices.selfActivity.runOnUiThread(new ServicesUpdateTask(hotelInfoServices, 5));
                                } else if (!AppState.isNetworkAvailable()) {
                                    hotelInfoServices.selfActivity.runOnUiThread(new ServicesUpdateTask(hotelInfoServices, 0));
                                }
                            } else if (!AppState.isNetworkAvailable()) {
                                hotelInfoServices.selfActivity.runOnUiThread(new ServicesUpdateTask(hotelInfoServices, 0));
                            } else {
                                // changed becomes true only when the server string differs from
                                // lastText and has been written to the cache.
                                boolean changed = false;
                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                String url = "https://partner-api.example/rest/partner/contextvalues/" + PreferenceStore.instance.getHotelId();
                                StringBuilder sb = new StringBuilder();
                                ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread(url);
                                Map body = responseData == null || responseData.getCode() != 200 ? null : responseData.getBody();
                                if (!(body == null || body.isEmpty())) {
                                    TreeMap<String, Object> treeMap = new TreeMap<>(body);
                                    synchronized (FirebaseService.lock) {
                                        HashMap stringMap = PreferenceStore.instance.getStringMap("partnersInAlterMode");
                                        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
                                            // Unlike syncContextValues, entries with a null value
                                            // are skipped entirely, and no boolean map is built
                                            // here. The map comes from reparsing the stored string
                                            // below.
                                            if (!(entry.getKey() == null || entry.getValue() == null)) {
                                                String value = entry.getValue().toString();
                                                if (!sb.toString().isEmpty()) {
                                                    sb.append("@@");
                                                }
                                                sb.append(entry.getKey());
                                                sb.append(":");
                                                sb.append(value);
                                            }
                                        }
                                        String joined = sb.toString();
                                        // A null lastText is treated as empty, so a body whose
                                        // values are all null yields "" and counts as unchanged.
                                        if (hotelInfoServices.lastText == null) {
                                            hotelInfoServices.lastText = "";
                                        }
                                        // Example: lastText is "spa:true" and the server returns
                                        // {spa=false}. Then joined is "spa:false", which differs,
                                        // so the cache and lastText are updated and changed is
                                        // set.
                                        if (!joined.equals(hotelInfoServices.lastText)) {
                                            stringMap.put(PreferenceStore.instance.getHotelId() + "_cv", joined);
                                            PreferenceStore.instance.putJsonMap(stringMap, "partnersInAlterMode");
                                            hotelInfoServices.lastText = joined;
                                            changed = true;
                                        }
                                    }
                                }
                                // When nothing changed, loading stays true, so the next iteration
                                // fetches again after another 5 s.
                                if (changed) {
                                    HashMap<String, Boolean> empty = new HashMap<>();

                                    synchronized (FirebaseService.lock) {
                                        // Reads back the string just stored and applies the same
                                        // parsing rules as the cache read in syncContextValues.
                                        String cachedValues = PreferenceStore.instance.getStringMap("partnersInAlterMode").get(PreferenceStore.instance.getHotelId() + "_cv");
                                        if (!(cachedValues == null || cachedValues.isEmpty())) {
                                            try {
                                                for (String part : cachedValues.split("@@")) {
                                                    if (!part.isEmpty()) {
                                                        String[] split = part.split(":");
                                                        if (split.length == 2) {
                                                            empty.put(split[0], split[1].equals("true"));
                                                        }
                                                    }
                                                }
                                            } catch (Exception e2) {
                                                FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e2);
                                            }
                                        }
                                    }
                                    hotelInfoServices.loading = false;
                                    hotelInfoServices.buildItems(empty);
                                    hotelInfoServices.selfActivity.runOnUiThread(new ServicesUpdateTask(hotelInfoServices, 1));
                                }
                            }
                        } catch (Exception e3) {
                            FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e3);
                        } finally {
                            // Every iteration that passed the loading check clears syncInProgress,
                            // whichever branch ran, including one that just found it true.
                            FirebaseService.syncInProgress = false;
                        }
                    }
                } catch (Exception e4) {
                    FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e4);
                } finally {
                    // The thread is quit once the loop ends or an exception escapes it.
                    handlerThread.quit();
                }
                return;
        }
    }

    /**
     * Putting the thread before the flag selects id 1, the polling loop, where flag means wait for
     * a Firebase sync.
     */
    public ContextSyncTask(HotelInfoServicesActivity hotelInfoServices, HandlerThread handlerThread, boolean flag) {
        this.id = 1;
        this.activity = hotelInfoServices;
        this.handlerThread = handlerThread;
        this.flag = flag;
    }

    /**
     * Putting the flag before the thread selects id 0, the one-shot sync, where flag means also
     * fetch from the server.
     */
    public ContextSyncTask(HotelInfoServicesActivity hotelInfoServices, boolean flag, HandlerThread handlerThread) {
        this.id = 0;
        this.activity = hotelInfoServices;
        this.flag = flag;
        this.handlerThread = handlerThread;
    }
}
