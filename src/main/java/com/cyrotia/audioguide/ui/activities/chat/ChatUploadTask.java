/*
 * Builds one JSON upload of unsent chat data from ChatDB, posts it, marks the posted records as
 * sent, and then finishes media uploads for sent non-text messages. The data covers messages,
 * rooms, room users and the current user. The constructor builds the payload at once while holding
 * ChatDB.MONITOR, so the snapshot is fixed before call() runs, and sendRequested records whether
 * anything was written. call() runs under ChatRoomKeyManager.roomLock, posts the payload only when
 * that flag is set, and passes the same string to markEntriesSent, so only records that made it
 * into the posted JSON get flagged. In rooms that need ciphering, content is sealed with the
 * room's public key, and the room is first re-registered when the locally stored key fails a test
 * round trip.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Base64;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import crashlog.FileLogger;
import app.prefs.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Callable whose Boolean result is false when the message post fails or an exception escapes the
 * per-entry handlers; otherwise it is true, even if single media uploads fail and are only logged.
 */
public final class ChatUploadTask implements Callable<Boolean> {
    /**
     * JSON text built once in the constructor; call() sends it unchanged and markEntriesSent
     * parses it again, so it must keep the "messages", "rooms", "roomUsers" and "users" arrays.
     */
    public final String payload;
    /**
     * Raw list of ChatEntry objects, or null; null makes the payload draw from
     * getChatEntriesNotSent(false) and makes call() scan getChatEntriesNotSent(true) for pending
     * media.
     */
    public final ArrayList entries;
    /**
     * Set by buildPayload once at least one record is written, and cleared again if building
     * fails; call() posts the payload only when it is true.
     */
    public final AtomicBoolean sendRequested = new AtomicBoolean(false);

    /**
     * The payload is built before the entries field is assigned, with sendRequested as the
     * out-flag, so a task whose snapshot is empty never posts anything.
     */
    public ChatUploadTask(ArrayList entries) { //ArrayList<ChatEntry>
        payload = buildPayload(entries, sendRequested);
        this.entries = entries;
    }

