/*
 * Downloads one chat media item by id with an authenticated HTTP GET on its own HandlerThread and
 * writes it to filePath. For rooms with status 0 the body is first saved to a temporary file in
 * the chat directory, opened with the Base64 nonce and public key through the shared sodium
 * instance, and the plain bytes are written out. A failure posts TaskRunnable 19 to the UI thread
 * and a success posts DialogClickListener2, never both. The finally block then deletes the
 * temporary file, closes the connection and stream, and quits the thread, so each instance serves
 * a single run.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.ViewGroup;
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

import org.apache.commons.io.FileUtils;
import org.junit.Assert;

import app.prefs.PreferenceStore;
import app.dispatch.TaskRunnable;
import app.util.AppUtils2;

public final class MediaDownloadTask2 implements Runnable {

    public final CustomHolderMessagesActivity activity;
    public final String filePath;
    public final ProgressBar progressBar;
    public final String messageId;
    public final ViewGroup container;
    public final CustomHolderMessagesActivity host;
    public final HandlerThread thread;
    public final String mediaId;
    public final String nonce;
    public final String publicKey;
    public MediaDownloadTask2(CustomHolderMessagesActivity activity, String filePath, String mediaId, String nonce, String publicKey, CustomHolderMessagesActivity host, ProgressBar progressBar, String messageId, ViewGroup container, HandlerThread thread) {
        this.activity = activity;
        this.filePath = filePath;
        this.mediaId = mediaId;
        this.nonce = nonce;
        this.publicKey = publicKey;
        this.host = host;
        this.progressBar = progressBar;
        this.messageId = messageId;
        this.container = container;
        this.thread = thread;
    }

    @Override
    public final void run() {
        // Fields are copied into locals first; activity supplies the room status, and host is the
        // activity that receives the UI-thread callbacks.
        CustomHolderMessagesActivity activity = this.activity;
        final String filePath = this.filePath;
        String mediaId = this.mediaId;
        String nonce = this.nonce;
        String publicKey = this.publicKey;
        CustomHolderMessagesActivity host = this.host;
        ProgressBar progressBarL = this.progressBar;
        String messageId = this.messageId;
        ViewGroup container = this.container;
        HandlerThread handlerThread = this.thread;
        final String capturedName = CustomHolderMessagesActivity.capturedFileName;
        boolean failed = false;
        HttpURLConnection conn = null;
        InputStream input = null;
        File tempFile = null;
        try {
            int slashIndex = filePath.lastIndexOf("/");
            // The local file name is the part after the last slash, so /chat/abc.jpg gives
            // abc.jpg; with no slash, or a slash only at index 0, the whole path is kept, so
            // /a.jpg stays /a.jpg.
            String fileName = slashIndex > 0 ? filePath.substring(slashIndex + 1) : filePath;
            final String profileId = PreferenceStore.instance.getChatProfileId();
            final URL url;
            // When a chat profile id is stored it is appended as an extra path segment after the
            // media id.
            if (profileId != null) {
                url = new URL("https://chat-host.example/rest/chat/media/" + mediaId + "/" + PreferenceStore.instance.getChatProfileId());
            } else {
                url = new URL("https://chat-host.example/rest/chat/media/" + mediaId);
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            final String name = PreferenceStore.instance.getTokenForChat();
            // The chat token is preferred, and the hotel token is used when no chat token is
            // stored.
            conn.setRequestProperty("Authorization", "Bearer " + (name == null ? HotelInfoPreferences.getToken() : name));
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "keep-alive");

            // An HTTP error status makes getInputStream throw, which sends the run into the catch
            // and the failure callback.
            input = conn.getInputStream();
            if (input != null) {
                if (activity.chatRoom.status != 0) {
                    // For rooms whose status is not 0 the body is stored as is, replacing any file
                    // already at filePath.
                    Files.copy(input, new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    // The media is a sealed box: store it temporarily, open it with the keys and write the plain bytes
                    tempFile = AppUtils2.saveStreamToDir(input, ChatMessagesActivity.CHAT_DIRECTORY, fileName + "_");
                    if (tempFile != null) {
                        final byte[] encrypted = FileUtils.readFileToByteArray(tempFile);
                        final byte[] nn = Base64.decode(nonce, 2);
                        final byte[] pp = Base64.decode(publicKey, 2);
                        // The output buffer is 48 bytes shorter than the download, so 1048 bytes
                        // give 1000; a download shorter than 48 bytes makes the size negative,
                        // which throws and leads to the failure path.
                        final byte[] composed = new byte[encrypted.length - 48];
                        // A failed open makes assertTrue throw an AssertionError, which is why the
                        // catch below also takes Error; nothing is written to filePath in that
                        // case.
                        Assert.assertTrue(AGActionBarActivity.sodium.cryptoBoxSealOpen(composed, encrypted, encrypted.length, nn, pp));
                        try (final FileOutputStream outputStream = new FileOutputStream(filePath)) {
                            outputStream.write(composed);
                        }
                    } else {
                        throw new IOException("Media could not be stored in the chat directory");
                    }
                }
            }
        } catch (final Exception | Error e) {
            FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
            failed = true;
            host.runOnUiThread(new TaskRunnable(19, activity, progressBarL));
        } finally {
            // The temporary encrypted copy is removed whether or not decryption succeeded.
            if (tempFile != null) {
                tempFile.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "On close stream", e);
                }
            }
            // The failed flag ensures only one of the two UI callbacks is posted for each run.
            if (!failed) {
                host.runOnUiThread(new DialogClickListener2(activity, progressBarL, messageId, host, filePath, container, mediaId, 0));
            }
            // quitSafely comes last so the thread stops once this task and anything already queued
            // before it have run.
            handlerThread.quitSafely();
        }
    }
}
