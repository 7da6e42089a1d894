/*
 * Gathers device-level services and state for the app: it fetches the power, location, package and
 * download managers from the application object, sets up receivers for headset, screen,
 * connectivity and package events, and relays headset and screen events to its listener lists. As
 * the activity lifecycle callback, it refreshes display metrics on each created activity and
 * counts resumed activities to spot foreground and background changes. Static helpers resolve the
 * storage directory, check network, map and text-to-speech availability, and read the device id.
 * The constructor reads AGApplication.instance, so that must be set before an AppState is built.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.mtg.model.mobile.LatLng;

import crashlog.FileLogger;

import java.io.File;
import com.cyrotia.audioguide.data.ResourceProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This is where the device-specific things required by the application
 * are kept - device id, storage directory, connectivity and location state etc.
 */
public final class AppState implements Application.ActivityLifecycleCallbacks, PlugListener, ScreenListener {
    /**
     * Built once in the static block as separator, "Android", separator, "data", separator, so
     * with "/" it is "/Android/data/". It goes between the external storage root and the package
     * name.
     */
    public static final String appDataDir;
    public ArrayList connectivityListeners;
    /**
     * Entries are cast to PlugListener when a headset event arrives, so any other type throws
     * there; null means no headset listeners and dispatch is skipped.
     */
    public ArrayList stateListeners;
    /**
     * Entries are cast to ScreenListener on screen events; null skips dispatch.
     */
    public ArrayList screenListeners;
    /**
     * Every entry must be an AGApplication, because the foreground loops in onActivityPaused and
     * onActivityResumed cast each one.
     */
    public ArrayList foregroundListeners;
    /** The device's bearing from the last location fix, in degrees. */
    public float azimuth;
    /**
     * Volatile so a thread reading the singleton sees the latest stored reference.
     */
    public static volatile AppState instance;
    /**
     * Type 0 makes the receiver handle headset plug broadcasts and call back into this object.
     */
    public final DeviceStateReceiver headsetReceiver;
    public final PowerManager powerManager;
    /**
     * Type 0 makes the receiver handle connectivity and Wi-Fi state broadcasts.
     */
    public final NetworkReceiver connectivityReceiver;
    public final LocationManager locationManager;
    /**
     * Any type other than 0 makes the receiver handle screen on and off broadcasts.
     */
    public final DeviceStateReceiver screenReceiver;
    public final PackageManager packageManager;
    /**
     * Type 1 makes the receiver react to package-added broadcasts.
     */
    public final NetworkReceiver packageReceiver;
    public final DownloadManager downloadManager;
    public LatLng position;
    public boolean ready;
    /**
     * Null until the first onActivityCreated, then replaced by the metrics of the latest created
     * activity's default display.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Number of activities currently resumed: raised in onActivityResumed and lowered in
     * onActivityPaused, so it stays correct only if every resume is matched by a pause.
     */
    public int resumedCount;
    public boolean active = false;
    public ArrayList extraListeners = null;

    static {
        appDataDir = new StringBuilder()
                .append(File.separator)
                .append("Android")
                .append(File.separator)
                .append("data")
                .append(File.separator).toString();
    }

    /**
     * The headset and screen receivers get this instance as owner, so their broadcasts end up in
     * the PlugListener and ScreenListener methods below.
     */
    public AppState() {
        this.headsetReceiver = new DeviceStateReceiver(this, 0);
        this.connectivityReceiver = new NetworkReceiver(0);
        this.screenReceiver = new DeviceStateReceiver(this, 1);
        this.packageReceiver = new NetworkReceiver(1);
        new NetworkReceiver(2);
        this.resumedCount = 0;
        this.active = false;
        this.extraListeners = null;
        AGApplication.instance.getSystemService("audio");
        this.powerManager = (PowerManager) AGApplication.instance.getSystemService("power");
        this.locationManager = (LocationManager) AGApplication.instance.getSystemService("location");
        this.packageManager = AGApplication.instance.getPackageManager();
        this.downloadManager = (DownloadManager) AGApplication.instance.getSystemService("download");
    }

