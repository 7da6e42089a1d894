/*
 * Handles three broadcast roles chosen by type. Type 0 turns connectivity and Wi-Fi state changes
 * into ConnectionEvent dispatches through RouteController and, on reconnect, resumes a city
 * download that was loading. Type 1 reacts to an installed package by setting up text-to-speech
 * again with the destination's language. Any other type dispatches a KindEvent when a download
 * completes. Network state is read through AppState.isNetworkAvailable or a direct check of Wi-Fi
 * links.
 */
package app.monitor;

import app.audio.CommentCallback;
import app.audio.TtsHelper;
import app.dispatch3.RouteController;
import app.util.LocaleUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.emoji2.text.KindEvent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;

import crashlog.FileLogger;

import events.ConnectionEvent;
import events.ConnectionState;

import java.util.Locale;

/**
 * A BroadcastReceiver for:
 * - changes in network availability
 * - a package being installed
 * - a download completing
 * Dispatches the corresponding events.
 */
public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * 0 means connectivity, 1 means package added, and any other value means download complete.
     */
    public final int type;

    public NetworkReceiver(final int type) {
        this.type = type;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        switch (type) {
            case 0:
                final String action = intent.getAction();
                // Computed before the action is checked, so isNetworkAvailable runs for both
                // handled actions, though only the connectivity branch uses it.
                final boolean isNetworkAvailable = AppState.isNetworkAvailable();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (isNetworkAvailable) {
                        RouteController.getInstance().dispatch(new ConnectionEvent(ConnectionState.CONNECTED));
                        // A city download that was loading is resumed only on a connected result,
                        // after CONNECTED has been dispatched.
                        AppData.getInstance().resumeCurrentCityDownloadIfLoading();
                    } else {
                        RouteController.getInstance().dispatch(new ConnectionEvent(ConnectionState.NOT_CONNECTED));
                    }
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // The Wi-Fi state branch looks only at Wi-Fi links, so losing Wi-Fi dispatches
                    // NOT_CONNECTED even while cellular data is up.
                    boolean isWifiActive = false;

                    try {
                        ConnectivityManager cm = (ConnectivityManager) AGApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

                        Network[] allNetworks = cm.getAllNetworks();

                        for (Network network : allNetworks) {
                            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                WifiManager wifiManager = (WifiManager) AGApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo info = wifiManager.getConnectionInfo();
                                // Same rule as AppState.isNetworkAvailable: the link speed must be
                                // known and at least 1 Mbps.
                                if (info != null && info.getLinkSpeed() >= 1) {
                                    isWifiActive = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure leaves isWifiActive false, which leads to NOT_CONNECTED.
                        FileLogger.logErrorWithThrowable("AppState", "Exception!!!", ex);
                    }

                    // Exactly one ConnectionEvent is dispatched for each Wi-Fi state broadcast.
                    if (isWifiActive) {
                        RouteController.getInstance().dispatch(new ConnectionEvent(ConnectionState.CONNECTED));
                    } else {
                        RouteController.getInstance().dispatch(new ConnectionEvent(ConnectionState.NOT_CONNECTED));
                    }
                }
                break;
            case 1:
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                    // Text-to-speech is set up again only when a destination is loaded, because
                    // the locale comes from that destination's language.
                    if (AppData.getInstance().getDestination() != null) {
                        TtsHelper.init(context);
                        CommentCallback commentCallback = CommentCallback.getInstance();
                        Locale ttsLocale = LocaleUtils.getLocaleForLanguage2(AppData.getInstance().getDestination().getLanguage());
                        // A null locale means no supported locale matches the destination
                        // language.
                        if (ttsLocale == null) {
                            //no supported locale matches the destination language, fall back to the default
                            ttsLocale = LocaleUtils.DEFAULT_LOCALE;
                        }

                        commentCallback.setLocale(ttsLocale);
                    }
                }
                break;
            default: {
                if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                    RouteController routeController = RouteController.getInstance();
                    intent.getLongExtra("extra_download_id", -1L);
                    // Every download-complete broadcast dispatches a KindEvent of kind 19 through
                    // the route controller.
                    routeController.dispatch(new KindEvent(19));
                }
            }
            break;

        }
    }
}
