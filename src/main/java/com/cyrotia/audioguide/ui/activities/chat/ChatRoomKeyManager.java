/*
 * Generates and distributes a fresh cipher key pair for a chat room when a user is registered in
 * it, and holds static locks and sets shared with other chat code. registerChatUser stores the new
 * public key on the room, seals the cipher key for the given user, and saves the plain cipher key
 * in the "cipherKeys" preference map under the room id. It then has
 * ChatMessagesFetchTask.resendCipherKey seal the key for each other room member. If anything
 * fails, the key is taken out of the map again and the user's row is rewritten without a key.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;

import app.prefs.PreferenceStore;

public abstract class ChatRoomKeyManager {
    public static final Object roomLock = new Object();
    public static final Object userLock = new Object();

    /**
     * Holds at most 200 entries; adding another evicts the oldest inserted one.
     */
    static final Set<String> downloadedAttachments = Collections.newSetFromMap(new BoundedLinkedHashMap());
    static final Set<String> isChatRoomBeingObtained = new HashSet<>();

    public static volatile boolean keysLoaded;


    public static void registerChatUser(ChatRoomData chatRoom, ChatUser U, long date) {

        HashMap cksm = PreferenceStore.instance.getStringMap("cipherKeys");

        ChatDB chatDb = ChatDB.getInstance();

        // key[0] becomes the room's public key and key[1] the cipher key that is sealed and
        // shared; any result that is not a two-element array takes the else branch.
        String[] key = ChatMessagesActivity.generateKeyPairBase64();

        boolean error = true;
        // Stays -1 if the status lookup throws, and the failure path then writes that value back.
        int status = -1;
        if (key != null && key.length == 2) {
            final Box.Native sodium = AGApplication.lazySodium;

            chatDb.changeChatRoomPublicKey(chatRoom.roomId, key[0], "false");

            try {
                status = chatDb.getRoomUserStatus(chatRoom.roomId, U.id);

                //cipherkey
                byte[] cipherkey = android.util.Base64.decode(key[1], android.util.Base64.NO_WRAP);

                //contact
                ChatUser us = U;

                //pk of contact
                String ky = us.publicKey;
                byte[] pk = android.util.Base64.decode(ky, android.util.Base64.NO_WRAP);

                byte[] ciphertext = new byte[cipherkey.length + Box.SEALBYTES];
                Assert.assertTrue(sodium.cryptoBoxSeal(ciphertext, cipherkey, cipherkey.length, pk));


                String enc = android.util.Base64.encodeToString(ciphertext, android.util.Base64.NO_WRAP);
                //end cipher key
                chatDb.deleteRoomUserEntry(chatRoom.roomId, U.id);

                // The row now holds key[1] sealed for U, and keeps U's previous status.
                chatDb.insertChatRoomUserIfNotExist(chatRoom.roomId, U.id, chatRoom.title, date, "false", enc, (long) status);

                // Stored and persisted before the loop, because resendCipherKey reads the key from
                // cksm.
                cksm.put(chatRoom.roomId, key[1]);

                PreferenceStore.instance.putJsonMap(cksm, "cipherKeys");

                List<HotelChatUser> res = chatDb.getAllChatUsersInChatRoom(chatRoom.roomId);

                //Send the room key to every other user of the room
                for (HotelChatUser cu : res) {

                    // U already got its sealed copy above. resendCipherKey logs its own failures,
                    // so a failing peer does not trigger the rollback below.
                    if (!U.id.equals(cu.getUserId())) {
                        ChatMessagesFetchTask.resendCipherKey(cu, cksm);
                    }
                }

                error = false;
            } catch (Exception | Error e) {
                FileLogger.error("HttpUtility", "Exception!!!", e);
            }

            // Rollback: forget the room key and rewrite U's row with no key and the status read
            // earlier, or -1.
            if (error) {
                cksm.remove(chatRoom.roomId);
                PreferenceStore.instance.putJsonMap(cksm, "cipherKeys");
                chatDb.deleteRoomUserEntry(chatRoom.roomId, U.id);
                chatDb.insertChatRoomUserIfNotExist(chatRoom.roomId, U.id, chatRoom.title, date, "false", null, (long) status);
            }
        } else {
            // Without a key pair, U's row is rewritten with no key and status -1.
            chatDb.deleteRoomUserEntry(chatRoom.roomId, U.id);

            chatDb.insertChatRoomUserIfNotExist(chatRoom.roomId, U.id, chatRoom.title,date, "false", null, (long) -1);
        }

    }

}