    /**
     * Returns the secure-settings "android_id" value unchanged, which is the same result
     * getAndroidId gives, and may be null.
     */
    public static String getDeviceId() {
        String deviceId = Settings.Secure.getString(AGApplication.instance.getContentResolver(), "android_id");
        if (deviceId != null) {
            deviceId.contains("mpa_");
        }
        if (deviceId != null) {
            deviceId.contains("mpg_");
        }
        if (deviceId != null) {
            deviceId.contains("mmg_");
        }

        return deviceId;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AGApplication.instance.getContentResolver(), "android_id");
    }

    /**
     * The "use_old_path" preference defaults to true, so the first call tries the external path,
     * for example root "/storage/emulated/0" and package "x.y" give
     * "/storage/emulated/0/Android/data/x.y". If that directory is missing or building it throws,
     * the flag is set to false, and no code here sets it back. From then on every call goes
     * straight to the internal files directory.
     */
    public static String getStoragePath() {
        String path = null;
        boolean useOldPath = ((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("use_old_path", true);
        if (useOldPath) {
            String packageName = AGApplication.instance.getPackageName();
            try {
                final File externalDir = Environment.getExternalStorageDirectory();
                path = externalDir.toString() + appDataDir + packageName;
                //The path doesn't exist. Disable future attempts to use this approach to find the path.
                if (!(new File(path)).exists()) {
                    path = null;
                    ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("use_old_path", false).apply();
                }
            } catch (Exception ex) {
                final String text = new StringBuilder()
                        .append("getExternalStoragePath")
                        .append(": Dir name not found (APP_DATA_DIR=")
                        .append(appDataDir).append(' ')
                        .append("packageName=")
                        .append(packageName).append(')')
                        .toString();

                // The log text carries both parts of the path, so a failed lookup shows which
                // value was in use.
                FileLogger.logErrorWithThrowable("AppState", text, ex);

                //Disable future attempts to use this approach to find the path.
                ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("use_old_path", false).apply();
            }
        }

        // Path is null when the old path is turned off, its directory does not exist, or resolving
        // it threw.
        if (null == path) {
            //fall back to the app's internal files directory
            path = AGApplication.instance.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    public static AppState getInstance() {
        return instance;
    }

    /**
     * Builds the same external path as getStoragePath, but with no existence check and no
     * preference. It returns null only after logging an exception.
     */
    public static String getExternalDataPath() {
        final String appDataDir = AppState.appDataDir;
        final String packageName = AGApplication.instance.getPackageName();
        try {
            final File externalDir = Environment.getExternalStorageDirectory();
            return externalDir.toString() + appDataDir + packageName;
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("AppState",
                    new StringBuilder()
                            .append("getExternalStoragePath")
                            .append(": Dir name not found (APP_DATA_DIR=")
                            .append(appDataDir)
                            .append(' ')
                            .append("packageName=")
                            .append(packageName).append(')')
                            .toString(),
                    ex);
            return null;
        }
    }

    /**
     * Walks every network and returns true at the first qualifying transport. Cellular counts only
     * while "mobile_connection_allowed" is true, which is the default. Wi-Fi needs a known link
     * speed. Ethernet and Bluetooth always count. A network that has no capabilities is skipped,
     * and any exception gives false.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AGApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

            Network[] allNetworks = cm.getAllNetworks();

            for (Network network : allNetworks) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        //Mobile connections only count while the user allows them (defaults to true).
                        boolean mobileConnectionAllowed = ((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("mobile_connection_allowed", true);
                        if (mobileConnectionAllowed) {
                            return true;
                        }
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // The Wi-Fi manager is taken from the application context rather than the
                        // application object itself.
                        WifiManager wifiManager = (WifiManager) AGApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        // WifiInfo reports link speed in Mbps and uses -1 when it is unknown, so
                        // an unknown speed does not count. A network that is both cellular and
                        // Wi-Fi, with mobile data disallowed, can still pass here.
                        if (info != null && info.getLinkSpeed() >= 1) {
                            return true;
                        }
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("AppState", "Exception!!!", ex);
            return false;
        }
    }

    /** The map can be shown when its tiles can be fetched or the destination's offline tiles are on the device. */
    public static boolean isMapAvailable() {
        // Short-circuits, so the two tile files are checked on disk only when no network
        // qualifies.
        return isNetworkAvailable() || new File(ResourceProvider.getlocalTilesPath()).exists()
                || new File(ResourceProvider.getlocalMapPath()).exists();
    }

    /**
     * Asks the package manager for the text-to-speech engine package; NameNotFoundException means
     * it is not installed.
     */
    public static boolean isTtsInstalled() {
        //Check if tts is installed or not
        PackageManager packageManager = AGApplication.instance.getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.tts", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onScreenOn() {
        // Listeners must not be added or removed from inside a callback, since the for-each
        // iterator would throw on a changed list.
        if (screenListeners != null) {
            for (Object listener : screenListeners) {
                ((ScreenListener) listener).onScreenOn();
            }
        }
    }

    @Override
    public void onScreenOff() {
        if (screenListeners != null) {
            for (Object listener : screenListeners) {
                ((ScreenListener) listener).onScreenOff();
            }
        }
    }

    @Override
    public void onHeadsetUnplugged() {
        // Relays the headset event to each registered PlugListener in list order.
        if (stateListeners != null) {
            for (Object listener : stateListeners) {
                ((PlugListener) listener).onHeadsetUnplugged();
            }
        }
    }

    @Override
    public void onHeadsetPlugged() {
        if (stateListeners != null) {
            for (Object listener : stateListeners) {
                ((PlugListener) listener).onHeadsetPlugged();
            }
        }
    }

    /**
     * Returns the stored position as is, which can be null.
     */
    public LatLng getPosition() {
        LatLng p = position;
        Objects.toString(p);
        return p;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Tries the enabled providers from the end of the list toward the start and keeps the first
     * non-null last-known fix. For example, providers [network, gps] try gps first. Null comes
     * back when no provider has a fix or any exception is thrown, such as a SecurityException
     * without location permission.
     */
    public LatLng getLastLocation() {
        try {
            final List<String> enabledProviders = locationManager.getProviders(true);

            Location loc = null;
            for (int size = enabledProviders.size() - 1; size >= 0; --size) {
                loc = locationManager.getLastKnownLocation(enabledProviders.get(size));
                if (loc != null) {
                    break;
                }
            }
            if (loc != null) {
                LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
                ll.toString();
                return ll;
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * FEATURE_CAMERA_ANY is true for a front, back or external camera.
     */
    public boolean hasCamera() {
        return (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    /**
     * Runs for every created activity, so displayMetrics always reflects the most recently created
     * one.
     */
    @Override
    public void onActivityCreated(final Activity activity, final Bundle bundle) {
        WindowManager windowManager = activity.getWindowManager();

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        displayMetrics = metrics;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        //the last resumed activity was paused: the app left the foreground
        resumedCount--;
        // Reaching 0 means no activity is resumed any more, so the app has gone to the background.
        if (resumedCount == 0) {
            if (foregroundListeners != null) {
                for (Object foregroundObj : foregroundListeners) {
                    AGApplication foreground = (AGApplication) foregroundObj;
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //the first activity was resumed: the app came to the foreground
        resumedCount++;
        // Going from 0 to 1 means the app has just come to the foreground. Moving between
        // activities keeps the count above 0, because the next activity is resumed before the
        // previous one is paused.
        if (resumedCount == 1) {
            if (foregroundListeners != null) {
                for (Object foregroundObj : foregroundListeners) {
                    AGApplication foreground = (AGApplication) foregroundObj;
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * True when either the GPS or the network provider is enabled; an IllegalArgumentException
     * from the location manager is treated as disabled.
     */
    public boolean isLocationEnabled() {
        try {

            return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (IllegalArgumentException ex) {
        }
        return false;
    }
}
