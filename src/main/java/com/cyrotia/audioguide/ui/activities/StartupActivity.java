/*
 * Abstract launch activity that decides on creation whether to show the one-time GPS notice, ask
 * once for the required permissions or set the app up right away. Only that last path calls
 * initializeApp and then the subclass hook onAppReady from here. initializeApp builds the
 * process-wide singletons, hooks AppState and RouteController into location, state, screen and
 * connectivity events, and registers the system broadcast receivers. It also installs the shared
 * sync and database config, starts the services, and finally initializes Firebase and the sodium
 * library.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.download.AGDownloadManager;
import com.cyrotia.audioguide.services.ExitListenerService;
import com.cyrotia.audioguide.ui.activities.hotels.AsyncTaskActivity;

import crashlog.FileLogger;
import debug.DebugFlags;
import app.monitor.AppState;
import app.ui.dialog.DialogManagerHolder;
import app.dispatch3.RouteController;
import app.listeners.DialogButtonListener;
import location2.LocationTracker;
import app.prefs.PreferenceStore;
import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import app.trust.CompatHelper;

import java.util.ArrayList;

public abstract class StartupActivity extends AsyncTaskActivity {

    public Bundle savedState;

    /**
     * Runs at most once per process: it returns early once AGApplication.initialized is set. That
     * flag is set before the Firebase and sodium steps, so another call does not retry those
     * steps.
     */
    public static void initializeApp() {
        final AGApplication app = AGApplication.instance;
        
        if (AGApplication.initialized)
            return;
        
        // application-wide state tracker, also receives the activity lifecycle callbacks
        if (AppState.instance == null) {
            // Double-checked creation, so only one AppState is built even if two threads get here
            // together.
            synchronized (AppState.class) {
                if (AppState.instance == null) {
                    AppState.instance = new AppState();
                }
            }
        }
        app.registerActivityLifecycleCallbacks(AppState.instance);
        AppState appState = AppState.instance;
        if (appState.foregroundListeners == null) {
            appState.foregroundListeners = new ArrayList<>();
        }
        // The contains checks here and below keep the application and RouteController from being
        // added twice to the same listener list.
        if (!appState.foregroundListeners.contains(app)) {
            appState.foregroundListeners.add(app);
        }

        if (LocationTracker.instance == null) {
            synchronized (LocationTracker.class) {
                if (LocationTracker.instance == null) {
                    LocationTracker.instance = new LocationTracker();
                }
            }
        }
        RouteController routeController = RouteController.getInstance();
        LocationTracker.instance.addListener(routeController);
        // The three locals below all refer to the same AppState.instance; each listener list is
        // created lazily before RouteController is added.
        AppState stateTracker = AppState.instance;
        if (stateTracker.stateListeners == null) {
            stateTracker.stateListeners = new ArrayList<>();
        }
        if (!stateTracker.stateListeners.contains(routeController)) {
            stateTracker.stateListeners.add(routeController);
        }
        AppState screenTracker = AppState.instance;
        if (screenTracker.screenListeners == null) {
            screenTracker.screenListeners = new ArrayList<>();
        }
        if (!screenTracker.screenListeners.contains(routeController)) {
            screenTracker.screenListeners.add(routeController);
        }
        AppState connectivityTracker = AppState.instance;
        if (connectivityTracker.connectivityListeners == null) {
            connectivityTracker.connectivityListeners = new ArrayList<>();
        }
        if (!connectivityTracker.connectivityListeners.contains(routeController)) {
            connectivityTracker.connectivityListeners.add(routeController);
        }

        com.bumptech.glide.Glide.get(AGApplication.instance);
        AGDownloadManager.getInstance().init(AGApplication.instance);

        LocationTracker.instance.restartLocationUpdates(60000L);

        AppState receivers = AppState.instance;
        Context context = AGApplication.instance;
        // All receivers are registered on the application context, so they outlive any single
        // activity.
        IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        context.registerReceiver(receivers.headsetReceiver, headsetFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        AGApplication.instance.registerReceiver(receivers.screenReceiver, screenFilter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package added and removed broadcasts carry a "package:" data URI, so the filter needs
        // this scheme or it would not match them.
        packageFilter.addDataScheme("package");
        AGApplication.instance.registerReceiver(receivers.packageReceiver, packageFilter);
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.wifi.STATE_CHANGE");
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AGApplication.instance.registerReceiver(receivers.connectivityReceiver, connectivityFilter);

        AGApplication dbContext = AGApplication.instance;
        CompatHelper compatHelper = new CompatHelper(2);
        CompatHelper previousConfig = SyncHelper.config;
        // The sync helper and the database use the same CompatHelper instance.
        SyncHelper.config = compatHelper;

        // the database shares the sync configuration
        ObjWatchDatabase.config = compatHelper;
        ObjWatchDatabase.instance = new ObjWatchDatabase(dbContext, "TGDB_test.db", null, 1);

        boolean debugEnabled = DebugFlags.enabled;
        app.startService(new Intent(app.getApplicationContext(), DebugFlags.class));
        app.startService(new Intent(app.getApplicationContext(), ExitListenerService.class));

        AppData.getInstance().subscribeOnLocationUpdates();
        // Seeds the notification timestamp with the current time only when none has been stored
        // yet, which reads as 0.
        if (((SharedPreferences) PreferenceStore.instance.preferences).getLong("last_notification_time_stamp", 0L) == 0L) {
            PreferenceStore.instance.setLastNotificationTimeStamp(System.currentTimeMillis());
        }
        AGApplication.initialized = true;
        AppData.getInstance().setNormalStart();

        FirebaseApp.initializeApp(app.getApplicationContext());
        
        try {
            // The sodium wrapper is created only if missing; a failure is logged and the rest of
            // the setup goes on with lazySodium still null.
            if (AGApplication.lazySodium == null) {
                AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("AGApplication", "Exception!!!", ex);
        }
        AGApplication.initPending = false;
    }

    /**
     * Permissions requested in one batch on the launch that comes after the GPS notice.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.VIBRATE
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the saved state is still available after onCreate returns.
        this.savedState = savedInstanceState;
        
        String gpsReq = PreferenceStore.instance.getString("gps_popup_shown");
        
        // A first launch only shows the GPS notice and marks it shown at once, so the next launch
        // moves on to the permission request.
        if (gpsReq == null) {
            Dialog x = DialogManagerHolder.instance.createOneButtonDialog(this, "GPS", getString(R.string.gps_first_start_notice), getString(R.string.dialog_ok), new DialogButtonListener (6));
            x.setOnDismissListener(new NoOpDismissListener(1));
            x.setOnCancelListener(new CancelHandler(this, 0));
            x.setCancelable(true);
            x.show();
            PreferenceStore.instance.putString("gps_popup_shown", "yes");
        } else if (!AppData.getInstance().isAskedForVitalPermissions()) {
            // The flag is set before the request is made, so the permission prompt is triggered
            // from here at most once.
            AppData.getInstance().setAskedForVitalPermissions(true);
            requestPermissionsIfNeeded(REQUIRED_PERMISSIONS, new ActivityPermissionListener(this, 1));
        }
        else {
            // With notice and permissions already handled, setup runs right away and the subclass
            // starts with the saved state.
            initializeApp();
            onAppReady(savedState);
        }
    }
    
    /**
     * Subclass entry point that runs after the app-wide setup, receiving the state saved in
     * onCreate.
     */
    public abstract void onAppReady(Bundle savedInstanceState);
}
