package app.beacon;

import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.ui.activities.MainThreadDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the beacon search: whether it runs (BeaconSearchService), the last distance of each
 * beacon seen, the beacons now active (within 2 m or still counting down), and the screens that
 * listen to it.
 */
public final class BeaconRegistry {

    public static final HashMap<String, Double> beaconDistances = new HashMap<>();
    public static volatile ArrayList<String> activeBeaconIds = new ArrayList<>();
    public static final List<MainThreadDispatcher> listeners = new CopyOnWriteArrayList<>();

    private static volatile boolean enabled;

    private BeaconRegistry() {
    }

    /** Starts the beacon search. */
    public static void enable() {
        enabled = true;
        AGApplication.instance.startService(new Intent(AGApplication.instance, BeaconSearchService.class));
    }

    /** Stops the beacon search and forgets the beacons seen. */
    public static void disable() {
        enabled = false;
        AGApplication.instance.stopService(new Intent(AGApplication.instance, BeaconSearchService.class));
        beaconDistances.clear();
        activeBeaconIds = new ArrayList<>();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** After a change of the notice type: the search, when on, goes on with it. */
    public static void refresh() {
        if (enabled) {
            enable();
        }
    }
}
