/*
 * Builds the terms and conditions screen and provides two ways to get legal text. fetchLegalTexts
 * downloads a name and description pair from a legal-text web service in the user's language, with
 * an English fallback. loadTermsContent reads a bundled HTML asset for the current language.
 * onCreate sets up the layout, attaches or reattaches the services side list under the tag "777",
 * and starts a ClickListener with the bytes of the bundled agreement asset. onDestroy releases the
 * WebView and stores a page id string in PreferenceStore.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.ResourceProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import util.StringUtils;

public class TermsAndConditionsActivity extends AGActionBarActivity {
    public static final int STABLE = 0;
    public FrameLayout container;
    public WebView webView;
    public RelativeLayout bottomBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_terms_and_conditions);
        this.container = (FrameLayout)this.findViewById(R.id.fragment_container);
        this.webView = (WebView)this.findViewById(R.id.webview);
        this.bottomBar = (RelativeLayout)this.findViewById(R.id.rl_bottom);
        // The side padding is three spacing units, the top padding is one unit, and spacingPx
        // comes from the base activity.
        this.container.setPadding(spacingPx * 3, spacingPx, spacingPx * 3, 0);
        this.showLeftPanel = true;
        this.showFooterPanel = true;
        // On first creation a new services list fragment is added. After recreation the fragment
        // manager has already restored it, so it is only looked up by tag and relinked to this
        // activity.
        if (savedInstanceState == null) {
            File cacheFile = new File(StringUtils.joinPath(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
            // Because && binds tighter than ||, the list is shown when a non-empty cache file
            // exists or the network is reachable. Otherwise the services feature is turned off for
            // this screen.
            if (cacheFile.exists() && cacheFile.length() != 0L || AppState.isNetworkAvailable()) {
                CommonServicesListFragment fragment = new CommonServicesListFragment();
                this.sideFragment = fragment;
                fragment.parentActivity = this;
                fragment.cacheFile = cacheFile;
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
                transaction.add(R.id.main, this.sideFragment, "777");
                transaction.commit();
            } else {
                this.servicesEnabled = false;
            }
        } else {
            try {
                // If no fragment with that tag was restored, requireNonNull throws and the empty
                // catch leaves sideFragment null; a wrong fragment type is caught the same way.
                CommonServicesListFragment fragment = (CommonServicesListFragment) this.getSupportFragmentManager().findFragmentByTag("777");
                this.sideFragment = fragment;
                Objects.requireNonNull(fragment);
                fragment.parentActivity = this;
            } catch (Exception e) {
            }
        }

        this.updateToolbarTitle(this.getResources().getString(R.string.terms_and_conditions_title));
        // A missing or unreadable asset gives null here, because readAssetBytes logs the error and
        // returns null.
        byte[] bytes = readAssetBytes("agreement.htm");
        AppState.isNetworkAvailable();

        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // The asset bytes and this activity go to a ClickListener with index 1, which is started
        // immediately.
        final ClickListener task = new ClickListener(this, bytes, this, 1);
        task.start();
        // Registered against this activity's lifecycle, so the dispatcher drops the callback once
        // the activity is destroyed.
        androidx.fragment.app.FinishOnBackCallback callback = new androidx.fragment.app.FinishOnBackCallback(this, 5);
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Returns a two-element array holding a name and a description, or null when there is no
     * network. The first request uses the current language. If that request fails, or either field
     * arrives as the text "null", a second request in English replaces only the affected fields.
     * For example, a German reply with a real name but description "null" keeps the German name
     * and takes the English description. The calls block on the network, so this must not run on
     * the main thread.
     */
    public static String[] fetchLegalTexts(TermsAndConditionsActivity activity) {
        StringBuilder renderedHtmlLess = new StringBuilder("");
        StringBuilder renderedHtmlmore = new StringBuilder("");
        String[] textToRender = new String[2];
        textToRender[0] = "";
        textToRender[1] = "";
        if (!AppState.isNetworkAvailable()) {
            return null;
        }
        boolean useLowerCacheTime = false;
        boolean needDefaultLang = false;
        boolean needDefaultLangDesc = false;
        HttpURLConnection connection;
        try {
            String requestedLangCode = PreferenceStore.instance.getCurrentLanguage();
            URL ciamURL = new URL("https://legal-host.example/rest/site/ldl/" + requestedLangCode + "/:legal:agb:useragree");
            try {
                // If opening the connection fails, the English URL is tried at once; if that fails
                // too, the two empty strings are returned.
                connection = (HttpURLConnection) ciamURL.openConnection();
            } catch (IOException e) {
                URL ciamURL2 = new URL("https://legal-host.example/rest/site/ldl/en/:legal:agb:useragree");

                try {
                    connection = (HttpURLConnection) ciamURL2.openConnection();
                } catch (IOException ee) {
                    return textToRender;
                }
            }
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoInput(true);
            // Each attempt waits at most 15 seconds to connect and 15 seconds for each read.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);

            BufferedReader reader = null;
            try {
                connection.connect();

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    renderedHtmlLess.append(line);
                    renderedHtmlLess.append("\n");
                }
                reader.close();
                String domStr = renderedHtmlLess.toString();

                JSONArray json = new JSONArray(domStr);
                // Each array entry overwrites the pair, so the last object in the response wins;
                // an empty array leaves both strings empty.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject forecast = json.getJSONObject(i);
                    String name = forecast.getString("name");
                    String description = forecast.getString("description");
                    // A field equal to the text "null" marks that language as missing the text,
                    // which triggers the English request below.
                    if (name.equals("null")) {
                        needDefaultLang = true;
                    }
                    if (description.equals("null")) {
                        needDefaultLangDesc = true;
                    }
                    textToRender[0] = name;
                    textToRender[1] = description;
                }

            } catch (Exception e) {
                // Any failure while reading or parsing sets useLowerCacheTime, which makes the
                // English request replace both fields.
                useLowerCacheTime = true;
                FileLogger.logErrorWithThrowable("TermsAndConditionsActivity", "Exception!!!", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                connection.disconnect();
            }

        } catch (Exception e) {
            useLowerCacheTime = true;
            FileLogger.logErrorWithThrowable("TermsAndConditionsActivity", "Exception!!!", e);
        }
        // The English request is made even when the current language is already English.
        if (useLowerCacheTime || needDefaultLang || needDefaultLangDesc) { // fetch default lang

            try {
                URL ciamURL = new URL("https://legal-host.example/rest/site/ldl/en/:legal:agb:useragree");
                try {
                    connection = (HttpURLConnection) ciamURL.openConnection();
                } catch (IOException ee) {
                    return textToRender;
                }
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setDoInput(true);
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.connect();

                // The try-with-resources closes the reader, and the finally block releases the
                // connection even if reading throws.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        renderedHtmlmore.append(line);
                        renderedHtmlmore.append("\n");
                    }
                } finally {
                    connection.disconnect();
                }
                String domStr = renderedHtmlmore.toString();

                JSONArray json = new JSONArray(domStr);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject forecast = json.getJSONObject(i);
                    String name = forecast.getString("name");
                    String description = forecast.getString("description");
                    if (useLowerCacheTime || needDefaultLang) {
                        textToRender[0] = name;
                    }
                    if (useLowerCacheTime || needDefaultLangDesc) {
                        textToRender[1] = description;
                    }
                }
            } catch (Exception e) {
                // If the English request fails, the result keeps whatever the first request
                // produced, which may be the "null" texts or empty strings.
                FileLogger.logErrorWithThrowable("TermsAndConditionsActivity", "Exception!!!", e);
            }
        }
        return textToRender;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. Returns null if the
     * asset cannot be opened or read, after logging the error.
     */
    public final byte[] readAssetBytes(String fileName) {
        byte[] buffer = null;
        try {
            InputStream is = getAssets().open(fileName);
            try {
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
            } catch (Throwable e) {
                try {
                    is.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            is.close();
        } catch (IOException ex) {
            FileLogger.logErrorWithThrowable("TermsAndConditionsActivity", "Exception!!!", ex);
        }
        return buffer;
    }

    /**
     * Returns the localized title and the terms HTML. The HTML comes from the asset
     * terms_<lang>.html, or from terms_en.html when the language file cannot be read. For language
     * "de", terms_de.html is tried first, then terms_en.html. A blank localized title is replaced
     * by the English resource.
     */
    public static String[] loadTermsContent(TermsAndConditionsActivity activity) {
        String lang = PreferenceStore.instance.getCurrentLanguage();
        byte[] termsBytes = activity.readAssetBytes("terms_" + lang + ".html");
        if (termsBytes == null && !lang.equalsIgnoreCase("en")) {
            termsBytes = activity.readAssetBytes("terms_en.html");
        }
        String title = ResourceProvider.getStringForCurrentLocale(R.string.terms_and_conditions_title);
        if (title.trim().isEmpty()) {
            title = ResourceProvider.getInstance().getAnotherLocaleResource(AGApplication.instance, R.string.terms_and_conditions_title, Locale.ENGLISH);
        }
        // The String constructor decodes the bytes with the platform default charset, which is
        // UTF-8 on Android.
        return new String[]{title, new String(termsBytes)};
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The container's children are removed before the WebView is destroyed, and both steps run
        // only when both views were found in the layout.
        if (this.container != null && this.webView != null) {
            this.container.removeAllViews();
            this.webView.destroy();
        }

        // The stored id names this class and the left panel flag, ending for example in
        // "showMenu:true".
        PreferenceStore.instance.setLastPageId("class:.TermsAndConditionsActivity:showMenu:" + this.showLeftPanel);
    }
}
