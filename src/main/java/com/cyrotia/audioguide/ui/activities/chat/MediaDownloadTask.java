/*
 * Downloads one chat media file by id to a local path and reports the outcome to the message
 * history screen. run() sends a bearer-token request. In mode 0 it saves the body to a temporary
 * file, opens it as a sealed box and writes the plaintext to the path. Any other mode copies the
 * body to the path unchanged. A failure posts an error runnable with the progress bar to the UI
 * thread, while success posts a DialogClickListener2 built from the title, path, item view and
 * media id. Either way, the handler thread is then quit safely.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.dispatch.TaskRunnable;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;
import org.apache.commons.io.FileUtils;
import org.junit.Assert;

public final class MediaDownloadTask implements Runnable {

    /**
     * This is what both UI callbacks receive, while uiActivity is the activity whose runOnUiThread
     * posts them.
     */
    public final MessagesHistoryActivity activity;
    public final String filePath;
    public final String mediaId;
    /**
     * 0 means the body is encrypted and must be decrypted; any other value stores it as received.
     */
    public final int mode;
    public final String nonce;
    public final String publicKey;
    public final MessagesHistoryActivity uiActivity;
    public final ProgressBar progressBar;
    public final String messageTitle;
    public final View itemView;
    public final HandlerThread thread;

    public MediaDownloadTask(MessagesHistoryActivity activity, String filePath, String mediaId, int mode, String nonce, String publicKey, MessagesHistoryActivity uiActivity, ProgressBar progressBar, String messageTitle, View itemView, HandlerThread thread) {
        this.activity = activity;
        this.filePath = filePath;
        this.mediaId = mediaId;
        this.mode = mode;
        this.nonce = nonce;
        this.publicKey = publicKey;
        this.uiActivity = uiActivity;
        this.progressBar = progressBar;
        this.messageTitle = messageTitle;
        this.itemView = itemView;
        this.thread = thread;
    }

    public void run() {

        String filePath = this.filePath;
        String mediaId = this.mediaId;
        int mode = this.mode;
        String nonce = this.nonce;
        String publicKey = this.publicKey;
        MessagesHistoryActivity uiActivity = this.uiActivity;
        ProgressBar progressBar = this.progressBar;
        String messageTitle = this.messageTitle;
        View itemView = this.itemView;
        HandlerThread thread = this.thread;

        // Set only in the catch, which has already posted the error callback; the finally block
        // reads it so the success callback is not posted as well.
        boolean exceptionOccured = false;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        File f = null; // encrypted file

        try {
            String fileName = filePath;
            // Only the part after the last slash names the temporary file, so "/media/clip.mp4" is
            // saved as "clip.mp4_" in the chat directory.
            int idx = filePath.lastIndexOf("/");
            if (idx > 0) {
                fileName = filePath.substring(idx + 1);
            }
            URL url = null;

            if (PreferenceStore.instance.getChatProfileId() != null) {
                url = new URL("https://media-server.example/rest/chat/media/" + mediaId + "/" + PreferenceStore.instance.getChatProfileId());
            } else {
                url = new URL("https://media-server.example/rest/chat/media/" + mediaId);
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            String authToken = PreferenceStore.instance.getTokenForChat();
            if (authToken == null) {
                authToken = HotelInfoPreferences.getToken();
            }
            urlConnection.setRequestProperty("Authorization", "Bearer " + authToken);
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Connection", "keep-alive");

            is = urlConnection.getInputStream();
            if (is != null) {
                if (mode == 0) {
                    // save encrypted file
                    f = AppUtils2.saveStreamToDir(is, ChatMessagesActivity.CHAT_DIRECTORY, fileName + "_");
                    // A null result raises into the catch, so the error callback runs.
                    if (f == null) {
                        throw new IOException("Encrypted media was not saved");
                    }
                    if (f != null) {
                        byte[] fileContent = FileUtils.readFileToByteArray(f);

                        byte[] nonceBytes = Base64.decode(nonce, Base64.NO_WRAP);
                        byte[] public_k = Base64.decode(publicKey, Base64.NO_WRAP);

                        // The sealed-box overhead is 48 bytes, so a 2048-byte download yields 2000
                        // bytes of plaintext; anything shorter than 48 bytes throws and counts as
                        // a failure.
                        byte[] decr = new byte[fileContent.length - 48];

                        // A failed open raises AssertionError, and because the catch also takes
                        // Error, it reaches the error callback instead of escaping the thread.
                        Assert.assertTrue(AGActionBarActivity.sodium.cryptoBoxSealOpen(decr, fileContent, fileContent.length, nonceBytes, public_k));

                        try(FileOutputStream fos = new FileOutputStream(filePath)){
                            fos.write(decr);
                        }
                    }

                } else {
                    // REPLACE_EXISTING overwrites a file already at the path; without it, a repeat
                    // download of the same media would fail with FileAlreadyExistsException.
                    Files.copy(is, new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }

        } catch (Exception | Error eGeneral) {
            FileLogger.logErrorWithThrowable("MessagesHistoryActivity", "Exception!!!", eGeneral);
            exceptionOccured = true;

            // Posted straight from the catch, before the finally block has deleted the temporary
            // file or closed the connection.
            uiActivity.runOnUiThread(new TaskRunnable(28, activity, progressBar));

        } finally {
            // The encrypted copy is removed on every outcome once it exists, so at most the
            // decrypted file remains on disk.
            if (f != null) {
                f.delete();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException eStream) {
                    FileLogger.logErrorWithThrowable("MessagesHistoryActivity", "On close stream", eStream);
                }
            }

            // Posted from finally, after the output stream was closed and the temporary file
            // deleted, so the file at the path is fully written when the listener runs.
            if (!exceptionOccured) {
                final String title = messageTitle;
                uiActivity.runOnUiThread(new DialogClickListener2(
                        activity,
                        progressBar,
                        title,
                        uiActivity,
                        filePath,
                        itemView,
                        mediaId, 1));
            }

            // quitSafely lets messages already due on the thread's looper run before it stops.
            thread.quitSafely();
        }
    }
}
