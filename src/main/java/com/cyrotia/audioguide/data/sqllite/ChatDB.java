/*
 * Wraps one writable SQLite database for the chat as a lazily created singleton. Private readers
 * turn cursor rows into ChatUser, ChatRoomData, HotelChatUser, ChatEntry and ChatParticipantInfo
 * objects. The query, first, number and text helpers run raw SQL with bound arguments and log read
 * errors instead of throwing, answering an empty list, null or 0. Writes go straight to the
 * database and can throw. storeServerData applies a whole server answer inside one transaction,
 * opening sealed room keys and message texts, then saves the opened keys and the sync date to
 * preferences.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessage;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatParticipantInfo;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.activities.chat.HotelChatUser;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;

/**
 * The chat database over ChatDBHelper's tables: hotels, users, rooms, room members and messages.
 * Every write that the server must learn of carries a sent flag ("false" until ChatUploadTask has
 * posted it). Queries read MONITOR-free; ChatUploadTask holds MONITOR while it builds a payload.
 */
public class ChatDB {
    /**
     * The log tag that every caught error in this class passes to FileLogger.
     */
    private static final String TAG = "ChatDB";
    /**
     * storeServerData takes this same lock around its transaction; the lock is public so both
     * sides share one object.
     */
    public static final Object MONITOR = new Object();
    private static ChatDB instance;

    private final SQLiteDatabase db;

    /**
     * Opens the database once, through ChatDBHelper with the application object as context; the
     * handle is kept for the life of the singleton and never closed here.
     */
    private ChatDB() {
        db = new ChatDBHelper(AGApplication.instance).getWritableDatabase();
    }

    /**
     * Synchronized so that two threads calling at once cannot each build their own ChatDB.
     */
    public static synchronized ChatDB getInstance() {
        if (instance == null) {
            instance = new ChatDB();
        }
        return instance;
    }

    // ---- rows

    private static ChatUser readUser(Cursor c) {
        // Columns are looked up by name with getColumnIndexOrThrow, so a missing column throws;
        // inside query that ends the read, and the rows already read are returned.
        ChatUser u = new ChatUser();
        u.id = str(c, "id");
        u.nickname = str(c, "nickname");
        u.customNickname = str(c, "customnickname");
        u.dateCreated = c.getLong(c.getColumnIndexOrThrow("datecreated"));
        u.me = str(c, "me");
        u.publicKey = str(c, "public_key");
        u.sent = str(c, "sent");
        u.firstName = str(c, "first_name");
        u.lastName = str(c, "last_name");
        u.company = str(c, "company");
        u.adminByHotelId = str(c, "admin_by_hotel_id");
        u.pushEnabled = str(c, "push_enabled");
        u.pushEnabledRoomIds = str(c, "push_enabled_room_ids");
        u.language = str(c, "language");
        u.email = str(c, "email");
        u.emailEnabledRoomIds = str(c, "email_enabled_room_ids");
        return u;
    }

    /**
     * Room columns in ChatRoomData's fields, as ChatUploadTask serializes them: sessionId is the
     * name, title the hotel id, imageUrl the public key, viewCount the status, likeCount the type,
     * status the no_secure flag, subtitle the template room id, note the working mode, displayName
     * the custom name, description the general flag; ownerId and url both hold the owner.
     */
    private static ChatRoomData readRoom(Cursor c) {
        ChatRoomData r = new ChatRoomData();
        r.roomId = str(c, "id");
        r.sessionId = str(c, "name");
        r.displayName = str(c, "customname");
        r.description = str(c, "general");
        r.timestamp = c.getLong(c.getColumnIndexOrThrow("datecreated"));
        r.ownerId = str(c, "owner_id");
        r.title = str(c, "hotel_id");
        // url is not read from a column: it copies ownerId, so the two fields always match on any
        // room read here.
        r.url = r.ownerId;
        r.imageUrl = str(c, "public_key");
        r.viewCount = c.getInt(c.getColumnIndexOrThrow("status"));
        r.likeCount = c.getInt(c.getColumnIndexOrThrow("type"));
        r.status = c.getInt(c.getColumnIndexOrThrow("no_secure"));
        r.subtitle = str(c, "template_chat_room_id");
        r.note = str(c, "workingmode");
        return r;
    }

    /**
     * datetime is a long turned into a Date; private_chatroom_key holds the room key sealed for
     * this member, as insertChatRoomByMyOwn and storeServerData write it.
     */
    private static HotelChatUser readRoomUser(Cursor c) {
        HotelChatUser u = new HotelChatUser();
        u.setRoomId(str(c, "chatroom_id"));
        u.setUserId(str(c, "user_id"));
        u.hotelId = str(c, "hotel_id");
        u.setDateAdded(new Date(c.getLong(c.getColumnIndexOrThrow("datetime"))));
        u.setRoomPrivateKey(str(c, "private_chatroom_key"));
        u.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        return u;
    }

    /**
     * Flags such as sent, read, decrypted and removed stay strings, and the queries below test
     * them against the texts 'true' and 'false'.
     */
    private static ChatEntry readEntry(Cursor c) {
        ChatEntry e = new ChatEntry();
        e.id = str(c, "id");
        e.dateCreated = c.getLong(c.getColumnIndexOrThrow("datecreated"));
        e.dateReceived = c.getLong(c.getColumnIndexOrThrow("datereceived"));
        e.dateReceivedLocal = c.getLong(c.getColumnIndexOrThrow("datereceivedlocal"));
        e.content = str(c, "content");
        e.type = str(c, "type");
        e.duration = str(c, "duration");
        e.roomId = str(c, "chatroom_id");
        e.senderId = str(c, "sender_id");
        e.hotelId = str(c, "hotel_id");
        e.sent = str(c, "sent");
        e.mediaSent = str(c, "sent_media");
        e.read = str(c, "read");
        e.decrypted = str(c, "decrypted");
        e.removed = str(c, "removed");
        return e;
    }

