/*
 * Ranges nearby Bluetooth beacons and turns the results into UI actions. Scanning starts from
 * onStartCommand or onBind. Either one registers the parsers once and binds the BeaconManager;
 * when that connects, ranging over all beacons begins and each cycle arrives in
 * didRangeBeaconsInRegion. Each cycle updates the shared distance map and active-id list in
 * BeaconRegistry and tracks beacons within 2 m. Beacons that leave stay active for a countdown of
 * cycles. Newly near beacons may open one item or the beacons grid. Static maps hold the
 * per-beacon countdowns and the "sedation" start times, which block repeat pop-ups until an
 * interval set in AppData has passed.
 */
package com.cyrotia.audioguide.services;

import app.prefs.PreferenceStore;

import app.beacon.BeaconRegistry;

import app.guide.model.PoiMapItem;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.MainThreadDispatcher;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import app.util.AppUtils2;

public class BeaconSearchService extends Service implements BeaconConsumer, RangeNotifier {

    /**
     * Null identifiers match any beacon, so ranging covers every beacon in range.
     */
    public final static Region allBeaconsRegion = new Region("all-beacons-region", null, null, null);

    /**
     * Maps a beacon id to the number of ranging cycles left before a beacon that left the 2 m zone
     * is removed from the active list.
     */
    public static final HashMap<String, Integer> pendingBeaconCounts =new HashMap<>();
    public static final int REMOVE_ITERATIONS_CNT = 30;
    /**
     * Maps a beacon id to the time in milliseconds when a pop-up was considered for it. While an
     * entry exists, that beacon cannot open another pop-up.
     */
    public static final HashMap<String, Long> sedationStartTimes = new HashMap<>();

    public static BeaconManager beaconManager;

    /**
     * Static, so the layouts are added once per process. The manager is application-wide, and
     * adding them on every start would append the same layouts again.
     */
    private static boolean parsersAdded = false;


