/*
 * Shows the page named by the "extra.url" intent extra in an in-app WebView with JavaScript
 * enabled. The URL is used as the title, and the action bar's up button closes the activity.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotia.audioguide.R;

import androidx.appcompat.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // If the extra is absent, url is null, and that null is passed to both setTitle and
        // loadUrl.
        String url = getIntent().getStringExtra("extra.url");

        WebView webView = findViewById(R.id.web_view);
        //WebViewClient must be passed to WebView to prevent external browsers from handling the redirects. 
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        setTitle(url);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.loadUrl(url);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
              int id = item.getItemId();
      // Up closes the activity with finish() instead of navigating to a parent activity.
      if (id == android.R.id.home) {
           finish();
          return true;
      }
      return super.onOptionsItemSelected(item);
  }

}
