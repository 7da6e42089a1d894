package beacons;

import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.ui.activities.ContactHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Beacon scanning state shared by BeaconSearchService and the screens: whether scanning is on,
 * the beacons in range with their distances, and the screens to notify.
 */
public final class BeaconRegistry {
    /** Beacons in range or still counting down to removal; replaced by BeaconSearchService. */
    public static List<String> activeBeaconIds = new ArrayList<>();
    public static final Map<String, Double> beaconDistances = new ConcurrentHashMap<>();
    public static final List<ContactHandler> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean enabled;

    private BeaconRegistry() {
    }

    /** Starts scanning. */
    public static void enable() {
        enabled = true;
        AGApplication.appContext.startService(new Intent(AGApplication.appContext, BeaconSearchService.class));
    }

    /** Stops scanning and forgets the beacons seen. */
    public static void disable() {
        enabled = false;
        AGApplication.appContext.stopService(new Intent(AGApplication.appContext, BeaconSearchService.class));
        activeBeaconIds = new ArrayList<>();
        beaconDistances.clear();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isRunning() {
        return enabled;
    }

    public static boolean isScanning() {
        return enabled;
    }

    /** Restarts scanning so a changed notification setting takes effect. */
    public static void refresh() {
        if (enabled) {
            disable();
            enable();
        }
    }
}