    /**
     * Writes JSON by hand with a StringBuilder, so a failed message can be cut back out by length.
     * out_hasData is only ever set to true, except in the outer catch, so callers need to pass a
     * fresh flag.
     */
    public static String buildPayload(
            ArrayList entries,
            AtomicBoolean out_hasData
    ) { //ArrayList<ChatEntry>
        final var builder = new StringBuilder();
        final var db = ChatDB.getInstance();
        final Box.Native sodium = AGApplication.lazySodium;

        // All database reads for this snapshot, and any room re-registration, happen while holding
        // ChatDB.MONITOR.
        synchronized (ChatDB.MONITOR) {
            try {

                builder.append("{");

                boolean needsCiphering;
                // Rooms whose key check has already run for this payload. The check runs at most
                // once per room, so later messages in the same room go straight to the room key
                // read from the database.
                var requestSentForRooms = new HashSet<String>();

                ArrayList<ChatEntry> notSentEntries = entries;
                if (notSentEntries == null) {
                    notSentEntries = db.getChatEntriesNotSent(false);
                }

                //actual chat entries
                builder.append("\"messages\": [");
                int count = 0;
                for (var entry : notSentEntries) {
                    // Saved so the catch can truncate the builder back to this point, removing the
                    // separator and any half-written object of a failed message. count is not
                    // increased in that case, so the next message still gets the right comma.
                    final int entryStart = builder.length();
                    try {
                        var room = db.getChatRoomById(entry.getRoomId());
                        var user = db.getChatUserById(null);
                        String roomPublicKey = db.getChatRoomById(entry.getRoomId()).imageUrl;
                        needsCiphering = room.status == 0;
                        byte[] ownerPublicKey = null;
                        boolean needToUpdateRoomOnServer = false;
                        // The key check runs only when a current user exists, owns the room, and
                        // the message is not marked removed (removed is null or "false").
                        if (needsCiphering && !requestSentForRooms.contains(entry.getRoomId())) {
                            if (user != null) {
                                if (room.ownerId.equals(user.id) && (entry.getRemoved() == null || entry.getRemoved().equals("false"))) {
                                    requestSentForRooms.add(entry.getRoomId());
                                    // Random test plaintext: a 36-character UUID followed by the
                                    // digits of the millisecond clock.
                                    String privateKey = UUID.randomUUID().toString() + System.currentTimeMillis();

                                    //check the locally stored room key against the room's public key
                                    HashMap roomsKeysMap = PreferenceStore.getInstance().getStringMap("cipherKeys");
                                    String oldKeyPublicBase64 = (String) roomsKeysMap.get(entry.getRoomId());
                                    // No stored key for this room means the room must be
                                    // registered on the server again.
                                    needToUpdateRoomOnServer = (oldKeyPublicBase64 == null);
                                    if (oldKeyPublicBase64 != null) {
                                        ownerPublicKey = Base64.decode(roomPublicKey, Base64.NO_WRAP);
                                        var oldKeyPublic = Base64.decode(oldKeyPublicBase64, Base64.NO_WRAP);
                                        byte[] finalInnerMessage = privateKey.getBytes(StandardCharsets.UTF_8);
                                        // 48 bytes of sealed box overhead
                                        byte[] resultCiphertext = new byte[48 + finalInnerMessage.length];
                                        // Round trip: seal the random text to the room's public
                                        // key, then open it with the stored key passed as the
                                        // secret-key argument. A 49-byte text, for instance, gives
                                        // a 97-byte box. A failed seal or a failed open means the
                                        // stored key does not pair with the room key, so the room
                                        // is re-registered.
                                        if (sodium.cryptoBoxSeal(resultCiphertext, finalInnerMessage, finalInnerMessage.length, ownerPublicKey)) {
                                            byte[] resultOutputText = new byte[finalInnerMessage.length];
                                            boolean hr = sodium.cryptoBoxSealOpen(resultOutputText, resultCiphertext, resultCiphertext.length, ownerPublicKey, oldKeyPublic);
                                            needToUpdateRoomOnServer = !hr; //new key wasn't validated
                                        } else {
                                            needToUpdateRoomOnServer = true;
                                        }
                                    }

                                    if (needToUpdateRoomOnServer) {
                                        // Runs before the message body is written, so the content
                                        // below can be sealed with the room key read from the
                                        // database after registration.
                                        ChatRoomKeyManager.registerChatUser(room, user, System.currentTimeMillis());
                                    }
                                }
                            }
                        }

                        // A comma goes only between objects; count counts only messages that were
                        // fully written.
                        if (count > 0) {
                            builder.append(",");
                        }
                        builder.append("{");
                        // jsonEscape output is placed inside quotes, so each of these fields is a
                        // JSON string; a null value becomes the text null.
                        builder.append("\"id\":").append("\"").append(jsonEscape(entry.getId())).append("\",");
                        builder.append("\"roomId\":").append("\"").append(jsonEscape(entry.getRoomId())).append("\",");
                        builder.append("\"senderId\":").append("\"").append(jsonEscape(entry.getSenderId())).append("\",");
                        builder.append("\"type\":").append("\"").append(jsonEscape(entry.type)).append("\",");
                        if (entry.duration != null) {
                            builder.append("\"duration\":").append("\"").append(jsonEscape(entry.duration)).append("\",");
                        }
                        // Only "true" produces a removed field; any other value leaves the field
                        // out.
                        if (entry.getRemoved() != null && entry.getRemoved().equals("true")) {
                            builder.append("\"removed\":").append(true).append(",");
                        }
                        // dateCreated is written unquoted, as a number.
                        builder.append("\"dateCreated\":").append(entry.getDateCreated()).append(",");
                        builder.append("\"content\":").append("\"");
                        if (entry.type.equals("TEXT")) {
                            String content = entry.getText();
                            if (room.status == 0) {
                                byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
                                byte[] resultCiphertextEncrypted = new byte[48 + contentBytes.length];
                                // After a re-registration the room is read again and its imageUrl
                                // is used. Otherwise the key decoded during the round trip is
                                // used, or, for non-owners and later messages of a checked room,
                                // the imageUrl read at the start of this iteration. Example: a
                                // 5-byte text seals to 53 bytes, which is 72 Base64 characters.
                                byte[] keyForEncoding = needToUpdateRoomOnServer ? Base64.decode(db.getChatRoomById(entry.getRoomId()).imageUrl, Base64.NO_WRAP) : ownerPublicKey != null ? ownerPublicKey : Base64.decode(roomPublicKey, Base64.NO_WRAP);
                                // JUnit's assertTrue throws AssertionError when sealing fails. The
                                // catch below also takes Error, so only this message is dropped,
                                // not the whole payload.
                                Assert.assertTrue(sodium.cryptoBoxSeal(resultCiphertextEncrypted, contentBytes, contentBytes.length, keyForEncoding));
                                builder.append(Base64.encodeToString(resultCiphertextEncrypted, Base64.NO_WRAP));
                            } else {
                                // Unsealed text is sent as an escaped plain string, with CRLF line
                                // endings first turned into LF.
                                String contentCleared = jsonEscape(content.replace("\r\n", "\n"));
                                builder.append(contentCleared);
                            }
                        } else if (entry.type.equals("GPS")) {
                            String content = entry.getText();
                            // The text is expected as prefix:lat,lng. For example,
                            // "geo:12.5,-3.25" yields toks ["12.5", "-3.25"]. Without a colon or a
                            // comma, indexing or parsing throws and the catch drops this message.
                            String[] toks = content.split(":");
                            toks = toks[1].split(",");
                            double lat = Double.parseDouble(toks[0]);
                            double lng = Double.parseDouble(toks[1]);
                            if (room.status == 0) {
                                // Sealed GPS is rebuilt from the parsed numbers, so the ciphertext
                                // holds {"lat":12.5,"lng":-3.25} rather than the original text.
                                String gpsData = "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
                                byte[] contentBytes = gpsData.getBytes(StandardCharsets.UTF_8);
                                byte[] resultCiphertextEncrypted = new byte[48 + contentBytes.length];
                                byte[] keyForEncoding = needToUpdateRoomOnServer ? Base64.decode(db.getChatRoomById(entry.getRoomId()).imageUrl, Base64.NO_WRAP) : ownerPublicKey != null ? ownerPublicKey : Base64.decode(roomPublicKey, Base64.NO_WRAP);
                                Assert.assertTrue(sodium.cryptoBoxSeal(resultCiphertextEncrypted, contentBytes, contentBytes.length, keyForEncoding));
                                builder.append(Base64.encodeToString(resultCiphertextEncrypted, Base64.NO_WRAP));
                            } else {
                                // Quotes are escaped because this object sits inside the quoted
                                // content string; the receiver reads the string
                                // {"lat":12.5,"lng":-3.25}.
                                String gpsData = "{\\\"lat\\\":" + lat + ",\\\"lng\\\":" + lng + "}";
                                builder.append(gpsData);
                            }
                        } else {
                            // All other types send their text escaped and never sealed, whatever
                            // the room status.
                            String content = entry.getText();
                            builder.append(jsonEscape(content));
                        }
                        builder.append("\"");
                        builder.append("}");
                        count++;

                        // Set only after the message object is closed, so messages that failed do
                        // not on their own cause a post.
                        out_hasData.set(true);
                    } catch (Exception | Error e) {
                        // The message is logged and removed from the builder, and the loop goes on
                        // with the next message.
                        FileLogger.logErrorWithThrowable("HttpUtility", "Exception!!!", e);
                        builder.setLength(entryStart);
                    }
                }
                // The messages array is closed even when every message failed, so the later
                // sections still follow valid JSON.
                builder.append("],");



                //actual chat rooms
                ArrayList<ChatRoomData> chatRoomsNotSent = new ArrayList<>();
                // Rooms are collected only when a current user exists; this user is reused for the
                // users section.
                var user = db.getChatUserById(null);
                if (user != null) {
                    chatRoomsNotSent = db.getChatRoomsNotSent(user.id); //use user id here
                }
                builder.append("\"rooms\": [");
                count = 0;
                for (var room : chatRoomsNotSent) {
                    if (count > 0) {
                        builder.append(",");
                    }
                    builder.append("{");
                    builder.append("\"id\":").append("\"").append(jsonEscape(room.getRoomId2())).append("\",");
                    builder.append("\"name\":").append("\"").append(jsonEscape(room.getSessionId())).append("\",");
                    builder.append("\"dateCreated\":").append(room.getTimestamp()).append(",");
                    builder.append("\"ownerId\":").append("\"").append(jsonEscape(room.ownerId)).append("\",");
                    if (room.imageUrl != null) {
                        builder.append("\"publicKey\":").append("\"").append(jsonEscape(room.imageUrl)).append("\",");
                    }
                    if (room.subtitle != null) {
                        builder.append("\"templateChatRoomId\":").append("\"").append(jsonEscape(room.subtitle)).append("\",");
                    }
                    if (room.note != null) {
                        builder.append("\"workingModeStr\":").append("\"").append(jsonEscape(room.note)).append("\",");
                    }
                    builder.append("\"status\":").append(room.getViewCount()).append(",");
                    builder.append("\"type\":").append(room.getLikeCount()).append(",");
                    builder.append("\"noSecure\":").append(room.status).append(",");
                    builder.append("\"hotelId\":").append("\"").append(jsonEscape(room.getTitle())).append("\"");
                    builder.append("}");
                    count++;

                    out_hasData.set(true);
                }
                builder.append("],");


                //actual chat room users
                ArrayList<HotelChatUser> roomUsersNotSent = db.getRoomUsersNotSent();
                // Room users have no per-record catch, so one failing record reaches the outer
                // catch, which clears out_hasData and stops the post.
                builder.append("\"roomUsers\": [");
                count = 0;
                for (var roomUser : roomUsersNotSent) {
                    if (count > 0) {
                        builder.append(",");
                    }
                    builder.append("{");
                    // roomId and userId together identify this record when markEntriesSent flags
                    // it as sent.
                    builder.append("\"roomId\":").append("\"").append(jsonEscape(roomUser.getRoomId())).append("\",");
                    builder.append("\"userId\":").append("\"").append(jsonEscape(roomUser.getUserId())).append("\",");
                    builder.append("\"hotelId\":").append("\"").append(jsonEscape(roomUser.getHotelId())).append("\",");
                    if (roomUser.getRoomPrivateKey() != null) {
                        builder.append("\"roomPrivateKey\":").append("\"").append(jsonEscape(roomUser.getRoomPrivateKey())).append("\",");
                    }
                    builder.append("\"status\":").append("\"").append(jsonEscape(roomUser.getStatus())).append("\",");
                    // Written as epoch milliseconds from the Date; this is the last field, so no
                    // comma follows.
                    builder.append("\"dateAdded\":").append(roomUser.getDateAdded().getTime());
                    builder.append("}");
                    count++;

                    out_hasData.set(true);
                }
                builder.append("],");


                //actual chat users
                ArrayList<ChatUser> users = new ArrayList<>();
                if (user != null) {
                    // The user is sent whenever anything else is in the payload, or on its own
                    // when its push flag reads "false".
                    if (out_hasData.get() || user.getPushFlag().equals("false")) {
                        users.add(user);
                    }
                }
                builder.append("\"users\": [");
                // The list holds at most one user, so no comma is needed between objects, and the
                // u.id check below always holds.
                for (var u : users) {
                    builder.append("{");
                    builder.append("\"id\":").append("\"").append(jsonEscape(u.id)).append("\",");

                    builder.append("\"nickName\":").append("\"").append(jsonEscape(u.getNickName())).append("\",");

                    if (user.id.equals(u.id)) {
                        builder.append("\"firstName\":").append("\"").append(jsonEscape(u.getFirstName())).append("\",");
                        builder.append("\"lastName\":").append("\"").append(jsonEscape(u.getLastName())).append("\",");
                        builder.append("\"companyName\":").append("\"").append(jsonEscape(u.getCompanyName())).append("\",");
                    }

                    if (u.publicKey != null) {
                        builder.append("\"publicKey\":").append("\"").append(jsonEscape(u.publicKey)).append("\",");
                    }
                    if (u.adminByHotelId != null) {
                        builder.append("\"adminByHotelId\":").append("\"").append(jsonEscape(u.adminByHotelId)).append("\",");
                    }
                    //boolean is checked before adding this key
                    if (u.pushEnabled != null && (u.pushEnabled.isEmpty() || u.pushEnabled.equals("false"))) {
                        // Empty or "false" writes false, "true" writes true, and null or any other
                        // text leaves pushEnabled out.
                        builder.append("\"pushEnabled\":").append(false).append(",");
                    } else if (u.pushEnabled != null && u.pushEnabled.equals("true")) {
                        builder.append("\"pushEnabled\":").append(true).append(",");
                    }
                    if (u.pushEnabledRoomIds != null) {
                        builder.append("\"pushEnabledRoomIds\":").append("\"").append(jsonEscape(u.pushEnabledRoomIds)).append("\",");
                    }
                    if (u.language != null) {
                        builder.append("\"language\":").append("\"").append(jsonEscape(u.language)).append("\",");
                    }
                    if (u.email != null) {
                        builder.append("\"email\":").append("\"").append(jsonEscape(u.email)).append("\",");
                    }
                    if (u.emailEnabledRoomIds != null) {
                        builder.append("\"emailEnabledRoomIds\":").append("\"").append(jsonEscape(u.emailEnabledRoomIds)).append("\",");
                    }

                    // Every optional field above ends with a comma, so this unconditional field
                    // must stay last.
                    builder.append("\"dateCreated\":").append(u.getDateCreated());
                    builder.append("}");

                    out_hasData.set(true);
                }
                builder.append("]");

                builder.append("}");
            } catch (Exception e) {
                // The flag is cleared so call() skips the post; the partly built text is still
                // returned.
                FileLogger.logErrorWithThrowable("HttpUtility", "Exception!!!", e);
                out_hasData.set(false);
            }
        }

        return builder.toString();
    }

