/*
 * Keeps a local SQLite store of comments, journals, tracker tracks, visited and deleted dates,
 * object estimations and text resources, all reached through one lazily created shared instance.
 * Most public methods first reopen the shared _db handle if it is null or closed, run CREATE TABLE
 * IF NOT EXISTS for each table they touch, and then read or write with parameterised queries.
 * Writes follow one pattern: look the row up by primary key, insert it when absent, otherwise
 * update it and treat zero changed rows as an error; writes of a header plus its children run in
 * one transaction so a failure rolls back both. Reads rebuild model objects from cursor columns by
 * index, so those indices must match the column order of the create statements. Every value,
 * numbers and flags included, is stored as a string, with booleans as "true" or "false".
 */
package com.cyrotia.audioguide.data.sqllite;

import util.StringUtils;

import app.monitor.AppState;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Journal;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.couch.data.TrackersContainer;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;

import app.guide.model.PoiMapItem;

import crashlog.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance owns the database handle; the constructor is private, so callers always go through
 * getInstance.
 */
public class CommentDB {
    /**
     * Tag passed to FileLogger with every exception that a method logs.
     */
    private static String TAG = "CommentDB";

    /**
     * Synchronised so that two threads making the first call at once still create only one
     * instance; creating it opens the database through the field initialisers, so the first call
     * does disk work.
     */
    public static synchronized CommentDB getInstance() {
        if (instance == null) {
            instance = new CommentDB();
        }

        return instance;
    }

    /**
     * Empty because the field initialisers and the instance initializer block below run as part of
     * construction and already open the database.
     */
    private CommentDB() {
    }

    // table names
    private static final String TABLE_COMMENT_HEADER = "commentheader";
    /**
     * Child tables point at their parent through a plain text column with no foreign key
     * constraint, so removing a parent does not remove its children; the delete methods below
     * remove children by hand first.
     */
    private static final String TABLE_COMMENT_ITEM = "commentitem";

    private static final String TABLE_DATES = "dates";
    private static final String TABLE_DATES_CONTAINER = "datescontainer";

    private static final String TABLE_DATES_DELETED = "datesdeleted";
    private static final String TABLE_DATES_DELETED_CONTAINER = "datesdeletedcontainer";

    private static final String TABLE_JOURNAL = "journal";
    private static final String TABLE_TRACKER_CONTAINER = "trackercontainer";
    private static final String TABLE_TRACKER = "tracker";

    private static final String TABLE_ESTIMATION_HEADER = "estimationheader";
    private static final String TABLE_ESTIMATION_ITEM = "estimationitem";

    private static final String TABLE_TEXT_RES = "textres";

    // common column names
    private static final String KEY_PK_ID = "id";
    //comment header columns
    private static final String COLUMN_WHOLE_DOC_SYNC = "wholeDocSync";
    /**
     * Shared by the comment header, both date container tables, the journal table and the
     * estimation header table.
     */
    private static final String COLUMN_USER_ID = "userId";

    // comment item columns
    private static final String KEY_FK_COMMENT_HEADER_ID = "commentHeaderId";
    /**
     * Coordinates, time and flags in the comment item table are all VARCHAR; numbers are written
     * by string concatenation and parsed back with Long.parseLong or Double.parseDouble when read.
     */
    private static final String COLUMN_DEVICE_ID = "deviceId";
    private static final String COLUMN_EXT_ID = "extId";
    private static final String COLUMN_JOURNAL_ID = "journalId";
    private static final String COLUMN_LAT = "lat";
    private static final String COLUMN_LNG = "lng";
    private static final String COLUMN_TIME = "time";
    /**
     * This constant, COLUMN_TRACKER_TYPE and COLUMN_TYPE all name the same column "type"; each is
     * used only for its own table, so they can be swapped in SQL without effect.
     */
    private static final String COLUMN_COMMENT_TYPE = "type";
    private static final String COLUMN_OBJECT_ID = "objectId";
    private static final String COLUMN_FILE_NAME = "fileName";
    /**
     * Holds "true" or "false"; readers treat anything other than the exact text "true" as false,
     * and several queries filter on the literal 'false'.
     */
    private static final String COLUMN_DELETED_BY_USER = "deletedByUser";
    private static final String COLUMN_SYNC = "sync";

    // dates container columns
    private static final String COLUMN_DESTINATION_ID = "destinationId";
    // dates for container columns
    private static final String KEY_FK_DATES_CONTAINER_ID = "datesContainerId";
    /**
     * Used by the dates tables, the journal table and the estimation header table; it holds a
     * number written as text.
     */
    private static final String COLUMN_DATE = "date";

    // dates deleted for container columns
    private static final String KEY_FK_DATES_DELETED_CONTAINER_ID = "datesDeletedContainerId";

    // journal and estimation header columns
    private static final String COLUMN_STAY_ID = "stayId";
    /**
     * The journal's objectId is written into this column and read back from index 4 into objectId
     * again.
     */
    private static final String COLUMN_HOTEL_ID = "hotelId";
    private static final String COLUMN_STATUS = "status";

    // tracker columns
    private static final String KEY_FK_TRACKER_CONTAINER_ID = "trackerContainerId";
    /**
     * Named endOfTrack in SQL; it receives the tracker's end value as text.
     */
    private static final String COLUMN_END = "endOfTrack";
    private static final String COLUMN_TRACKER_TYPE = "type";
    private static final String COLUMN_TITLE = "title";

    // estimation item columns
    private static final String KEY_FK_ESTIMATION_HEADER_ID = "estimationHeaderId";
    private static final String COLUMN_QUESTION_ID = "questionId";
    private static final String COLUMN_ESTIMATE = "estimate";

    // text resources columns
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TEXT_1 = "text1";
    private static final String COLUMN_TEXT_2 = "text2";

    // Table Create Statements
    // commentheader table create statement
    private static final String CREATE_TABLE_COMMENT_HEADER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COMMENT_HEADER + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR"
            + ");";
    // commentitem table create statement
    private static final String CREATE_TABLE_COMMENT_ITEM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COMMENT_ITEM + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_EXT_ID + " VARCHAR, "
            + COLUMN_JOURNAL_ID + " VARCHAR, "
            + COLUMN_LAT + " VARCHAR, "
            + COLUMN_LNG + " VARCHAR, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_COMMENT_TYPE + " VARCHAR, "
            + COLUMN_OBJECT_ID + " VARCHAR, "
            + COLUMN_FILE_NAME + " VARCHAR, "
            + COLUMN_DELETED_BY_USER + " VARCHAR, "
            + COLUMN_SYNC + " VARCHAR"
            + ");";

    // datescontainer table create statement
    private static final String CREATE_TABLE_DATES_CONTAINER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES_CONTAINER + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_DESTINATION_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR"
            + ");";
    // dates table create statement
    private static final String CREATE_TABLE_DATES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR"
            + ");";

    // datesdeletedcontainer table create statement
    private static final String CREATE_TABLE_DATES_DELETED_CONTAINER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES_DELETED_CONTAINER + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_DESTINATION_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR"
            + ");";
    // datesdeleted table create statement
    private static final String CREATE_TABLE_DATES_DELETED = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES_DELETED + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_DATES_DELETED_CONTAINER_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR"
            + ");";

    // journal table create statement
    private static final String CREATE_TABLE_JOURNAL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_JOURNAL + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_EXT_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR, "
            + COLUMN_DESTINATION_ID + " VARCHAR, "
            + COLUMN_HOTEL_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR, "
            + COLUMN_DELETED_BY_USER + " VARCHAR, "
            + COLUMN_SYNC + " VARCHAR"
            + ");";

    // trackercontainer table create statement
    private static final String CREATE_TABLE_TRACKER_CONTAINER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKER_CONTAINER + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_JOURNAL_ID + " VARCHAR, "
            + COLUMN_SYNC + " VARCHAR"
            + ");";
    // tracker table create statement
    private static final String CREATE_TABLE_TRACKER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKER + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_END + " VARCHAR, "
            + COLUMN_LAT + " VARCHAR, "
            + COLUMN_LNG + " VARCHAR, "
            + COLUMN_TRACKER_TYPE + " VARCHAR, "
            + COLUMN_OBJECT_ID + " VARCHAR, "
            + COLUMN_TITLE + " VARCHAR"
            + ");";

