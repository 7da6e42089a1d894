/*
 * Downloads one chat image by media id over HTTPS, stores it at filePath and hands the decoded
 * drawable to the UI thread. run() does each step in turn on the handler thread it was given: it
 * builds an authenticated request, saves the body (decrypting it first when the room is ciphered),
 * decodes the saved file, dispatches the result and finally quits that thread. A ciphered body
 * goes through a "ciphered_" file in the chat directory, which the finally block deletes once it
 * exists.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.util.Base64;
import android.widget.ImageView;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.prefs.PreferenceStore;
import app.util.AppUtils2;
import org.apache.commons.io.FileUtils;
import org.junit.Assert;

/**
 * Task that will be run at a background thread
 */
public final class ChatImageLoadTask implements Runnable {

    public final HandlerThread thread;
    public final String filePath;
    public final Activity activity;
    public final ImageView imageView;
    public final String mediaId;
    public final String nonce;
    public final String publicKey;
    public final String roomId;
    public final ChatDB chatDb;

    public ChatImageLoadTask(HandlerThread thread, String path,
                         Activity uiActivity, ImageView imageView, String imageId,
                         String nonce, String publicKey, String roomId, ChatDB chatDb) {
        this.thread = thread;
        this.filePath = path;
        this.activity = uiActivity;
        this.imageView = imageView;
        this.mediaId = imageId;
        this.nonce = nonce;
        this.publicKey = publicKey;
        this.roomId = roomId;
        this.chatDb = chatDb;
    }

    public void run() {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        File f = null; // encrypted file
        Drawable result = null;

        String filePath1 = filePath;
        String imgId = mediaId;
        Box.Native sodium = AGApplication.lazySodium;

        try {
            String fileName = filePath1;
            // Only the part after the last slash names the temporary file, so "/data/chat/a.jpg"
            // gives "a.jpg"; a path with no slash, or with one only at index 0, is used whole.
            int idx = filePath1.lastIndexOf("/");
            if (idx > 0) {
                fileName = filePath1.substring(idx + 1);
            }

            URL url = null;

            // When a chat profile id is stored it is appended after the media id as a second path
            // segment; otherwise the URL ends at the media id.
            if (PreferenceStore.instance.getChatProfileId() != null) {
                url = new URL("https://media-server.example/rest/chat/media/" + imgId + "/" + PreferenceStore.instance.getChatProfileId());
            } else {
                url = new URL("https://media-server.example/rest/chat/media/" + imgId);
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            String authToken = PreferenceStore.instance.getTokenForChat();
            // With no chat token stored, the hotel token is sent instead.
            if (authToken == null) {
                authToken = HotelInfoPreferences.getToken();
            }
            urlConnection.setRequestProperty("Authorization", "Bearer " + authToken);
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Connection", "keep-alive");

            is = urlConnection.getInputStream();
            if (is != null) {
                // Rooms that need no ciphering are written straight to filePath, with no temporary
                // file.
                if (!chatDb.isRoomNeedsCiphering(roomId)) {
                    AppUtils2.saveStreamToFile(is, filePath1);
                } else {
                    // save encrypted file
                    f = AppUtils2.saveStreamToDir(is, ChatMessagesActivity.CHAT_DIRECTORY, "ciphered_"+fileName);
                    byte[] fileContent = FileUtils.readFileToByteArray(f);

                    byte[] nonce = Base64.decode(this.nonce, Base64.NO_WRAP);
                    byte[] public_k = Base64.decode(this.publicKey, Base64.NO_WRAP);

                    // A sealed box adds 48 bytes (an ephemeral public key plus a MAC), so a
                    // 1048-byte download decrypts into 1000 bytes; a body shorter than 48 bytes
                    // throws here and ends in the catch.
                    byte[] decr = new byte[fileContent.length - 48];

                    // A failed open makes assertTrue throw an AssertionError, which the catch of
                    // Error takes, so nothing is written and no image is dispatched.
                    Assert.assertTrue(sodium.cryptoBoxSealOpen(decr, fileContent, fileContent.length, nonce, public_k));

                    try(FileOutputStream fos = new FileOutputStream(filePath1)){
                        fos.write(decr);
                    }
                }

                // A file that is not a decodable image yields null, and then nothing is posted to
                // the UI thread.
                result = Drawable.createFromPath(filePath1);
            }
        } catch (Exception | Error eGeneral) {
            FileLogger.logErrorWithThrowable("ImageDownloader", "Exception!!!", eGeneral);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException eStream) {
                    FileLogger.logErrorWithThrowable("ImageDownloader", "On close stream", eStream);
                }
            }
            if (f != null) {
                f.delete();
            }
        }
        if (result != null) {
            activity.runOnUiThread(new DispatchRunnable(this, 9, result, false));
        }
        thread.quit();
    }
}