    /**
     * Escapes with JSONObject.quote and strips its surrounding quotes, so a"b becomes a\"b;
     * String.valueOf turns null into the text null.
     */
    private static String jsonEscape(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Call only after the server has accepted this payload. It parses the JSON again and flags
     * each listed message, room, room user and user as sent, so records dropped while building
     * stay unsent for a later payload. A missing array throws JSONException.
     */
    public static void markEntriesSent(String payload) throws JSONException {
        var db = ChatDB.getInstance();

        JSONObject jobject = new JSONObject(payload);
        JSONArray messagesArray = jobject.getJSONArray("messages");
        for (int i = 0; i < messagesArray.length(); i++) {
            JSONObject message = messagesArray.getJSONObject(i);
            db.setMessageIsSent(message.getString("id"), "true");
        }
        JSONArray roomsArray = jobject.getJSONArray("rooms");
        for (int i = 0; i < roomsArray.length(); i++) {
            JSONObject room = roomsArray.getJSONObject(i);
            db.setRoomIsSent(room.getString("id"), "true");
        }
        JSONArray roomUsersArray = jobject.getJSONArray("roomUsers");
        for (int i = 0; i < roomUsersArray.length(); i++) {
            JSONObject roomUser = roomUsersArray.getJSONObject(i);
            db.setRoomUserIsSent(roomUser.getString("roomId"), roomUser.getString("userId"), "true");
        }
        JSONArray usersArray = jobject.getJSONArray("users");
        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject user = usersArray.getJSONObject(i);
            db.setUserIsSent(user.getString("id"), "true");
        }
    }