    // estimationheader table create statement
    private static final String CREATE_TABLE_ESTIMATION_HEADER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ESTIMATION_HEADER + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_STAY_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR, "
            + COLUMN_OBJECT_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR, "
            + COLUMN_STATUS + " VARCHAR"
            + ");";
    // estimationitem table create statement
    private static final String CREATE_TABLE_ESTIMATION_ITEM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ESTIMATION_ITEM + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_ESTIMATION_HEADER_ID + " VARCHAR, "
            + COLUMN_QUESTION_ID + " VARCHAR, "
            + COLUMN_ESTIMATE + " VARCHAR"
            + ");";

    // textres table create statement
    private static final String CREATE_TABLE_TEXT_RES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TEXT_RES + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_TYPE + " VARCHAR, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_TEXT_1 + " VARCHAR, "
            + COLUMN_TEXT_2 + " VARCHAR"
            + ");";

    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static CommentDB instance = null;
    private static final String DATABASE_NAME = "myguidecommentsdb";
    /**
     * Evaluated once when the class is initialised, so a storage path that changes later is not
     * seen by isDBFileExist.
     */
    private static final String PATH = AppState.getStoragePath() + File.separator;
    /**
     * Within this class only isDBFileExist reads this full name; opening the database goes through
     * the helper.
     */
    private static final String DATABASE_FULL_NAME = StringUtils.join(PATH, DATABASE_NAME + ".sqlite");
    /**
     * Shared by every method; a method that finds it null or closed replaces it with a fresh
     * writable handle from the helper.
     */
    private SQLiteDatabase _db = null;
    /**
     * Must be declared before the initializer block below, because Java runs field initialisers
     * and initializer blocks in text order; moving the block above this line would use a null
     * helper.
     */
    private CommentDBHelper dbHelper = new CommentDBHelper(AGApplication.instance);

    {
        // Opens a writable handle as the instance is built, so later methods normally find _db
        // already open.
        _db = dbHelper.getWritableDatabase();
    }

    public static boolean isDBFileExist() {
        // Checks only whether the file exists at the computed path; it neither opens nor creates
        // the database.
        File f = new File(DATABASE_FULL_NAME);
        return f.exists();
    }

    // insert methods

    private void insertCommentHeader(String id, String wholeDocSync, String userId) {
        // The user id column is written as an empty string whatever userId holds; if wholeDocSync
        // is null the column is left out and the new row stores NULL there.
        ContentValues v = createContentValuesForCommentHeader(id, wholeDocSync, "", true);
        // insertOrThrow throws an SQLException when the primary key already exists, which is why
        // callers look the id up first.
        _db.insertOrThrow(TABLE_COMMENT_HEADER, null, v);
    }

    /**
     * Writes a comment header and, when given, one comment item as a single unit; the item is
     * linked to the header through the header id, and any failure is logged, rethrown and rolled
     * back.
     */
    public void insertOrUpdateCommentHeaderAndItem(String id, String wholeDocSync, Comment comment) throws Exception {
        // Reopen the shared handle here, because the private helpers called inside the transaction
        // use _db as it is.
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            // begin transaction
            _db.beginTransaction();

            // The header goes first so that the item written next already has its header row
            // inside the same transaction; the user id passed is always an empty string.
            insertOrUpdateCommentHeader(id, wholeDocSync, "");

            String commentHeaderId = id;
            // With a null comment only the header is inserted or updated, and the transaction
            // still commits.
            if (comment != null) {
                // Coordinates and date become text by concatenation, for example a latitude of 1.5
                // becomes "1.5"; a null location throws here, which ends in the catch below and a
                // rollback.
                String lat = comment.getLocation().getLat() + "";
                String lng = comment.getLocation().getLng() + "";
                String time = comment.getDate() + "";
                // The mime type's value is stored in the item's type column; a null mime type
                // throws and rolls back the header write as well.
                String mimeType = comment.getMimeType().getValue();
                // Flags are stored as the literal strings "true" and "false", matching what the
                // read methods compare against.
                String sync = comment.isSync() ? "true" : "false";
                String deletedByUser = comment.isDeletedByUser() ? "true" : "false";

                insertOrUpdateCommentItem(comment.getId(), commentHeaderId, comment.getDeviceId(), comment.getExtId(), comment.getJournalId(),
                        lat, lng, time, mimeType, comment.getObjectId(), comment.getFileName(), deletedByUser, sync);
            }

            // Only after this call does endTransaction in the finally block commit; any exception
            // before it leaves the flag unset and both writes are rolled back.
            _db.setTransactionSuccessful();
        } catch (Exception e) {
            // Logged and then rethrown so the caller still sees the failure; the finally block
            // rolls the transaction back.
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);

