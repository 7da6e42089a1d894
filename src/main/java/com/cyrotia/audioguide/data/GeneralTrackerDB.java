/*
 * Keeps a local SQLite log of location points and uploads it in one batch. saveTracker() appends a
 * row and trims old ones. sendLocalDBToServer() reads every row into Tracker objects and posts
 * them inside a Journal; on HTTP 200, removeTrackersFromLocalDB() deletes the sent rows by their
 * tm key. All database work runs inside DB_LOCK, opens the writable database through
 * getmDatabase() and closes it afterwards, while a flag in AppData keeps uploads from overlapping.
 */
package com.cyrotia.audioguide.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferenceStore;
import app.util.Stringifier;

import crashlog.FileLogger;

public class GeneralTrackerDB {


    private static final String TAG = GeneralTrackerDB.class.getSimpleName();
    private static SQLiteGeneralTrackerHelper mDbHelper;
    /**
     * isInitialized() tests this field, not the helper, so the class counts as initialized only
     * while an opened database is held.
     */
    private static SQLiteDatabase mDatabase;
    private static PushHistoryDB phDb;
    private static final Object DB_LOCK = new Object();

    @SuppressLint("SimpleDateFormat")
    private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static{
        // This runs on class load, so AGApplication.instance must already be set when this class is first
        // used.
        init();
    }

    /**
     * Creates a single track table keyed by the millisecond timestamp tm, so two points with the
     * same tm cannot both be stored.
     */
    public static class SQLiteGeneralTrackerHelper extends SQLiteOpenHelper {
        private static final String SQL_CREATE_TABLE = "CREATE TABLE `track` ("
                + "`tm` BIGINT(20) NOT NULL PRIMARY KEY, "
                + "`tmend` BIGINT(20) DEFAULT NULL, "
                + "`lat` DOUBLE NOT NULL, "
                + "`lng` DOUBLE NOT NULL, "
                + "`type` VARCHAR(16) DEFAULT NULL, "
                + "`objectId` VARCHAR(255) DEFAULT NULL, "
                + "`title` TEXT DEFAULT NULL) ";

        public SQLiteGeneralTrackerHelper(Context context, String dbname) {
            super(context, dbname, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Routes downgrades to the empty onUpgrade, so opening a file with a higher version keeps
         * its data instead of throwing as the SQLiteOpenHelper default does.
         */
        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            onUpgrade(database, oldVersion, newVersion);
        }

        private static final int DATABASE_VERSION = 1;
    }

