/*
 * Keeps two SQLite tables behind one process-wide helper, each row holding a Gson JSON form of its
 * object: actionlog rows are appended in insertion order, and adstatistic rows are keyed by a
 * string. Ad statistics are written, read back as a whole map and removed key by key. Action logs
 * are only ever read all at once, passed to UserDb and then deleted up to the highest id read. The
 * first getInstance call must get a non-null context.
 */
package com.cyrotia.audioguide.data.couch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local cache of the user's action logs and ad statistics, kept as JSON rows until they are
 * handed on: action logs to UserDb, ad statistics to the server by AdStatisticsUploadTask.
 */
public class UserCacheDb extends SQLiteOpenHelper {

    private static UserCacheDb instance;
    private final Gson gson = new Gson();
    private final Context context;

    /**
     * Synchronized so that two threads cannot build two helpers. Only the first call uses its
     * context, and the application context is kept rather than the caller's.
     */
    public static synchronized UserCacheDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserCacheDb(context.getApplicationContext());
        }
        return instance;
    }

    private UserCacheDb(Context context) {
        super(context, "usercache.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE actionlog (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        // The key column is the primary key, so each key holds at most one statistic row.
        db.execSQL("CREATE TABLE adstatistic (key TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveActionLog(ActionLog log) {
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(log));
        getWritableDatabase().insert("actionlog", null, values);
    }

    public void saveAdStatistic(String key, AdvertisementStatistic statistic) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("json", gson.toJson(statistic));
        // CONFLICT_REPLACE turns a second save under the same key into an overwrite. Saving "a"
        // twice leaves one row with the latest JSON.
        getWritableDatabase().insertWithOnConflict("adstatistic", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Map<String, AdvertisementStatistic> getAdStatistic() {
        Map<String, AdvertisementStatistic> result = new HashMap<String, AdvertisementStatistic>();
        // try-with-resources closes the cursor even when Gson throws on a bad row.
        try (Cursor cursor = getReadableDatabase().query("adstatistic", new String[] { "key", "json" }, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), gson.fromJson(cursor.getString(1), AdvertisementStatistic.class));
            }
        }
        return result;
    }

    public void removeAdStatistic(String key) {
        getWritableDatabase().delete("adstatistic", "key = ?", new String[] { key });
    }

    /** Hands the cached action logs on to UserDb and clears them here. */
    public void moveTrackerDataToUserDb() {
        List<ActionLog> logs = new ArrayList<ActionLog>();
        long maxId = 0;
        // Ordering by id makes the last row read the highest id, which the delete below relies on.
        try (Cursor cursor = getReadableDatabase().query("actionlog", new String[] { "json", "id" }, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                logs.add(gson.fromJson(cursor.getString(0), ActionLog.class));
                maxId = cursor.getLong(1);
            }
        }
        // With no cached logs, UserDb is never called with an empty list.
        if (logs.isEmpty()) return;
        UserDb.getInstance(context).saveActionLog(logs);
        // Deleting by id <= maxId instead of clearing the table keeps any row inserted after the
        // read, because AUTOINCREMENT gives it a higher id. If ids 1 to 5 were read and 6 arrives
        // meanwhile, only 1 to 5 go.
        getWritableDatabase().delete("actionlog", "id <= ?", new String[] { String.valueOf(maxId) });
    }
}
