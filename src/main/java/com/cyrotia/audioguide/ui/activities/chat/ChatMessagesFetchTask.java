/*
 * Fetches chat messages from the server and stores them in ChatDB, and re-sends room cipher keys
 * to chat users. The constructor makes sure the shared sodium instance in AGApplication exists,
 * records the call time in AppData, and builds the request parameters from PreferenceStore. call()
 * then posts those parameters under ChatRoomKeyManager.userLock and passes any response body to
 * ChatDB. resendCipherKey is static and works on its own: it seals a stored room key with a peer's
 * public key and rewrites that peer's room-user row.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.content.SharedPreferences;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.Callable;

import org.junit.Assert;

import app.prefs.PreferenceStore;

/**
 * The returned code is "4" when the response has a body (stored in ChatDB), "2" when an exception
 * is thrown, and "1" otherwise.
 */
public final class ChatMessagesFetchTask implements Callable {
    /**
     * Built once by the constructor with language, from (the stored time of the last fetch) and me
     * (the chat profile id); each call sends it unchanged.
     */
    public final HashMap requestParams;

    /**
     * Static, so each construction overwrites it with the stored preference value and every
     * instance sees the latest read.
     */
    public static long lastGetTime = 0L;

    public ChatMessagesFetchTask() {


        try {
            // Creates the shared sodium instance on first use; resendCipherKey reads it from
            // AGApplication and relies on it being set.
            if (AGApplication.lazySodium == null) {
                AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
            }
        } catch (Exception e) {
            FileLogger.error("HttpUtility", "Exception!!!", e);
        }

        AppData.getInstance().lastChatGetCallTime = System.currentTimeMillis();

        // A missing preference yields 0, so the first fetch asks for messages from time 0.
        lastGetTime = ((SharedPreferences) PreferenceStore.instance.primary).getLong("chat_last_date_get_messages", 0L);

        HashMap params = new HashMap();
        params.put("language", PreferenceStore.instance.getCurrentLanguage());
        params.put("from", lastGetTime);
        params.put("me", PreferenceStore.instance.getChatProfileId());

        requestParams = params;
    }

    @Override
    public String call() {

	    //Requests the messages from the server
		synchronized (ChatRoomKeyManager.userLock) {

			// Runs under ChatRoomKeyManager.userLock, so it does not overlap with other code
			// holding that lock.
			try {
				String tk = PreferenceStore.instance.getTokenForChat();

				// The chat token takes precedence; the hotel token is the fallback when no chat
				// token is stored.
				if (tk != null) {
					HttpRequestHelper.setToken(tk);
				} else {
					HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
				}

				//send post request with 'from'
				ResponseData responseData = HttpRequestHelper.sendPostRequest("https://chat.example/rest/chat/getMessages", requestParams);

				if (responseData != null) {
					if (responseData.getBody() != null) {
						// The three flags are created here and then dropped, so whatever
						// storeServerData reports through them is ignored.
						ChatDB.getInstance().storeServerData(responseData.getBody(), new AtomicBoolean(), new AtomicBoolean(), new AtomicBoolean());
						return "4";
					}
				}

			} catch (Exception e) {
				FileLogger.error("HttpUtility", "Exception!!!", e);
				return "2";
			}
		}

        // Reached when the response or its body is null.
        return "1";
    }

    /**
     * Seals the key that cksm holds under the user's room id with that user's public key from
     * ChatDB, then replaces the room-user row so it carries the sealed key and the user's previous
     * status. Nothing happens if cksm has no key for the room. Any failure, including a failed
     * assertion, is logged; if it comes after the delete, the row stays removed.
     */
    public static void resendCipherKey(HotelChatUser cu, HashMap cksm) {
        Box.Native sodium = AGApplication.lazySodium;

        byte[] peerPublicKey;
        byte[] pk;

        ChatDB chatDb = ChatDB.getInstance();

        int status = cu.getStatus();

        String ck2 = (String) cksm.get(cu.getRoomId());
        if (ck2 != null) {
            try {
                ChatUser us = chatDb.getChatUserById(cu.getUserId());
                String ky = us.publicKey;
                peerPublicKey = android.util.Base64.decode(ky, android.util.Base64.NO_WRAP);
                pk = android.util.Base64.decode(ck2, android.util.Base64.NO_WRAP);

                // A sealed box adds SEALBYTES of overhead, so a 32-byte key needs a buffer of 32 +
                // SEALBYTES.
                byte[] enc = new byte[pk.length + Box.SEALBYTES];
                Assert.assertTrue(sodium.cryptoBoxSeal(enc, pk, pk.length, peerPublicKey));
                String fin = android.util.Base64.encodeToString(enc, android.util.Base64.NO_WRAP);
                // Deleting and then inserting if absent works as an upsert of the room-user row.
                chatDb.deleteRoomUserEntry(cu.getRoomId(), cu.getUserId());
                chatDb.insertChatRoomUserIfNotExist(cu.getRoomId(), cu.getUserId(), cu.hotelId, System.currentTimeMillis(), "false", fin, (long) status);
            } catch (Exception | java.lang.Error e) {
                FileLogger.error("HttpUtility", "Exception!!!", e);
            }
        }
    }
}
