package com.cyrotia.audioguide;

import app.audio.AudioFocusManager;
import app.audio.PlayerHolder;
import app.audio.TtsHelper;
import app.dispatch3.NavigationNotifier;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.goterl.lazysodium.LazySodiumAndroid;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: its instance is shared with the code, and onCreate sets up
 * the app-wide singletons that nothing else creates.
 */
public class AGApplication extends Application {
    public static AGApplication instance;

    /** Chat and paid-content crypto, created in StartupActivity.initializeApp. */
    public static LazySodiumAndroid lazySodium;

    /** Set once StartupActivity.initializeApp has run. */
    public static boolean initialized;
    public static boolean initPending = true;
    /** The screen the app restarts to. */
    public static Class mainActivityClass;
    public static boolean billingAvailable;
    public static boolean instanceStateEnabled;
    public static int customTabsOption;
    public static final HashMap countryLanguages = new HashMap();
    public static final List<Intent> powerManagerIntents = new ArrayList<>();
    public static final List<Intent> autoStartIntents = new ArrayList<>();

    public static int getVersionCode() {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // File logging starts with the app; FileLogger installs CrashHandler when it opens its file.
        FileLogger.application = this;
        FileLogger.fileLogActive = true;
        PreferenceStore.instance = new PreferenceStore(this);
        // Audio focus and the guide's spoken navigation notices serve every screen.
        AudioFocusManager.instance = new AudioFocusManager(this);
        NavigationNotifier.init(PlayerHolder.instance, AudioFocusManager.instance, this);
        // The speech engine that the guide's notices and the POI player speak through.
        TtsHelper.init(this);
        // The haptics holder: the QR scan and the guide's notices vibrate through its target.
        app.haptics.MultiTypeListener.instance = new app.haptics.MultiTypeListener(getSystemService(VIBRATOR_SERVICE), 0);
        // The push subscriptions are WorkManager work (FirebaseService.enqueueWorker). Its library's start-up
        // provider sets it up in a merged manifest; library manifests are not merged here, so the app does it.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        // Paid pages are offered only where the Play Billing library is present.
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
            billingAvailable = true;
        } catch (ClassNotFoundException e) {
            billingAvailable = false;
        }
        // The screen the app restarts to is its launcher.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null && launch.getComponent() != null) {
            try {
                mainActivityClass = Class.forName(launch.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                FileLogger.logErrorWithThrowable("AGApplication", "no launcher class", e);
            }
        }
    }
}