    /**
     * Runs only while a database is open. It closes and nulls both the database and the helper, so
     * the next getmDatabase() builds a fresh helper.
     */
    public static void cleanup() {
        if (isInitialized()) {
            mDatabase.close();
            mDatabase = null;
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    private static void closeMDatabase() {
        if (isInitialized() && mDatabase != null) mDatabase.close();
    }

    private static long getDbSize(SQLiteDatabase db) {
        if(db == null)return -1;
        return DatabaseUtils.queryNumEntries(db, "track");
    }

    /**
     * Reinitializes whenever no database is held, then opens the writable database and stores it
     * in mDatabase. Callers close it again with closeMDatabase().
     */
    private static SQLiteDatabase getmDatabase() {
        if(!isInitialized())init();
        return mDatabase = mDbHelper.getWritableDatabase();
    }

    public static void init() {
        if(isInitialized())return;
        // Constructing the helper opens nothing; the file is opened only by getWritableDatabase()
        // in getmDatabase().
        mDbHelper = new SQLiteGeneralTrackerHelper(AGApplication.instance, "gtdb.db");
        phDb = PushHistoryDB.getInstance();
    }

    public static boolean isInitialized() {
        return (mDatabase != null);
    }

    /**
     * Deletes only the rows whose tm, the primary key, equals the time of a sent tracker, so rows
     * added while the upload ran stay for the next upload.
     */
    private static void removeTrackersFromLocalDB(List<Tracker> list) {
        list.size();

        List<Long> ols = new ArrayList<Long>();
        for (Tracker tr : list) {
            ols.add(tr.getTime());
        }
        long batchSize = 22000;
        long steps = ols.size() / batchSize + ols.size() % batchSize > 0 ? 1 : 0;
        synchronized (DB_LOCK) {
        SQLiteDatabase db = getmDatabase();
        for (int i = 0; i < steps; i++) {
            // The times are joined into an IN list, so times 100 and 200 give "DELETE FROM track
            // WHERE tm IN (100, 200);".
            db.execSQL("DELETE FROM track WHERE tm IN ("
                    + TextUtils.join(", ", ols.subList((int) (i * batchSize), (int) Math.min((i + 1) * batchSize, ols.size()))) + ");");
            getDbSize(db);
        }
        closeMDatabase();
        }
    }

    public static void saveTracker(long tm, double lat, double lng, String title) {
        // tm, lat, lng, type, objectId
        ContentValues cv = new ContentValues();
        cv.put("tm", tm);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("type", Tracker.TYPE.general.name());
        // The title argument is stored in objectId, and the title and tmend columns are left NULL.
        cv.put("objectId", title);

        synchronized (DB_LOCK) {
        SQLiteDatabase db = getmDatabase();

        long max_records = 200;

        long rowId = db.insert("track", null, cv);
        // Trimming works by rowid order. With 200 records kept, inserting rowid 250 gives an
        // offset of 50, and the delete below removes rowids under 50 once the table holds more
        // than 200 rows.
        long offsetrowid = rowId - max_records;

        // keep only the most recent records
        if(offsetrowid > 0) {
            Cursor cursor = null;
            try {
                // A failure here is logged and the new row stays; the finally block closes the
                // cursor.
                cursor = getmDatabase().rawQuery(
                        "select rowid from 'track'", null);

                if (cursor.getCount() > max_records) {
                    db.delete("track"," rowid < ?", new String[]{ offsetrowid + ""});
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!",e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        closeMDatabase();
        }
    }

    /**
     * While another upload runs, the AppData flag makes this return at once. The finally block
     * resets the flag on every exit path, including the early returns for an empty login or an
     * empty table.
     */
    public static synchronized void sendLocalDBToServer() {
        if (AppData.getInstance().isGeneralTrackersRefreshing()) return;
        AppData.getInstance().setGeneralTrackersRefreshing(true);
        try {
            if (HotelInfoPreferences.getLogin().isEmpty()) return;
            ArrayList<Tracker> output = new ArrayList<Tracker>();
            synchronized (DB_LOCK) {
            Cursor cursor = getmDatabase().rawQuery("select * from 'track'",
                    null);
            if(cursor.getCount()==0){
                cursor.close();
                closeMDatabase();
                return;
            }

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Tracker tr = new Tracker();
                    tr.setTime(cursor.getLong(cursor.getColumnIndex("tm")));
                    tr.setEnd(cursor.getLong(cursor.getColumnIndex("tmend")));
                    tr.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    tr.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    tr.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    // Type names are read back with valueOf, so a stored type that is not a
                    // Tracker.TYPE constant throws here.
                    tr.setType(Tracker.TYPE.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
                    tr.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
                    output.add(tr);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            closeMDatabase();
            }

            Stringifier stringifier = new Stringifier() {
                @Override
                public String toStringCmd(Object tracker) {
                    return GeneralTrackerDB.trackerToString((Tracker) tracker);
                }
            };
            if (output.size() != 0) {
                StringBuilder sb = new StringBuilder(
                        stringifier.toStringCmd(output.get(0)).length() * output.size());
                for (Tracker tr : output) {
                    sb.append(stringifier.toStringCmd(tr));
                }
            }

            Journal journ = new Journal();
            // The journal ID joins a fixed prefix with the destination ID read from
            // PreferenceStore.
            journ.setId("general_" +
                    PreferenceStore.instance.getDestinationIdOrEmpty()
            );
            journ.setTrackersList(output);

            String sourceStr = "https://guide.example/rest/datapub/savetracks";
            ResponseData response = HttpRequestHelper.sendPostRequest(sourceStr,
                    UserDb.getDataBox(journ));
            String resp = response.toString();

            // Only a 200 response deletes the sent rows; any other code keeps them for the next
            // call.
            if (response.getCode() == 200) {
                removeTrackersFromLocalDB(output);
            } else {
                FileLogger.logError(TAG, "Response code from server is not ok.");
            }
        }
        finally {
            AppData.getInstance().setGeneralTrackersRefreshing(false);
        }
    }

    /**
     * Formats one tracker as readable text, such as "time=..., lat=..., lng=...". The time is
     * rendered in the default time zone, the type by its enum name, and the other fields as
     * stored; a null tracker gives "null".
     */
    private static String trackerToString(Tracker object) {
        if (object == null) return "null";

        StringBuilder s = new StringBuilder(80);
        long time = object.getTime();
        Calendar tcal = Calendar.getInstance(Locale.getDefault());
        tcal.setTimeInMillis(time);
        s.append("time=");
        s.append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS ZZZZ")
                .format(tcal.getTime()));
        s.append(", lat=");
        s.append(object.getLat());
        s.append(", lng=");
        s.append(object.getLng());
        s.append(", type=");
        s.append(object.getType().name());
        s.append(", objectId=");
        s.append(object.getObjectId());
        s.append(", title=");
        s.append(object.getTitle());
        s.append(", end=");
        s.append(object.getEnd());
        return s.toString();
    }

};
