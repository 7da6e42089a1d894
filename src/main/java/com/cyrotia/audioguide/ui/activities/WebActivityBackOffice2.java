/*
 * Either hands a back-office URL to a browser's Custom Tabs service or shows a partner selection
 * screen. onCreate binds the views, reads the optional "key_url" extra, snapshots the stored
 * partner id and partner map, and resets two preference flags. onStart takes the Custom Tabs path
 * when a URL was passed, opening a failure screen if binding is rejected. Without a URL it shows
 * the list panels and calls loadPartners, which starts a WebActivityBackOfficeTask thread;
 * onPartnersLoaded turns a result string into a message and a stored id. fetchLoggedPartner asks
 * the user info service for the logged-in partner and stores it under the class lock that
 * WebActivityBackOffice also uses.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsSession;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.monitor.AppState;
import crashlog.FileLogger;
import app.prefs.PreferenceStore;
import tabs.CustomTabsConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WebActivityBackOffice2 extends AGActionBarActivity {

    public HashMap partnersData;
    public CardView retryCard;
    public RelativeLayout loadingLayout;
    public LinearLayout progressLayout;
    public LinearLayout contentLayout;
    public LinearLayout partnerListLayout;
    public LinearLayout buttonLayout;
    public TextView messageView;
    public CardView errorCard;
    public String launchUrl;
    public CustomTabsConnection tabsConnection;
    /**
     * onStop unbinds the tabs connection only while this is false; this class only ever sets it to
     * false.
     */
    public boolean serviceBound;
    public WebActivityBackOffice2 self;

    public CustomTabsSession tabsSession;

    /**
     * Stored back-office partner id, read once in onCreate before onStart runs.
     */
    public String lastPartnerId;
    public static final int initialState;


    //***  partner list on start

    public final void loadPartners() {

        // Without network the error card shows the internet-required text and nothing is fetched.
        // Otherwise the task runs on a new thread, so the calling thread is not held up.
        if (!AppState.isNetworkAvailable()) {
            errorCard.setVisibility(View.VISIBLE);
            errorCard.invalidate();

            messageView.setText(getString(R.string.lstr_internet_required));
        } else {
            Thread backgroundDrawableProvider = new Thread(new WebActivityBackOfficeTask(this, 0));
            backgroundDrawableProvider.start();
        }
    }

    /**
     * Touches views, so it must run on the main thread. It always hides the loading panel and
     * shows the error card; the result string picks the message and what is stored under
     * "loadNewPartnerAfterRegister". A null resultIn throws at the first equals call.
     */
    public final void onPartnersLoaded(String resultIn) {

        loadingLayout.setVisibility(View.GONE);
        loadingLayout.invalidate();

        // For "empty" or an empty string, the current login partner id is copied into
        // "loadNewPartnerAfterRegister".
        if (resultIn.equals("empty") || resultIn.isEmpty()) {
            errorCard.setVisibility(View.VISIBLE);
            errorCard.invalidate();

            String message = getString(R.string.str_choose_hotel_to_manage);
            messageView.setText(message);

            PreferenceStore.instance.putString("loadNewPartnerAfterRegister", PreferenceStore.instance.getBackofficeLoginPartnerId());
        } else if (resultIn.equals("error")) {

            // For "error", only the message changes; "loadNewPartnerAfterRegister" is left
            // untouched.
            errorCard.setVisibility(View.VISIBLE);
            errorCard.invalidate();

            String message = "Sorry, failed to get list of apps from server";
            messageView.setText(message);

        } else {

            errorCard.setVisibility(View.VISIBLE);
            errorCard.invalidate();

            String message = getString(R.string.str_choose_hotel_to_manage);
            messageView.setText(message);


            // Any other value is split on commas and the last id is stored. For example,
            // "a1,b2,c3" stores "c3", and a value without commas is stored whole.
            String[] ids = resultIn.split(",");
            String lastId = ids[ids.length - 1];
            PreferenceStore.instance.putString("loadNewPartnerAfterRegister", lastId);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_backoffice_2);

        // Keeps a reference to this activity in a field that other code can read.
        self = this;

        LinearLayout rootLayout = findViewById(R.id.rootLayout);
        progressLayout = findViewById(R.id.progressLayout);
        contentLayout = findViewById(R.id.contentLayout);
        partnerListLayout = findViewById(R.id.partnerListLayout);
        buttonLayout = findViewById(R.id.buttonLayout);
        messageView = findViewById(R.id.messageView);
        loadingLayout = findViewById(R.id.loadingPanel);
        errorCard = findViewById(R.id.errorCard);
        retryCard = findViewById(R.id.retryCard);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            launchUrl = extras.getString("key_url", null);
        }

        // These snapshots are taken before onStart. The two puts then clear
        // "loadNewPartnerAfterRegister" and set "checkLoggedPartner" to "yes"; fetchLoggedPartner
        // sets "checkLoggedPartner" back to null only when the service returns a response body.
        lastPartnerId = PreferenceStore.instance.getBackofficeLoginPartnerId();
        partnersData = PreferenceStore.instance.getStringMap("partnersData");

        PreferenceStore.instance.putString("loadNewPartnerAfterRegister", null);
        PreferenceStore.instance.putString("checkLoggedPartner", "yes");

        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // A launch URL selects the Custom Tabs path; a missing URL selects the partner list path.
        if (launchUrl != null) {

            tabsConnection = new CustomTabsConnection(this);

            // The candidate list holds at most one package: the default handler for an http view
            // intent. With no default handler it stays empty.
            PackageManager pm = this.getPackageManager();
            ArrayList<String> packagesSupportingCustomTabs = new ArrayList<>();
            Uri link = Uri.parse("http://");
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, link);
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            if (defaultViewHandlerInfo != null) {
                String packageName = defaultViewHandlerInfo.activityInfo.packageName;
                int size = packagesSupportingCustomTabs.size() + 1;
                packagesSupportingCustomTabs = new ArrayList(size);
                packagesSupportingCustomTabs.add(packageName);
            }

            // The first candidate that also provides the Custom Tabs service becomes packageName;
            // if none does, it stays null.
            Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
            String packageName = null;
            Iterator iterator = packagesSupportingCustomTabs.iterator();

            while (iterator.hasNext()) {
                String packageNameIn = (String) iterator.next();
                serviceIntent.setPackage(packageNameIn);
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packageName = packageNameIn;
                    break;
                }
            }

            // From Android 11, other apps are hidden unless the manifest declares a query for
            // them, so a null result on those versions is logged as a hint.
            if (packageName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
            }

            // packageName is passed even when it is null, and the returned value is not checked,
            // so only a thrown exception changes the flow.
            try {
                // binding to the service
                CustomTabsClient.bindCustomTabsService(this, packageName, tabsConnection);
            } catch (IllegalArgumentException ie) {
                // No browser with Custom Tabs: the failure screen says so.
                tabsConnection = null;
                // The toast is shown and the failure activity is started, while this activity
                // stays open underneath.
                showToast(getString(R.string.backoffice_open_app_error));
                startActivity(new Intent(this, WebActivityBackOffice2Failed.class));
            } catch (Exception | Error e) {
                // Other exceptions and errors are only logged, and tabsConnection stays set.
                FileLogger.logErrorWithThrowable("WebActivityBackOffice2", "Exception!!!", e);
            }

        } else {

            // On the list path, the content, list, button and loading panels are shown, both cards
            // are hidden and the message is cleared before loading starts.
            contentLayout.setVisibility(View.VISIBLE);
            partnerListLayout.setVisibility(View.VISIBLE);
            messageView.setText("");
            buttonLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            errorCard.setVisibility(View.GONE);
            retryCard.setVisibility(View.GONE);
            contentLayout.invalidate();
            partnerListLayout.invalidate();
            buttonLayout.invalidate();
            loadingLayout.invalidate();
            errorCard.invalidate();
            retryCard.invalidate();

            serviceBound = false;
            loadPartners();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Unbinds a connection created in onStart. Clearing the field stops a second onStop from
        // unbinding it again.
        if (!serviceBound && tabsConnection != null) {
            unbindService(tabsConnection);
            tabsConnection = null;
        }
    }

    /**
     * Returns the partner hash on success, "session_clear" when any of the four fields is empty,
     * or a message starting with "Sorry" for an error code, a missing response or an exception.
     * Callers can tell these outcomes apart only by the returned string. Being static synchronized
     * serializes callers on this class, while the inner block serializes storing with
     * syncPartnerSession.
     */
    public static synchronized String fetchLoggedPartner() {
        String serverMethod = "https://server.example/rest/userpublic/mobuserinfo";
        String token = HotelInfoPreferences.getToken();
        String userId = HotelInfoPreferences.getUserId();

        ResponseHolder<TokenHolderDelayed> holder = null;
        try {
            // For example, user id 42 gives {"mobUserId":"42"}.
            String jsonParam = "{\"mobUserId\":\"" + userId + "\"}";
            HttpRequestHelper.setToken(token);
            holder = HttpRequestHelper.sendHttpRequest2(serverMethod, jsonParam, TokenHolderDelayed.class, true);

            synchronized (WebActivityBackOffice.class) {
                if (holder != null) {
                    // A non-null response code returns a message without changing any stored
                    // value.
                    if (holder.getResponseCode() != null) {
                        String msg = "Sorry, response from mobile user info request has wrong code: " + holder.getResponseCode();
                        return msg;
                    } else if (holder.getResponse() != null) {
                        String email = holder.getResponse().getEmail();
                        String partnerHash = holder.getResponse().getHotels();
                        String veryShortToken = holder.getResponse().getToken();
                        String userId2 = holder.getResponse().getUserId();
                        if (email == null || email.isEmpty() ||
                                partnerHash == null || partnerHash.isEmpty() ||
                                veryShortToken == null || veryShortToken.isEmpty() ||
                                userId2 == null || userId2.isEmpty()
                        ) {
                            PreferenceStore.instance.setBackofficeLoginPartnerId(null);
                            PreferenceStore.instance.putString("checkLoggedPartner", null);
                            return "session_clear";
                        }
                        HashMap partnersData = PreferenceStore.instance.getStringMap("partnersData");
                        // A partner hash that is not yet a key in the stored partnersData map
                        // resets the stored "chat_last_date_get_messages" value to 0.
                        if (partnersData.get(partnerHash) == null) {
                            ((SharedPreferences) PreferenceStore.instance.preferences).edit().putLong("chat_last_date_get_messages", 0L).apply();
                        }

                        // The hash is stored as returned, with no letters-or-digits check of the
                        // kind syncPartnerSession applies.
                        PreferenceStore.instance.setBackofficeLoginPartnerId(partnerHash);
                        PreferenceStore.instance.putString("checkLoggedPartner", null);
                        return partnerHash;
                    } else {
                        String msg = "Sorry, response from mobile user info request is null";
                        return msg;
                    }
                } else {
                    String msg = "Sorry, response holder from mobile user info request is null";
                    return msg;
                }
            }
        } catch (Exception | Error e) {
            FileLogger.logErrorWithThrowable("WebActivityBackOffice2", "Exception!!!", e);
            String msg = "Sorry, error: " + e.getMessage();
            return msg;
        }
    }

    /**
     * Finishes this screen after starting the partner history, so going back from there does not
     * return here.
     */
    public void openPartnersHistory(View v) {
        startActivity(new Intent(this, HotelInfoPartnersHistoryActivity.class));
        finish();
    }

    public void close(View v) {
        finish();
    }

    public void noAction(View v) {
        return;
    }

    static {
        initialState = 0;
    }

}
