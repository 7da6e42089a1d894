/*
 * Fetches the text at urlAsString on its own thread and hands the whole body to
 * GreenWebActivity.fillDescription on the UI thread, then hides spinnerRL if it is set. On any
 * exception the error is logged and the connection-error toast is shown instead, with the spinner
 * hidden the same way. Nothing runs until the caller starts the thread, and activity is used only
 * to get back onto the UI thread.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.app.Activity;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Downloads the page at the given URL and shows it in the second web view of the activity.
 */
class GreenPageDownloadThread extends Thread {
	final String urlAsString;
	final Activity activity;
	final GreenWebActivity webActivity;
	
	@Override
	public void run () {
        try {
            java.lang.StringBuilder data = new java.lang.StringBuilder("");
            java.net.URL url = new java.net.URL(urlAsString);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoInput(true);
            connection.connect();
            // The body is decoded with the platform's default charset.
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets "\n" back, because readLine strips line ends, so "\r\n"
                    // becomes "\n" and the result always ends with a newline.
                    data.append(line).append("\n");
                }
            } finally {
                // This runs even when reading fails; that exception still reaches the catch below,
                // which reports it.
                reader.close();
                connection.disconnect();
            }
            final String result = data.toString();
            activity.runOnUiThread(() -> {
                webActivity.fillDescription(result);
                if (webActivity.spinnerRL != null)
                    webActivity.spinnerRL.setVisibility(View.GONE);
            });

        } catch (Exception e) {
            crashlog.FileLogger.logErrorWithThrowable("WebActivity", "Exception!!!", e);
            activity.runOnUiThread(() -> {
                AGActionBarActivity.showToast(webActivity.getResources().getString(R.string.msg_connection_error));
                if (webActivity.spinnerRL != null)
                    webActivity.spinnerRL.setVisibility(View.GONE);
            });
        }
	}

    public GreenPageDownloadThread(GreenWebActivity webActivity, String urlAsString,  Activity activity) {
        super();
        this.webActivity = webActivity;
        this.urlAsString = urlAsString;
        this.activity = activity;
    }
}