    private static ChatParticipantInfo readHotel(Cursor c) {
        ChatParticipantInfo h = new ChatParticipantInfo();
        h.id = str(c, "id");
        h.name = str(c, "name");
        // role takes the call_allowed column, which storeServerData writes as the text "true" or
        // "false".
        h.role = str(c, "call_allowed");
        h.timestamp = c.getLong(c.getColumnIndexOrThrow("last_message"));
        return h;
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Maps the row a cursor is on; query, first and the lambdas used for one-column selects all
     * plug in through it.
     */
    private interface RowReader<T> {
        T read(Cursor c);
    }

    /**
     * Never returns null. try-with-resources closes the cursor on every path. An exception is
     * logged and the rows gathered before it are returned, so a failure on the first row looks the
     * same as an empty result.
     */
    private <T> ArrayList<T> query(String sql, String[] args, RowReader<T> reader) {
        ArrayList<T> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                rows.add(reader.read(c));
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
        return rows;
    }

    /**
     * Runs the full query and keeps row 0; because the SQL has no ORDER BY, which row comes first
     * when several match is up to SQLite.
     */
    private <T> T first(String sql, String[] args, RowReader<T> reader) {
        ArrayList<T> rows = query(sql, args, reader);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Returns the first column of the first row as a long; no row or an error gives 0, so a failed
     * COUNT reads as zero.
     */
    private long number(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return 0L;
        }
    }

    /**
     * Like number, but for text: it returns null when there is no row or when an error occurs.
     */
    private String text(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return null;
        }
    }

    /**
     * Not wrapped in a try, so update errors reach the caller; the changed-row count is returned,
     * but no caller in this class reads it.
     */
    private int set(String table, ContentValues values, String where, String... args) {
        return db.update(table, values, where, args);
    }

    /**
     * Takes name and value pairs in turn: values("sent", "false", "status", 2L) stores the text
     * "false" and the long 2. Integer and Long values go in as longs, null goes in as SQL NULL,
     * and anything else goes in as its toString, so a Boolean becomes "true" or "false". An odd
     * number of arguments throws when the missing value is read.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object o = pairs[i + 1];
            if (o == null) {
                v.putNull((String) pairs[i]);
            } else if (o instanceof Long || o instanceof Integer) {
                v.put((String) pairs[i], ((Number) o).longValue());
            } else {
                v.put((String) pairs[i], o.toString());
            }
        }
        return v;
    }

    // ---- hotels

    public ArrayList<ChatParticipantInfo> getAllAllowedHotels() {
        // allowed is stored as text, so the test compares it with the string 'true' that
        // storeServerData writes; rows come sorted by name.
        return query("SELECT * FROM chat_hotels WHERE allowed = 'true' ORDER BY name", null, ChatDB::readHotel);
    }

    public ChatParticipantInfo getChatHotelById(String hotelId) {
        return first("SELECT * FROM chat_hotels WHERE id = ?", new String[]{hotelId}, ChatDB::readHotel);
    }

    /**
     * Uses the same allowed filter as getAllAllowedHotels; a query error gives 0.
     */
    public int getHotelsNbr() {
        return (int) number("SELECT COUNT(*) FROM chat_hotels WHERE allowed = 'true'");
    }

    // ---- users

    /**
     * A null id gives the local user (me = 'true').
     */
    public ChatUser getChatUserById(String userId) {
        if (userId == null) {
            return first("SELECT * FROM user WHERE me = 'true'", null, ChatDB::readUser);
        }
        return first("SELECT * FROM user WHERE id = ?", new String[]{userId}, ChatDB::readUser);
    }

    /**
     * The hotel's partner users (its admins), or null when the hotel has none.
     */
    public ArrayList<ChatUser> getChatUserAsPartnerByHotelId(String hotelId) {
        // An empty result is turned into null, so callers must test for null rather than for an
        // empty list.
        ArrayList<ChatUser> users = query("SELECT * FROM user WHERE admin_by_hotel_id = ?", new String[]{hotelId}, ChatDB::readUser);
        return users.isEmpty() ? null : users;
    }

