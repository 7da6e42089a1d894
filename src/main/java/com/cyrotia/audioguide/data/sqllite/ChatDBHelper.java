/*
 * Defines the SQLite schema for the chat store (hotels, users, rooms, room memberships and
 * messages) in a file under the app storage path, and migrates older files up to version 5.
 * SQLiteOpenHelper calls onConfigure on every open. It then calls onCreate for a new file, or
 * onUpgrade when the file's stored version is lower. The CREATE statements already contain every
 * column, so new files skip the migration steps, and each column that onUpgrade adds also appears
 * in the matching CREATE statement.
 */
package com.cyrotia.audioguide.data.sqllite;

import util.StringUtils;

import app.monitor.AppState;

import crashlog.FileLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "ChatDBHelper";

    /**
     * Information DB settings
     */
    private static final String DATABASE_NAME = "chatdb";
    /**
     * Raising this number makes existing files run onUpgrade. Any new column needs an entry in its
     * CREATE statement and also a step in onUpgrade guarded by oldVersion, so that fresh and
     * upgraded files end up with the same schema.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String PATH = AppState
            .getStoragePath() + File.separator;

    /**
     * This is a full file path, <storage path>/chatdb.sqlite, and the helper is given the whole
     * path rather than a bare database name.
     */
    public static final String DATABASE_FULL_NAME = StringUtils.concat(PATH , DATABASE_NAME + ".sqlite");
    //hotels table
    private final static String TABLE_CHAT_HOTELS = "chat_hotels";
    /**
     * "Long" is not a type keyword SQLite knows, so by SQLite's affinity rules columns declared
     * with it get NUMERIC affinity, while VARCHAR columns get TEXT affinity.
     */
    private final static String CREATE_TABLE_CHAT_HOTELS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_HOTELS + " (" +
                    "id VARCHAR primary key, " +
                    "name VARCHAR, " +
                    "allowed VARCHAR, " +
                    "last_message Long, " +
                    "call_allowed VARCHAR);";

    //users table
    private final static String TABLE_USER = "user";
    private final static String CREATE_TABLE_USER =
            "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (" +
                    "id VARCHAR primary key, " +
                    "nickname VARCHAR, " +
                    "customnickname VARCHAR, " +
                    "datecreated Long, " +
                    "me VARCHAR, " +
                    "public_key VARCHAR, " +
                    " sent VARCHAR, " +
                    "first_name VARCHAR, " +
                    "last_name VARCHAR, " +
                    "company VARCHAR, " +
                    "admin_by_hotel_id VARCHAR, " +
                    " push_enabled VARCHAR, " +
                    "push_enabled_room_ids VARCHAR, " +
                    "language VARCHAR, " +
                    "email VARCHAR, " +
                    "email_enabled_room_ids VARCHAR);";

    //chatroom table
    private final static String TABLE_CHAT_ROOM = "chatroom";
    /**
     * Rooms point at a hotel through hotel_id. While foreign keys are enabled, inserting a room
     * whose non-null hotel_id has no chat_hotels row fails.
     */
    private final static String CREATE_TABLE_CHAT_ROOM =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM + " (" +
                    "id VARCHAR primary key, " +
                    "name VARCHAR, " +
                    "customname VARCHAR, " +
                    "general VARCHAR, " +
                    "datecreated Long, " +
                    " owner_id VARCHAR, " +
                    "hotel_id VARCHAR, " +
                    "sent VARCHAR, " +
                    "public_key VARCHAR, " +
                    "status Long default 0, " +
                    "type Long default 0, " +
                    " no_secure Long default 0, " +
                    "template_chat_room_id VARCHAR, " +
                    "workingmode VARCHAR, " +
                    " FOREIGN KEY (hotel_id) REFERENCES " + TABLE_CHAT_HOTELS + " (id));";

    //chatroom_user table
    private final static String TABLE_CHAT_ROOM_USER = "chatroom_user";
    /**
     * There is no primary key or unique constraint, so the same (chatroom_id, user_id) pair can be
     * stored more than once.
     */
    private final static String CREATE_TABLE_CHAT_ROOM_USER =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM_USER + " (" +
                    "chatroom_id VARCHAR, " +
                    "user_id VARCHAR, " +
                    "datetime Long, " +
                    "hotel_id VARCHAR, " +
                    "sent VARCHAR, " +
                    "private_chatroom_key VARCHAR, " +
                    "status Long default 0, " +
                    " FOREIGN KEY (chatroom_id) REFERENCES " + TABLE_CHAT_ROOM + " (id), " +
                    "FOREIGN KEY (user_id) REFERENCES " + TABLE_USER + " (id), " +
                    " FOREIGN KEY (hotel_id) REFERENCES " + TABLE_CHAT_HOTELS + " (id));";

    //messages table
    private final static String TABLE_MESSAGE = "message";
    /**
     * While foreign keys are enabled, each non-null sender_id, chatroom_id and hotel_id must
     * already exist in its parent table, so those rows have to be inserted first.
     */
    private final static String CREATE_TABLE_MESSAGE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" +
                    "id VARCHAR primary key, " +
                    "datecreated Long, " +
                    "datereceived Long, " +
                    "datereceivedlocal Long, " +
                    "content VARCHAR, " +
                    "type VARCHAR, " +
                    "duration VARCHAR, " +
                    " chatroom_id VARCHAR, " +
                    "sender_id VARCHAR, " +
                    "hotel_id VARCHAR, " +
                    "sent VARCHAR, " +
                    "sent_media VARCHAR, " +
                    "read VARCHAR, " +
                    "decrypted VARCHAR, " +
                    "removed VARCHAR, " +
                    " FOREIGN KEY (sender_id) REFERENCES " + TABLE_USER + " (id), " +
                    " FOREIGN KEY (chatroom_id) REFERENCES " + TABLE_CHAT_ROOM + " (id), " +
                    "FOREIGN KEY (hotel_id) REFERENCES " + TABLE_CHAT_HOTELS + " (id));";


    public ChatDBHelper(Context con) {
        super(con, DATABASE_FULL_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite leaves foreign key enforcement off by default and applies it per connection, so
        // it is switched on here for each connection the helper configures, before onCreate or
        // onUpgrade run.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		// The parent tables chat_hotels and user are created before the tables whose foreign keys
		// reference them.
		db.execSQL(CREATE_TABLE_CHAT_HOTELS);
		db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_CHAT_ROOM);
        db.execSQL(CREATE_TABLE_CHAT_ROOM_USER);
        db.execSQL(CREATE_TABLE_MESSAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative. A file at version 1 runs every block, and one at version 3
        // runs only the version 4 and 5 blocks. For example, 2→5 adds call_allowed and then runs
        // the version 4 and 5 blocks.
        if(oldVersion == 1 && newVersion > 1) {
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN first_name VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN last_name VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN company VARCHAR");
        }
        if((oldVersion == 1 || oldVersion == 2) && newVersion > 2) {
            db.execSQL("ALTER TABLE " + TABLE_CHAT_HOTELS + " ADD COLUMN call_allowed VARCHAR");
        }
        if(oldVersion < 4 && newVersion > 3) {
            db.execSQL("ALTER TABLE " + TABLE_CHAT_ROOM_USER + " ADD COLUMN status Long DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_CHAT_ROOM + " ADD COLUMN status Long DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_CHAT_ROOM + " ADD COLUMN type Long DEFAULT 0");


            db.execSQL("ALTER TABLE " + TABLE_MESSAGE+ " ADD COLUMN removed VARCHAR");

            db.execSQL("ALTER TABLE " + TABLE_USER+ " ADD COLUMN admin_by_hotel_id VARCHAR");

            // the room type is derived from the "general" column (index 3)
            Map<String, String> publicRoomIds = new HashMap<String, String>();
            // Every room id and its general value are collected into a map, and the cursor is
            // closed, before any row is updated. A read error is logged, and the update step then
            // uses whatever was collected.
            Cursor queryPublicRooms = db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM, null);
            try {
                if (queryPublicRooms.moveToFirst()) {
                    do {
                        String roomId = queryPublicRooms.getString(0);
                        String publicKey = queryPublicRooms.getString(3);
                        publicRoomIds.put(roomId, publicKey);
                    } while (queryPublicRooms.moveToNext());
                }
            }catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
            } finally {
                if ((queryPublicRooms != null) && (!queryPublicRooms.isClosed())) {
                    queryPublicRooms.close();
                }
            }

            // The same ContentValues instance is reused for every room and cleared at the start of
            // each pass.
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                Iterator<String> it = publicRoomIds.keySet().iterator();

                while (it.hasNext()) {
                    values.clear();
                    String next = it.next();
                    String publicKey = publicRoomIds.get(next);
                    // Rooms whose general value is null keep the column default of 0. The value
                    // "true" gives type 1, and any other text gives type 2.
                    if (publicKey == null) {
                        continue;
                    }
                    if (publicKey.equals("true")) {
                        values.put("type", 1L);
                    } else
                        values.put("type", 2L);
                    db.update(ChatDBHelper.TABLE_CHAT_ROOM, values, "id = ?", new String[]{next});
                }
                // This is reached only when every update succeeds. Without it, endTransaction does
                // not commit the type changes. Exceptions are logged rather than thrown.
                db.setTransactionSuccessful();
            }  catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
            }
            finally {
                db.endTransaction();
            }
        }
        // Adds the push, language and email settings to user, and three columns to chatroom.
        // no_secure defaults to 0 for existing rooms, matching the CREATE statement.
        if(oldVersion < 5 && newVersion > 4) {
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN push_enabled VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN push_enabled_room_ids VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN language VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN email VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN email_enabled_room_ids VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_CHAT_ROOM + " ADD COLUMN no_secure Long DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_CHAT_ROOM + " ADD COLUMN template_chat_room_id VARCHAR");
            db.execSQL("ALTER TABLE " + TABLE_CHAT_ROOM + " ADD COLUMN workingmode VARCHAR");
        }
    }

}