    @Override
    public final Boolean call() {
        // Holds ChatRoomKeyManager.roomLock for the send and the media phase, with keysLoaded true
        // throughout; the finally block resets it on every exit, including the early false return.
        synchronized (ChatRoomKeyManager.roomLock) {
            ChatRoomKeyManager.keysLoaded = true;
            try {
                final ChatDB db = ChatDB.getInstance();

                //send text and other simple messages to chat rooms, together with new users, rooms, room users
                if (sendRequested.get()) {
                    // The chat token is preferred, and the hotel token is used only when no chat
                    // token is stored; the same choice is repeated before each request below.
                    String userAuth = PreferenceStore.instance.getTokenForChat();

                    if (userAuth != null) {
                        HttpRequestHelper.setToken(userAuth);
                    } else {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    }

                    ResponseHolder resp = HttpRequestHelper.sendHttpRequestForContact("https://api.example/rest/chat/sendMessages", payload, ResponseData.class, false);

                    // Success means a non-null holder with no response code. Only then are records
                    // flagged; otherwise the method returns false before any media upload.
                    if (resp != null && resp.getResponseCode() == null) {
                        markEntriesSent(payload);
                    } else {
                        try {
                            FileLogger.logError("HttpUtility", "Exception!!! Failed to send chat data to server! \nResponse code = " + resp.getResponseCode());
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HttpUtility", "Exception!!!", e);
                        }
                        return false;
                    }
                }


                // Media phase. Each given entry is re-read by id, so its current sent and
                // mediaSent values are checked rather than those of the object passed in.
                if (entries != null) {
                    //complete sending of media data of the given entries
                    for (Object ene : entries) {
                        ChatEntry e = (ChatEntry) ene;
                        ChatEntry entry = db.getChatEntryById(e.id);
                        // Only media messages (not TEXT or GPS) that are already sent, but whose
                        // mediaSent is still "false", qualify.
                        if (entry != null && !entry.type.equals("TEXT") && !entry.type.equals("GPS") && (entry.sent != null && entry.sent.equals("true")) && (entry.mediaSent != null && entry.mediaSent.equals("false"))) {
                            try {

                                String userAuth = PreferenceStore.instance.getTokenForChat();

                                if (userAuth != null) {
                                    HttpRequestHelper.setToken(userAuth);
                                } else {
                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                }

                                String upload = null;
                                if (PreferenceStore.instance.getChatProfileId() != null) {
                                    // When a chat profile id is stored, it is added to the check
                                    // request as an extra path segment.
                                    upload = HttpRequestHelper.checkEntryWasUploadedRequest("https://api.example/rest/chat/checkupload/" + entry.id + "/" + PreferenceStore.instance.getChatProfileId());
                                } else {
                                    upload = HttpRequestHelper.checkEntryWasUploadedRequest("https://api.example/rest/chat/checkupload/" + entry.id);
                                }
                                JSONObject json = new JSONObject(upload);
                                // A missing or non-boolean "result" throws; the catch logs it and
                                // leaves the media flag unchanged for a later run.
                                boolean isUploaded = json.getBoolean("result");

                                // On true, the media is posted, sealed or as-is depending on the
                                // room's ciphering, and marked sent only if the post returns
                                // non-null. On false, it is marked sent without posting.
                                if (isUploaded) {

                                    // The token is set again before the multipart post, using the
                                    // same choice as for the check.
                                    if (userAuth != null) {
                                        HttpRequestHelper.setToken(userAuth);
                                    } else {
                                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                    }

                                    boolean needsCiphering = db.isRoomNeedsCiphering(entry.roomId);
                                    String result = needsCiphering ? HttpRequestHelper.sendPostRequestWithMultipart(entry) : HttpRequestHelper.sendPostRequestWithMultipartAsIs(entry);
                                    if (result != null) {
                                        db.setMessageMediaIsSent(entry.id, "true");
                                    }
                                } else {
                                    db.setMessageMediaIsSent(entry.id, "true");
                                }
                            } catch (Exception ex) {
                                FileLogger.logErrorWithThrowable("HttpUtility", "Exception!!!", ex);
                            }
                        }
                    }
                } else {
                    // Without given entries, every entry from getChatEntriesNotSent(true) is
                    // scanned with the same conditions.
                    ArrayList<ChatEntry> notSentEntries = db.getChatEntriesNotSent(true);
                    //complete sending of media data of not sent entries
                    for (ChatEntry entry : notSentEntries) {
                        if (entry != null && !entry.type.equals("TEXT") && !entry.type.equals("GPS") && (entry.sent != null && entry.sent.equals("true")) && (entry.mediaSent != null && entry.mediaSent.equals("false"))) {
                            try {

                                String mediaPath = entry.removed;
                                // Entries whose removed field holds anything but "false" are
                                // marked media-sent without any request.
                                if (mediaPath != null && !mediaPath.equals("false")) {
                                    db.setMessageMediaIsSent(entry.id, "true"); //set uploaded true anyway, even if not uploaded to server
                                    continue;
                                }

                                String userAuth = PreferenceStore.instance.getTokenForChat();

                                if (userAuth != null) {
                                    HttpRequestHelper.setToken(userAuth);
                                } else {
                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                }

                                String upload = null;
                                if (PreferenceStore.instance.getChatProfileId() != null) {
                                    upload = HttpRequestHelper.checkEntryWasUploadedRequest("https://api.example/rest/chat/checkupload/" + entry.id + "/" + PreferenceStore.instance.getChatProfileId());
                                } else {
                                    upload = HttpRequestHelper.checkEntryWasUploadedRequest("https://api.example/rest/chat/checkupload/" + entry.id);
                                }
                                JSONObject json = new JSONObject(upload);
                                boolean isUploaded = json.getBoolean("result");

                                if (isUploaded) {

                                    if (userAuth != null) {
                                        HttpRequestHelper.setToken(userAuth);
                                    } else {
                                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                    }

                                    boolean needsCiphering = db.isRoomNeedsCiphering(entry.roomId);
                                    String result = needsCiphering ? HttpRequestHelper.sendPostRequestWithMultipart(entry) : HttpRequestHelper.sendPostRequestWithMultipartAsIs(entry);
                                    if (result != null) {
                                        db.setMessageMediaIsSent(entry.id, "true");
                                    }
                                } else {
                                    db.setMessageMediaIsSent(entry.id, "true");
                                }
                            } catch (Exception ex) {
                                FileLogger.logErrorWithThrowable("HttpUtility", "Exception!!!", ex);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception outside the per-entry handlers ends the task with false;
                // keysLoaded is still reset by the finally block.
                FileLogger.logErrorWithThrowable("HttpUtility", "Exception!!!", e);
                return false;
            } finally {
                ChatRoomKeyManager.keysLoaded = false;
            }
        }

        // Reached when the post succeeded or was not needed; media failures above are only logged
        // and do not change this result.
        return true;
    }
}
