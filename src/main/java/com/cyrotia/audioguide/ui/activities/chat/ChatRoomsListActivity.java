/*
 * Lists the private chat rooms of a hotel that the current user could be invited into. When the
 * user picks one, the room's stored key is sealed to that user's public key and a confirmation
 * dialog is shown before the invitation is sent. onCreate reads the userId and roomId extras and
 * sets the toolbar title. onStart loads the room and user from ChatDB, works out a display name
 * and builds a header row plus one row per eligible room for the adapter. onTagClick and
 * sendGreetingMessage then read the chatDb, chatRoom, chatUser, chatUserName and currentUserId
 * fields that those two steps filled in.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.model.chat.ChatRoomUser;

import crashlog.FileLogger;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogClickListener;
import app.prefs.PreferenceStore;
import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Assert;

public class ChatRoomsListActivity extends ChatCommonParentActivity implements TagClickListener {

    public ChatRoomData chatRoom;
    public ChatUser chatUser;
    /**
     * ChatMessageAdapter's row width and side margin (dp).
     */
    public float baseIconSize = 360f;
    public float basePadding = 12f;
    /**
     * Holds the header under the key "header" and each listed room under its room id; the map is
     * never cleared here, so each onStart puts entries again and a repeated id replaces the
     * earlier item.
     */
    public final HashMap roomItemsById = new HashMap<String, ChatListItem>();
    public String roomTitle;
    public String chatUserName;
    public ChatDB chatDb;
    /**
     * Counts the header plus the listed rooms, so it is 1 when every room is filtered out.
     */
    public int itemCount;
    public String currentUserId;
    public String roomId;

    /**
     * Builds a TEXT entry from the user returned by getChatUserById(null) and stores it locally
     * with sent set to "false". Any exception, including one from a null author or a chatRoom that
     * onStart never loaded, shows a send-error toast and is logged instead of propagating.
     */
    public static void sendGreetingMessage(ChatRoomsListActivity activity, String authorName) {
        try {
            ChatUser author = activity.chatDb.getChatUserById(null);
            // A random UUID followed by the current millis keeps the id distinct even when two
            // entries are made within the same millisecond.
            String messageId = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            ChatEntry chatObject = new ChatEntry();
            chatObject.id = messageId;
            chatObject.roomId = authorName;
            chatObject.senderId = author.id;
            String msg = activity.getString(R.string.st_hello_admin);

            // chatUserName is set only by onStart when a non-blank name was found; otherwise the
            // generic admin greeting stays.
            if (activity.chatUserName != null && !activity.chatUserName.trim().isEmpty()) {
                msg = activity.getString(R.string.st_hello_user, activity.chatUserName);
            }
            chatObject.content = msg;
            chatObject.type = "TEXT";
            long currentTime = System.currentTimeMillis();
            chatObject.dateCreated = currentTime;
            chatObject.dateReceivedLocal = currentTime;
            // The room's title is used as the hotel key, the same value onStart passes to the
            // hotel and room lookups.
            chatObject.hotelId = activity.chatRoom.title;
            chatObject.sent = "false";
            activity.chatDb.insertMessageOrThrow(chatObject);

        } catch (Exception e) {
            showToast(activity.getResources().getString(R.string.st_error_sending_message));
            FileLogger.logErrorWithThrowable("ChatRoomsListActivity", "Exception!!!", e);
        }

    }

    public void newRoom(View view) {
    }

    public void openMyProfile(View view) {
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide pair after the base class handles the back press.
        overridePendingTransition(R.anim.activity_slide_in_reverse, R.anim.activity_slide_out_reverse);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.ag_activity_chatrooms_layout);

        // Both inherited flags are reset on every creation.
        servicesEnabled = false;
        started = false;
        // Reuses the application-wide LazySodium instance when the inherited field is not yet set.
        if (sodium == null) {
            sodium = AGApplication.lazySodium;
        }

        CardView openProfileButton = (CardView) findViewById(R.id.chat_rooms_MyProfile_card);
        openProfileButton.setVisibility(View.GONE);

        String title = null;
        Bundle mExtra = getIntent().getExtras();
        if (mExtra != null) {
            currentUserId = mExtra.getString("userId", null);
            roomId = mExtra.getString("roomId", null);
        }

        // If either extra is missing, the title asks the user to wait for an invitation; onStart
        // then skips both lookups and returns before building the list.
        if (currentUserId == null || roomId == null) {
            title = getResources().getString(R.string.st_wait_for_invitation);
        } else {
            title = getResources().getString(R.string.st_enter_chat);
        }

        updateToolbarTitle(title);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The stored page id names ChatStartActivity, not this class.
        PreferenceStore.instance.setLastPageId("class:.chat.ChatStartActivity");
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible, so the rooms are reloaded and the adapter
        // is rebuilt on every return to this screen.
        chatDb = ChatDB.getInstance();
        if (roomId != null) {
            chatRoom = chatDb.getChatRoomById(roomId);
        }
        if (currentUserId != null) {
            chatUser = chatDb.getChatUserById(currentUserId);
        }
        // Without both a user and a room, no list is built and the RecyclerView keeps whatever
        // adapter it already had.
        if (chatUser == null || chatRoom == null) {
            return;
        }

        String authorName = chatUser.customNickname;
        String nickName = chatUser.nickname;
        String firstName = chatUser.firstName;
        String lastName = chatUser.lastName;

        // Name fallback order: a non-blank customNickname, then a non-empty nickname, then "last,
        // first" when both parts exist, then whichever single part exists, else the nickname value
        // itself (null or empty). Example: custom "", nickname null, first "Ann", last "Lee" gives
        // "Lee, Ann". The nickname is not trimmed, so a nickname of " " is used as is.
        if (authorName == null || authorName.trim().isEmpty()) {
            if (nickName == null || nickName.isEmpty()) {
                if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
                    authorName = StringUtils.join(lastName, ", ", firstName);
                } else if (firstName != null && !firstName.isEmpty()) {
                    authorName = firstName;
                } else if (lastName != null && !lastName.isEmpty()) {
                    authorName = lastName;
                } else {
                    authorName = nickName;
                }
            } else {
                authorName = nickName;
            }
        }

        // The generic title is replaced only when a non-blank name was found, and only then is
        // chatUserName set.
        roomTitle = getString(R.string.st_new_private_dialog);

        if (authorName != null && !authorName.trim().isEmpty()) {
            roomTitle = getString(R.string.st_speak_with_author, authorName);
            this.chatUserName = authorName;
        }

        final ArrayList<ChatListItem> items = new ArrayList<>();
        ChatListItem header = new ChatListItem();
        // The header row gets viewType 1; room items leave viewType unset.
        header.viewType = 1;
        String msg = getString(R.string.st_select_dialog);
        if (authorName != null && !authorName.trim().isEmpty()) {
            msg = getString(R.string.st_greetings, authorName);
        }
        header.subtitle = msg;
        roomItemsById.put("header", header);
        items.add(header);

        // The result is a single string, and the filter below tests it with String.contains, a
        // substring match rather than a lookup in a set.
        String invitedRooms = chatDb.getRoomIdsUserActiveOrInvited(currentUserId);
        ChatUser owner = chatDb.getChatUserById(null);
        // Rooms are looked up by hotel key and by the owner that getChatUserById(null) returns.
        ArrayList<ChatRoomData> hotelRooms = chatDb.getPrivateChatRoomsByHotelIdAndOwnerId(chatRoom.title, owner.id);
        for (ChatRoomData hRoom : hotelRooms) {
            // Skips any room that has been viewed at least once or that appears in the
            // active-or-invited string.
            if (hRoom.viewCount != 0 || invitedRooms.contains(hRoom.roomId)) {
                continue;
            }
            ChatListItem item = new ChatListItem();
            item.id = hRoom.roomId;
            String title = chatDb.calculateChatName(item.id);
            if (title == null || title.trim().isEmpty()) {
                // Falls back to the generic private-dialog label when the database gives a null or
                // blank name.
                title = AGApplication.instance.getResources().getString(R.string.st_private_speak);
            }
            item.text = title;
            // Every room row gets the same subtitle, the name of the hotel found by the room's
            // title.
            item.subtitle = chatDb.getChatHotelById(chatRoom.title).name;
            roomItemsById.put(hRoom.roomId, item);
            items.add(item);
        }

        // Assign items to visual list
        itemCount = items.size();
        // pendingInvitationRoomId is an inherited field, passed through to the adapter along with
        // the shared size values.
        final ChatMessageAdapter adapter = new ChatMessageAdapter(this, items, R.layout.ag_listitem_chat_dialog, AGActionBarActivity.layoutSizeMode, baseIconSize, basePadding, pendingInvitationRoomId);
        // A grid with a span count of 1 lays the rows out as a single column.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setSmoothScrollbarEnabled(false);

        final RecyclerView list = findViewById(R.id.listview);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(adapter);
    }

    @Override
    public final void onTagClick(View view, String tag) {

        // The tag serves as the room id, both as the key into the cipherKeys map and in
        // getRoomUser.
        if (view == null || tag == null || currentUserId == null) {
            showToast(getResources().getString(R.string.st_error_selecting_dialog));
            return;
        }

        // Look up the cipher key stored for the selected dialog
        String cipherKey = (String) PreferenceStore.instance.getStringMap("cipherKeys").get(tag);
        if (cipherKey == null) {
            showToast(getResources().getString(R.string.st_error_selecting_dialog));
            return;
        }

        try {
            // Creates the shared sodium instance on first use; if that fails, the error toast is
            // shown and nothing else happens.
            if (AGApplication.lazySodium == null) {
                AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("ChatRoomsListActivity", "Exception!!!", e);
            showToast(getResources().getString(R.string.st_error_selecting_dialog));
            return;
        }

        try {
            ChatDB db = ChatDB.getInstance();
            Box.Native lazySodium = AGApplication.lazySodium;

            ChatRoomUser chatRoomUser = db.getRoomUser(tag, currentUserId);

            // Avoid repeated creation of a dialog with the same person
            if (chatRoomUser != null && chatRoomUser.getStatus() == 3) {
                showToast(getResources().getString(R.string.active_dialog_exists));
                return;
            }

            // Note: we have to create key with length crypto_box_SEALBYTES + message length
            byte[] oneTimePublicKey = Base64.decode(chatUser.publicKey, Base64.NO_WRAP);
            byte[] keyBytes = Base64.decode(cipherKey, Base64.NO_WRAP);

            byte[] encrypted = new byte[keyBytes.length + Box.SEALBYTES];
            boolean success = lazySodium.cryptoBoxSeal(encrypted, keyBytes, keyBytes.length, oneTimePublicKey);
            // On failure this throws AssertionError, an Error rather than an Exception, which the
            // second catch handles.
            Assert.assertTrue(success);

            String encodedMessage = Base64.encodeToString(encrypted, Base64.NO_WRAP);

            // The send listener receives the database, the room tag and the Base64-encoded sealed
            // key; cancel goes through DialogClickListener with code 12.
            Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(this, getString(R.string.st_invitation), roomTitle, getString(R.string.st_send), getString(R.string.st_cancel),
                    new androidx.appcompat.widget.SendInvitationClickListener(this, db, tag, encodedMessage), new DialogClickListener(this, 12), R.layout.ag_modal_dialog_no_button);
            // A touch outside the dialog does not dismiss it, so the user must choose send or
            // cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            showToast(getResources().getString(R.string.st_error_sending_message));
            FileLogger.logErrorWithThrowable("ChatRoomsListActivity", "Exception!!!", e);
        } catch (Error e) {
            showToast(getResources().getString(R.string.st_error_sending_message));
            FileLogger.logErrorWithThrowable("ChatRoomsListActivity", "Exception!!!", e);
        }
    }
}
