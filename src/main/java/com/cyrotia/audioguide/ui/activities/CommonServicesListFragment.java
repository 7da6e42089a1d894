/*
 * Shows the destination's services as a single-column tile list, backed by servicesCache.json on
 * disk and a static in-memory list shared by all instances. onCreateView chooses one of three
 * paths: show the disk cache, refetch over OkHttp, or show a no-data toast. fetchServices hands
 * the response to an ImageDownloader callback built with this fragment and a flag.
 * saveServicesCache writes a response to disk with a load time, and loadServices parses, filters
 * and binds the list. openService passes a service's slug to the parent activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;
import app.adapters.ClickRouter;
import app.hotels.adapters.ServiceListAdapter;
import app.image.ImageDownloader;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Fragment listing the services available for the current destination.
 */
public class CommonServicesListFragment extends Fragment {

    public RecyclerView servicesList;
    public GridLayoutManager layoutManager;
    public ScrollView scrollView;
    /** Dims the screen behind the open panel; the activity hides it with the panel. */
    public View overlayView;

    /**
     * Must be set before openService runs; it is used there as a LinkNavigationActivity to route a
     * service slug.
     */
    public AGActionBarActivity parentActivity;

    public CommonServicesListFragment() {
        super();
    }

    // writes the fetched services to the disk cache
    public static File saveServicesCache(CommonServicesListFragment fragment, ResponseHolder holder) {
        // The holder's response must be a ServiceData array, or this cast throws.
        ServiceData[] response = (ServiceData[]) holder.getResponse();
        if (response != null && response.length > 0) {
            String json = new Gson().toJson(response);
            String cacheFilePath = StringUtils.join(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json");
            File file = new File(cacheFilePath);
            try {
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                    writer.write(json);
                }
                long loadedTime = System.currentTimeMillis();
                AppData.getInstance().setServicesLoaded(loadedTime);
                return file;
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e);
                return file;
            }
        }
        return null;
    }

    public final void openService(ServiceData itemData) {
        LinkNavigationActivity hia = parentActivity;

        String slug = itemData.getSlug();

        // When goToService returns false for the slug, the user gets a not-available toast
        // instead.
        if (!hia.goToService(parentActivity, slug)) {
            AGActionBarActivity.showToast(parentActivity.getResources().getString(R.string.service_not_available));
        }
    }

    /**
     * The file is parsed, filtered and sorted only when the static cachedServices is null or
     * empty; otherwise the in-memory list is reused as is. Any failure, including a missing or
     * unreadable file, is logged and leaves the list without a new adapter.
     */
    public final void loadServices(File cacheFile) {
        try {
            // requireActivity throws when the fragment is not attached; returning here keeps the
            // resource and adapter calls below from running without an activity.
            requireActivity();
        } catch (Exception e) {
            return;
        }
        try {
            if (cachedServices == null || cachedServices.isEmpty()) {
                List<ServiceData> servicesList;
                try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
                    servicesList = Arrays.asList((ServiceData[]) ResourceProvider.getInstance().parseJson(inputStream, ServiceData[].class));
                }
                // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
                // the iterator removes items from it.
                List<ServiceData> allowedServices = new ArrayList<>(servicesList);
                Collections.sort(allowedServices);
                String currentDestination = PreferenceStore.instance.getDestinationId();
                // remove unwanted services
                for (ListIterator<ServiceData> i = allowedServices.listIterator(); i.hasNext(); ) {
                    try {
                        ServiceData itemData = i.next();

                        // A slug is kept only if it occurs in this semicolon-separated text,
                        // tested as a substring: "weather" and "nearatm" pass, and a slug that
                        // appears nowhere in the text is removed. A null slug makes contains
                        // throw, and the catch below then leaves that item in the list.
                        if (!"currencyconverter;translator;travellog;neartoilets;neargasolinestation;nearatm;nearpharmacies;neardrinkingwater;neardefibrillators;contacttracing;weather;userplanning;emergency"
                                .contains(itemData.getSlug())) {
                            i.remove();
                            continue;
                        }

                        // check if service can be displayed in the current destination
                        if (itemData.getData() != null) {
                            // Only the first "destinationIds" entry is checked. Services without
                            // data or without that key stay in the list, and with no current
                            // destination the filter is skipped.
                            for (Map.Entry<String, Object> entry : itemData.getData().entrySet()) {
                                String k = entry.getKey();
                                Object v = entry.getValue();
                                if (k.equals("destinationIds") && currentDestination != null) {
                                    // The value must be a String of ids joined by semicolons: for
                                    // "a;b" and current destination "b" the service is kept, and
                                    // for "c" it is removed. A non-String value throws, and the
                                    // item is kept.
                                    String[] ids = ((String) v).split(";");

                                    // check if current destination can support the service
                                    boolean removed = true;
                                    for (String id : ids) {
                                        if (currentDestination.equals(id)) {
                                            removed = false;
                                            break;
                                        }
                                    }
                                    if (removed)
                                        i.remove();

                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Stored in the static field, so later calls and other instances of this fragment
                // reuse the filtered list.
                cachedServices = (ArrayList) allowedServices;
            }

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int maxTilesShown = metrics.widthPixels;

            // check if current destination is the default hotel destination or no destination is set
            boolean isHotelActivity = PreferenceStore.instance.getDestinationIdOrEmpty().equals("6013cb190c0ab3a3829adfdc") || PreferenceStore.instance.getDestinationId() == null;

            List services = new ArrayList<>();

            if (isHotelActivity) {
                for (ListIterator i = cachedServices.listIterator(); i.hasNext(); ) {
                    try {
                        ServiceData itemData = (ServiceData) i.next();
                        if (itemData.getSlug().equals("currencyconverter") || itemData.getSlug().equals("translator")) {
                            services.add(itemData);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                services = cachedServices;
            }

            layoutManager = new GridLayoutManager(getActivity(), 1);
            ServiceListAdapter adapter = new ServiceListAdapter(services, getActivity(), this);
            servicesList.setAdapter(adapter);
            servicesList.setPadding(AGActionBarActivity.spacingPx / 2, 0, AGActionBarActivity.spacingPx / 2, 0);
            servicesList.setLayoutManager(layoutManager);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e);
        }
    }

    /**
     * Filtered services shared by all instances; null or empty means loadServices must parse the
     * disk cache again.
     */
    public static ArrayList cachedServices;
    // used to determine if the cached services are still valid
    public static String cachedDestinationId = null;
    public File cacheFile;

    /**
     * Requests the services list for the current language. The shared HotelCallbackAdapter and its
     * OkHttpClient are created on first use with double-checked locking on the class, so
     * concurrent callers end up with one instance. loadCacheAfterFetch is handed to the callback
     * that receives the response.
     */
    public final void fetchServices(boolean loadCacheAfterFetch) {

        HotelCallbackAdapter callbackAdapter = HotelCallbackAdapter.instance;
        if (callbackAdapter == null) {
            synchronized (HotelCallbackAdapter.class) {
                callbackAdapter = HotelCallbackAdapter.instance;
                if (callbackAdapter == null) {
                    callbackAdapter = new HotelCallbackAdapter();
                    callbackAdapter.client = new OkHttpClient.Builder().build();
                    HotelCallbackAdapter.instance = callbackAdapter;
                }
            }
        }
        OkHttpClient client = (OkHttpClient) callbackAdapter.client;

        Request request;

        // Without a stored token the request has no Authorization header; with one, it carries a
        // Bearer token. The URL is the same in both cases.
        if (HotelInfoPreferences.getToken().isEmpty()) {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Content-Type", "application/json; charset=UTF-8");

            requestBuilder.url("https://api.example/rest/site/services/" + PreferenceStore.instance.getCurrentLanguage());

            request = requestBuilder.build();
        } else {

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Content-Type", "application/json; charset=UTF-8");
            requestBuilder.addHeader("Authorization", "Bearer " + HotelInfoPreferences.getToken());

            requestBuilder.url("https://api.example/rest/site/services/" + PreferenceStore.instance.getCurrentLanguage());

            request = requestBuilder.build();
        }

        ImageDownloader dataFetchCallback = new ImageDownloader(this, loadCacheAfterFetch);

        // enqueue returns at once, and the response is delivered later to the callback on an
        // OkHttp thread.
        client.newCall(request).enqueue(dataFetchCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hotel_info_services_view, null);

        servicesList = view.findViewById(R.id.servicesList);
        scrollView = view.findViewById(R.id.services_scroll_view);
        overlayView = view.findViewById(R.id.services_overlay);

        CardView card = view.findViewById(R.id.business_space);
        TextView heading = view.findViewById(R.id.b_title);
        TextView subtitle = view.findViewById(R.id.b_text);
        ImageView image = view.findViewById(R.id.spa_businessimage);

        TextView call = view.findViewById(R.id.hotelservicesaction);
        LinearLayout lila = view.findViewById(R.id.injectlimo);
        lila.setOnClickListener(new ClickRouter(this, 9));

        long servicesUpdateTime = AppData.getInstance().getServicesLoaded();

        if (cacheFile == null) {
            String cacheFileStorePath = StringUtils.join(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json");
            cacheFile = new File(cacheFileStorePath);
        }

        long timeNow = System.currentTimeMillis();

        // load the disk cache if it is valid for the current language
        // if 2 hours have passed since the services were loaded then refresh the cache (if network is available)
        if (cacheFile.exists() && cacheFile.length() > 0 && cachedDestinationId != null && PreferenceStore.instance.getCurrentLanguage().equals(cachedDestinationId)) {
            loadServices(cacheFile);
            // The refresh limit is 2 * 3600000 ms = 7,200,000 ms, so a list stamped 7,200,001 ms
            // ago is still shown, then refetched if the network is up. The static list is cleared
            // so the next loadServices reparses the file rather than reusing the old list.
            if ((timeNow - servicesUpdateTime > 2 * 3600000) && AppState.isNetworkAvailable()) {
                //clear cache then update list
                cachedServices = null;
                fetchServices(false);
            }
        } else {
            // With no usable cache the static list is dropped; with network, a fetch follows with
            // loadCacheAfterFetch true, since nothing has been shown yet.
            cachedServices = null;
            if (AppState.isNetworkAvailable()) {
                fetchServices(true);
            } else {
                // Offline fallback: any non-empty cache file is loaded, even if it does not match
                // the current language.
                if ((!cacheFile.exists()) || cacheFile.length() <= 0) {
                    // no internet and no cache available
                    AGActionBarActivity.showToast(getResources().getString(R.string.no_data_available));
                } else {
                    // no internet but cache available
                    loadServices(cacheFile);
                }
            }
        }

        return view;
    }
}
