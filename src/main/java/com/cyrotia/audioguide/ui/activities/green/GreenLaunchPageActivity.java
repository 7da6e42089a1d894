package com.cyrotia.audioguide.ui.activities.green;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.text.DateFormat;
import java.util.Date;

import app.prefs.PreferenceStore;
import base.BaseActivity;

/**
 * Home page of the green module: shows until when the stored certificate is valid and leads to the
 * terms page.
 */
public class GreenLaunchPageActivity extends BaseActivity {
    /** Preference with the certificate's expiry, in milliseconds since the epoch. */
    public static final String EXPIRY_PREF = "green_certificate_expiry";

    public TextView expireDateText;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.green_launch_page);
        expireDateText = findViewById(R.id.green_expire_date);
        ImageView background = findViewById(R.id.green_background);
        // The background art is decoded off the UI thread and shown blurred.
        new Thread(() -> handler.post(new GreenRunnableDispatcher(2, background,
                BitmapFactory.decodeResource(getResources(), R.drawable.green_launch_background)))).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(new GreenWrappedRunnable(new GreenExpireDateTicker(this), 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(new GreenWrappedRunnable(new GreenExpireDateRefresh(this), 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /** Shows until when the stored certificate is valid, that it has expired, or that there is none. */
    public final void showExpireDate() {
        long expiry = ((SharedPreferences) PreferenceStore.instance.preferences).getLong(EXPIRY_PREF, 0L);
        if (expiry == 0L)
            expireDateText.setText(R.string.green_no_certificate);
        else if (expiry <= System.currentTimeMillis())
            expireDateText.setText(R.string.green_certificate_expired);
        else
            expireDateText.setText(getString(R.string.green_certificate_valid_until,
                    DateFormat.getDateTimeInstance().format(new Date(expiry))));
    }

    public void onTermsPressed(View view) {
        String lang = PreferenceStore.instance.getCurrentLanguage();
        String language = ("de".equals(lang) || "ru".equals(lang)) ? lang.toUpperCase() : "EN";
        Intent intent = new Intent(this, GreenWebActivity.class);
        intent.putExtra(GreenWebActivity.KEY_URL, "https://portal.example/agbs/agb_" + language + ".html");
        startActivity(intent);
    }

    /** The destinations that are active now. */
    public static ResponseHolder<CitiesContainer> fetchActiveCities() {
        return HttpRequestHelper.sendHttpRequestForCities(
                "https://service.example/rest/datapub/mobdestinations/" + PreferenceStore.instance.getCurrentLanguage(),
                "{\"withDestinationIds\": [], \"getActive\":\"true\"}");
    }
}