    /**
     * Opens BeaconActivity for the first item id mapped to the beacon. The id is first looked up
     * as a node document in the local databases and then as a POI, and the bundle key is "nodeId"
     * or "poiId" to match. If neither lookup finds anything, nothing opens.
     */
    public static void openBeaconItem(final String beaconId) {
        if (beaconId != null) {
            List<String> itemsIds = AppData.getInstance().getItemIdsFromBeacon(beaconId);
            String id = null;
            if (itemsIds != null && !itemsIds.isEmpty()) {
                id = AppData.getInstance().getItemIdsFromBeacon(beaconId).get(0);
                if (id != null) {
                    NodeDocWrapper nodeDoc = null;
                    ILabelledImage found = GlobalSearchHelper.searchInLocalDbsById(id);
                    if (found instanceof NodeDocWrapper) {
                        nodeDoc = (NodeDocWrapper) found;
                    }
                    PoiMapItem poi = null;

                    String type = "";
                    String title = "";
                    if (nodeDoc != null) {
                        type = "nodeId";
                        title = nodeDoc.getName();
                    } else {
                        poi = AppData.getInstance().getPoiById(id);
                        if (poi != null) {
                            type = "poiId";
                            title = poi.poi.getTitle();
                        }
                    }
                    if (nodeDoc != null || poi != null) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(AGApplication.instance, BeaconActivity.class);
                        bundle.putString(type, id);
                        bundle.putString("activityTitle", title);
                        intent.putExtras(bundle);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // NEW_TASK is required because the start comes from the application
                        // context rather than from an activity. SINGLE_TOP together with CLEAR_TOP
                        // reuses an instance that is already open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        AGApplication.instance.startActivity(intent);
                    }
                }
            }
        }
    }

    public static void openBeaconsGrid() {
        Intent intent = new Intent(AGApplication.instance, HotelInfoBeaconItemsGridActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        AGApplication.instance.startActivity(intent);
        // Marks the grid as running, so the ranging loop stops opening pop-ups and stops expiring
        // sedation while it is shown.
        AppData.getInstance().setBeaconsGridActivityRunning(true);
    }

    public final void startBeaconScanning() {
        beaconManager = BeaconManager.getInstanceForApplication(this.getApplicationContext());
        if (!parsersAdded) {
            // Eddystone frame:
            beaconManager.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v"));

            beaconManager.getBeaconParsers().
                    add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            parsersAdded = true;
        }
        // Binding leads to onBeaconServiceConnect, and ranging only starts there.
        beaconManager.bind(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding also starts scanning. It returns null, so clients get no binder interface.
        startBeaconScanning();
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops ranging callbacks to this object and releases the binding before the service goes
        // away.
        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(this);
            beaconManager.unbind(this);
        }
        super.onDestroy();
    }


    @Override
    public final void onBeaconServiceConnect() {
        try {
            // Clears the distances on every connect, so beacons from an earlier session are
            // reported as new again.
            BeaconRegistry.beaconDistances.clear();
            beaconManager.startRangingBeaconsInRegion(allBeaconsRegion);
        } catch (Exception e) {
            Log.d("BeaconSearchService", "onBeaconServiceConnect: " + e);
        }
        // Added after the try block, so the notifier is registered even if starting ranging threw.
        beaconManager.addRangeNotifier(this);
    }

    /**
     * Start scanning when running on start up service
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            PreferenceStore.instance.putString("bluetoothOnByService", "true");
        }
        startBeaconScanning();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        
        Set<String> currentBeaconIds = new HashSet<>();
        HashMap<String, String> logMap = new HashMap<String, String>();

        try {
            for (Beacon beacon : beacons) {
                String id1 = "none";
                String id2 = "none";
                String id3 = "none";
                // An identifier that cannot be read stays "none", so a beacon with a single
                // identifier gets a key like "<id1>_none_none".
                try {
                    id1 = beacon.getId1().toString();
                } catch (Exception e0) {
                    // keep "none"
                }
                try {
                    id2 = beacon.getId2().toString();
                } catch (Exception e0) {
                    // keep "none"
                }
                try {
                    id3 = beacon.getId3().toString();
                } catch (Exception e0) {
                    // keep "none"
                }
                final String beaconId = id1 + "_" + id2 + "_" + id3;

                double distance = beacon.getDistance();

                // A new beacon is always recorded and announced. A known one is updated only when
                // its distance moved by at least 0.5 m: a change from 1.2 to 1.6 is ignored, while
                // 1.2 to 1.7 notifies the listeners.
                if (!BeaconRegistry.beaconDistances.containsKey(beaconId)) {
                    BeaconRegistry.beaconDistances.put(beaconId, distance);
                    for (MainThreadDispatcher listener : BeaconRegistry.listeners) {
                        listener.postAction();
                    }
                } else {
                    if (Math.abs(BeaconRegistry.beaconDistances.get(beaconId) - distance) >= 0.5) {
                        BeaconRegistry.beaconDistances.put(beaconId, distance);
                        for (MainThreadDispatcher listener : BeaconRegistry.listeners) {
                            listener.postAction();
                        }
                    }
                }
                // Only beacons within 2 m count as present in this cycle, and seeing one again
                // cancels its pending removal countdown.
                if (distance <= 2.0) {
                    if (beaconId != null) {
                        currentBeaconIds.add(beaconId);
                        //If beacon is found - remove it from removing map
                        pendingBeaconCounts.remove(beaconId);
                    }
                    Log.d("BeaconSearchService", "Beacon found: " + beaconId);
                    logMap.put("Beacon found: " + beaconId, "Address: " + beaconId + " id1: " + id1 + " id2: " + id2 + " id3: " + id3);
                }
            }


            // Set differences against the previous cycle: ids that are near now but were not near
            // before are added, and ids that were near before but are not near now are removed.
            Set<String> addedNotifications = new HashSet<>(currentBeaconIds);
            addedNotifications.removeAll(AppData.getInstance().getPreviousBeaconIds());
            Set<String> removedNotifications = new HashSet<>(AppData.getInstance().getPreviousBeaconIds());
            removedNotifications.removeAll(currentBeaconIds);

            Log.e("BeaconSearchService", "currentBeaconIds: \n" + AppUtils2.joinStrings(new ArrayList<>(currentBeaconIds)));
            Log.e("BeaconSearchService", "peviousBeaconIds: \n" + AppUtils2.joinStrings(new ArrayList<>(AppData.getInstance().getPreviousBeaconIds())));
            Log.e("BeaconSearchService", "addedNotifications: \n" + AppUtils2.joinStrings(new ArrayList<>(addedNotifications)));
            Log.e("BeaconSearchService", "removedNotifications: \n" + AppUtils2.joinStrings(new ArrayList<>(removedNotifications)));

            // Each pending countdown drops by one per cycle. At zero the beacon leaves the active
            // list and the listeners are notified.
            List<String> removedKeys = new ArrayList<>(pendingBeaconCounts.keySet());
            for (String removedKey : removedKeys) {
                pendingBeaconCounts.put(removedKey, pendingBeaconCounts.get(removedKey) - 1);
                if (pendingBeaconCounts.get(removedKey) <= 0) {
                    pendingBeaconCounts.remove(removedKey);
                    BeaconRegistry.activeBeaconIds.remove(removedKey);
                    for (MainThreadDispatcher listener : BeaconRegistry.listeners) {
                        listener.postAction();
                    }
                }
            }

            Log.e("BeaconSearchService", "removeMap: \n" + AppUtils2.joinStrings(new ArrayList<>(pendingBeaconCounts.keySet())));
            for (String beaconId : addedNotifications) {

                // A pop-up is considered only when the notification preference is "window", no
                // beacon screen is open, and the beacon is not sedated.
                if (PreferenceStore.instance.getString2("beacon_notification_type").
                        equals("window") &&
                        !AppData.getInstance().isBeaconsGridActivityRunning() &&
                        !AppData.getInstance().isBeaconsChildActive() &&
                        !AppData.getInstance().isSingleBeaconActivityRunning() &&
                        !sedationStartTimes.containsKey(beaconId)) {

                    // Sedation starts as soon as a pop-up is considered, even when no item is
                    // found and nothing opens.
                    sedationStartTimes.put(beaconId, System.currentTimeMillis());
                    // A single near beacon with exactly one item opens that item directly.
                    // Otherwise a beacon with at least one item opens the grid; for example, two
                    // near beacons with one item each lead to the grid.
                    if (currentBeaconIds.size() == 1 &&
                            AppData.getInstance().getItemIdsFromBeacon(beaconId) != null &&
                            AppData.getInstance().getItemIdsFromBeacon(beaconId).size() == 1) {
                        openBeaconItem(beaconId);
                    } else {
                        if (AppData.getInstance().getItemIdsFromBeacon(beaconId) != null &&
                                !AppData.getInstance().getItemIdsFromBeacon(beaconId).isEmpty()) {
                            openBeaconsGrid();
                        }
                    }
                }

                // Listeners are told about every newly near beacon, whether or not a pop-up
                // opened.
                for (MainThreadDispatcher listener : BeaconRegistry.listeners) {
                    listener.postAction();
                }
            }

            Log.d("BeaconSearchService", "SedationIDs:\n" + AppUtils2.joinStrings(new ArrayList<>(sedationStartTimes.keySet())));

            List<String> sedationIDs = new ArrayList<>(sedationStartTimes.keySet());
            long time = System.currentTimeMillis();

            // Sedation expires only while no beacon screen is open. The AppData interval is in
            // seconds and is multiplied by 1000 for comparison with milliseconds, so an interval
            // of 60 ends sedation after 60000 ms.
            if (!AppData.getInstance().isBeaconsGridActivityRunning() &&
                    !AppData.getInstance().isBeaconsChildActive() &&
                    !AppData.getInstance().isSingleBeaconActivityRunning()) {
                for (String id : sedationIDs) {
                    long interval = time - sedationStartTimes.get(id);
                    if (interval >= AppData.getInstance().getBeaconInterval() * 1000) {
                        sedationStartTimes.remove(id);
                        Log.d("BeaconSearchService", "Sedation stopped for item:\n" + id + "Inerval: " + interval);
                    }
                }
            }

            // The countdown starts after this cycle's decrement has already run, so a beacon that
            // just left gets all 30 cycles.
            for (String beaconId : removedNotifications) {
                pendingBeaconCounts.put(beaconId, REMOVE_ITERATIONS_CNT);
            }

            // Stored so that the next cycle can compute its added and removed sets.
            AppData.getInstance().setPreviousBeaconIds(new HashSet<>(currentBeaconIds));

            // The active list is the beacons near now plus those still counting down, and it
            // replaces the previous list as a whole.
            ArrayList<String> activeBeacons = new ArrayList<>(currentBeaconIds);
            activeBeacons.addAll(pendingBeaconCounts.keySet());

            BeaconRegistry.activeBeaconIds = activeBeacons;
        } catch (Exception e) {
            // Any exception ends the cycle early, so the previous-id set and the active list keep
            // their last values.
            Log.d("BeaconSearchService", "didRangeBeaconsInRegion: " + e);
            logMap.put("Error", e.toString());
        }
        // Found-beacon entries, or the error, are posted as JSON only when there is something to
        // report.
        if (!logMap.isEmpty()) {
            AGActionBarActivity.postKeyValuesAsJson(logMap);
        }
    }
}