            throw e;
        } finally {
            // end transaction
            _db.endTransaction();
        }
    }

    private void insertCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId,
                                   String lat, String lng, String time, String type, String objectId, String fileName,
                                   String deletedByUser, String sync) {
        // The item id goes in as the primary key; every other value is copied unchanged into its
        // column.
        ContentValues v = createContentValuesForCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng,
                time, type, objectId, fileName, deletedByUser, sync, true);
        _db.insertOrThrow(TABLE_COMMENT_ITEM, null, v);
    }

    private void insertDatesContainer(String id, String destinationId, String deviceId, String userId) {
        // Inserts a new dates container row; a duplicate id throws from insertOrThrow.
        ContentValues v = createContentValuesForDatesContainer(id, destinationId, deviceId, userId, true);
        _db.insertOrThrow(TABLE_DATES_CONTAINER, null, v);
    }

    private void insertDate(String id, String datesContainerId, String date) {
        // Inserts one date row linked to its container through the container id column.
        ContentValues v = createContentValuesForDates(id, datesContainerId, date, true);
        _db.insertOrThrow(TABLE_DATES, null, v);
    }

    private void insertDatesDeletedContainer(String id, String destinationId, String deviceId, String userId) {
        // Same layout as the dates container but written to the deleted-dates container table.
        ContentValues v = createContentValuesForDatesDeletedContainer(id, destinationId, deviceId, userId, true);
        _db.insertOrThrow(TABLE_DATES_DELETED_CONTAINER, null, v);
    }

    private void insertDateDeleted(String id, String datesDeletedContainerId, String date) {
        // Inserts one deleted-date row linked to its deleted-dates container.
        ContentValues v = createContentValuesForDatesDeleted(id, datesDeletedContainerId, date, true);
        _db.insertOrThrow(TABLE_DATES_DELETED, null, v);
    }

    private void insertJournal(String id, String exdId, String userId, String destinationId, String hotelId, String deviceId, String date,
                               String deletedByUser, String sync) {
        // The hotelId argument fills the hotelId column, which is where the journal's objectId is
        // kept.
        ContentValues v = createContentValuesForJournal(id, exdId, userId, destinationId, hotelId, deviceId, date,
                deletedByUser, sync, true);
        _db.insertOrThrow(TABLE_JOURNAL, null, v);
    }

    private void insertTrackerContainer(String id, String deviceId, String journalId, String sync) {
        // Inserts a tracker container row; callers check for an existing id first.
        ContentValues v = createContentValuesForTrackerContainer(id, deviceId, journalId, sync, true);
        _db.insertOrThrow(TABLE_TRACKER_CONTAINER, null, v);
    }

    private void insertTracker(String id, String trackerContainerId, String time, String end, String lat,
                               String lng, String type, String objectId, String title) {
        // Inserts one tracker row; the time argument is the track map key and is what later
        // lookups match on.
        ContentValues v = createContentValuesForTracker(id, trackerContainerId, time, end, lat, lng, type, objectId, title, true);
        _db.insertOrThrow(TABLE_TRACKER, null, v);
    }

    private void insertEstimationHeader(String id, String stayId, String userId, String objectId, String date, String status) {
        // Inserts an estimation header row keyed by the given id.
        ContentValues v = createContentValuesForEstimationHeader(id, stayId, userId, objectId, date, status, true);
        _db.insertOrThrow(TABLE_ESTIMATION_HEADER, null, v);
    }

    private void insertEstimationItem(String id, String estimationHeaderId, String questionId, String estimate) {
        // Inserts one answer row linked to its estimation header.
        ContentValues v = createContentValuesForEstimationItem(id, estimationHeaderId, questionId, estimate, true);
        _db.insertOrThrow(TABLE_ESTIMATION_ITEM, null, v);
    }

    private void insertTextResource(String id, String type, String title, String text1, String text2) {
        // The arguments are passed in a shifted order: an empty string fills the helper's text2
        // slot and the caller's text2 goes into its last parameter, which picks between writing
        // title and text1.
        ContentValues v = createContentValuesForTextResources(id, type, title, text1, "", true, text2);
        _db.insertOrThrow(TABLE_TEXT_RES, null, v);
    }

    //insert/update methods

    private void insertOrUpdateCommentHeader(String id, String wholeDocSync, String userId) throws Exception {
        // Private helper that runs only inside the transaction of
        // insertOrUpdateCommentHeaderAndItem, so it does not reopen _db itself.
        Cursor c = null;
        try {
            // Creates the table if needed so the lookup below cannot fail on a fresh database.
            _db.execSQL(CREATE_TABLE_COMMENT_HEADER);
            c = _db.rawQuery("select * from " + TABLE_COMMENT_HEADER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            // The id is the primary key, so the count is 0 or 1; zero rows means insert, one row
            // means update.
            if (c == null || c.getCount() == 0) {
                insertCommentHeader(id, wholeDocSync, userId);
            } else if (c.getCount() == 1) {
                // An update that changes zero rows is turned into an exception, which the calling
                // transaction turns into a rollback.
                if (updateCommentHeader(id, wholeDocSync, userId) == 0) {
                    throw new Exception("Failed update comment header: " + id);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void insertOrUpdateCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId,
                                           String lat, String lng, String time, String type, String objectId, String fileName,
                                           String deletedByUser, String sync) throws Exception {
        // Same lookup, then insert or update as for the header, but for a single comment item
        // keyed by its own id.
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            c = _db.rawQuery("select * from " + TABLE_COMMENT_ITEM + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng, time, type,
                        objectId, fileName, deletedByUser, sync);
            } else if (c.getCount() == 1) {
                if (updateCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng, time, type,
                        objectId, fileName, deletedByUser, sync) == 0) {
                    // A zero-row update aborts the surrounding transaction through this exception.
                    throw new Exception("Failed update comment item: " + id);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inserts the container only when its id is absent; an existing row is left unchanged, not
     * updated. There is no catch block, so database errors reach the caller.
     */
    public void insertDatesContainerIfNotExist(String id, String destinationId, String deviceId, String userId) {
        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES_CONTAINER);
            c = _db.rawQuery("select * from " + TABLE_DATES_CONTAINER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertDatesContainer(id, destinationId, deviceId, userId);
            } else if (c.getCount() == 1) {
                // do nothing
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inserts the date row only when its id is absent; existing rows are kept as they are and
     * errors propagate to the caller.
     */
    public void insertDateIfNotExist(String id, String datesContainerId, String date) {
        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES);
            c = _db.rawQuery("select * from " + TABLE_DATES + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertDate(id, datesContainerId, date);
            } else if (c.getCount() == 1) {
                // do nothing
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same insert-if-absent rule as insertDatesContainerIfNotExist, but any exception is logged
     * and swallowed, so the caller cannot tell whether the row was written.
     */
    public void insertDatesDeletedContainerIfNotExist(String id, String destinationId, String deviceId, String userId) {
        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES_DELETED_CONTAINER);
            c = _db.rawQuery("select * from " + TABLE_DATES_DELETED_CONTAINER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertDatesDeletedContainer(id, destinationId, deviceId, userId);
            } else if (c.getCount() == 1) {
                // do nothing
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inserts a deleted-date row only when its id is absent; failures are logged and swallowed.
     */
    public void insertDatesDeletedIfNotExist(String id, String datesDeletedContainerId, String date) {
        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES_DELETED);
            c = _db.rawQuery("select * from " + TABLE_DATES_DELETED + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertDateDeleted(id, datesDeletedContainerId, date);
            } else if (c.getCount() == 1) {
                // do nothing
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores a tracker container and its track points in one transaction; the container is
     * inserted or updated, while each point is only inserted when no stored point has a matching
     * time prefix.
     */
    public void insertOrUpdateTrackerContainerWithTracks(String id, String deviceId, String journalId, String sync, Map<String, Tracker> track) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            // begin transaction
            _db.beginTransaction();

            // The container is written first so that its track rows, which carry its id, land in
            // the same transaction.
            insertOrUpdateTrackerContainer(id, deviceId, journalId, sync);

            // A null or empty map writes only the container.
            if (track == null || track.isEmpty()) {
                // do nothing
            } else {
                for (String key : track.keySet()) {
                    // A null value in the map makes the calls below throw, which rolls back the
                    // whole transaction.
                    Tracker tracker = track.get(key);
                    // Each tracker row id joins the container id and the map key; for container
                    // "j1" and key "123456" the row id is "j1-123456".
                    String trackerId = id + "-" + key;
                    String type = tracker.getType() == null ? null : tracker.getType().toString();
                    // The map key goes into the time column and the tracker's own end, lat and lng
                    // values are stored as concatenated text; a null type is stored as NULL.
                    insertOrUpdateTracker(trackerId, id, key, tracker.getEnd() + "", tracker.getLat() + "",
                            tracker.getLng() + "", type, tracker.getObjectId(), tracker.getTitle());

                }
            }

            _db.setTransactionSuccessful();
        } catch (Exception e) {
            // Rethrown as is; the try block throws no checked exception, so the method needs no
            // throws clause, and endTransaction rolls back.
            throw e;
        } finally {
            // end transaction
            _db.endTransaction();
        }
    }

    /**
     * Private helper used inside the caller's transaction; it inserts a missing container or
     * updates an existing one.
     */
    private void insertOrUpdateTrackerContainer(String id, String deviceId, String journalId, String sync) {
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_TRACKER_CONTAINER);
            c = _db.rawQuery("select * from " + TABLE_TRACKER_CONTAINER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertTrackerContainer(id, deviceId, journalId, sync);
            } else if (c.getCount() == 1) {
                if (updateTrackerContainer(id, deviceId, journalId, sync) == 0) {
                    throw new Exception("Failed update tracker container: " + id);
                }
            }
        } catch (Throwable td) {
            // rethrowUnchecked lets the checked Exception raised for a zero-row update leave a
            // method that declares none, so the caller's transaction rolls back.
            throw CommentDB.<RuntimeException>rethrowUnchecked(td);
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Insert-only despite its name: an existing match is never updated, and the row is skipped.
     */
    private void insertOrUpdateTracker(String id, String trackerContainerId, String time, String end, String lat,
                                       String lng, String type, String objectId, String title) {
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_TRACKER);
            // Drops the last three characters of the key to build a LIKE prefix; key "123456"
            // gives "123", so the query matches any stored time starting with "123" in any
            // container. A key shorter than three characters makes substring throw.
            String timePrefix = time.substring(0, time.length() - 3);
            c = _db.rawQuery("select * from " + TABLE_TRACKER + " where " + COLUMN_TIME + " like ?", new String[]{timePrefix + "%"});
            // No time starting with that prefix: the point is new and is inserted.
            if (c == null || c.getCount() == 0) {
                insertTracker(id, trackerContainerId, time, end, lat, lng, type, objectId, title);
            } else if (c.getCount() >= 1) {
                // do nothing
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    public void insertOrUpdateJournal(Journal journal) throws Exception{
        // Flags become "true" or "false" text before delegating.
        String deletedByUser = journal.isDeletedByUser() ? "true" : "false";
        String sync = journal.isSync() ? "true" : "false";

        // The journal's objectId is passed as hotelId and the date is turned into text by
        // concatenation.
        insertOrUpdateJournal(journal.getId(), journal.getExtId(), journal.getUserId(), journal.getDestinationId(),
                journal.getObjectId(), journal.getDeviceId(), journal.getDate() + "", deletedByUser, sync);
    }


    /**
     * Unlike most public methods this one neither reopens _db nor opens a transaction, so it
     * relies on the handle being open already.
     */
    public void insertOrUpdateJournal(String id, String exdId, String userId, String destinationId, String hotelId,
                                      String deviceId, String date, String deletedByUser,String sync) throws Exception{
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_JOURNAL);
            c = _db.rawQuery("select * from " + TABLE_JOURNAL + " where " + KEY_PK_ID + " = ?", new String[]{id});
            // The id is the primary key, so zero rows means insert and one row means update.
            if (c == null || c.getCount() == 0) {
                insertJournal(id, exdId, userId, destinationId, hotelId, deviceId, date, deletedByUser, sync);
            } else if (c.getCount() == 1) {
                if (updateJournal(id, exdId, userId, destinationId, hotelId, deviceId, date, deletedByUser, sync) == 0) {
                    // A zero-row update surfaces to the caller as an exception.
                    throw new Exception("Failed update journal: " + id);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Changes only the status column of the estimation header whose primary key equals
     * forObjectId; no match changes nothing. The table is not created here, so on a database
     * without it the update fails and is only logged.
     */
    public void setEstimationStatus(String forObjectId, String status) {
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            ContentValues values = new ContentValues();
            values.put(COLUMN_STATUS, status);
            String clause = KEY_PK_ID + " = ?";
            _db.update(TABLE_ESTIMATION_HEADER, values, clause, new String[]{forObjectId});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    /**
     * Rebuilds one journal from its row, or returns null when the id is absent or any read fails.
     */
    public Journal getJournal(String id) {
        Cursor c = null;
        Journal journal = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_JOURNAL);
            c = _db.rawQuery("select * from " + TABLE_JOURNAL + " where " + KEY_PK_ID + " = ?", new String[]{id});
            // The id is the primary key, so anything but exactly one row means the journal is
            // absent.
            if (c != null && c.getCount() == 1) {
                journal = new Journal();
                c.moveToFirst();

                // Indices follow the journal create statement: id, extId, userId, destinationId,
                // hotelId, deviceId, date, deletedByUser, sync.
                journal.setId(c.getString(0));
                journal.setExtId(c.getString(1));
                journal.setUserId(c.getString(2));
                journal.setDestinationId(c.getString(3));
                // Index 4 is the hotelId column, which holds the objectId written by
                // insertOrUpdateJournal(Journal).
                journal.setObjectId(c.getString(4));
                journal.setDeviceId(c.getString(5));
                // A null or non-numeric date throws, which ends in the catch below and a null
                // result.
                journal.setDate(Long.parseLong(c.getString(6)));

                String deletedByUser = c.getString(7);
                // Only the exact text "true" sets the flag; null or any other value gives false.
                if (deletedByUser != null && deletedByUser.equals("true")) {
                    journal.setDeletedByUser(true);
                } else {
                    journal.setDeletedByUser(false);
                }

                String sync = c.getString(8);
                if (sync != null && sync.equals("true")) {
                    journal.setSync(true);
                } else {
                    journal.setSync(false);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);

            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return journal;
    }

    /**
     * Stores an estimation header and its answers in one transaction; each answer row id is the
     * header id, a dash and the question key, so header "s1" with question "q7" gives "s1-q7".
     */
    public void insertOrUpdateEstimation(String id, String stayId, String userId, String objectId, String date, String status, HashMap<String, String> estimations) throws Exception {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            // begin transaction
            _db.beginTransaction();

            // The header is written first so the answers below share its transaction.
            insertOrUpdateEstimationHeader(id, stayId, userId, objectId, date, status);

            // A null or empty map writes only the header.
            if (estimations == null || estimations.isEmpty()) {
                // do nothing
            } else {
                for (String key : estimations.keySet()) {
                    // Writing the same question again updates the existing answer row instead of
                    // adding another one.
                    insertOrUpdateEstimationItem(id + "-" + key, id, key, estimations.get(key));

                }
            }

            _db.setTransactionSuccessful();
        } catch (Exception e) {
            // Rethrown so the caller sees the failure; endTransaction in the finally block rolls
            // back both header and answers.
            throw e;
        } finally {
            // end transaction
            _db.endTransaction();
        }
    }

    /**
     * Private helper run inside insertOrUpdateEstimation's transaction; insert when absent, update
     * when present.
     */
    private void insertOrUpdateEstimationHeader(String id, String stayId, String userId, String objectId, String date, String status) throws Exception {
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_ESTIMATION_HEADER);
            c = _db.rawQuery("select * from " + TABLE_ESTIMATION_HEADER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertEstimationHeader(id, stayId, userId, objectId, date, status);
            } else if (c.getCount() == 1) {
                if (updateEstimationHeader(id, stayId, userId, objectId, date, status) == 0) {
                    // A zero-row update aborts the surrounding transaction.
                    throw new Exception("Failed update estimation header for object: " + objectId + " and stay: " + stayId);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inserts or updates one answer row keyed by its combined id.
     */
    private void insertOrUpdateEstimationItem(String id, String estimationHeaderId, String questionId, String estimate) throws Exception {
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_ESTIMATION_ITEM);
            c = _db.rawQuery("select * from " + TABLE_ESTIMATION_ITEM + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c == null || c.getCount() == 0) {
                insertEstimationItem(id, estimationHeaderId, questionId, estimate);
            } else if (c.getCount() == 1) {
                if (updateEstimationItem(id, estimationHeaderId, questionId, estimate) == 0) {
                    throw new Exception("Failed update estimation item: " + questionId + " for header: " + estimationHeaderId);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Does not reopen _db and does not use a transaction, so it relies on the handle being open
     * already.
     */
    public void insertOrUpdateTextResource(String id, String type, String title, String text1, String text2) throws Exception {
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_TEXT_RES);
            c = _db.rawQuery("select * from " + TABLE_TEXT_RES + " where " + KEY_PK_ID + " = ?", new String[]{id});
            // Primary key lookup: insert when absent, update when present, and a zero-row update
            // raises an exception.
            if (c == null || c.getCount() == 0) {
                insertTextResource(id, type, title, text1, text2);
            } else if (c.getCount() == 1) {
                if (updateTextResource(id, type, title, text1, text2) == 0) {
                    throw new Exception("Failed update text resource: " + id);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // update methods
    private long updateCommentHeader(String id, String wholeDocSync, String userId) {
        // The primary key is left out of the values because the row is found through the where
        // clause; unlike the insert path, the userId argument is written.
        ContentValues v = createContentValuesForCommentHeader(id, wholeDocSync, userId, false);
        String clause = KEY_PK_ID + " = ?";
        // Returns the number of rows changed; callers treat 0 as a failed update.
        return _db.update(TABLE_COMMENT_HEADER, v, clause, new String[]{id});
    }

    private long updateCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId,
                                   String lat, String lng, String time, String type, String objectId, String fileName,
                                   String deletedByUser, String sync) {
        // All columns except the id are overwritten with the given values, nulls included.
        ContentValues v = createContentValuesForCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng,
                time, type, objectId, fileName, deletedByUser, sync, false);
        String clause = KEY_PK_ID + " = ?";
        return _db.update(TABLE_COMMENT_ITEM, v, clause, new String[]{id});
    }

    /**
     * Sets only the extId column of one comment item; execSQL reports no row count, so a missing
     * item id changes nothing and raises no error. Errors are logged and rethrown.
     */
    public void updateExtIdForCommentItem(String itemId, String extId) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            String sql = "UPDATE " + TABLE_COMMENT_ITEM + " SET " + COLUMN_EXT_ID + " = ?" +
                    " WHERE " + KEY_PK_ID + " = ?";
            _db.execSQL(sql, new Object[]{extId, itemId});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        }
    }

    private long updateJournal(String id, String exdId, String userId, String destinationId, String hotelId, String deviceId,
                               String date, String deletedByUser, String sync) {
        ContentValues v = createContentValuesForJournal(id, exdId, userId, destinationId, hotelId, deviceId, date,
                deletedByUser, sync, false);
        String clause = KEY_PK_ID + " = ?";
        return _db.update(TABLE_JOURNAL, v, clause, new String[]{id});
    }

    /**
     * Public but does not reopen _db; it overwrites device id, journal id and sync of the
     * container matched by primary key and returns the changed row count.
     */
    public long updateTrackerContainer(String id, String deviceId, String journalId, String sync) {
        ContentValues v = createContentValuesForTrackerContainer(id, deviceId, journalId, sync, false);
        String clause = KEY_PK_ID + " = ?";
        return _db.update(TABLE_TRACKER_CONTAINER, v, clause, new String[]{id});
    }

    /**
     * Matches rows on the exact time column rather than the id, so it changes every tracker with
     * that time in any container.
     */
    private long updateTracker(String id, String trackerContainerId, String time, String end, String lat,
                               String lng, String type, String objectId, String title) {
        ContentValues v = createContentValuesForTracker(id, trackerContainerId, time, end, lat, lng, type, objectId, title, false);
        String clause = COLUMN_TIME + " = ?";
        return _db.update(TABLE_TRACKER, v, clause, new String[]{time});
    }

    private long updateEstimationHeader(String id, String stayId, String userId, String objectId, String date, String status) {
        ContentValues v = createContentValuesForEstimationHeader(id, stayId, userId, objectId, date, status, false);
        String clause = KEY_PK_ID + " = ?";
        return _db.update(TABLE_ESTIMATION_HEADER, v, clause, new String[]{id});
    }

    private long updateEstimationItem(String id, String estimationHeaderId, String questionId, String estimate) {
        ContentValues v = createContentValuesForEstimationItem(id, estimationHeaderId, questionId, estimate, false);
        String clause = KEY_PK_ID + " = ?";
        return _db.update(TABLE_ESTIMATION_ITEM, v, clause, new String[]{id});
    }

    private long updateTextResource(String id, String type, String title, String text1, String text2) {
        // Uses the same shifted argument order as insertTextResource; the text2 column is always
        // set to an empty string.
        ContentValues v = createContentValuesForTextResources(id, type, title, text1, "", false, text2);
        String clause = KEY_PK_ID + " = ?";
        return _db.update(TABLE_TEXT_RES, v, clause, new String[]{id});
    }

    // get methods

    public List<String> getAllJournalIds() {
        // Returns every journal id; on an error the ids read so far are returned and the error is
        // only logged.
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_JOURNAL);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_JOURNAL, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    /**
     * Returns only the ids of dates containers that have at least one date row, checking each
     * container with its own query.
     */
    public List<String> getAllDateContainerIds() {
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        Cursor subCursor1 = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES_CONTAINER);
            c = _db.rawQuery("SELECT * FROM " + TABLE_DATES_CONTAINER, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    _db.execSQL(CREATE_TABLE_DATES);
                    // Dates rows point at their container through the container id column.
                    subCursor1 = _db.rawQuery("SELECT * FROM " + TABLE_DATES + " WHERE " + KEY_FK_DATES_CONTAINER_ID + " = ?", new String[]{id});
                    if (subCursor1 != null && subCursor1.getCount() > 0) {
                        ids.add(id);
                    }

                    // Each per-container cursor is closed before the next is opened, so only one
                    // stays open at a time; the finally block closes the last one if the loop ends
                    // early.
                    if (subCursor1 != null) {
                        subCursor1.close();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }

            if (subCursor1 != null) {
                subCursor1.close();
            }
        }

        return ids;
    }

    /**
     * Returns every tracker container id regardless of content; on an error the ids read so far
     * are returned.
     */
    public List<String> getAllTrackerContainerIds() {
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_TRACKER_CONTAINER);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_TRACKER_CONTAINER, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    /**
     * With true, keeps only containers that have at least one comment-type tracker whose time
     * prefix matches a comment item not deleted by the user.
     */
    public List<String> getAllTrackerContainerIds(boolean onlyWithComments) {
        if (!onlyWithComments) {
            return getAllTrackerContainerIds();
        }

        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        Cursor subCursor1 = null;
        Cursor subCursor2 = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_TRACKER_CONTAINER);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_TRACKER_CONTAINER, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    boolean hasComment = false;
                    _db.execSQL(CREATE_TABLE_TRACKER);
                    // Only this container's trackers of type comment are checked.
                    subCursor1 = _db.rawQuery("SELECT * FROM " + TABLE_TRACKER + " WHERE " + KEY_FK_TRACKER_CONTAINER_ID + " = ? and " +
                            COLUMN_TRACKER_TYPE + " = ?", new String[]{id, Tracker.TYPE.comment.name()});
                    loopSubcursor:
                    if (subCursor1 != null && subCursor1.getCount() > 0) {
                        while (subCursor1.moveToNext()) {
                            // Index 2 is the tracker's time; dropping its last three characters
                            // gives the prefix, so time "123456" becomes "123".
                            String time = subCursor1.getString(2);
                            time = time.substring(0, time.length() - 3);
                            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
                            // The previous match cursor is closed before the variable is reused,
                            // so each tracker's query does not leave one open.
                            if (subCursor2 != null) {
                                subCursor2.close();
                            }
                            // Comment item ids are matched by that prefix and must have
                            // deletedByUser exactly 'false'; an item whose flag is NULL does not
                            // count.
                            subCursor2 = _db.rawQuery("SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_PK_ID + " like ? and " +
                                    COLUMN_DELETED_BY_USER + " = 'false'", new String[]{time + "%"});
                            if (subCursor2 != null && subCursor2.getCount() > 0) {
                                hasComment = true;
                                // The labelled break leaves the whole if block at the first match,
                                // so no more trackers of this container are queried.
                                break loopSubcursor;
                            }
                        }
                    }

                    if (subCursor1 != null) {
                        subCursor1.close();
                    }

                    if (subCursor2 != null) {
                        subCursor2.close();
                    }

                    // Only containers where a match was found are added.
                    if (hasComment) {
                        ids.add(id);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }

            if (subCursor1 != null) {
                subCursor1.close();
            }

            if (subCursor2 != null) {
                subCursor2.close();
            }
        }

        return ids;
    }

    /**
     * Returns every comment header id; errors are logged and the ids read so far are returned.
     */
    public List<String> getAllCommentHeaderIds() {
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_HEADER);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_COMMENT_HEADER, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    /**
     * Returns every comment item id across all headers; errors are logged and the ids read so far
     * are returned.
     */
    public List<String> getAllCommentItemIds() {
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_COMMENT_ITEM, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    /**
     * Returns every estimation header id; errors are logged and the ids read so far are returned.
     */
    public List<String> getAllEstimationHeaderIds() {
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_ESTIMATION_HEADER);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_ESTIMATION_HEADER, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    /**
     * Returns -1 when the count fails, so callers can tell a failure from a header with zero
     * items.
     */
    public long getItemsNbrForHeader(String headerId) {
        long nbr = -1;

        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            String query = "SELECT COUNT(*) FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_FK_COMMENT_HEADER_ID + " = ?";
            // longForQuery reads the single number produced by COUNT(*).
            nbr = DatabaseUtils.longForQuery(_db, query, new String[]{headerId});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }

        return nbr;
    }

    /**
     * Rebuilds every comment item of one header, in id order, with the title taken from the text
     * resource that shares the comment's id.
     */
    public List<Comment> getAllCommentsForHeader(String headerId) {
        List<Comment> comments = new ArrayList<Comment>();

        Cursor c = null;
        Cursor subCursor1 = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            // The id column is text, so sorting is by text; equal-length digit strings come out in
            // numeric order.
            c = _db.rawQuery("SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_FK_COMMENT_HEADER_ID + " = ? order by " + KEY_PK_ID, new String[]{headerId});
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    String deviceId = c.getString(2);
                    String extId = c.getString(3);
                    String journalId = c.getString(4);
                    String lat = c.getString(5);
                    String lng = c.getString(6);
                    // Index 7, the stored time, is skipped; the comment's date is taken from its
                    // id further down.
                    String type = c.getString(8);
                    String objectId = c.getString(9);
                    String fileName = c.getString(10);
                    String deletedByUser = c.getString(11);
                    String sync = c.getString(12);

                    Comment comment = new Comment();
                    comment.setId(id);
                    comment.setJournalId(journalId);
                    comment.setExtId(extId);
                    comment.setObjectId(objectId);
                    comment.setDeviceId(deviceId);
                    // A null type leaves the comment's mime type at its default.
                    if (type != null) {
                        comment.setMimeType(Comment.CommentMimeType.findByType(type));
                    }
                    comment.setFileName(fileName);
                    // A null or non-numeric coordinate throws; the catch sits outside the loop, so
                    // reading stops and only the comments built so far are returned.
                    comment.setLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    // The id must parse as a long because it doubles as the comment's date.
                    comment.setDate(Long.parseLong(id));
                    // A null flag throws here and also ends the loop early.
                    if (deletedByUser.equals("true")) {
                        comment.setDeletedByUser(true);
                    } else {
                        comment.setDeletedByUser(false);
                    }
                    if (sync.equals("true")) {
                        comment.setSync(true);
                    } else {
                        comment.setSync(false);
                    }

                    // Text resources share the comment's id; index 2 of that row is the title.
                    _db.execSQL(CREATE_TABLE_TEXT_RES);
                    subCursor1 = _db.rawQuery("SELECT * FROM " + TABLE_TEXT_RES + " WHERE " + KEY_PK_ID + " = ?", new String[]{id});
                    if (subCursor1 != null && subCursor1.getCount() > 0 && subCursor1.moveToNext()) {
                        comment.setTitle(subCursor1.getString(2));
                    }

                    if (subCursor1 != null) {
                        subCursor1.close();
                    }

                    comments.add(comment);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }

            if (subCursor1 != null) {
                subCursor1.close();
            }
        }

        return comments;
    }

    /**
     * Rebuilds one comment item by id, or returns null when it is absent or any read fails.
     */
    public Comment getComment(String itemId) {
        Comment comment = null;

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            c = _db.rawQuery("SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_PK_ID + " = ?", new String[]{itemId});
            // The id is the primary key, so with exactly one row the loop body runs once.
            if (c != null && c.getCount() == 1) {
                while (c.moveToNext()) {
                    String id = itemId;
                    String deviceId = c.getString(2);
                    String extId = c.getString(3);
                    String journalId = c.getString(4);
                    String lat = c.getString(5);
                    String lng = c.getString(6);
                    String type = c.getString(8);
                    String objectId = c.getString(9);
                    String fileName = c.getString(10);
                    String deletedByUser = c.getString(11);
                    String sync = c.getString(12);

                    comment = new Comment();
                    comment.setId(id);
                    comment.setJournalId(journalId);
                    comment.setExtId(extId);
                    comment.setObjectId(objectId);
                    comment.setDeviceId(deviceId);
                    // getTextResource logs its own failures and returns null, in which case the
                    // title is simply left unset.
                    TextResource res = getTextResource(id);
                    if (res != null) {
                        comment.setTitle(res.getTitle());
                    }
                    comment.setMimeType(Comment.CommentMimeType.findByType(type));
                    comment.setFileName(fileName);
                    comment.setLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    // As in the list read, the date comes from the id, not from the stored time
                    // column.
                    comment.setDate(Long.parseLong(id));
                    if (deletedByUser.equals("true")) {
                        comment.setDeletedByUser(true);
                    } else {
                        comment.setDeletedByUser(false);
                    }
                    if (sync.equals("true")) {
                        comment.setSync(true);
                    } else {
                        comment.setSync(false);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);

            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return comment;
    }

    /**
     * The argument is matched against the container's primary key, not against its journal id
     * column; returns null when a read fails.
     */
    public TrackersContainer getTrackersContainer(String journalId) {
        TrackersContainer container = null;

        Cursor c = null;
        Cursor subCursor1 = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_TRACKER_CONTAINER);
            c = _db.rawQuery("SELECT * FROM " + TABLE_TRACKER_CONTAINER + " WHERE " + KEY_PK_ID + " = ?", new String[]{journalId});
            if (c != null && c.getCount() == 1) {
                container = new TrackersContainer();
                c.moveToFirst();

                // Indices follow the tracker container create statement: id, deviceId, journalId,
                // sync.
                container.setId(c.getString(0));
                container.setDeviceId(c.getString(1));
                container.setJournalId(c.getString(2));
                // A null sync value throws here, which ends in the outer catch and a null result.
                if (!c.getString(3).equals("true")) {
                    container.setSync(false);
                } else {
                    container.setSync(true);
                }

                // subcursor
                HashMap<String, Tracker> track = new HashMap<>();
                _db.execSQL(CREATE_TABLE_TRACKER);
                // Points are found through their container id column.
                subCursor1 = _db.rawQuery("SELECT * FROM " + TABLE_TRACKER + " WHERE " + KEY_FK_TRACKER_CONTAINER_ID + " = ?", new String[]{journalId});
                if (subCursor1 != null && subCursor1.getCount() > 0) {
                    while (subCursor1.moveToNext()) {
                        // Each row has its own try, so one malformed row is logged and skipped
                        // while the others are kept.
                        try {
                            String time = subCursor1.getString(2);
                            String end = subCursor1.getString(3);
                            String lat = subCursor1.getString(4);
                            String lng = subCursor1.getString(5);
                            String type = subCursor1.getString(6);
                            String objectId = subCursor1.getString(7);
                            String title = subCursor1.getString(8);

                            Tracker tracker = new Tracker();
                            // Time and end must parse as longs and lat and lng as doubles, or the
                            // row is skipped.
                            tracker.setTime(Long.parseLong(time));
                            tracker.setEnd(Long.parseLong(end));
                            tracker.setLat(Double.parseDouble(lat));
                            tracker.setLng(Double.parseDouble(lng));
                            tracker.setType(getTrackerType(type));
                            tracker.setObjectId(objectId);
                            tracker.setTitle(title);

                            // Keyed by the stored time text, the same text used as map key when
                            // writing; two rows with equal time keep only the later one.
                            track.put(time, tracker);
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                        }
                    }
                    // The track map is set only when the container has at least one point row;
                    // otherwise the container keeps whatever track it was created with.
                    container.setTrack(track);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);

            return null;
        } finally {
            if (c != null) {
                c.close();
            }

            if (subCursor1 != null) {
                subCursor1.close();
            }
        }

        return container;
    }

    /**
     * Maps the stored type text back to the enum: null gives null, and any text not listed below
     * gives general.
     */
    public Tracker.TYPE getTrackerType(String typeStr) {
        if (typeStr == null) {
            return null;
        }

        switch (typeStr) {
            case "general":
                return Tracker.TYPE.general;
            case "faw":
                return Tracker.TYPE.faw;
            case "poi":
                return Tracker.TYPE.poi;
            case "note":
                return Tracker.TYPE.note;
            case "route":
                return Tracker.TYPE.route;
            case "start":
                return Tracker.TYPE.start;
            case "comment":
                return Tracker.TYPE.comment;
            default:
                // unknown types fall back to general
                return Tracker.TYPE.general;
        }
    }

    /**
     * Returns an empty estimation object when no header has this id, and null only when a read
     * fails.
     */
    public ObjectEstimation getObjectEstimation(String stayId) {
        ObjectEstimation estimation = new ObjectEstimation();

        Cursor c = null;
        Cursor subCursor1 = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_ESTIMATION_HEADER);
            c = _db.rawQuery("SELECT * FROM " + TABLE_ESTIMATION_HEADER + " WHERE " + KEY_PK_ID + " = ?", new String[]{stayId});
            if (c != null && c.getCount() == 1) {
                c.moveToFirst();

                // Indices follow the estimation header create statement; index 0, the id, is not
                // copied into the object.
                estimation.setStayId(c.getString(1));
                estimation.setUserId(c.getString(2));
                estimation.setObjectId(c.getString(3));

                long date;
                try {
                    // A missing or non-numeric date becomes 0 instead of failing the whole read.
                    date = Long.parseLong(c.getString(4));
                } catch (Exception e) {
                    date = 0;
                }

                estimation.setDate(date);
                estimation.setStatus(c.getString(5));

                // subcursor
                HashMap<String, String> estimations = new HashMap<>();
                _db.execSQL(CREATE_TABLE_ESTIMATION_ITEM);
                // Answers are found through the header id, which here is the stayId argument.
                subCursor1 = _db.rawQuery("SELECT * FROM " + TABLE_ESTIMATION_ITEM + " WHERE " + KEY_FK_ESTIMATION_HEADER_ID + " = ?", new String[]{stayId});
                if (subCursor1 != null && subCursor1.getCount() > 0) {
                    while (subCursor1.moveToNext()) {
                        String questionId = subCursor1.getString(2);
                        String estimate = subCursor1.getString(3);

                        // Keyed by question id; a repeated question id keeps the last row read.
                        estimations.put(questionId, estimate);
                    }
                }

                estimation.setEstimations(estimations);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);

            return null;
        } finally {
            if (c != null) {
                c.close();
            }

            if (subCursor1 != null) {
                subCursor1.close();
            }
        }

        return estimation;
    }

    /**
     * Rebuilds one text resource by id, or returns null when it is absent or a read fails; the
     * text2 column is not read.
     */
    public TextResource getTextResource(String id) {
        TextResource res = null;

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_TEXT_RES);
            c = _db.rawQuery("SELECT * FROM " + TABLE_TEXT_RES + " WHERE " + KEY_PK_ID + " = ?", new String[]{id});
            if (c != null && c.getCount() == 1) {
                res = new TextResource();
                c.moveToFirst();

                res.setId(c.getString(0));
                res.setType(c.getString(1));
                res.setTitle(c.getString(2));
                res.setText1(c.getString(3));
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);

            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }

    /**
     * Returns the dates of one container as longs; a non-numeric value throws and ends the loop,
     * so only the dates read so far are returned.
     */
    public List<Long> getAllDatesForContainer(String containerId) {
        List<Long> dates = new ArrayList<Long>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES);
            c = _db.rawQuery("SELECT * FROM " + TABLE_DATES + " WHERE " + KEY_FK_DATES_CONTAINER_ID + " = ?", new String[]{containerId});
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String date = c.getString(2);
                    dates.add(Long.valueOf(date));
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return dates;
    }

    /**
     * Scans every dates row and keeps those whose container id contains the destination id as a
     * substring; destination "d1" matches container "d1-x" and also "d10-x".
     */
    public List<Long> getAllDatesForDestination(String destinationId) {
        List<Long> dates = new ArrayList<Long>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES);
            // The date column is text, so ordering is by text; equal-length digit strings come out
            // in numeric order.
            c = _db.rawQuery("SELECT * FROM " + TABLE_DATES + " ORDER BY " + COLUMN_DATE, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String containerId = c.getString(1);
                    String date = c.getString(2);
                    // A NULL container id makes contains throw, which ends the loop with the dates
                    // collected so far.
                    if (containerId.contains(destinationId)) {
                        dates.add(Long.valueOf(date));
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return dates;
    }

    /**
     * Returns the number of deleted rows; 0 covers both a missing id and a logged failure.
     */
    public int deleteDate(String id) {
        int nbrDel = 0;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES);
            String clause = KEY_PK_ID + " = ?";
            nbrDel = _db.delete(TABLE_DATES, clause, new String[]{id});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }

        return nbrDel;
    }

    /**
     * Returns the number of deleted rows from the deleted-dates table; 0 also on a logged failure.
     */
    public int deleteDateDeleted(String id) {
        int nbrDel = 0;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_DATES_DELETED);
            String clause = KEY_PK_ID + " = ?";
            nbrDel = _db.delete(TABLE_DATES_DELETED, clause, new String[]{id});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }

        return nbrDel;
    }

    /**
     * Primary key lookup, so the answer is true exactly when one row exists; there is no catch
     * block, so errors reach the caller.
     */
    public boolean isCommentHeaderExist(String id) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        boolean exist = false;
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_COMMENT_HEADER);
            c = _db.rawQuery("select * from " + TABLE_COMMENT_HEADER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c != null && c.getCount() != 0) {
                exist = c.getCount() == 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return exist;
    }

    /**
     * Returns true only when the header exists and its wholeDocSync column is exactly "true"; an
     * absent header gives false.
     */
    public boolean isCommentHeaderInSync(String id) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        boolean inSync = false;
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_COMMENT_HEADER);
            c = _db.rawQuery("select * from " + TABLE_COMMENT_HEADER + " where " + KEY_PK_ID + " = ?", new String[]{id});
            if (c != null && c.getCount() != 0) {
                if (c.getCount() == 1) {
                    while (c.moveToNext()) {
                        String wholeDocSync = c.getString(1);
                        // A NULL wholeDocSync makes equals throw, and with no catch block that
                        // exception leaves the method.
                        if (wholeDocSync.equals("true")) {
                            inSync = true;
                        } else {
                            inSync = false;
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return inSync;
    }

    /**
     * extId is not a key, so several items may share one; the method returns true only when
     * exactly one matches, and two or more give false.
     */
    public boolean isCommentItemWithThisExtIdExist(String extId) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        boolean exist = false;
        Cursor c = null;
        try {
            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            c = _db.rawQuery("select * from " + TABLE_COMMENT_ITEM + " where " + COLUMN_EXT_ID + " = ?", new String[]{extId});
            if (c != null && c.getCount() != 0) {
                exist = c.getCount() == 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return exist;
    }

    /**
     * Sets only the wholeDocSync column of one header; a missing header changes nothing. Errors
     * are logged and rethrown.
     */
    public void syncCommentHeader(String commentHeaderId, String sync) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            ContentValues v = new ContentValues();
            v.put(COLUMN_WHOLE_DOC_SYNC, sync);
            String clause = KEY_PK_ID + " = ?";
            _db.update(TABLE_COMMENT_HEADER, v, clause, new String[]{commentHeaderId});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        }
    }

    /**
     * Each item is updated on its own with no transaction, so a failure part way leaves the
     * earlier items already changed; the error is logged and rethrown.
     */
    public void syncCommentItems(Set<String> itemIds, String sync) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            for (String itemId : itemIds) {
                ContentValues v = new ContentValues();
                v.put(COLUMN_SYNC, sync);
                String clause = KEY_PK_ID + " = ?";
                _db.update(TABLE_COMMENT_ITEM, v, clause, new String[]{itemId});
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        }
    }

    /**
     * Deletes the given comment items, and for each the trackers of type comment whose objectId is
     * that item id, all in one transaction.
     */
    public void deleteCommentItems(Set<String> itemIds) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            _db.execSQL(CREATE_TABLE_TRACKER);
            // begin transaction
            _db.beginTransaction();
            // The two tables are created before the transaction starts; an item id with no rows
            // deletes nothing and is not an error.
            for (String itemId : itemIds) {
                String trackerClause = COLUMN_TRACKER_TYPE + " = ? and " + COLUMN_OBJECT_ID + " = ?";
                // Removing the linked tracker points before the item itself keeps no comment
                // tracker pointing at a deleted item.
                _db.delete(TABLE_TRACKER, trackerClause, new String[]{Tracker.TYPE.comment.name(), itemId});

                String clause = KEY_PK_ID + " = ?";
                _db.delete(TABLE_COMMENT_ITEM, clause, new String[]{itemId});
            }
            _db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        } finally {
            // end transaction
            _db.endTransaction();
        }
    }

    /**
     * Deletes a header, each of its items and the comment trackers linked to those items, in one
     * transaction.
     */
    public void deleteCommentHeaderAndAllItsItems(String headerId) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            _db.execSQL(CREATE_TABLE_TRACKER);
            _db.execSQL(CREATE_TABLE_COMMENT_HEADER);
            // begin transaction
            _db.beginTransaction();

            // delete all comment items
            List<String> itemIds = getAllCommentIdsForHeader(headerId);
            // The ids come from getAllCommentIdsForHeader on the same connection, so it runs
            // inside the open transaction; if that lookup fails it returns an empty list and only
            // the header is deleted.
            for (String itemId : itemIds) {
                String trackerClause = COLUMN_TRACKER_TYPE + " = ? and " + COLUMN_OBJECT_ID + " = ?";
                _db.delete(TABLE_TRACKER, trackerClause, new String[]{Tracker.TYPE.comment.name(), itemId});

                String clause = KEY_PK_ID + " = ?";
                _db.delete(TABLE_COMMENT_ITEM, clause, new String[]{itemId});
            }

            // delete comment header
            String clause = KEY_PK_ID + " = ?";
            // The header is deleted last, after all of its items.
            _db.delete(TABLE_COMMENT_HEADER, clause, new String[]{headerId});

            _db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        } finally {
            // end transaction
            _db.endTransaction();
        }
    }

    /**
     * Deletes the container's track points and then the container in one transaction; there is no
     * catch, so a failure rolls back and reaches the caller.
     */
    public void deleteTrackerContainer(String id) {
        if (_db == null || !_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }

        try {
            _db.beginTransaction();

            _db.execSQL(CREATE_TABLE_TRACKER);
            // delete all tracks
            String clause = KEY_FK_TRACKER_CONTAINER_ID + " = ?";
            // Points are found through their container id column, so trackers of other containers
            // are untouched.
            _db.delete(TABLE_TRACKER, clause, new String[]{id});

            // delete container
            _db.execSQL(CREATE_TABLE_TRACKER_CONTAINER);
            clause = KEY_PK_ID + " = ?";
            _db.delete(TABLE_TRACKER_CONTAINER, clause, new String[]{id});

            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    /**
     * Deletes only the journal row; trackers and comments that refer to the journal stay. Errors
     * are logged and swallowed.
     */
    public void deleteJournal(String itemId) {
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_JOURNAL);
            String clause = KEY_PK_ID + " = ?";
            _db.delete(TABLE_JOURNAL, clause, new String[]{itemId});
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    // helper methods

    private ContentValues createContentValuesForCommentHeader(String id, String wholeDocSync, String userId, boolean isForInsert) {
        // Builds the column values for a header row; the same builder serves insert and update.
        ContentValues v = new ContentValues();
        // The primary key is added only for inserts, because updates find the row through the
        // where clause.
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        // A null wholeDocSync is left out, so an update keeps the stored value and an insert
        // stores NULL.
        if (wholeDocSync != null) {
            v.put(COLUMN_WHOLE_DOC_SYNC, wholeDocSync);
        }
        // The user id is always put, even when null, so an update overwrites the stored value.
        v.put(COLUMN_USER_ID, userId);

        return v;
    }

    private ContentValues createContentValuesForCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId, String lat, String lng, String time, String type, String objectId,
                                                            String fileName, String deletedByUser, String sync, boolean isForInsert) {
        // Every column except the id is always put, so an update overwrites each one, with nulls
        // as well.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(KEY_FK_COMMENT_HEADER_ID, commentHeaderId);
        v.put(COLUMN_DEVICE_ID, deviceId);
        v.put(COLUMN_EXT_ID, extId);
        v.put(COLUMN_JOURNAL_ID, journalId);
        v.put(COLUMN_LAT, lat);
        v.put(COLUMN_LNG, lng);
        v.put(COLUMN_TIME, time);
        v.put(COLUMN_COMMENT_TYPE, type);
        v.put(COLUMN_OBJECT_ID, objectId);
        v.put(COLUMN_FILE_NAME, fileName);
        v.put(COLUMN_DELETED_BY_USER, deletedByUser);
        v.put(COLUMN_SYNC, sync);

        return v;
    }

    private ContentValues createContentValuesForDatesContainer(String id, String destId, String devId, String userId, boolean isForInsert) {
        // Builds values for a dates container row; the id goes in only for inserts.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(COLUMN_DESTINATION_ID, destId);
        v.put(COLUMN_DEVICE_ID, devId);
        v.put(COLUMN_USER_ID, userId);

        return v;
    }

    private ContentValues createContentValuesForDates(String id, String datesContainerId, String date, boolean isForInsert) {
        // Builds values for one date row; the id goes in only for inserts.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(KEY_FK_DATES_CONTAINER_ID, datesContainerId);
        v.put(COLUMN_DATE, date);

        return v;
    }

    private ContentValues createContentValuesForDatesDeletedContainer(String id, String destId, String devId, String userId, boolean isForInsert) {
        // Same layout as the dates container builder, for the deleted-dates container table.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(COLUMN_DESTINATION_ID, destId);
        v.put(COLUMN_DEVICE_ID, devId);
        v.put(COLUMN_USER_ID, userId);

        return v;
    }

    private ContentValues createContentValuesForDatesDeleted(String id, String datesDeletedContainerId, String date, boolean isForInsert) {
        // Builds values for one deleted-date row; the id goes in only for inserts.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(KEY_FK_DATES_DELETED_CONTAINER_ID, datesDeletedContainerId);
        v.put(COLUMN_DATE, date);

        return v;
    }

    private ContentValues createContentValuesForJournal(String id, String exdId, String userId, String destinationId, String hotelId,
                                                        String deviceId, String date, String deletedByUser, String sync, boolean isForInsert) {
        // The exdId argument goes into the extId column; all columns but the id are always put.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(COLUMN_EXT_ID, exdId);
        v.put(COLUMN_USER_ID, userId);
        v.put(COLUMN_DESTINATION_ID, destinationId);
        v.put(COLUMN_HOTEL_ID, hotelId);
        v.put(COLUMN_DEVICE_ID, deviceId);
        v.put(COLUMN_DATE, date);
        v.put(COLUMN_DELETED_BY_USER, deletedByUser);
        v.put(COLUMN_SYNC, sync);

        return v;
    }

    private ContentValues createContentValuesForTrackerContainer(String id, String deviceId, String journalId, String sync, boolean isForInsert) {
        // Builds values for a tracker container row; the id goes in only for inserts.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(COLUMN_DEVICE_ID, deviceId);
        v.put(COLUMN_JOURNAL_ID, journalId);
        v.put(COLUMN_SYNC, sync);

        return v;
    }

    private ContentValues createContentValuesForTracker(String id, String trackerContainerId, String time, String end, String lat,
                                                        String lng, String type, String objectId, String title, boolean isForInsert) {
        // All columns but the id are always put, so a null type or title overwrites the stored
        // value on update.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(KEY_FK_TRACKER_CONTAINER_ID, trackerContainerId);
        v.put(COLUMN_TIME, time);
        v.put(COLUMN_END, end);
        v.put(COLUMN_LAT, lat);
        v.put(COLUMN_LNG, lng);
        v.put(COLUMN_TRACKER_TYPE, type);
        v.put(COLUMN_OBJECT_ID, objectId);
        v.put(COLUMN_TITLE, title);

        return v;
    }

    private ContentValues createContentValuesForEstimationHeader(String id, String stayId, String userId, String objectId,
                                                                 String date, String status, boolean isForInsert) {
        // Builds values for an estimation header row; the id goes in only for inserts.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(COLUMN_STAY_ID, stayId);
        v.put(COLUMN_USER_ID, userId);
        v.put(COLUMN_OBJECT_ID, objectId);
        v.put(COLUMN_DATE, date);
        v.put(COLUMN_STATUS, status);

        return v;
    }

    private ContentValues createContentValuesForEstimationItem(String id, String estimationHeaderId, String questionId,
                                                               String estimate, boolean isForInsert) {
        // Builds values for one estimation answer row; the id goes in only for inserts.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(KEY_FK_ESTIMATION_HEADER_ID, estimationHeaderId);
        v.put(COLUMN_QUESTION_ID, questionId);
        v.put(COLUMN_ESTIMATE, estimate);

        return v;
    }

    private ContentValues createContentValuesForTextResources(String id, String type, String title, String text1, String text2,
                                                              boolean isForInsert, String type2) {
        // Both callers pass an empty string as text2 and their own text2 as type2.
        ContentValues v = new ContentValues();
        if (isForInsert) {
            v.put(KEY_PK_ID, id);
        }
        v.put(COLUMN_TYPE, type);
        // Only one of title and text1 is written: title when type2 is exactly "title", text1
        // otherwise; on update the other column keeps its stored value. A null type2 throws.
        if (type2.equals(COLUMN_TITLE))
        	v.put(COLUMN_TITLE, title);
        else
        	v.put(COLUMN_TEXT_1, text1);
        // Receives the fifth argument, which the callers here always pass as an empty string.
        v.put(COLUMN_TEXT_2, text2);

        return v;
    }

    // get all comment ids for header
    public List<String> getAllCommentIdsForHeader(String headerId) {
        // Returns the ids of all comment items of one header; a failure is logged and yields the
        // ids read so far, possibly none.
        List<String> ids = new ArrayList<String>();

        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            c = _db.rawQuery("SELECT " + KEY_PK_ID + " FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_FK_COMMENT_HEADER_ID + " = ?", new String[]{headerId});
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    public List<PoiMapItem> getAllAGPOIsForDestination(String destinationId) {
        // Builds map items for comment items that are not deleted and have a type, keeping those
        // whose header id contains the destination id and that convert to a Poi.
        List<PoiMapItem> mapItems = new ArrayList<>();
        Cursor c = null;
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_COMMENT_ITEM);
            // The deleted flag must be exactly 'false' and the type must be set; the destination
            // filter is applied later in Java.
            c = _db.rawQuery("SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + COLUMN_DELETED_BY_USER + " = 'false' AND " +
                    COLUMN_COMMENT_TYPE + " IS NOT NULL", null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    String commentHeaderId = c.getString(1);
                    String deviceId = c.getString(2);
                    String extId = c.getString(3);
                    String journalId = c.getString(4);
                    String lat = c.getString(5);
                    String lng = c.getString(6);
                    String type = c.getString(8);
                    String objectId = c.getString(9);
                    String fileName = c.getString(10);
                    String deletedByUser = c.getString(11);
                    String sync = c.getString(12);

                    Comment comment = new Comment();
                    comment.setId(id);
                    comment.setJournalId(journalId);
                    comment.setExtId(extId);
                    comment.setObjectId(objectId);
                    comment.setDeviceId(deviceId);
                    // The type is already known to be non-null because the query excludes NULL
                    // types.
                    comment.setMimeType(Comment.CommentMimeType.findByType(type));
                    comment.setFileName(fileName);
                    // A bad coordinate, id or flag throws, and the catch outside the loop returns
                    // only the items built so far.
                    comment.setLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    comment.setDate(Long.parseLong(id));
                    if (deletedByUser.equals("true")) {
                        comment.setDeletedByUser(true);
                    } else {
                        comment.setDeletedByUser(false);
                    }
                    if (sync.equals("true")) {
                        comment.setSync(true);
                    } else {
                        comment.setSync(false);
                    }

                    // A null result from the conversion skips the item.
                    Poi poi = CommentHelper.convertToPoi(comment);
                    if (poi != null) {
                        PoiMapItem mapItem = new PoiMapItem(poi);
                        // Substring match, so destination "d1" also keeps items whose header id
                        // contains "d10".
                        if (commentHeaderId.contains(destinationId)) {
                            mapItems.add(mapItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return mapItems;
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged; the
        // caller picks RuntimeException for T so the compiler needs no throws clause, and the
        // returned type only allows writing "throw" at the call site, which is never reached.
        throw (T) thrown;
    }
}
