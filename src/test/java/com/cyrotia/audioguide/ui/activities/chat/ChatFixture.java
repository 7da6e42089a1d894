package com.cyrotia.audioguide.ui.activities.chat;

import android.content.SharedPreferences;
import android.util.Base64;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import app.prefs.PreferenceStore;

/**
 * The chat as a signed-in user finds it: my profile and key pair, another member, and an
 * encrypted private room of both in hotel-1 whose key pair is stored, as the app keeps them.
 */
final class ChatFixture {
    final ChatDB db = freshDb();
    final String[] myKeys;
    final String[] otherKeys;
    final String[] roomKeys;
    final ChatUser me = new ChatUser();
    final ChatUser other = new ChatUser();
    final String roomId = "room-" + UUID.randomUUID();

    ChatFixture() throws Exception {
        this(true);
    }

    /** uploaded: the new room and its members were sent to the server. */
    ChatFixture(boolean uploaded) throws Exception {
        stubserver.ReplacementServer.start();
        com.cyrotia.audioguide.data.AppData.getInstance().setNormalStart();
        AGApplication.lazySodium = ChatSyncTest.sodium();
        myKeys = ChatMessagesActivity.generateKeyPairBase64();
        otherKeys = ChatMessagesActivity.generateKeyPairBase64();
        roomKeys = ChatMessagesActivity.generateKeyPairBase64();
        me.id = "me-" + UUID.randomUUID();
        me.nickname = "Me";
        me.publicKey = myKeys[0];
        me.dateCreated = 1L;
        ((SharedPreferences) PreferenceStore.instance.primary).edit().putString("chat_my_private_key", myKeys[1])
                .putLong("chat_last_date_get_messages", 0).putString("chat_profile_id", me.id).commit();
        db.setMe(me);
        // the hotels with chat come from the server
        new ChatMessagesFetchTask().call();
        other.id = "other-" + UUID.randomUUID();
        other.nickname = "Ann";
        other.publicKey = otherKeys[0];
        other.me = "false";
        other.sent = "true";
        db.insertChatUserIfNotExistOrChangeName(other);
        ChatRoomData room = new ChatRoomData();
        room.roomId = roomId;
        room.sessionId = "Trip";
        room.timestamp = 2L;
        room.ownerId = me.id;
        room.title = "hotel-1";
        room.imageUrl = roomKeys[0];
        room.likeCount = 2;
        HashSet<String> members = new HashSet<>();
        members.add(me.id);
        members.add(other.id);
        db.insertChatRoomByMyOwn(room, members, roomKeys[1]);
        Map<String, String> keys = PreferenceStore.instance.getStringMap("cipherKeys");
        keys.put(roomId, roomKeys[1]);
        PreferenceStore.instance.putJsonMap(keys, "cipherKeys");
        if (uploaded) {
            new ChatUploadTask(null).call();
        }
    }

    /** The chat database of this test's app: the one kept from an earlier test holds its unsent rows. */
    static ChatDB freshDb() {
        try {
            java.lang.reflect.Field instance = ChatDB.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ChatDB.getInstance();
    }

    /** Opens a Base64 sealed box with a key pair; the plain text, or null. */
    static String open(String sealedBase64, String[] pair) {
        String plain = ChatDB.openSealed(sealedBase64, pair[0], pair[1]);
        return plain == null ? null : new String(Base64.decode(plain, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
