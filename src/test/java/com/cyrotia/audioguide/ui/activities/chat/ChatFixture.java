package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import app.prefs.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat as a user finds it once the chat home made their identity: another member, and an
 * encrypted private room of both in hotel-1 whose key pair is stored, as the app keeps them.
 */
final class ChatFixture {
    final ChatDB db = freshDb();
    final String[] myKeys;
    final String[] otherKeys;
    final String[] roomKeys;
    final ChatUser me;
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
        // a new user enters the chat: the chat home makes my identity and its sync sends it and brings the hotels
        ChatStartActivity home = home();
        // I type my nickname on my chat profile, as the chat asks before I make a room; its sync sends it
        com.cyrotia.audioguide.ui.activities.hotels.HotelFixture.find(home.getWindow().getDecorView(), home.getString(R.string.chat_profile)).performClick();
        ChatUserProfileActivity profile = Robolectric.buildActivity(ChatUserProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ((android.widget.EditText) profile.findViewById(R.id.profile_nick)).setText("Me");
        profile.findViewById(R.id.chat_profile_save).performClick();
        for (int i = 0; i < 400 && !"true".equals(db.getChatUserById(null).sent); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        me = db.getChatUserById(null);
        myKeys = new String[]{me.publicKey, ((SharedPreferences) PreferenceStore.instance.primary).getString("chat_my_private_key", null)};
        otherKeys = ChatMessagesActivity.generateKeyPairBase64();
        roomKeys = ChatMessagesActivity.generateKeyPairBase64();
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

    /**
     * Ann's device sends a media message: its file goes to the server sealed to the room key
     * through the app's upload, then the row; no copy stays here. The file's path here.
     */
    String annSent(String type, String extension, byte[] bytes) throws Exception {
        ChatEntry entry = new ChatEntry();
        entry.id = "m-" + UUID.randomUUID();
        entry.roomId = roomId;
        entry.type = type;
        entry.content = entry.id + extension;
        File file = new File(ChatMessagesActivity.CHAT_DIRECTORY, entry.content);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        HttpRequestHelper.sendPostRequestWithMultipart(entry);
        file.delete();
        JSONObject post = new JSONObject().put("messages", new JSONArray().put(new JSONObject().put("id", entry.id).put("roomId", roomId)
                .put("senderId", other.id).put("type", type).put("dateCreated", System.currentTimeMillis()).put("content", entry.content)));
        HttpRequestHelper.sendHttpRequestForContact("https://api.example/rest/chat/sendMessages", post.toString(), ResponseData.class, true);
        return file.getPath();
    }

    /** The chat home, or a hotel's rooms, started from the intent once its list is built: online the home waits for the sync. */
    static ChatStartActivity startChat(Intent intent) throws InterruptedException {
        ChatStartActivity activity = Robolectric.buildActivity(ChatStartActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 400 && !activity.dataReady && activity.pendingInvitationRoomId == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Taps the list's row with the tag; the screen it starts. */
    static Intent tap(ChatStartActivity activity, String tag) {
        activity.chatRecycler.measure(1000, 2000);
        activity.chatRecycler.layout(0, 0, 1000, 2000);
        activity.chatRecycler.findViewWithTag(tag).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The chat home as the bottom bar's help desk starts it. */
    static ChatStartActivity home() throws InterruptedException {
        return startChat(new Intent(RuntimeEnvironment.getApplication(), ChatStartActivity.class));
    }

    /** The room's screen as the guest opens it: the chat home, the hotel's row, the room's row. */
    ActivityController<CustomHolderMessagesActivity> openRoom() throws InterruptedException {
        Intent room = tap(startChat(tap(home(), "hotel-1")), roomId);
        return Robolectric.buildActivity(CustomHolderMessagesActivity.class, room).setup().visible();
    }

    /**
     * CHAT_DIRECTORY keeps the app folder of the first test that read it, and FileProvider the roots
     * it first read: the provider reads its roots again with that folder as the app's files folder.
     */
    static void fileProviderServesTheChatFolder() throws ReflectiveOperationException {
        com.cyrotia.audioguide.ui.activities.hotels.HotelFixture.forgetFileProviderRoots();
        File chat = new File(ChatMessagesActivity.CHAT_DIRECTORY);
        android.content.Context app = new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return chat.getParentFile();
            }
        };
        androidx.core.content.FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", chat);
    }

    /**
     * The chat database of a new install: the file is kept at the first test's path, with an earlier
     * test's user and unsent rows.
     */
    static ChatDB freshDb() {
        try {
            java.lang.reflect.Field instance = ChatDB.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        android.database.sqlite.SQLiteDatabase.deleteDatabase(new File(com.cyrotia.audioguide.data.sqllite.ChatDBHelper.DATABASE_FULL_NAME));
        return ChatDB.getInstance();
    }

    /** Opens a Base64 sealed box with a key pair; the plain text, or null. */
    static String open(String sealedBase64, String[] pair) {
        String plain = ChatDB.openSealed(sealedBase64, pair[0], pair[1]);
        return plain == null ? null : new String(Base64.decode(plain, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
