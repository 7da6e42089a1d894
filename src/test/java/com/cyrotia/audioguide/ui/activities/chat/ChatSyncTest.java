/*
 * Robolectric tests that run the chat upload and fetch tasks against the chat server over HTTP,
 * and check the libsodium sealed boxes on the way. Key pairs are String arrays of Base64 text
 * without line breaks: index 0 is the public key and index 1 the secret key, as the cryptoBoxSeal
 * and cryptoBoxSealOpen calls use them. setUp copies a fresh ChatFixture into fields. text()
 * inserts an unsent row that ChatUploadTask then picks up. The fetch test and the key-loss test
 * run ChatUploadTask first, so the room and its members are on the server before anything else is
 * posted or fetched.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.SharedPreferences;
import android.util.Base64;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import app.prefs.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Chat sync against the replacement server: sending unsent rows, fetching the others' messages
 * into ChatDB, and the sealed-box room keys and contents on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {
    private ChatDB db;
    private String[] myKeys;
    private String[] otherKeys;
    private String[] roomKeys;
    private String roomId;
    private String otherId;

    /**
     * libsodium from lazysodium-java's own copy, as the device's copy is not on this machine.
     */
    public static LazySodiumAndroid sodium() throws Exception {
        // The resource folder is chosen by JVM architecture: "aarch64" gives "arm64", and any
        // other value gives "linux64".
        String arch = System.getProperty("os.arch").contains("aarch64") ? "arm64" : "linux64";
        // The native library is loaded from a file path, so the classpath resource is first copied
        // out to a temporary file.
        File lib = File.createTempFile("libsodium", ".so");
        try (InputStream in = SodiumAndroid.class.getClassLoader().getResourceAsStream(arch + "/libsodium.so")) {
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file;
            // without it, Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new LazySodiumAndroid(new SodiumAndroid(lib.getAbsolutePath()));
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a new fixture. Its database, key pairs, room id and the other member's id
        // are copied into fields for the tests and for text().
        ChatFixture chat = new ChatFixture(false);
        db = chat.db;
        myKeys = chat.myKeys;
        otherKeys = chat.otherKeys;
        roomKeys = chat.roomKeys;
        roomId = chat.roomId;
        otherId = chat.other.id;
    }

    private ChatEntry text(String id, String content) {
        ChatEntry e = new ChatEntry();
        e.id = id;
        e.type = "TEXT";
        e.content = content;
        e.roomId = roomId;
        // The sender is the user row that getChatUserById(null) returns; the upload assertions
        // later query unsent rooms by this same id.
        e.senderId = db.getChatUserById(null).id;
        e.hotelId = "hotel-1";
        e.dateCreated = System.currentTimeMillis();
        // Flags are the strings "true" and "false"; sent "false" is what lists the row among the
        // unsent entries the upload sends.
        e.sent = "false";
        e.mediaSent = "true";
        e.removed = "false";
        db.insertMessage(e, false);
        return e;
    }

    @Test
    public void unsentRowsAreSentSealedAndMarkedSent() throws Exception {
        ChatEntry entry = text("m-" + UUID.randomUUID(), "hello");
        // buildPayload returns the upload's JSON body as text, which the test parses and inspects
        // before the real upload at the end.
        String payload = ChatUploadTask.buildPayload(null, new java.util.concurrent.atomic.AtomicBoolean());
        JSONObject json = new JSONObject(payload);
        JSONObject message = json.getJSONArray("messages").getJSONObject(0);
        // the room is encrypted: only the room key pair opens the text
        assertFalse(message.getString("content").contains("hello"));
        assertEquals("hello", ChatFixture.open(message.getString("content"), roomKeys));
        assertEquals(roomId, json.getJSONArray("rooms").getJSONObject(0).getString("id"));
        // each member gets the room secret sealed to its own public key
        JSONArray roomUsers = json.getJSONArray("roomUsers");
        // Only rows of this room count, and the room must have exactly two members.
        int members = 0;
        for (int i = 0; i < roomUsers.length(); i++) {
            JSONObject ru = roomUsers.getJSONObject(i);
            if (!roomId.equals(ru.getString("roomId"))) {
                continue; // unsent rows other tests left
            }
            members++;
            // A member whose userId starts with "other-" opens its seal with the other key pair;
            // every other member uses mine.
            String[] pair = ru.getString("userId").startsWith("other-") ? otherKeys : myKeys;
            // openSealed returns the room secret as Base64 text. Decoding it and re-encoding with
            // NO_WRAP puts it in the same form as roomKeys[1] before comparing.
            assertEquals(roomKeys[1], Base64.encodeToString(Base64.decode(ChatDB.openSealed(ru.getString("roomPrivateKey"), pair[0], pair[1]), Base64.NO_WRAP), Base64.NO_WRAP));
        }
        assertEquals(2, members);

        // Now the real upload runs. Afterwards the entry is flagged sent and each of the four
        // unsent queries comes back empty.
        assertTrue(new ChatUploadTask(null).call());
        assertEquals("true", db.getChatEntryById(entry.id).sent);
        assertTrue(db.getChatRoomsNotSent(db.getChatUserById(null).id).isEmpty());
        assertTrue(db.getRoomUsersNotSent().isEmpty());
        assertTrue(db.getChatEntriesNotSent(false).isEmpty());
    }

    @Test
    public void theOthersMessagesAreFetchedAndOpened() throws Exception {
        // The upload runs first so the room and its two members exist on the server before the
        // other member posts.
        assertTrue(new ChatUploadTask(null).call());
        // the other member posts a sealed text to the room
        byte[] plain = "see you at 8".getBytes(StandardCharsets.UTF_8);
        // A sealed box is the plain text plus Box.SEALBYTES (48 in libsodium: an ephemeral public
        // key and a MAC), so the 12 bytes of "see you at 8" become 60.
        byte[] sealed = new byte[plain.length + Box.SEALBYTES];
        // The text is sealed to the room's public key, so only a holder of the room secret can
        // open it.
        assertTrue(AGApplication.lazySodium.cryptoBoxSeal(sealed, plain, plain.length, Base64.decode(roomKeys[0], Base64.NO_WRAP)));
        String otherId = null;
        // The other member's id is taken from the room's membership rows by its "other-" prefix.
        for (HotelChatUser ru : db.getAllChatUsersInChatRoom(roomId)) {
            if (ru.getUserId().startsWith("other-")) {
                otherId = ru.getUserId();
            }
        }
        String messageId = "m-" + UUID.randomUUID();
        JSONObject post = new JSONObject().put("messages", new JSONArray().put(new JSONObject()
                .put("id", messageId).put("roomId", roomId).put("senderId", otherId).put("type", "TEXT")
                .put("dateCreated", System.currentTimeMillis()).put("content", Base64.encodeToString(sealed, Base64.NO_WRAP))))
                .put("rooms", new JSONArray()).put("roomUsers", new JSONArray()).put("users", new JSONArray());
        assertNotNull(HttpRequestHelper.sendHttpRequestForContact("https://api.example/rest/chat/sendMessages", post.toString(),
                com.cyrotia.audioguide.data.hotels.ResponseData.class, true));
        // The message is not in the local database before the fetch, so the later lookup shows
        // that the fetch stored it.
        assertNull(db.getChatEntryById(messageId));

        assertEquals("4", new ChatMessagesFetchTask().call());
        ChatEntry fetched = db.getChatEntryById(messageId);
        assertEquals("see you at 8", fetched.content);
        // content holds the opened text and decrypted is "true", so the fetch opened the sealed
        // box.
        assertEquals("true", fetched.decrypted);
        // The one fetched message is the room's only unread one.
        assertEquals(1, db.getUnreadMessagesInRoom(roomId));
        assertFalse(db.getAllAllowedHotels().isEmpty());
        // the next fetch starts after what was stored
        assertTrue(((SharedPreferences) PreferenceStore.instance.primary).getLong("chat_last_date_get_messages", 0) > 0);
    }

    @Test
    public void aRoomWhoseKeyIsLostHereGetsANewOneSealedToEveryMemberWhenItsOwnerWrites() throws Exception {
        assertTrue(new ChatUploadTask(null).call());
        // Removing the room's entry from the "cipherKeys" map, which is keyed by room id, and
        // writing the map back leaves this device without the room secret.
        java.util.Map<String, String> keys = PreferenceStore.instance.getStringMap("cipherKeys");
        keys.remove(roomId);
        PreferenceStore.instance.putJsonMap(keys, "cipherKeys");
        ChatEntry entry = text("m-" + UUID.randomUUID(), "hello");
        // This upload has to seal the new text without the old secret.
        assertTrue(new ChatUploadTask(null).call());
        // The new pair is read back from where it is kept: the public half from the room row's
        // imageUrl, and the secret from "cipherKeys".
        String[] newPair = {db.getChatRoomById(roomId).imageUrl, PreferenceStore.instance.getStringMap("cipherKeys").get(roomId)};
        // A different public key shows that the pair was replaced rather than reused.
        assertFalse(roomKeys[0].equals(newPair[0]));
        // the other member gets the new key sealed to her own public key, and it opens my text
        JSONObject onServer = CustomHolderMessagesActivityTest.serverAnswer(otherId);
        String hers = null;
        for (int i = 0; i < onServer.getJSONArray("roomUsers").length(); i++) {
            JSONObject ru = onServer.getJSONArray("roomUsers").getJSONObject(i);
            if (ru.getString("roomId").equals(roomId) && ru.getString("userId").equals(otherId)) {
                hers = ChatDB.openSealed(ru.getString("roomPrivateKey"), otherKeys[0], otherKeys[1]);
            }
        }
        // Her roomUsers row, opened with her own key pair, must hold the new secret.
        assertEquals(newPair[1], hers);
        JSONArray messages = onServer.getJSONArray("messages");
        assertEquals(entry.id, messages.getJSONObject(0).getString("id"));
        // The first message in her answer is my new text, and it opens with the new pair.
        assertEquals("hello", ChatFixture.open(messages.getJSONObject(0).getString("content"), newPair));
    }
}
