/*
 * Each instance makes a single request and then ends, returning nothing to the caller; failures of
 * the POST go only to the file log under the AGActionBarActivity tag. The thread must be started
 * with start, because calling run directly would block the calling thread.
 */
package com.cyrotia.audioguide.ui.activities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import crashlog.FileLogger;

/**
 * Runs the network call off the UI thread. Mode 0 posts payload as JSON, and any other mode passes
 * payload (a node id) to getKeysFromServer.
 */
public final class SiteLogRequestThread extends Thread {
    public final int mode;
    /**
     * Must be non-null in mode 0, where both its byte length and its bytes are taken.
     */
    public final String payload;

    public SiteLogRequestThread(String payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                HttpURLConnection httpURLConnection = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    try {
                        httpURLConnection = (HttpURLConnection) new URL("https://api.example/rest/site/anylog").openConnection();
                        // Allows 10000 ms, that is 10 seconds, to connect.
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setRequestMethod("POST");
                        // The length is counted from the same getBytes call used for the write, so
                        // the header matches the body sent.
                        httpURLConnection.addRequestProperty("Content-Length", String.valueOf(this.payload.getBytes().length));
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        outputStream = httpURLConnection.getOutputStream();
                        outputStream.write(this.payload.getBytes());
                        outputStream.flush();
                        // Requesting the input stream makes the request complete and brings in the
                        // response, whose body is never read.
                        inputStream = httpURLConnection.getInputStream();
                    } catch (Exception e3) {
                        // Returning here still runs the finally block, so the connection is
                        // disconnected and the output stream closed.
                        FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!", e3);
                        return;
                    }
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // The input stream is closed after the finally block, and errors while closing are
                // ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        return;
                    } catch (IOException e6) {
                        return;
                    }
                } else {
                    return;
                }
            default:
                // Runs on this thread, so the key fetch stays off the thread that started it.
                AGActionBarActivity.getKeysFromServer(this.payload);
                return;
        }
    }
}
