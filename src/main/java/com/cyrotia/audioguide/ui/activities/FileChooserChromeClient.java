/*
 * Opens the system file picker for HTML file inputs in a WebView and keeps the page's callback on
 * the host activity until the picker returns under request code 100. Mode 0 uses a WebActivity2
 * host, and every other mode uses a WebActivityBackOffice host. Returning true tells the WebView
 * the callback will be answered later.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;

public final class FileChooserChromeClient extends WebChromeClient {


    public final int mode;
    public final AGActionBarActivity host;

    public FileChooserChromeClient(AGActionBarActivity host, int mode) {
        super();
        this.mode = mode;
        this.host = host;
    }

    /**
     * File Chooser implementation
     */
    @Override
    @SuppressWarnings("all")
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks

        switch(mode) {
        case 0:
            WebActivity2 webactivity = (WebActivity2) this.host;
            // A pending callback from an earlier chooser is first answered with null, which
            // cancels that request, so it is not left waiting when the new one replaces it.
            ValueCallback cb = webactivity.fileChooserCallback;
            if (cb != null) {
                cb.onReceiveValue(null);
                webactivity.fileChooserCallback = null;
            }

            webactivity.fileChooserCallback = filePathCallback;
            // createIntent builds a picker intent from the parameters of the page's file input.
            Intent intentx = fileChooserParams.createIntent();
            try {
                webactivity.startActivityForResult(intentx, 100);
                return true;
            } catch(ActivityNotFoundException activitynotfoundexception) {
                // If no app can show the picker, the stored callback is cleared and false is
                // returned, so the WebView falls back to its default handling.
                webactivity.fileChooserCallback = null;
                Toast.makeText(AGApplication.instance,"Cannot Open File Chooser",Toast.LENGTH_LONG).show();
                return false;
            }
        default:
            WebActivityBackOffice webactivitybackoffice = (WebActivityBackOffice) this.host;
            ValueCallback cb1 = webactivitybackoffice.fileChooserCallback;
            // The back-office branch also answers the old callback with null, then overwrites the
            // field with the new one.
            if (cb1 != null) {
                cb1.onReceiveValue(null);
            }

            webactivitybackoffice.fileChooserCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();

            try {
                webactivitybackoffice.startActivityForResult(intent, 100);
                return true;
            } catch(ActivityNotFoundException activitynotfoundexception2) {
                webactivitybackoffice.fileChooserCallback = null;
                Toast.makeText(AGApplication.instance,"Cannot Open File Chooser",Toast.LENGTH_LONG).show();
                return false;
            }
        }
    }
}
