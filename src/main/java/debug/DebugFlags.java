package debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrotia.model.user.User;

import java.util.ArrayList;

import logging.LogSink;

/**
 * Started with the app (StartupActivity.initializeApp); it holds, for the app's lifetime, the debug
 * switch and the state of the guest Wi-Fi tools: the option check boxes, the signed-in Wi-Fi user,
 * the Wi-Fi nets shown, the tool's entries and log sink.
 */
public class DebugFlags extends Service {

    /** Debug output of the location tracking; off in this build. */
    public static boolean enabled;

    public static volatile boolean inetEnabled;
    public static volatile boolean firstOption;
    public static volatile boolean secondOption;
    public static volatile boolean thirdOption;

    /** The listener the Wi-Fi tool installs while its check box is on. */
    public static Object listener;
    public static ArrayList entries;
    public static LogSink logSink;
    /** The user the sync server returned for the Wi-Fi agreement. */
    public static volatile User currentUser;
    public static ArrayList wifiNets = new ArrayList();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
