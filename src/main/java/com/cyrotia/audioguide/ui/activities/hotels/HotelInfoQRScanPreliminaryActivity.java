/*
 * Entry screen for uploading visits, either by scanning a QR code or by loading a partner; both
 * paths need a network. Scanning also needs a stored token and user id. When either is empty, the
 * device id is sent in a DeviceForm request tagged "R_A". onPostExecute then stores the returned
 * token and user id, enqueues the user-messages subscription worker and only after that opens the
 * scanner. The side services fragment is set up the same way as on the profile screen, and
 * onDestroy records this screen as the last page visited.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.DeviceForm;

import java.io.File;

import app.prefs.PreferenceStore;
import app.monitor.AppState;

public class HotelInfoQRScanPreliminaryActivity extends AsyncTaskActivity {

    @Override
    public final void onBackPressed() {
        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);
        // Back hides the visible services fragment before it would leave the screen.
        if (sideFragment!=null && sideFragment.getView() !=null && sideFragment.getView().getVisibility() == View.VISIBLE && fragmentContainer != null) {
            hideFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Either opens the scanner directly or registers the device first, in which case the scanner
     * is opened from onPostExecute.
     */
    public void onClickQrCodeScan(View view) {
        if (AppState.isNetworkAvailable()) {
            // without a token the device is first registered anonymously
            if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
                String deviceId = AppState.getDeviceId();
                // Without a device id no request is sent, and only an error toast appears.
                if (deviceId != null) {
                    DeviceForm deviceForm = new DeviceForm(deviceId);
                    executeTask(new HotelRequestTask(12), deviceForm,"R_A");
                } else {
                    showToast(getString(R.string.request_cannot_be_processed));
                }
            } else {
                Intent intent = new Intent(HotelInfoQRScanPreliminaryActivity.this, HotelInfoQRScanActivity.class);
                startActivity(intent);
            }
        } else {
            showToast(getString(R.string.no_connection));
        }
    }

    public void onClickGoToLoadPartner(View view) {
        if (AppState.isNetworkAvailable()) {
            Intent intent = new Intent(HotelInfoQRScanPreliminaryActivity.this, HotelInfoStartPageLoadPartnerActivity.class);
            Bundle bundle = new Bundle();
            // The partner screen receives isFromMenu set to true through the extras bundle.
            bundle.putBoolean("isFromMenu", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showToast(getString(R.string.no_connection));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTermsItem = false;
        setContentView(R.layout.activity_hotelinfo_qr_scan_preliminary);

        // A fresh start adds the services fragment under tag "777" if a non-empty cache file
        // exists or the network is up. A recreated activity only looks the fragment up by tag
        // again.
        if(savedInstanceState==null) {
            File servicesCacheFile = new File(AppState.getStoragePath()
                    + File.separator + "servicesCache.json");

            if ((servicesCacheFile.exists() && servicesCacheFile.length()!=0)
                    || AppState.isNetworkAvailable()) {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = servicesCacheFile;
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, sideFragment, "777");
                fragmentTransaction.commit();
            } else {
                servicesEnabled = false;
            }
        } else {
            try {
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception e) {}
        }

        updateToolbarTitle(ResourceProvider.getStringForCurrentLocale(R.string.menu_item_upload));

        TextView descriptionTv = findViewById(R.id.description_tv);
        // The description is hidden only when the layout contains that view.
        if (descriptionTv != null) {
            descriptionTv.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stored after destruction as "class:" followed by the activity name relative to the ui
        // activities package.
        PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoQRScanPreliminaryActivity");
    }

    /**
     * A non-null response code is shown after the no_upload_visits text. For example, a code C
     * gives "<no_upload_visits text>, C". A missing body or a null holder shows that text alone.
     */
    @Override
    public final void onPostExecute(Object result, String taskType) {

        ResponseHolder responseHolder = (ResponseHolder)result;
        if (responseHolder != null) {

            if (responseHolder.getResponseCode() != null) {
                showToast(getString(R.string.no_upload_visits) + ", " + responseHolder.getResponseCode());
                return;
            }

            if (responseHolder.getResponse() != null) {

                // Only the "R_A" registration task is handled; a body for any other task type
                // produces no action.
                if (taskType.equals("R_A")) {
                    // The body of an "R_A" response is read as a TokenHolder for both the token
                    // and the user id.
                    HotelInfoPreferences.storeToken(((TokenHolder)responseHolder.getResponse()).getToken());
                    HotelInfoPreferences.storeUserId(((TokenHolder) responseHolder.getResponse()).getUserId());

                    // A failure to enqueue the worker is swallowed, so the scanner still opens.
                    try {
                        FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                    } catch (Exception exc) {
                        exc.toString();
                    }

                    Intent intent = new Intent(HotelInfoQRScanPreliminaryActivity.this, HotelInfoQRScanActivity.class);
                    startActivity(intent);
                }

            } else {
                showToast(getString(R.string.no_upload_visits));
            }
        } else {
            showToast(getString(R.string.no_upload_visits));
        }
    }
}
