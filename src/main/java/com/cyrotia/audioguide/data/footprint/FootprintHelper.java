/*
 * Stores footprint visit records and visitors in a local SQLite database, and builds and parses
 * footprint QR strings. addVisitInfo writes each visit both to a permanent local table and to a
 * server queue table. Later, sendVisitInfoToServer posts the queued rows on a background thread,
 * deletes the ones the server accepts and leaves the rest for a later call. A QR string carries a
 * partner id, a table id and a Base64 event name separated by underscores, and
 * getFootprintFieldsFromQr reverses getFootprintStringFromFields. The scanned QR text itself is
 * kept in preferences.
 */
package com.cyrotia.audioguide.data.footprint;

import app.prefs.PreferenceStore;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils2;
import app.monitor.AppState;

public class FootprintHelper {

    /**
     * Queue of visits the server has not yet accepted; rows are deleted from it once a send
     * succeeds.
     */
    public static final String SERVER_VISIT_INFO_TABLE_NAME = "serverVisitInfo";
    /**
     * Local visit history; nothing in this class removes rows from it.
     */
    public static final String LOCAL_VISIT_INFO_TABLE_NAME = "localVisitInfo";
    public static final String VISITORS_TABLE_NAME = "visitors";
    public static final String PARTNER_ID_KEY = "partnerId";
    public static final String TABLE_ID_KEY = "tableId";
    public static final String EVENT_NAME_KEY = "eventName";
    public static final String QR_STRING_KEY = "qrString";

    /**
     * Returns the history table, not the server queue, keyed by the id each row was saved under.
     */
    public static Map<String, VisitInfo> getVisitInfos() {
        return SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(), LOCAL_VISIT_INFO_TABLE_NAME, VisitInfo.class);
    }

    public static void sendVisitInfoToServer() {
        // Without a network the queue is left untouched for a later call.
        if (AppState.isNetworkAvailable()) {
            final String dpPath = ResourceProvider.getLocalVisitInfoDBPath();
            // This read only decides whether to start a thread at all; the worker reads the table
            // again so that it sends the rows present when it runs.
            Map<String, VisitInfo> visitInfos = SQLiteHelper.getAllItemsFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class);
            if (!visitInfos.isEmpty()) {
                // Every call that finds queued rows starts a new thread for the upload.
                HandlerThread handlerThread = new HandlerThread("sendVisitInfoTread");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "https://tours.example/rest/health/myvisits";
                        Map<String, VisitInfo> visitInfos = SQLiteHelper.getAllItemsFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class);
                        for (VisitInfo visitInfo : visitInfos.values()) {
                            // The token is read from preferences before each request rather than
                            // once before the loop.
                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest(url, visitInfo, ResponseData.class);
                            // A holder with neither a response body nor a code counts as
                            // acceptance, and the row leaves the queue.
                            if (responseHolder != null && responseHolder.getResponse() == null && responseHolder.getResponseCode() == null) {
                                SQLiteHelper.removeObjectFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, visitInfo.getId());
                            } else if (responseHolder != null && responseHolder.getResponseCode() != null && responseHolder.getResponseCode().equals("409")) {
                                SQLiteHelper.removeObjectFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, visitInfo.getId());
                            }
                        }
                    }
                });
            }
        }
    }

    public static void addVisitInfo(VisitInfo visitInfo) {
        // The same visit goes to the history table and to the server queue, and sending later
        // removes it only from the queue.
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), LOCAL_VISIT_INFO_TABLE_NAME, visitInfo, visitInfo.getId());
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), SERVER_VISIT_INFO_TABLE_NAME, visitInfo, visitInfo.getId());
    }

    public static String getFootprintQR() {
        return PreferenceStore.instance.getString(QR_STRING_KEY);
    }

    public static void storeFootprintQR(String body) {
        PreferenceStore.instance.putString(QR_STRING_KEY, body);
    }

    /**
     * On success the parsed map always holds exactly three keys, so this returns true whenever
     * parsing throws nothing; a string with fewer than four underscore-separated parts fails on an
     * array index and yields false.
     */
    public static boolean checkFootprintQr(String barcode) {
        try {
            Map<String, String> fields = FootprintHelper.getFootprintFieldsFromQr(barcode);
            if (fields.values().size() == 3)
                return true;

        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public static Map<String, String> getFootprintFieldsFromQr(String qrString) {
        Map<String, String> qrFields = new HashMap<>();
        // The builder's substitution is undone before splitting, so that Base64 '-' characters
        // come back.
        qrString = qrString.replace("dash", "-");
        // With partner p1 and table t2, the parts are the URL prefix up to "footprint", then "p1",
        // then "t2", then the encoded event; any further parts are ignored.
        String[] fields = qrString.split("_");
        qrFields.put(PARTNER_ID_KEY, fields[1]);
        qrFields.put(TABLE_ID_KEY, fields[2]);
        // The builder spelled out underscores inside the Base64 text so they would not split the
        // field, and they are restored here before decoding.
        String eventName = fields[3].replace("underscore", "_");
        eventName = new String(android.util.Base64.decode(eventName, Base64.URL_SAFE | Base64.NO_WRAP), Charset.forName("UTF-8"));
        qrFields.put(EVENT_NAME_KEY, eventName);
        return qrFields;
    }

    public static String getFootprintStringFromFields(String partnerId, String tableId, String eventName) {
        // URL-safe Base64 can contain '_' and '-': the first would clash with the field separator
        // and is replaced here, and the second is replaced across the whole URL below.
        String base64Event = android.util.Base64.encodeToString(eventName.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
        base64Event = base64Event.replace("_", "underscore");
        String url = "https://tours.example/mobileapp?footprint_" + partnerId + "_" + tableId + "_" + base64Event;
        url = url.replace("-", "dash");
        return url;
    }

    public static void addVisitor(Visitor visitor) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, visitor, visitor.getId());
    }

    public static Visitor getVisitor(String visitorId) {
        return SQLiteHelper.getItemFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, Visitor.class, visitorId);
    }

    public static void updateVisitor(Visitor visitor) {
        // Update means delete then insert under the same id, so a visitor not stored yet is simply
        // added.
        removeVisitor(visitor.getId());
        addVisitor(visitor);
    }

    public static void removeVisitor(String visitorId) {
        SQLiteHelper.removeObjectFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, visitorId);
    }

    public static List<Visitor> getVisitors() {
        Map<String, Visitor> vistorsMap = SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, Visitor.class);
        return new ArrayList<>(vistorsMap.values());
    }

}
