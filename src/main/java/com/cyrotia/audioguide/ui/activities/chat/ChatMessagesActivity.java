package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.monitor.AppState;
import crashlog.FileLogger;

/**
 * Base of the room screen: the chat media folder, the room's database and message list, and the
 * room key pairs.
 */
public class ChatMessagesActivity extends ChatCommonParentActivity {
    public static final String CHAT_DIRECTORY = AppState.getStoragePath() + File.separator + "chat";

    /**
     * Pages of older messages being loaded into the list; new rows are shown only while it is 0.
     */
    public static final AtomicInteger loadCounter = new AtomicInteger(0);

    public ChatDB chatDb;
    public String roomId;
    public MessagesListAdapter<Message> messagesAdapter;

    /**
     * A new sealed-box key pair, {public key, secret key} in Base64 (no wrap); null when it can't be
     * made.
     */
    public static String[] generateKeyPairBase64() {
        try {
            byte[] publicKey = new byte[Box.PUBLICKEYBYTES];
            byte[] secretKey = new byte[Box.SECRETKEYBYTES];
            if (!AGApplication.lazySodium.cryptoBoxKeypair(publicKey, secretKey)) {
                return null;
            }
            return new String[]{Base64.encodeToString(publicKey, Base64.NO_WRAP), Base64.encodeToString(secretKey, Base64.NO_WRAP)};
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("ChatMessagesActivity", "Exception!!!", e);
            return null;
        }
    }

    /**
     * A file path for the picked item: its own path for a file uri, else a copy in CHAT_DIRECTORY.
     */
    public static String getPathFromUri(Context context, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        }
        File dir = new File(CHAT_DIRECTORY);
        dir.mkdirs();
        File copy = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return copy.getPath();
    }
}