    /**
     * Stores the local user; an earlier local user row loses its me flag.
     */
    public void setMe(ChatUser user) {
        // Clears every current me flag before inserting, so after this call only the given user
        // carries it.
        db.update("user", values("me", "false"), "me = 'true'", null);
        user.me = "true";
        if (user.sent == null) {
            user.sent = "false";
        }
        // With CONFLICT_REPLACE, a row that clashes on a key is deleted and this one inserted, so
        // every column is rewritten, including any left null on user.
        db.insertWithOnConflict("user", null, userValues(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Lists all sixteen user columns in the same order readUser reads them; adding a column means
     * changing both methods.
     */
    private static ContentValues userValues(ChatUser u) {
        return values("id", u.id, "nickname", u.nickname, "customnickname", u.customNickname, "datecreated", u.dateCreated,
                "me", u.me, "public_key", u.publicKey, "sent", u.sent, "first_name", u.firstName, "last_name", u.lastName,
                "company", u.company, "admin_by_hotel_id", u.adminByHotelId, "push_enabled", u.pushEnabled,
                "push_enabled_room_ids", u.pushEnabledRoomIds, "language", u.language, "email", u.email,
                "email_enabled_room_ids", u.emailEnabledRoomIds);
    }

    /**
     * An unknown id gets a full insert; a known id only gets its nickname updated, and its sent
     * flag is left alone.
     */
    public void insertChatUserIfNotExistOrChangeName(ChatUser user) {
        if (getChatUserById(user.id) == null) {
            db.insert("user", null, userValues(user));
        } else {
            set("user", values("nickname", user.nickname), "id = ?", user.id);
        }
    }

    /**
     * A null sent leaves the sent column as it is; any other value is stored along with the
     * change. So changeUserCustomNickname, which passes null, never queues the user for upload,
     * while changeUserNickname marks the user "false".
     */
    private void changeUser(String userId, String column, String value, String sent) {
        ContentValues v = values(column, value);
        if (sent != null) {
            v.put("sent", sent);
        }
        set("user", v, "id = ?", userId);
    }

    public void changeUserNickname(String userId, String value) {
        changeUser(userId, "nickname", value, "false");
    }

    public void changeUserCustomNickname(String userId, String value) {
        changeUser(userId, "customnickname", value, null);
    }

    public void changeUserFirstname(String userId, String value, String sent) {
        changeUser(userId, "first_name", value, sent);
    }

    public void changeUserLastname(String userId, String value, String sent) {
        changeUser(userId, "last_name", value, sent);
    }

    public void changeUserCompany(String userId, String value, String sent) {
        changeUser(userId, "company", value, sent);
    }

    public void changeUserEmail(String userId, String value, String sent) {
        changeUser(userId, "email", value, sent);
    }

    public void changeUserLanguage(String userId, String value, String sent) {
        changeUser(userId, "language", value, sent);
    }

    public void setPushEnabled(String userId, String value, String sent) {
        changeUser(userId, "push_enabled", value, sent);
    }

    /**
     * Changing a room id list always marks the user unsent, unlike the setters that take the sent
     * value from the caller.
     */
    public void setPushEnabledRoomIds(String userId, String roomIds) {
        changeUser(userId, "push_enabled_room_ids", roomIds, "false");
    }

    public void setEmailEnabledRoomIds(String userId, String roomIds) {
        changeUser(userId, "email_enabled_room_ids", roomIds, "false");
    }

    public void setUserIsSent(String userId, String sent) {
        set("user", values("sent", sent), "id = ?", userId);
    }

    /**
     * Users of the room whose membership status is one of statuses, under "alreadyMembers".
     */
    public HashMap<String, Object> getUsersByRoomId(String roomId, ArrayList<Integer> statuses) {
        // Makes one user lookup per membership. Members without a user row are skipped, and
        // statuses.contains matches the boxed int status. The list stored under the key may be
        // empty but is never null.
        ArrayList<ChatUser> members = new ArrayList<>();
        for (HotelChatUser ru : getAllChatUsersInChatRoom(roomId)) {
            ChatUser u = getChatUserById(ru.getUserId());
            if (u != null && statuses.contains(ru.getStatus())) {
                members.add(u);
            }
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("alreadyMembers", members);
        return result;
    }

    // ---- rooms

    public ChatRoomData getChatRoomById(String roomId) {
        return first("SELECT * FROM chatroom WHERE id = ?", new String[]{roomId}, ChatDB::readRoom);
    }

    /**
     * The local user's copy (type 6) of a topic template room.
     */
    public ChatRoomData getChatRoomByTemplate(String templateRoomId) {
        // There is no ORDER BY, so if several rooms share the template id, which one comes back is
        // not fixed.
        return first("SELECT * FROM chatroom WHERE template_chat_room_id = ?", new String[]{templateRoomId}, ChatDB::readRoom);
    }

    /**
     * A null ownerId gives every room of the hotel.
     */
    public ArrayList<ChatRoomData> getChatRoomsByHotelIdAndOwnerId(String hotelId, String ownerId) {
        if (ownerId == null) {
            return query("SELECT * FROM chatroom WHERE hotel_id = ?", new String[]{hotelId}, ChatDB::readRoom);
        }
        return query("SELECT * FROM chatroom WHERE hotel_id = ? AND owner_id = ?", new String[]{hotelId, ownerId}, ChatDB::readRoom);
    }

    public ArrayList<ChatRoomData> getPrivateChatRoomsByHotelIdAndOwnerId(String hotelId, String ownerId) {
        // type 2 is the same value the privateOnly filter of getChatRoomIdWithMeAndOneMember uses;
        // status 0 here is the room's status column, which readRoom reads into viewCount.
        return query("SELECT * FROM chatroom WHERE hotel_id = ? AND owner_id = ? AND type = 2 AND status = 0",
                new String[]{hotelId, ownerId}, ChatDB::readRoom);
    }

    public ArrayList<ChatRoomData> getChatRoomsByMemberId(String userId, String hotelId) {
        // Only memberships with status 0 count, so rooms the user is only invited to are left out.
        return query("SELECT r.* FROM chatroom r JOIN chatroom_user u ON u.chatroom_id = r.id WHERE u.user_id = ? AND r.hotel_id = ? AND u.status = 0",
                new String[]{userId, hotelId}, ChatDB::readRoom);
    }

    public ArrayList<ChatRoomData> getChatRoomsNotSent(String ownerId) {
        return query("SELECT * FROM chatroom WHERE sent = 'false' AND owner_id = ?", new String[]{ownerId}, ChatDB::readRoom);
    }

    /**
     * "id@@name@@time of the newest message" for each room of the hotel, "0" for a room with none.
     */
    public ArrayList<String> getRoomsInfoByHotelId(String hotelId) {
        // A room "r1" named "Lobby" whose newest message has datecreated 1234 gives
        // "r1@@Lobby@@1234". A null name appears as the text "null" through string concatenation.
        // Rows follow room creation time.
        return query("SELECT r.id, r.name, (SELECT IFNULL(MAX(m.datecreated), 0) FROM message m WHERE m.chatroom_id = r.id) FROM chatroom r WHERE r.hotel_id = ? ORDER BY r.datecreated",
                new String[]{hotelId}, c -> c.getString(0) + "@@" + c.getString(1) + "@@" + c.getLong(2));
    }

    /**
     * The local user's direct room (type 4) with the hotel, or null.
     */
    public String getChatRoomIdForDirectPartner(String hotelId) {
        // Without a local user row, the lookup stops here instead of running the join.
        ChatUser me = getChatUserById(null);
        if (me == null) {
            return null;
        }
        // The join accepts any membership status for the local user; only the room itself must
        // have status 0.
        return text("SELECT r.id FROM chatroom r JOIN chatroom_user u ON u.chatroom_id = r.id WHERE r.hotel_id = ? AND r.type = 4 AND u.user_id = ? AND r.status = 0",
                hotelId, me.id);
    }

    public String calculateChatName(String roomId) {
        ChatRoomData room = getChatRoomById(roomId);
        if (room == null) {
            return "";
        }
        // An unknown room gives ""; a non-empty custom name wins, otherwise the server name is
        // used, which may be null.
        return room.displayName != null && !room.displayName.isEmpty() ? room.displayName : room.sessionId;
    }

    public boolean isRoomNeedsCiphering(String roomId) {
        ChatRoomData room = getChatRoomById(roomId);
        // room.status holds the no_secure column (see readRoom), so a room needs ciphering when
        // no_secure is 0; an unknown room gives false.
        return room != null && room.status == 0;
    }

    private static ContentValues roomValues(ChatRoomData r, String sent) {
        return values("id", r.roomId, "name", r.sessionId, "customname", r.displayName, "general", r.description,
                "datecreated", r.timestamp, "owner_id", r.ownerId, "hotel_id", r.title, "sent", sent,
                "public_key", r.imageUrl, "status", r.viewCount, "type", r.likeCount, "no_secure", r.status,
                "template_chat_room_id", r.subtitle, "workingmode", r.note);
    }

    /**
     * Inserts the local user's copy of a template room with the user as its only member. Returns
     * the row id, 0 on failure.
     */
    public long insertTypeSixChatRoom(ChatRoomData room) {
        // Reads the local user first; if there is none, the room is still inserted but gets no
        // member.
        ChatUser me = getChatUserById(null);
        long row = db.insert("chatroom", null, roomValues(room, "false"));
        if (row > 0 && me != null) {
            // The member row takes its hotel id from room.title, with status 0 and no sealed key.
            insertChatRoomUserIfNotExist(room.roomId, me.id, room.title, System.currentTimeMillis(), "false", null, 0L);
        }
        // insert answers -1 on failure, which Math.max turns into the 0 promised above.
        return Math.max(row, 0);
    }

    /**
     * Inserts a room the local user created, and each member with the room secret key sealed to
     * the member's public key (no key for a member whose public key is unknown).
     */
    public long insertChatRoomByMyOwn(ChatRoomData room, Set<String> members, String roomSecretKey) {
        // When the insert fails, no members are written and 0 is returned.
        long row = db.insert("chatroom", null, roomValues(room, "false"));
        if (row <= 0) {
            return 0;
        }
        for (String userId : members) {
            ChatUser u = getChatUserById(userId);
            // A member who is unknown locally, or who has no public key, gets a null key;
            // insertChatRoomUserIfNotExist skips pairs that already exist.
            String sealed = u != null && u.publicKey != null ? seal(roomSecretKey, u.publicKey) : null;
            insertChatRoomUserIfNotExist(room.roomId, userId, room.title, System.currentTimeMillis(), "false", sealed, 0L);
        }
        return row;
    }

    /**
     * Seals the Base64 secret to one public key with libsodium's sealed box. The output buffer is
     * the secret's length plus Box.SEALBYTES, so a 32-byte secret gives 32 + SEALBYTES bytes. Bad
     * Base64 or a failed seal is logged and yields null.
     */
    private static String seal(String secretBase64, String publicKeyBase64) {
        try {
            byte[] secret = Base64.decode(secretBase64, Base64.NO_WRAP);
            byte[] out = new byte[secret.length + Box.SEALBYTES];
            if (AGApplication.lazySodium.cryptoBoxSeal(out, secret, secret.length, Base64.decode(publicKeyBase64, Base64.NO_WRAP))) {
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
        return null;
    }

    public void changeChatRoomName(String roomId, String name, String sent) {
        set("chatroom", values("name", name, "sent", sent), "id = ?", roomId);
    }

    /**
     * Touches no sent flag, so a custom name stays local and is never queued for upload.
     */
    public void changeChatRoomCustomName(String roomId, String customName) {
        set("chatroom", values("customname", customName), "id = ?", roomId);
    }

    /**
     * Writes the status column, which readRoom maps to viewCount, together with the sent flag.
     */
    public void changeChatRoomStatus(String roomId, long status, String sent) {
        set("chatroom", values("status", status, "sent", sent), "id = ?", roomId);
    }

    /**
     * Has the same effect as changeChatRoomStatus, which it calls.
     */
    public void setChatRoomStatus(String roomId, long status, String sent) {
        changeChatRoomStatus(roomId, status, sent);
    }

    public void changeChatRoomPublicKey(String roomId, String publicKey, String sent) {
        set("chatroom", values("public_key", publicKey, "sent", sent), "id = ?", roomId);
    }

    public void setRoomIsSent(String roomId, String sent) {
        set("chatroom", values("sent", sent), "id = ?", roomId);
    }

    /**
     * Removes the room with its members and messages.
     */
    public void deleteRoom(String roomId) {
        // Messages and memberships are deleted before the room row itself. The three deletes run
        // outside a transaction, so if a later one throws, the earlier ones stay done.
        db.delete("message", "chatroom_id = ?", new String[]{roomId});
        db.delete("chatroom_user", "chatroom_id = ?", new String[]{roomId});
        db.delete("chatroom", "id = ?", new String[]{roomId});
    }

    // ---- room members

    public void insertChatRoomUserIfNotExist(String roomId, String userId, String hotelId, long date, String sent, String roomPrivateKey, long status) {
        // A pair that is already present makes the call a no-op, leaving its status, date and key
        // as they were. storeServerData instead deletes and reinserts when the server's row must
        // win.
        if (number("SELECT COUNT(*) FROM chatroom_user WHERE chatroom_id = ? AND user_id = ?", roomId, userId) > 0) {
            return;
        }
        db.insert("chatroom_user", null, values("chatroom_id", roomId, "user_id", userId, "datetime", date, "hotel_id", hotelId,
                "sent", sent, "private_chatroom_key", roomPrivateKey, "status", status));
    }

    public void deleteRoomUserEntry(String roomId, String userId) {
        db.delete("chatroom_user", "chatroom_id = ? AND user_id = ?", new String[]{roomId, userId});
    }

    public HotelChatUser getRoomUser(String roomId, String userId) {
        return first("SELECT * FROM chatroom_user WHERE chatroom_id = ? AND user_id = ?", new String[]{roomId, userId}, ChatDB::readRoomUser);
    }

    /**
     * -1 when the user is no member of the room.
     */
    public int getRoomUserStatus(String roomId, String userId) {
        // -1 lies outside the member statuses this class uses (0, 2, 3 and 4), so callers can tell
        // a non-member apart.
        HotelChatUser u = getRoomUser(roomId, userId);
        return u == null ? -1 : u.getStatus();
    }

    /**
     * Updates status, date and sent together for one membership; a missing pair changes nothing.
     */
    public void setRoomUserStatus(String roomId, String userId, long date, long status, String sent) {
        set("chatroom_user", values("status", status, "datetime", date, "sent", sent), "chatroom_id = ? AND user_id = ?", roomId, userId);
    }

    public void setRoomUserIsSent(String roomId, String userId, String sent) {
        set("chatroom_user", values("sent", sent), "chatroom_id = ? AND user_id = ?", roomId, userId);
    }

    public List<HotelChatUser> getAllChatUsersInChatRoom(String roomId) {
        // Returns every membership of the room, whatever its status.
        return query("SELECT * FROM chatroom_user WHERE chatroom_id = ?", new String[]{roomId}, ChatDB::readRoomUser);
    }

    public ArrayList<HotelChatUser> getRoomUsersNotSent() {
        return query("SELECT * FROM chatroom_user WHERE sent = 'false'", null, ChatDB::readRoomUser);
    }

    /**
     * The local user's memberships with status 2 (invited).
     */
    public ArrayList<HotelChatUser> getRoomUsersMeInvited() {
        // Joins on the user table's me flag, so the list is empty when there is no local user.
        return query("SELECT u.* FROM chatroom_user u JOIN user me ON me.id = u.user_id WHERE me.me = 'true' AND u.status = 2",
                null, ChatDB::readRoomUser);
    }

    /**
     * The ids of the rooms where the user is active (0) or invited (2), joined by ",".
     */
    public String getRoomIdsUserActiveOrInvited(String userId) {
        ArrayList<String> ids = query("SELECT chatroom_id FROM chatroom_user WHERE user_id = ? AND status IN (0, 2)",
                new String[]{userId}, c -> c.getString(0));
        // Joins the ids with ","; ids a and b give "a,b", and no match gives the empty string.
        return String.join(",", ids);
    }

    public boolean isUserActiveInRoom(String roomId, String userId) {
        // Only status 0 counts; a non-member's -1 gives false.
        return getRoomUserStatus(roomId, userId) == 0;
    }

    /**
     * The hotel's room (private rooms only when privateOnly) whose members are just the two users,
     * or null. When the first user is invited to it, has rejected it or was deactivated there, the
     * answer is "STATUS_INVITED", "STATUS_REJECTED" or "STATUS_DEACTIVATED_BY_ADMIN" instead;
     * otherOnlyInvited tells whether the other user has not accepted yet.
     */
    public String getChatRoomIdWithMeAndOneMember(String myId, String userId, String hotelId, boolean privateOnly, AtomicBoolean otherOnlyInvited) {
        // Joins membership rows for both users and keeps only rooms with exactly two members.
        // privateOnly is bound as "1" or "0": with "0" the test ? = '0' is true and every room
        // type passes, while with "1" only type 2 passes.
        ArrayList<String> ids = query("SELECT r.id FROM chatroom r JOIN chatroom_user a ON a.chatroom_id = r.id AND a.user_id = ?"
                        + " JOIN chatroom_user b ON b.chatroom_id = r.id AND b.user_id = ? WHERE r.hotel_id = ? AND (? = '0' OR r.type = 2)"
                        + " AND (SELECT COUNT(*) FROM chatroom_user c WHERE c.chatroom_id = r.id) = 2",
                new String[]{myId, userId, hotelId, privateOnly ? "1" : "0"}, c -> c.getString(0));
        if (ids.isEmpty()) {
            return null;
        }
        // Several rooms may match; the first one SQLite returns is taken.
        String roomId = ids.get(0);
        // Set before the switch, so the caller gets it even when a status text is returned instead
        // of the room id.
        otherOnlyInvited.set(getRoomUserStatus(roomId, userId) == 2);
        // My own membership status picks the answer: 2, 3 and 4 map to the status texts, while 0
        // or anything else returns the room id.
        switch (getRoomUserStatus(roomId, myId)) {
            case 2:
                return "STATUS_INVITED";
            case 3:
                return "STATUS_REJECTED";
            case 4:
                return "STATUS_DEACTIVATED_BY_ADMIN";
            default:
                return roomId;
        }
    }

    public int getActiveMembersNbr(String roomId) {
        return (int) number("SELECT COUNT(*) FROM chatroom_user WHERE chatroom_id = ? AND status = 0", roomId);
    }

    // ---- messages

    private static ContentValues entryValues(ChatEntry e) {
        // Lists all fifteen message columns, mirroring readEntry.
        return values("id", e.id, "datecreated", e.dateCreated, "datereceived", e.dateReceived,
                "datereceivedlocal", e.dateReceivedLocal, "content", e.content, "type", e.type, "duration", e.duration,
                "chatroom_id", e.roomId, "sender_id", e.senderId, "hotel_id", e.hotelId, "sent", e.sent,
                "sent_media", e.mediaSent, "read", e.read, "decrypted", e.decrypted, "removed", e.removed);
    }

    /**
     * With replace, an existing row of the same id is overwritten; otherwise it is kept.
     */
    public long insertMessage(ChatEntry entry, boolean replace) {
        // With CONFLICT_IGNORE, SQLite answers -1 when the existing row is kept, which is the same
        // value it gives on an error.
        return db.insertWithOnConflict("message", null, entryValues(entry),
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    public long insertMessageOrThrow(ChatEntry entry) {
        // Unlike insertMessage, a failure throws SQLException instead of answering -1.
        return db.insertOrThrow("message", null, entryValues(entry));
    }

    public ChatEntry getChatEntryById(String id) {
        // A NULL removed counts as not removed; only the text 'true' hides a message.
        return first("SELECT * FROM message WHERE id = ? AND (removed IS NULL OR removed != 'true')", new String[]{id}, ChatDB::readEntry);
    }

    public ChatEntry getChatEntryByIdAnyRemove(String id) {
        return first("SELECT * FROM message WHERE id = ?", new String[]{id}, ChatDB::readEntry);
    }

    /**
     * false: the messages the server has not got; true: the sent messages whose media is not.
     */
    public ArrayList<ChatEntry> getChatEntriesNotSent(boolean media) {
        // Each set is ordered oldest first, so uploads keep the messages' creation order.
        String where = media ? "sent = 'true' AND sent_media = 'false'" : "sent = 'false'";
        return query("SELECT * FROM message WHERE " + where + " ORDER BY datecreated", null, ChatDB::readEntry);
    }

    /**
     * The room's messages that are not removed, oldest first.
     */
    public ArrayList<ChatEntry> getMessagesByRoomId(String roomId) {
        return query("SELECT * FROM message WHERE chatroom_id = ? AND (removed IS NULL OR removed != 'true') ORDER BY datecreated",
                new String[]{roomId}, ChatDB::readEntry);
    }

    public String getSenderIdByMessageId(String id) {
        return text("SELECT sender_id FROM message WHERE id = ?", id);
    }

    /**
     * The text of the room's welcome message (entry "welcomeMessage_" + room id), or null.
     */
    public String getWelcomeMessageByRoomId(String roomId) {
        // Uses the same id form that storeServerData gives the welcome rows it stores.
        return text("SELECT content FROM message WHERE id = ?", "welcomeMessage_" + roomId);
    }

    public void setMessageContent(String id, String content) {
        set("message", values("content", content), "id = ?", id);
    }

    /**
     * Removal and sent are written together: storeServerData passes "true" for both, while a local
     * removal can pass "false" to queue it.
     */
    public void setMessageIsRemoved(String id, String removed, String sent) {
        set("message", values("removed", removed, "sent", sent), "id = ?", id);
    }

    public void setMessageIsSent(String id, String sent) {
        set("message", values("sent", sent), "id = ?", id);
    }

    public void setMessageMediaIsSent(String id, String sent) {
        set("message", values("sent_media", sent), "id = ?", id);
    }

    public void setMessageIsRead(String id, String read) {
        set("message", values("read", read), "id = ?", id);
    }

    /**
     * Deletes the row itself, unlike setMessageIsRemoved, which keeps the row and sets a flag.
     */
    public void deleteMessage(String id) {
        db.delete("message", "id = ?", new String[]{id});
    }

    /**
     * Welcome rows are stored with no sender_id. While a local user row exists, NULL NOT IN that
     * list is NULL, not true, so welcome rows never count as unread. With no local user, the
     * subquery is empty, NOT IN is true, and every message counts.
     */
    private static final String NOT_MINE = "sender_id NOT IN (SELECT id FROM user WHERE me = 'true')";

    public int getNbrOfMessagesInRoom(String roomId) {
        return (int) number("SELECT COUNT(*) FROM message WHERE chatroom_id = ? AND (removed IS NULL OR removed != 'true')", roomId);
    }

    public int getNbrOfMessagesInHotel(String hotelId) {
        return (int) number("SELECT COUNT(*) FROM message WHERE hotel_id = ? AND (removed IS NULL OR removed != 'true')", hotelId);
    }

    public int getUnreadMessagesInRoom(String roomId) {
        // A message counts as unread when read is NULL or not 'true', the message is not removed,
        // and its sender is not the local user.
        return (int) number("SELECT COUNT(*) FROM message WHERE chatroom_id = ? AND (read IS NULL OR read != 'true') AND (removed IS NULL OR removed != 'true') AND " + NOT_MINE, roomId);
    }

    public int getUnreadMessagesInHotel(String hotelId) {
        return (int) number("SELECT COUNT(*) FROM message WHERE hotel_id = ? AND (read IS NULL OR read != 'true') AND (removed IS NULL OR removed != 'true') AND " + NOT_MINE, hotelId);
    }

    public boolean isAtLeastOneMessageUnread() {
        // Applies the same unread test across the whole table.
        return number("SELECT COUNT(*) FROM message WHERE (read IS NULL OR read != 'true') AND (removed IS NULL OR removed != 'true') AND " + NOT_MINE) > 0;
    }

    public long getMinDateInMessagesByRoomId(String roomId) {
        // IFNULL turns an empty room into 0; removed messages are included here.
        return number("SELECT IFNULL(MIN(datecreated), 0) FROM message WHERE chatroom_id = ?", roomId);
    }

    public long getLatestDateInMessagesByRoomId(String roomId) {
        return number("SELECT IFNULL(MAX(datecreated), 0) FROM message WHERE chatroom_id = ?", roomId);
    }

    public long getLatestDateInMessagesBySenderId(String senderId) {
        return number("SELECT IFNULL(MAX(datecreated), 0) FROM message WHERE sender_id = ?", senderId);
    }

    /**
     * One page of the sender's messages, newest first, up to latestDate: limit + 1 rows so the
     * caller sees whether another page follows. olderThan (or newerThan, when it is set instead)
     * pages from an earlier page's edge.
     */
    public ArrayList<ChatMessage> getMessagesBySenderId(String senderId, int limit, long olderThan, long newerThan, long latestDate) {
        // latestDate bounds the page from above, inclusively, in every case.
        String sql = "SELECT * FROM message WHERE sender_id = ? AND datecreated <= ? AND (removed IS NULL OR removed != 'true')";
        String order = " ORDER BY datecreated DESC";
        ArrayList<String> args = new ArrayList<>();
        args.add(senderId);
        args.add(String.valueOf(latestDate));
        // olderThan wins when both edges are set, and newerThan is then ignored.
        if (olderThan > 0) {
            sql += " AND datecreated < ?";
            args.add(String.valueOf(olderThan));
        } else if (newerThan > 0) {
            sql += " AND datecreated > ?";
            // Toward newer rows the query must run ascending, so that LIMIT keeps the rows closest
            // to the edge; they are reversed below to newest first.
            order = " ORDER BY datecreated ASC";
            args.add(String.valueOf(newerThan));
        }
        ArrayList<ChatEntry> rows = query(sql + order + " LIMIT " + (limit + 1), args.toArray(new String[0]), ChatDB::readEntry);
        // Matches exactly the branch that switched to ascending order, so every page leaves here
        // newest first: rows 5, 6, 7 fetched after newerThan 4 become 7, 6, 5.
        if (newerThan > 0 && olderThan <= 0) {
            java.util.Collections.reverse(rows);
        }
        ArrayList<ChatMessage> messages = new ArrayList<>();
        for (ChatEntry e : rows) {
            // Each row costs a user lookup and a room lookup; attachment is null when the room row
            // is missing.
            ChatMessage m = new ChatMessage(e.id, toUser(e.senderId), null);
            fill(m, e);
            m.attachment = getChatRoomById(e.roomId);
            messages.add(m);
        }
        return messages;
    }

    /**
     * Other users' messages in the room since fromDate, oldest first.
     */
    public ArrayList<Message> getNotMyMessagesByRoomId(String roomId, long fromDate, String myId) {
        // fromDate is inclusive. String.valueOf turns a null myId into the text "null". Rows with
        // no sender_id, such as welcome rows, fail the != test and are left out.
        return toMessages(query("SELECT * FROM message WHERE chatroom_id = ? AND datecreated >= ? AND sender_id != ? AND (removed IS NULL OR removed != 'true') ORDER BY datecreated",
                new String[]{roomId, String.valueOf(fromDate), String.valueOf(myId)}, ChatDB::readEntry));
    }

    public ArrayList<Message> getRemovedMessagesByRoomId(String roomId) {
        return toMessages(query("SELECT * FROM message WHERE chatroom_id = ? AND removed = 'true'", new String[]{roomId}, ChatDB::readEntry));
    }

    private ArrayList<Message> toMessages(ArrayList<ChatEntry> rows) {
        ArrayList<Message> messages = new ArrayList<>();
        for (ChatEntry e : rows) {
            Message m = new Message(e.id, toUser(e.senderId), null);
            fill(m, e);
            messages.add(m);
        }
        return messages;
    }

    private User toUser(String userId) {
        ChatUser u = getChatUserById(userId);
        // Shows the custom nickname when it is non-empty, otherwise the nickname, which may be
        // null; an unknown user gets "".
        String name = u == null ? "" : u.customNickname != null && !u.customNickname.isEmpty() ? u.customNickname : u.nickname;
        return new User(userId, name, null, true);
    }

    /**
     * TEXT and GPS rows keep their text; media rows carry their file in the chat folder as the
     * image, voice or video url.
     */
    private static void fill(Message m, ChatEntry e) {
        m.setCreatedAt(new Date(e.dateCreated));
        // Built for every row but used only for media: content "a.jpg" becomes CHAT_DIRECTORY,
        // then the separator, then "a.jpg".
        String url = ChatMessagesActivity.CHAT_DIRECTORY + java.io.File.separator + e.content;
        // Type texts match case-sensitively; TEXT, GPS, null or any other type falls through to
        // plain text.
        if ("IMAGE".equals(e.type)) {
            m.setImage(new Message.Image(url));
        } else if ("AUDIO".equals(e.type)) {
            m.setVoice(new Message.Voice(url, parseDuration(e.duration)));
        } else if ("VIDEO".equals(e.type)) {
            m.setVideo(new Message.Video(url, parseDuration(e.duration)));
        } else {
            m.setText(e.content);
        }
    }

    private static int parseDuration(String duration) {
        try {
            // A null or non-numeric duration gives 0; "12" gives 12.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // ---- server data

    /**
     * Stores a getMessages answer: hotels, users, rooms, memberships and messages, in that order so
     * the foreign keys hold. The local user's sealed room keys are opened into the "cipherKeys" map
     * and sealed texts of rooms with a known key are opened. newMessages, removedMessages and
     * roomsChanged tell the open room what to refresh. The answer's "date" becomes the next "from".
     */
    public void storeServerData(Map<String, Object> body, AtomicBoolean newMessages, AtomicBoolean removedMessages, AtomicBoolean roomsChanged) throws Exception {
        JSONObject json = new JSONObject(body);
        PreferenceStore prefs = PreferenceStore.instance;
        // These preferences are read for the local private key and written for the sync date.
        SharedPreferences sp = (SharedPreferences) prefs.primary;
        // The key map is loaded before the lock, changed in memory during the transaction, and
        // saved only after the transaction commits.
        HashMap<String, String> cipherKeys = prefs.getStringMap("cipherKeys");
        synchronized (MONITOR) {
            // One transaction covers the whole answer. Any exception, such as a missing id under
            // getString, skips setTransactionSuccessful, rolls every table back and propagates to
            // the caller, and the keys and date below are then not saved.
            db.beginTransaction();
            try {
                JSONArray hotels = json.optJSONArray("hotels");
                // The null test sits in the loop condition, so a missing array is skipped; the
                // same pattern repeats for each section.
                for (int i = 0; hotels != null && i < hotels.length(); i++) {
                    JSONObject h = hotels.getJSONObject(i);
                    // allowed defaults to true and is stored as the text "true" or "false", the
                    // form getAllAllowedHotels tests; REPLACE rewrites the whole hotel row.
                    db.insertWithOnConflict("chat_hotels", null, values("id", h.getString("id"), "name", h.optString("name"),
                            "allowed", String.valueOf(h.optBoolean("allowed", true)), "last_message", h.optLong("lastMessage"),
                            "call_allowed", String.valueOf(h.optBoolean("callAllowed"))), SQLiteDatabase.CONFLICT_REPLACE);
                }
                ChatUser me = getChatUserById(null);
                JSONArray users = json.optJSONArray("users");
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    // The local user's own row is never overwritten by server data, so its me
                    // flag, sent state and custom nickname stay as they are.
                    if (me != null && me.id.equals(u.getString("id"))) {
                        continue;
                    }
                    ChatUser user = new ChatUser();
                    user.id = u.getString("id");
                    user.nickname = u.optString("nickName", null);
                    user.firstName = u.optString("firstName", null);
                    user.lastName = u.optString("lastName", null);
                    user.company = u.optString("companyName", null);
                    user.publicKey = u.optString("publicKey", null);
                    user.adminByHotelId = u.optString("adminByHotelId", null);
                    user.dateCreated = u.optLong("dateCreated");
                    user.me = "false";
                    // Rows from the server are marked sent "true" and me "false", so they are
                    // never queued for upload.
                    user.sent = "true";
                    ChatUser old = getChatUserById(user.id);
                    // Carries the local custom nickname over, because REPLACE rewrites the whole
                    // row.
                    user.customNickname = old == null ? null : old.customNickname;
                    db.insertWithOnConflict("user", null, userValues(user), SQLiteDatabase.CONFLICT_REPLACE);
                }
                JSONArray rooms = json.optJSONArray("rooms");
                for (int i = 0; rooms != null && i < rooms.length(); i++) {
                    JSONObject r = rooms.getJSONObject(i);
                    ChatRoomData room = new ChatRoomData();
                    room.roomId = r.getString("id");
                    room.sessionId = r.optString("name", null);
                    room.timestamp = r.optLong("dateCreated");
                    room.ownerId = r.optString("ownerId", null);
                    room.title = r.optString("hotelId", null);
                    room.imageUrl = r.optString("publicKey", null);
                    room.subtitle = r.optString("templateChatRoomId", null);
                    room.note = r.optString("workingModeStr", null);
                    room.viewCount = r.optInt("status");
                    room.likeCount = r.optInt("type", 2);
                    room.status = r.optInt("noSecure");
                    ChatRoomData old = getChatRoomById(room.roomId);
                    // Keeps the locally set custom name across the replace, the same way as for
                    // users.
                    room.displayName = old == null ? null : old.displayName;
                    db.insertWithOnConflict("chatroom", null, roomValues(room, "true"), SQLiteDatabase.CONFLICT_REPLACE);
                    String welcome = r.optString("welcomeMessage", null);
                    if (welcome != null) {
                        ChatEntry w = new ChatEntry();
                        // The welcome text is stored as a message with a fixed id per room and no
                        // sender, and is replaced on every answer so a changed text wins.
                        w.id = "welcomeMessage_" + room.roomId;
                        w.content = welcome;
                        w.type = "TEXT";
                        w.roomId = room.roomId;
                        w.hotelId = room.title;
                        w.dateCreated = room.timestamp;
                        w.sent = "true";
                        w.removed = "false";
                        db.insertWithOnConflict("message", null, entryValues(w), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // Set for every room in the answer, whether or not anything changed.
                    roomsChanged.set(true);
                }
                JSONArray roomUsers = json.optJSONArray("roomUsers");
                for (int i = 0; roomUsers != null && i < roomUsers.length(); i++) {
                    JSONObject ru = roomUsers.getJSONObject(i);
                    String roomId = ru.getString("roomId");
                    String userId = ru.getString("userId");
                    String key = ru.optString("roomPrivateKey", null);
                    // Deleting and then inserting makes the server's membership row win, status
                    // and key included, without relying on a unique constraint.
                    deleteRoomUserEntry(roomId, userId);
                    db.insert("chatroom_user", null, values("chatroom_id", roomId, "user_id", userId, "datetime", ru.optLong("dateAdded"),
                            "hotel_id", ru.optString("hotelId", null), "sent", "true", "private_chatroom_key", key, "status", ru.optLong("status")));
                    // Only the local user's own memberships carry a key this client can open. A
                    // missing private key in preferences makes openSealed log and return null, so
                    // no key is stored.
                    if (me != null && me.id.equals(userId) && key != null) {
                        String secret = openSealed(key, me.publicKey, sp.getString("chat_my_private_key", null));
                        if (secret != null) {
                            // The opened bytes come back as Base64; they are decoded, re-encoded
                            // NO_WRAP and stored per room. Later they serve as the secret key for
                            // that room's messages, paired with the room's public key.
                            cipherKeys.put(roomId, Base64.encodeToString(Base64.decode(secret, Base64.DEFAULT), Base64.NO_WRAP));
                        }
                    }
                    roomsChanged.set(true);
                }
                JSONArray messages = json.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    ChatEntry e = new ChatEntry();
                    e.id = m.getString("id");
                    e.roomId = m.getString("roomId");
                    e.senderId = m.getString("senderId");
                    e.type = m.optString("type", "TEXT");
                    e.duration = m.optString("duration", null);
                    e.dateCreated = m.optLong("dateCreated");
                    e.dateReceived = m.optLong("dateReceived");
                    e.dateReceivedLocal = System.currentTimeMillis();
                    e.content = m.optString("content", "");
                    ChatRoomData room = getChatRoomById(e.roomId);
                    e.hotelId = room == null ? m.optString("hotelId", null) : room.title;
                    e.removed = String.valueOf(m.optBoolean("removed"));
                    e.sent = "true";
                    e.mediaSent = "true";
                    e.decrypted = "false";
                    // A message that is already stored is only ever moved to removed; its content
                    // is never rewritten. An old "false" with a new "true" marks it and sets
                    // removedMessages; any other pair changes nothing.
                    ChatEntry old = getChatEntryByIdAnyRemove(e.id);
                    if (old != null) {
                        if ("true".equals(e.removed) && !"true".equals(old.removed)) {
                            setMessageIsRemoved(e.id, "true", "true");
                            removedMessages.set(true);
                        }
                        continue;
                    }
                    // Only TEXT and GPS rows of a known room with no_secure 0 are opened, using
                    // the room's public key and the stored secret. Without a key, or when the box
                    // does not open, the content stays the sealed Base64 and decrypted stays
                    // "false".
                    if (room != null && room.status == 0 && ("TEXT".equals(e.type) || "GPS".equals(e.type))) {
                        String secret = cipherKeys.get(e.roomId);
                        String plain = secret == null ? null : openSealed(e.content, room.imageUrl, secret);
                        if (plain != null) {
                            // The opened bytes are UTF-8 text; a GPS payload is JSON and is turned
                            // into the GPS: form.
                            e.content = "GPS".equals(e.type) ? gpsText(new String(Base64.decode(plain, Base64.NO_WRAP), StandardCharsets.UTF_8))
                                    : new String(Base64.decode(plain, Base64.NO_WRAP), StandardCharsets.UTF_8);
                            e.decrypted = "true";
                        }
                    } else if ("GPS".equals(e.type)) {
                        // Unciphered GPS content is already JSON; a malformed payload makes
                        // gpsText throw, which aborts the whole transaction.
                        e.content = gpsText(e.content);
                    }
                    // The local user's own messages arrive already marked read.
                    e.read = me != null && me.id.equals(e.senderId) ? "true" : "false";
                    db.insertWithOnConflict("message", null, entryValues(e), SQLiteDatabase.CONFLICT_IGNORE);
                    // Only a new message that is not removed raises newMessages.
                    if (!"true".equals(e.removed)) {
                        newMessages.set(true);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Reached only after a committed transaction, so keys from a rolled-back answer are never
        // saved.
        prefs.putJsonMap(cipherKeys, "cipherKeys");
        // Stored only when the answer has a date; otherwise the previous value stays.
        if (json.has("date")) {
            sp.edit().putLong("chat_last_date_get_messages", json.getLong("date")).apply();
        }
    }

    /**
     * {"lat":..,"lng":..} as the "GPS:lat,lng" text the message screen and MapActivity read.
     */
    private static String gpsText(String gpsJson) throws Exception {
        // {"lat":48.5,"lng":9.25} gives "GPS:48.5,9.25". A whole number prints as 48.0 through
        // double concatenation, and a missing field throws.
        JSONObject g = new JSONObject(gpsJson);
        return "GPS:" + g.getDouble("lat") + "," + g.getDouble("lng");
    }

    /**
     * Opens a Base64 sealed box with a Base64 key pair; the plain bytes come back in Base64, null
     * when the box does not open.
     */
    public static String openSealed(String sealedBase64, String publicKeyBase64, String secretKeyBase64) {
        // A sealed input shorter than Box.SEALBYTES makes the plain array size negative. That
        // exception, bad Base64 or a null key is caught and logged, and null is returned.
        try {
            byte[] sealed = Base64.decode(sealedBase64, Base64.NO_WRAP);
            byte[] plain = new byte[sealed.length - Box.SEALBYTES];
            if (AGApplication.lazySodium.cryptoBoxSealOpen(plain, sealed, sealed.length,
                    Base64.decode(publicKeyBase64, Base64.NO_WRAP), Base64.decode(secretKeyBase64, Base64.NO_WRAP))) {
                return Base64.encodeToString(plain, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
        return null;
    }
}
