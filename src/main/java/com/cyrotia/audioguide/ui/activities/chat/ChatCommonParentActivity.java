/*
 * Screens that extend this activity check pending chat invitations each time they start, and offer
 * them one at a time in an Accept/Decline dialog. onStart reads the invitation list from ChatDB
 * and passes it to showInvitations. That method works from the head of the list. It drops any
 * invitation whose room is not type 2 or whose keys fail the libsodium sealed-box checks, and
 * shows a dialog for the first invitation that passes. The same list object is handed to both
 * dialog listeners. A separate static helper starts a one-off background thread that runs a
 * ChatTaskRunnable.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import app.ui.dialog.DialogManagerHolder;
import app.prefs.PreferenceStore;
import util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class ChatCommonParentActivity extends AGActionBarActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Only gates the invitation lookup in onStart. Its value is not used to filter which rooms are
     * offered, and because onStart does not reset it, every start repeats the lookup while it
     * stays non-null.
     */
    public String pendingInvitationRoomId;

    /**
     * Set to this in onCreate, so it holds the instance that last ran onCreate.
     */
    public ChatCommonParentActivity currentActivity;

    /**
     * Starts a new HandlerThread and posts a ChatTaskRunnable to its looper, passing the thread
     * and 0 to the runnable. This method does not stop the thread. Any failure while starting is
     * only logged, so callers get no signal.
     */
    public static void startBackgroundThreadAndQuit() {

        try {
            // The random UUID prefix gives each call's thread a distinct name.
            HandlerThread backgroundThread = new HandlerThread(UUID.randomUUID() + "_ChatCommonParentActivity");
            backgroundThread.start();
            // now create a handler that can be used to post to the background thread
            Handler handler = new Handler(backgroundThread.getLooper());
            handler.post(new ChatTaskRunnable(backgroundThread, 0));
        } catch (Exception e) {
            FileLogger.error("ChatCommonParentActivity", "Exception!!!", e);
        }

    }


    /**
     * The invitation at the head of the list is checked step by step. When a check fails, that
     * invitation is removed and the method calls itself on the rest, so each skipped invitation
     * adds one level of recursion. If the failing invitation is the last one, it stays in the list
     * and the method returns without a dialog.
     */
    public final void showInvitations(ArrayList<HotelChatUser> invitations, ChatDB chatDb) {

        try {
            // The libsodium instance is a shared static created on first use. If creating it
            // fails, the whole list is abandoned and not just the head.
            if (AGApplication.lazySodium == null) {
                AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
            }
        } catch (Exception e) {
            FileLogger.error("ChatCommonParentActivity", "Exception!!!", e);
            return;
        }

        // A null or empty list shows nothing.
        if (invitations != null && !invitations.isEmpty()) {
            HotelChatUser invitation = invitations.get(0);
            ChatRoomData chatRoom = chatDb.getChatRoomById(invitation.getRoomId());
            // only invitations to rooms of type 2 are offered, others are skipped
            if (chatRoom.likeCount != 2) {
                if (invitations.size() > 1) {
                    invitations.remove(0);
                    showInvitations(invitations, chatDb);
                }
                return;
            }
            // cipherKeys maps a room id to a Base64 room secret. Below, that secret is the
            // expected decrypted value and also the room private key, so a room with no entry
            // cannot be checked and is skipped.
            String serializedConnectionKeysCiphers = (String) PreferenceStore.instance.getStringMap("cipherKeys").get(invitation.getRoomId());
            if (serializedConnectionKeysCiphers == null) {
                if (invitations.size() > 1) {
                    invitations.remove(0);
                    showInvitations(invitations, chatDb);
                }
                return;
            }
            try {
                // check to see if we can really decrypt this invitation
                Box.Native cryptoLib = AGApplication.lazySodium;
                String connectionPrivateKey = invitation.getRoomPrivateKey();
                // A key that is null or shorter than 10 characters is rejected before any
                // decoding.
                if ( connectionPrivateKey == null || connectionPrivateKey.length() < 10) {
                    if (invitations.size() > 1) {
                        invitations.remove(0);
                        showInvitations(invitations, chatDb);
                    }
                    return;
                }
                // The local user's key pair: the public key comes from the ChatDB record returned
                // by the null-id lookup, and the private key from the primary SharedPreferences
                // entry chat_my_private_key.
                String myPublicKey = chatDb.getChatUserById(null).publicKey;
                String myPrivateKey = ((SharedPreferences) PreferenceStore.instance.primary).getString("chat_my_private_key", null);
                byte[] chatPublicKeyBytes = Base64.decode(myPublicKey, Base64.NO_WRAP);
                byte[] chatSecretKeyBytes = Base64.decode(myPrivateKey, Base64.NO_WRAP);
                byte[] connectionKeyCipher = Base64.decode(connectionPrivateKey, Base64.NO_WRAP);
                // A sealed box is SEALBYTES (48 in libsodium) longer than its plaintext, so an
                // 80-byte cipher opens into a 32-byte buffer. A cipher shorter than SEALBYTES
                // gives a negative array size, which throws and is handled in the catch below.
                byte[] connectionKeyCipherDecrypted = new byte[connectionKeyCipher.length - Box.SEALBYTES];
                // Opening fails unless the invitation's key was sealed to this user's public key.
                boolean result = cryptoLib.cryptoBoxSealOpen(connectionKeyCipherDecrypted, connectionKeyCipher, connectionKeyCipher.length, chatPublicKeyBytes, chatSecretKeyBytes);
                if (result == false) {
                    if (invitations.size() > 1) {
                        invitations.remove(0);
                        showInvitations(invitations, chatDb);
                    }
                    return;
                }
                // The opened bytes, re-encoded without line wraps, must exactly equal the stored
                // cipherKeys entry. This means the invitation carries the same room secret this
                // device already holds.
                if (!serializedConnectionKeysCiphers.equals(Base64.encodeToString(connectionKeyCipherDecrypted, Base64.NO_WRAP))) {
                    if (invitations.size() > 1) {
                        invitations.remove(0);
                        showInvitations(invitations, chatDb);
                    }
                    return;
                }

                // verify the room key pair by sealing and opening a random message
                String nameOfConnection = chatRoom.imageUrl;
                // A fresh UUID string is 36 characters, so it becomes a 36-byte message and an
                // 84-byte sealed box. Opening that box with the stored secret shows that the
                // secret matches the public key.
                String hash = UUID.randomUUID().toString();
                byte[] nameOfConnectionBytes = Base64.decode(nameOfConnection, Base64.NO_WRAP);
                byte[] publicKeyBytes = nameOfConnectionBytes;
                byte[] privateKeyBytes = Base64.decode(serializedConnectionKeysCiphers, Base64.NO_WRAP);
                // Prepare the message.
                byte[] messageBytes = hash.getBytes(StandardCharsets.UTF_8);
                // Encrypt the message.
                byte[] ciphertext = new byte[Box.SEALBYTES + messageBytes.length];
                result = cryptoLib.cryptoBoxSeal(ciphertext, messageBytes, messageBytes.length, publicKeyBytes);
                if (result == false) {
                    if (invitations.size() > 1) {
                        invitations.remove(0);
                        showInvitations(invitations, chatDb);
                    }
                    return;
                } else {
                    // Decrypt the ciphertext.
                    byte[] decrypted = new byte[ciphertext.length - Box.SEALBYTES];
                    result = cryptoLib.cryptoBoxSealOpen(decrypted, ciphertext, ciphertext.length, publicKeyBytes, privateKeyBytes);
                    if (result == false) {
                        if (invitations.size() > 1) {
                            invitations.remove(0);
                            showInvitations(invitations, chatDb);
                        }
                        return;
                    }
                }

            } catch(Exception|Error e){
                FileLogger.error("ChatCommonParentActivity", "Exception!!!", e);
                if (invitations.size() > 1) {
                    invitations.remove(0);
                    showInvitations(invitations, chatDb);
                }
                return;
            }

            // The plain message is kept when neither a room name nor a user name is known.
            String message = getString(R.string.dialog_invitation_start_chat_message);
            // The room is read again to find its owner, who is the person named in the dialog.
            ChatRoomData chatRoom2 = chatDb.getChatRoomById(invitation.getRoomId());
            ChatUser chatCurrentUser = chatDb.getChatUserById(chatRoom2.ownerId);
            String roomName = chatDb.calculateChatName(invitation.getRoomId());
            // An empty room name is treated as absent, so the checks below only need to test for
            // null.
            if (roomName != null && roomName.isEmpty()) {
                roomName = null;
            }
            String userName = chatCurrentUser.customNickname;
            String nickname = chatCurrentUser.nickname;
            String firstName = chatCurrentUser.firstName;
            String lastName = chatCurrentUser.lastName;
            // Name fallback order: custom nickname, then nickname, then "last, first", then first
            // name alone, then last name alone. For example, with first name A and last name B and
            // no nicknames, the result is "B, A".
            if (userName == null || userName.isEmpty()) {
                if (nickname == null || nickname.isEmpty()) {
                    if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
                        userName = StringUtils.concat(lastName, ", ", firstName);
                    } else if (firstName != null && !firstName.isEmpty()) {
                        userName = firstName;
                    } else if (lastName != null && !lastName.isEmpty()) {
                        userName = lastName;
                    } else {
                        // Here nickname is already null or empty, so userName ends up null or
                        // empty.
                        userName = nickname;
                    }
                } else {
                    userName = nickname;
                }
            }

            // Room name only gives the room message, user name only gives the user message, and
            // both give the combined message.
            if ((roomName != null) && ((userName == null || userName.isEmpty()))) {
                message = getString(R.string.dialog_invitation_start_chat_message_only_room, roomName);
            } else if ((userName != null && !userName.isEmpty()) && (roomName == null)) {
                message = getString(R.string.dialog_invitation_start_chat_message_only_user, userName);
            } else if ((roomName != null)) {
                message = getString(R.string.dialog_invitation_start_chat_message_room_and_user, userName, roomName);
            }

            Dialog alertDialog;
            // The two listeners differ only in the last argument: 0 for Accept and 1 for Decline.
            // Both receive the current invitation and the remaining list.
            alertDialog = DialogManagerHolder.instance.createTwoButtonDialog(
                    this,
                    "Invitation to chat",
                    message,
                    "Accept",
                    "Decline",
                    new ChatRoomLeaveClickListener(this, chatDb, chatRoom2, invitation, invitations, 0),
                    new ChatRoomLeaveClickListener(this, chatDb, chatRoom2, invitation, invitations, 1),
                    R.layout.dialog_layout_2_buttons
            );

            // Tapping outside does not dismiss the dialog, so the user has to answer with one of
            // the two buttons.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        currentActivity = this;

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new androidx.fragment.app.FinishOnBackCallback(this, 7));

    }

    @Override
    public void onStart()
    {
        super.onStart();

        ChatDB chatDb = ChatDB.getInstance();

        // The invitation check runs on every start, not only on first creation, while a pending
        // room id is set.
        if (pendingInvitationRoomId != null) {
            ArrayList<HotelChatUser> invitations = chatDb.getRoomUsersMeInvited();
            showInvitations(invitations, chatDb);
        }

    }



}
