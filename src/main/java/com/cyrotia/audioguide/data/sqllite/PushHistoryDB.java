/*
 * Keeps one shared SQLite connection and stores several kinds of local data in it: hotel push
 * notifications with their image, attachment and thumbnail URL lists and an auxiliary view-type
 * record, intro help rows, generic eight-parameter self-protection rows split by a kind tag in
 * param5 ('contact', 'location', 'reminder'), partner statistics rows and BT contact rows. Access
 * goes through the lazily created singleton because the constructor is private, and most public
 * methods reopen the connection through the helper when they find it null or closed. Private
 * builders turn arguments into ContentValues, private insert and update helpers write one row
 * each, and the public methods combine them with lookups, transactions and time-window filters.
 * Timestamps are stored as text in the yyyy-MM-dd HH:mm:ss shape and compared through SQLite
 * Datetime(), so that string order matches time order.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.PreferenceStore;
import app.hotels.listeners.NotificationState;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.model.Notification;

import crashlog.FileLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A singleton, so every caller works on the one connection held in _db; the per-method checks
 * replace that connection when it was closed or never opened.
 */
public class PushHistoryDB {

	private static final String TAG = "PushHistoryDB";
	/**
	 * Table names. The three URL tables are keyed by notificationId, and pushaux shares its id
	 * with hotel_notification, so deletes and reads of a notification touch all of them.
	 */
	private static final String TABLE_PUSH_AUX = "pushaux";
	private static final String TABLE_HOTEL_NOTIFICATION = "hotel_notification";
	private static final String TABLE_IMAGE_URL = "imageurl";
	private static final String TABLE_ATTACH_URL = "attachurl";
	private static final String TABLE_ATTACH_THUMB_URL = "attachthumburl";
	private static final String TABLE_INTRO_HELP = "introhelp";
	private static final String TABLE_INTRO_HEALTH_HELP = "introhealthhelp";
	private static final String TABLE_SELF_PROTECTION = "selfprotection";
	private static final String TABLE_CONTACTED_BT_DEVICES = "btdevices";
	private static final String TABLE_CP_STATISTICS = "cp_statistics";
	/**
	 * Column names shared across the tables. Most readers below ignore these names and read
	 * columns by position, so their indexes depend on the column order the helper creates.
	 */
	private static final String KEY_PK_ID = "id";
	private static final String KEY_FK_NOTIFICATION_ID = "notificationId";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_JSON = "json";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_CHECK_DB = "checkDb";
	private static final String COLUMN_NODE_ID = "nodeId";
	private static final String COLUMN_OWNER_ID = "ownerId";
	private static final String COLUMN_OWNER_INFO = "ownerInfo";
	private static final String COLUMN_UPDATED = "updated";
	private static final String COLUMN_INSERTED = "inserted";
	private static final String COLUMN_DATE_READ = "dateRead";
	private static final String COLUMN_WAS_STATISTIC_SENT = "wasStatisticSent";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_PARAM_1 = "param1";
	private static final String COLUMN_PARAM_2 = "param2";
	private static final String COLUMN_PARAM_3 = "param3";
	private static final String COLUMN_PARAM_4 = "param4";
	private static final String COLUMN_PARAM_5 = "param5";
	private static final String COLUMN_PARAM_6 = "param6";
	private static final String COLUMN_PARAM_7 = "param7";
	private static final String COLUMN_PARAM_8 = "param8";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_DATA_1 = "data1";
	private static final String COLUMN_DATA_2 = "data2";
	private static final String COLUMN_DATA_3 = "data3";
	private static final String COLUMN_SHORTCUT_URL = "shortcutImageUrl";
	private static final String COLUMN_IMAGE_URL = "imageUrl";

	/**
	 * The connection used by every method; it is replaced through dbHelper whenever a method finds
	 * it null or closed.
	 */
	private SQLiteDatabase _db;
	private PushHistoryDBHelper dbHelper;

	/**
	 * Created lazily in getInstance while the class lock is held.
	 */
	private static PushHistoryDB instance;

	/**
	 * Opens the database at once. A failure is only printed, which leaves _db null, and the first
	 * method that checks it retries the open through dbHelper. AGApplication.instance must already
	 * be set before the first getInstance call.
	 */
	private PushHistoryDB() {
		try {
			dbHelper = new PushHistoryDBHelper(AGApplication.instance);
			_db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so two threads cannot both see null and build two instances with two
	 * connections.
	 */
	public static synchronized PushHistoryDB getInstance() {
		if (instance == null)
			instance = new PushHistoryDB();
		return instance;
	}

	/**
	 * The attachment, thumbnail and image builders share one two-column shape, the owning
	 * notification id and a single URL, so a notification gets one child row per URL.
	 */
	private ContentValues createContentValuesForAttach(String notId, String url) {
		ContentValues values = new ContentValues();
		values.put(KEY_FK_NOTIFICATION_ID, notId);
		values.put(COLUMN_URL, url);
		return values;
	}

	private ContentValues createContentValuesForAttachThumb(String notId, String url) {
		ContentValues values = new ContentValues();
		values.put(KEY_FK_NOTIFICATION_ID, notId);
		values.put(COLUMN_URL, url);
		return values;
	}

	/**
	 * data2 is written as given. fetchAllNotSentToServerContacts later treats a NULL data2 as not
	 * yet sent and the text 'sent' as sent.
	 */
	private ContentValues createContentValuesForBTContacts(String time, String data1, String data2, String data3) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TIME, time);
		values.put(COLUMN_DATA_1, data1);
		values.put(COLUMN_DATA_2, data2);
		values.put(COLUMN_DATA_3, data3);
		return values;
	}

	/**
	 * Every argument is written, nulls included, so a null here stores NULL.
	 * insertHotelNotification fills updated, inserted, dateRead and wasStatisticSent with the
	 * update time, roomId, hotelId and read flag, in that order.
	 */
	private ContentValues createContentValuesForHotelNotification(String id, String ownerId, String ownerInfo, String updated, String inserted, String dateRead, String wasStatisticSent) {
		ContentValues values = new ContentValues();
		values.put(KEY_PK_ID, id);
		values.put(COLUMN_OWNER_ID, ownerId);
		values.put(COLUMN_OWNER_INFO, ownerInfo);
		values.put(COLUMN_UPDATED, updated);
		values.put(COLUMN_INSERTED, inserted);
		values.put(COLUMN_DATE_READ, dateRead);
		values.put(COLUMN_WAS_STATISTIC_SENT, wasStatisticSent);
		return values;
	}

	/**
	 * Unlike the full builder, this one leaves out null arguments. The update in
	 * updateHotelNotification therefore changes only the columns it was given and leaves the
	 * others as stored.
	 */
	private ContentValues createContentValuesForHotelNotification2(String dateRead, String wasStatisticSent) {
		ContentValues values = new ContentValues();
		if (dateRead != null) {
			values.put(COLUMN_DATE_READ, dateRead);
		}
		if (wasStatisticSent != null) {
			values.put(COLUMN_WAS_STATISTIC_SENT, wasStatisticSent);
		}
		return values;
	}

	private ContentValues createContentValuesForImageUrl(String notId, String url) {
		ContentValues values = new ContentValues();
		values.put(KEY_FK_NOTIFICATION_ID, notId);
		values.put(COLUMN_URL, url);
		return values;
	}

	/**
	 * checkId is true for inserts and false for updates, so an update never rewrites the key it
	 * matched on. Title, description and both URLs are always written, nulls included.
	 */
	private ContentValues createContentValuesForIntroHealthHelp(String id, String title, String description, String shortcutImageUrl, String imageUrl, boolean checkId) {
		ContentValues values = new ContentValues();
		if (checkId)
			values.put(KEY_PK_ID, id);
		values.put(COLUMN_TITLE, title);
		values.put(COLUMN_DESCRIPTION, description);
		values.put(COLUMN_SHORTCUT_URL, shortcutImageUrl);
		values.put(COLUMN_IMAGE_URL, imageUrl);
		return values;
	}

	/**
	 * Same shape as the health help builder, used for the intro help table.
	 */
	private ContentValues createContentValuesForIntroHelp(String id, String title, String description, String shortcutImageUrl, String imageUrl, boolean checkId) {
		ContentValues values = new ContentValues();
		if (checkId) {
			values.put(KEY_PK_ID, id);
		}
		values.put(COLUMN_TITLE, title);
		values.put(COLUMN_DESCRIPTION, description);
		values.put(COLUMN_SHORTCUT_URL, shortcutImageUrl);
		values.put(COLUMN_IMAGE_URL, imageUrl);
		return values;
	}

	/**
	 * Maps a statistics record onto the eight generic columns. The insert*Case methods fill them
	 * with the timestamp, route name, route kind, the constant '1', stars or null, hotel id, usage
	 * id (the millisecond time) and an optional URL.
	 */
	private ContentValues createContentValuesForPartnerStatistics(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
		ContentValues values = new ContentValues();
		values.put(KEY_PK_ID, id);
		values.put(COLUMN_PARAM_1, param1);
		values.put(COLUMN_PARAM_2, param2);
		values.put(COLUMN_PARAM_3, param3);
		values.put(COLUMN_PARAM_4, param4);
		values.put(COLUMN_PARAM_5, param5);
		values.put(COLUMN_PARAM_6, param6);
		values.put(COLUMN_PARAM_7, param7);
		values.put(COLUMN_PARAM_8, param8);
		return values;
	}

	/**
	 * Only id and type are always set. Text fields that are null, empty or whitespace-only are
	 * left out of the insert, so those columns are never written, and
	 * getHistoryHotelNotificationItem then leaves the matching Notification field untouched.
	 */
	private ContentValues createContentValuesForPushAux(String id, long pushType, String json,
														String title, String description, String checkDb, String nodeId) {
		ContentValues values = new ContentValues();
		values.put(KEY_PK_ID, id);
		values.put(COLUMN_TYPE, pushType);
		if (json != null && !json.trim().isEmpty()) {
			values.put(COLUMN_JSON, json);
		}
		if (title != null && !title.trim().isEmpty()) {
			values.put(COLUMN_TITLE, title);
		}
		if (description != null && !description.trim().isEmpty()) {
			values.put(COLUMN_DESCRIPTION, description);
		}
		if (checkDb != null && !checkDb.trim().isEmpty()) {
			values.put(COLUMN_CHECK_DB, checkDb);
		}
		if (nodeId != null && !nodeId.trim().isEmpty()) {
			values.put(COLUMN_NODE_ID, nodeId);
		}
		return values;
	}

	/**
	 * The same eight-parameter shape as the statistics rows, with the key added only for inserts.
	 * Null params are written as NULL, so an update that passes nulls clears those columns;
	 * insertOrUpdateEventNotification depends on this to keep only param3.
	 */
	private ContentValues createContentValuesForSelfProtection(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, boolean checkId) {
		ContentValues values = new ContentValues();
		if (checkId) {
			values.put(KEY_PK_ID, id);
		}
		values.put(COLUMN_PARAM_1, param1);
		values.put(COLUMN_PARAM_2, param2);
		values.put(COLUMN_PARAM_3, param3);
		values.put(COLUMN_PARAM_4, param4);
		values.put(COLUMN_PARAM_5, param5);
		values.put(COLUMN_PARAM_6, param6);
		values.put(COLUMN_PARAM_7, param7);
		values.put(COLUMN_PARAM_8, param8);
		return values;
	}

	/**
	 * Removes a notification and everything that depends on it. The child URL rows and the pushaux
	 * row go first, then the parent row, all in one transaction, so a failure part way rolls back
	 * every delete. Exceptions are logged and not passed on.
	 */
	private void deleteHotelNotificationIfExist(String id) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			_db.beginTransaction();
			_db.delete(TABLE_IMAGE_URL, " " + KEY_FK_NOTIFICATION_ID + " = ?", new String[]{id});
			_db.delete(TABLE_ATTACH_URL, " " + KEY_FK_NOTIFICATION_ID + " = ?", new String[]{id});
			_db.delete(TABLE_ATTACH_THUMB_URL, " " + KEY_FK_NOTIFICATION_ID + " = ?", new String[]{id});
			_db.delete(TABLE_PUSH_AUX, " " + KEY_PK_ID + " = ?", new String[]{id});
			_db.delete(TABLE_HOTEL_NOTIFICATION, " " + KEY_PK_ID + " = ?", new String[]{id});
			_db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			_db.endTransaction();
		}
	}

	/**
	 * The private insert helpers use _db as it is, without the reopen check. insertOrThrow raises
	 * on any constraint error, and the caller's transaction or catch block decides what happens
	 * next.
	 */
	private void insertAttachThumbUrl(String notId, String url) {
		ContentValues values = createContentValuesForAttachThumb(notId, url);
		_db.insertOrThrow(TABLE_ATTACH_THUMB_URL, null, values);
	}

	private void insertAttachUrl(String notId, String url) {
		ContentValues values = createContentValuesForAttach(notId, url);
		_db.insertOrThrow(TABLE_ATTACH_URL, null, values);
	}

	/**
	 * Inserts a BT contact row with no duplicate check; insertBTContact puts that check in front
	 * of it.
	 */
	private void insertBTContacts(String time, String data1, String data2, String data3) {
		ContentValues values = createContentValuesForBTContacts(time, data1, data2, data3);
		_db.insertOrThrow(TABLE_CONTACTED_BT_DEVICES, null, values);
	}

	/**
	 * Writes the parent notification row. insertHotelNotification calls this inside its
	 * transaction, before it writes any child rows.
	 */
	private void insertHotelNotification(String id, String ownerId, String ownerInfo, String updated, String inserted, String dateRead, String wasStatisticSent) {
		ContentValues values = createContentValuesForHotelNotification(id, ownerId, ownerInfo, updated, inserted, dateRead, wasStatisticSent);
		_db.insertOrThrow(TABLE_HOTEL_NOTIFICATION, null, values);
	}

	private void insertImageUrl(String notId, String url) {
		ContentValues values = createContentValuesForImageUrl(notId, url);
		_db.insertOrThrow(TABLE_IMAGE_URL, null, values);
	}

	private void insertIntroHealthHelp(String id, String title, String description, String shortcutImageUrl, String imageUrl) {
		ContentValues values = createContentValuesForIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl, true);
		_db.insertOrThrow(TABLE_INTRO_HEALTH_HELP, null, values);
	}

	private void insertIntroHelp(String id, String title, String description, String shortcutImageUrl, String imageUrl) {
		ContentValues values = createContentValuesForIntroHelp(id, title, description, shortcutImageUrl, imageUrl, true);
		_db.insertOrThrow(TABLE_INTRO_HELP, null, values);
	}

	/**
	 * Throws when the insert fails; each insert*Case method catches and logs that exception.
	 */
	private void insertPartnerStatistics(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
		ContentValues values = createContentValuesForPartnerStatistics(id, param1, param2, param3, param4, param5, param6, param7, param8);
		_db.insertOrThrow(TABLE_CP_STATISTICS, null, values);
	}

	/**
	 * notItem carries the 0 to 3 push type that insertHotelNotification chose.
	 */
	private void insertPushAux(String id, long notItem,
							   String json, String title, String description, String checkDb, String nodeId) {
		ContentValues values = createContentValuesForPushAux(id, notItem, json, title, description, checkDb, nodeId);
		_db.insertOrThrow(TABLE_PUSH_AUX, null, values);
	}

	private void insertSelfProtection(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
		ContentValues values = createContentValuesForSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8, true);
		_db.insertOrThrow(TABLE_SELF_PROTECTION, null, values);
	}

	/**
	 * Converts the boxed values to text. A null dateRead or wasStatisticSent leaves that column
	 * unchanged. Nothing is returned, so a missing row goes unnoticed.
	 */
	private void updateHotelNotification(String id, Long dateRead, Boolean wasStatisticSent) {
		ContentValues values = createContentValuesForHotelNotification2(dateRead != null ? String.valueOf(dateRead) : null, wasStatisticSent != null ? String.valueOf(wasStatisticSent) : null);
		_db.update(TABLE_HOTEL_NOTIFICATION, values, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Returns the number of rows changed; the insertOrUpdate callers treat 0 as a failure.
	 */
	private long updateIntroHealthHelp(String id, String title, String description, String shortcutImageUrl, String imageUrl) {
		ContentValues values = createContentValuesForIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl, false);
		return _db.update(TABLE_INTRO_HEALTH_HELP, values, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Returns the number of rows changed; 0 makes insertOrUpdateIntroHelp throw.
	 */
	private long updateIntroHelp(String id, String title, String description, String shortcutImageUrl, String imageUrl) {
		ContentValues values = createContentValuesForIntroHelp(id, title, description, shortcutImageUrl, imageUrl, false);
		return _db.update(TABLE_INTRO_HELP, values, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Overwrites all eight params of the row with this id, nulls included, and returns how many
	 * rows changed.
	 */
	private long updateSelfProtection(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
		ContentValues values = createContentValuesForSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8, false);
		return _db.update(TABLE_SELF_PROTECTION, values, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Stores a notification as a replacement. Any existing copy and its children are removed
	 * first. A new transaction then writes the parent row, one row per image, attachment and
	 * thumbnail URL, and the pushaux row, all together. The given JSON is stored only in pushaux.
	 */
	public void insertHotelNotification(NotificationState notificationState, String json) {
		// Runs in its own transaction before the insert transaction begins. It swallows its own
		// errors, so the lookup below still guards against a row that survived the delete.
		deleteHotelNotificationIfExist(notificationState.notification.getId());
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			// All inserts below land together. If any insertOrThrow fails,
			// setTransactionSuccessful is skipped and endTransaction rolls back every row written
			// so far.
			_db.beginTransaction();
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(notificationState.notification.getId())});
			// If a row with this id still exists, nothing is inserted, but the empty transaction
			// is still marked successful.
			if (cursor == null || cursor.getCount() == 0) {
				Notification notification = notificationState.notification;
				// Column mapping used here and reversed by getHistoryHotelNotificationItem: the
				// update time goes to updated, roomId to inserted, hotelId to dateRead and read to
				// wasStatisticSent.
				insertHotelNotification(notification.getId(), notification.getOwnerId(), notification.getOwnerInfo(),
						String.valueOf(notification.getUpdated()), String.valueOf(notificationState.roomId),
						String.valueOf(notificationState.hotelId), String.valueOf(notificationState.read));
				// Null URL lists are skipped and empty lists write no child rows. Duplicate URLs
				// in a list become duplicate rows.
				List<String> imageUrls = notification.getImageUrls();
				if (imageUrls != null) {
					for (String url : imageUrls) {
						insertImageUrl(notification.getId(), url);
					}
				}
				List<String> attachmentUrls = notification.getAttachmentUrls();
				if (attachmentUrls != null) {
					for (String url : attachmentUrls) {
						insertAttachUrl(notification.getId(), url);
					}
				}
				List<String> attachmentThumbUrls = notification.getAttachmentThumbUrls();
				if (attachmentThumbUrls != null) {
					for (String url : attachmentThumbUrls) {
						insertAttachThumbUrl(notification.getId(), url);
					}
				}
				// Stored push type: 0 default, 1 gallery, 2 attach, 3 custom
				long pushType = 0L;
				if (notification.getViewType() != null) {
					if (notification.getViewType() == Notification.PUSH_VIEW_TYPE.GALLERY) {
						pushType = 1L;
					}
					if (notification.getViewType() == Notification.PUSH_VIEW_TYPE.ATTACH) {
						pushType = 2L;
					}
					if (notification.getViewType() == Notification.PUSH_VIEW_TYPE.CUSTOM) {
						pushType = 3L;
					}
				}
				// Stored as the text 'true' or 'false'. The reader treats anything other than
				// exactly 'true', NULL included, as false.
				String checkDb = notification.isCheckDb() ? "true" : "false";
				insertPushAux(notification.getId(), pushType, json, notification.getTitle(), notification.getDescription(), checkDb, notification.getNodeId());
			}
			_db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
			// After logging, the exception is rethrown so the caller sees the failure. The finally
			// block still closes the cursor and ends the transaction, which rolls it back.
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
			_db.endTransaction();
		}
	}

	/**
	 * Clears every row with no condition. Unlike most methods here, it catches no exceptions, so
	 * they reach the caller.
	 */
	public void deleteAllRowsInIntroHealthHelp() {
		if (_db == null || !_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL("delete from " + TABLE_INTRO_HEALTH_HELP);
	}

	/**
	 * Same as deleteAllRowsInIntroHealthHelp, for the intro help table; errors reach the caller.
	 */
	public void deleteAllRowsInIntroHelp() {
		if (_db == null || !_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL("delete from " + TABLE_INTRO_HELP);
	}

	/**
	 * Deletes one statistics row by id; errors are logged and ignored. getAllHotelStatisticsItems
	 * calls this for rows it finds malformed.
	 */
	public void deleteHotelStatisticsItem(String id) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			_db.delete(TABLE_CP_STATISTICS, " " + KEY_PK_ID + " = ?", new String[]{id});
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Removes BT contact rows whose time is older than the given number of days. Both sides of the
	 * comparison have the yyyy-MM-dd HH:mm:ss shape that SQLite Datetime() returns, so string
	 * order equals time order. A time that Datetime() cannot parse gives NULL, and such rows are
	 * never deleted.
	 */
	public void deleteOldBTContacts(int days) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			// The cast to long happens before the multiplication, so large day counts do not
			// overflow int: 30 days gives 2,592,000,000 ms, which is more than Integer.MAX_VALUE.
			long oldTimeMillis = System.currentTimeMillis() - ((long) days) * 24 * 3600 * 1000;
			Date oldDate = new Date(oldTimeMillis);
			String oldDateString = dateFormat.format(oldDate);
			_db.delete(TABLE_CONTACTED_BT_DEVICES, "Datetime(" + COLUMN_TIME + ") < ?", new String[]{oldDateString});
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Deletes self-protection rows tagged 'contact' whose param1 time is older than the given
	 * minutes. The cutoff is formatted without seconds. A stored time inside the cutoff minute has
	 * an equal prefix and is longer, so it compares greater and is kept. The effective cutoff is
	 * therefore the start of that minute.
	 */
	public void deleteOldContacts(int minutes) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
			// Computed in int arithmetic. 60 minutes gives 3,600,000 ms, but values above 35,791
			// minutes exceed Integer.MAX_VALUE and wrap before the subtraction.
			long oldTimeMillis = System.currentTimeMillis() - minutes * 60 * 1000;
			Date oldDate = new Date(oldTimeMillis);
			String oldDateString = dateFormat.format(oldDate);
			// The kind tag is a literal in the SQL, while the cutoff is bound as an argument.
			_db.delete(TABLE_SELF_PROTECTION, " " + COLUMN_PARAM_5 + " = 'contact' and Datetime(" + COLUMN_PARAM_1 + ") < ?", new String[]{oldDateString});
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Location rows are aged by their id, which these queries read as a date-time. An id that
	 * Datetime() cannot parse gives NULL, and that row is kept. The minute-precision cutoff and
	 * the int arithmetic are the same as in deleteOldContacts.
	 */
	public void deleteOldLocations(int minutes) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
			long oldTimeMillis = System.currentTimeMillis() - minutes * 60 * 1000;
			Date oldDate = new Date(oldTimeMillis);
			String oldDateString = dateFormat.format(oldDate);
			_db.delete(TABLE_SELF_PROTECTION, " " + COLUMN_PARAM_5 + " = 'location' and Datetime(" + KEY_PK_ID + ") < ?", new String[]{oldDateString});
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Reminder rows are aged by param3. The day count is widened to long as in
	 * deleteOldBTContacts, and the cutoff has minute precision.
	 */
	public void deleteOldReminders(int days) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
			long oldTimeMillis = System.currentTimeMillis() - ((long) days) * 24 * 3600 * 1000;
			Date oldDate = new Date(oldTimeMillis);
			String oldDateString = dateFormat.format(oldDate);
			_db.delete(TABLE_SELF_PROTECTION, " " + COLUMN_PARAM_5 + " = 'reminder' and Datetime(" + COLUMN_PARAM_3 + ") < ?", new String[]{oldDateString});
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Returns the number of rows removed. The result is 0 when nothing matched, and also when the
	 * delete failed and was logged.
	 */
	public int deleteSelfProtectionData(String id) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			return _db.delete(TABLE_SELF_PROTECTION, " " + KEY_PK_ID + " = ?", new String[]{id});
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
			return 0;
		}
	}

	/**
	 * Works in two passes over the BT contact table. The first pass collects the value at column
	 * position 2, read as data1, from every row whose data2 is 'sent'. The second pass walks the
	 * rows with a NULL data2 in id order and keeps those whose data1 is not in that set. A failure
	 * in either pass is logged and the second pass still runs, so the result may be partial or
	 * empty but is never null.
	 */
	public List<BTContactData> fetchAllNotSentToServerContacts() {
		ArrayList<String> notificationIds = new ArrayList<String>();
		Cursor cursorIds = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursorIds = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " WHERE " + COLUMN_DATA_2 + " = 'sent'", null);
			if (cursorIds != null && cursorIds.getCount() > 0) {
				while (cursorIds.moveToNext()) {
					String data1 = cursorIds.getString(2);
					notificationIds.add(data1);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursorIds != null)
				cursorIds.close();
		}
		List<BTContactData> result = new ArrayList<BTContactData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " WHERE " + COLUMN_DATA_2 + " IS NULL ORDER BY " + KEY_PK_ID, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String time = cursor.getString(1);
					String data1 = cursor.getString(2);
					// Example: sent rows with data1 A and B, and unsent rows A, C, C in id order,
					// return C twice. Duplicates among unsent rows are not merged.
					if (!notificationIds.contains(data1)) {
						BTContactData data = new BTContactData();
						data.setTime(time);
						data.setData1(data1);
						result.add(data);
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns at most 40 statistics rows ordered by param7, which the insert*Case methods fill
	 * with the millisecond time. Rows whose param1 is null or shorter than 12 characters are left
	 * out and deleted after the scan; a full yyyy-MM-dd HH:mm:ss timestamp has 19 characters. The
	 * method is synchronized like three of the statistics inserts, so those cannot interleave with
	 * this read.
	 */
	public synchronized List<SelfProtectionData> getAllHotelStatisticsItems() {
		List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
		ArrayList<String> idsToDelete = new ArrayList<String>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			// The limit applies before the length filter below. Malformed rows still take some of
			// the 40 slots, so the result can hold fewer than 40 items even when more good rows
			// exist.
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_CP_STATISTICS + " ORDER BY " + COLUMN_PARAM_7 + " Limit 40", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					// The row is only recorded here. The deletes run after the loop, and only when
					// the query returned at least one row.
					if (param1 == null || param1.length() < 12) {
						idsToDelete.add(id);
						continue;
					}
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					String param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result.add(data);
				}
				if (!idsToDelete.isEmpty()) {
					for (String itemToDelete : idsToDelete) {
						deleteHotelStatisticsItem(itemToDelete);
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Reads every self-protection row of every kind. Column 0 becomes the id and columns 1 to 8
	 * become param1 to param8. An empty table or a failed query gives an empty list.
	 */
	public List<SelfProtectionData> getAllSelfProtectionItems() {
		List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					String param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result.add(data);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Same mapping as the unfiltered version, limited to rows whose param5 equals the given tag.
	 * String.valueOf turns a null tag into the text 'null', so null matches only rows that store
	 * that literal text, never rows with NULL.
	 */
	public List<SelfProtectionData> getAllSelfProtectionItems(String param5) {
		List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
					+ " WHERE " + COLUMN_PARAM_5 + " = ?", new String[]{String.valueOf(param5)});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					// The parameter is reused as a loop variable; once the query is built, its
					// original value is no longer needed.
					param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result.add(data);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Maps columns 1 to 4 into HelpData. The id column is not read, so the returned items carry no
	 * id.
	 */
	public List<HelpData> getAllIntroHealthHelpRows() {
		List<HelpData> result = new ArrayList<HelpData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_INTRO_HEALTH_HELP, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String title = cursor.getString(1);
					String description = cursor.getString(2);
					String shortcutImageUrl = cursor.getString(3);
					String imageUrl = cursor.getString(4);
					HelpData helpData = new HelpData();
					helpData.setTitle(title);
					helpData.setDescription(description);
					helpData.setShortcutImageUrl(shortcutImageUrl);
					helpData.setImageUrl(imageUrl);
					result.add(helpData);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Same as getAllIntroHealthHelpRows, for the intro help table. The id is read here but never
	 * set on the HelpData.
	 */
	public List<HelpData> getAllIntroHelpRows() {
		List<HelpData> result = new ArrayList<HelpData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_INTRO_HELP, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String title = cursor.getString(1);
					String description = cursor.getString(2);
					String shortcutImageUrl = cursor.getString(3);
					String imageUrl = cursor.getString(4);
					HelpData helpData = new HelpData();
					helpData.setTitle(title);
					helpData.setDescription(description);
					helpData.setShortcutImageUrl(shortcutImageUrl);
					helpData.setImageUrl(imageUrl);
					result.add(helpData);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns contact rows. With a null date it returns all of them; otherwise it returns only
	 * those whose param1 time is strictly later than the date, compared to the second.
	 */
	public List<SelfProtectionData> getContactsStartedAfterDate(Date date) {
		List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			if (date == null) {
				cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
						+ " WHERE " + COLUMN_PARAM_5 + " = 'contact'", null);
			} else {
				// Datetime(param1) gives NULL for text it cannot parse, and the comparison
				// excludes such rows.
				cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
						+ " WHERE " + COLUMN_PARAM_5 + " = 'contact' AND Datetime(" + COLUMN_PARAM_1 + ") > '" + dateFormat.format(date) + "'", null);
			}
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					String param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result.add(data);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Rebuilds a NotificationState from the parent row and its children, reversing the mapping of
	 * insertHotelNotification. Returns null when there is not exactly one parent row or when
	 * anything fails, for example when a non-numeric updated or inserted value makes
	 * Long.parseLong throw. A bad hotel id text is ignored instead, and the state keeps the value
	 * its constructor gave it.
	 */
	public NotificationState getHistoryHotelNotificationItem(String notId) {
		NotificationState result = null;
		Cursor cursor = null;
		Cursor cursorImages = null;
		Cursor cursorAttaches = null;
		Cursor cursorAttachThumbs = null;
		Cursor cursorPushAux = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			// The transaction wraps only reads. It is marked successful on the found path and
			// ended in the finally block on every path.
			_db.beginTransaction();
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(notId)});
			// Requires exactly one row: more than one match is treated the same as no match.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				String id = cursor.getString(0);
				String ownerId = cursor.getString(1);
				String ownerInfo = cursor.getString(2);
				String updated = cursor.getString(3);
				String inserted = cursor.getString(4);
				String dateRead = cursor.getString(5);
				String wasStatisticSent = cursor.getString(6);
				NotificationState notificationState = new NotificationState(0);
				Notification notification = new Notification();
				notification.setId(id);
				notification.setOwnerId(ownerId);
				notification.setOwnerInfo(ownerInfo);
				notification.setUpdated(Long.parseLong(updated));
				ArrayList<String> notImageUrls = new ArrayList<String>();
				cursorImages = _db.rawQuery("SELECT * FROM " + TABLE_IMAGE_URL + " WHERE " + KEY_FK_NOTIFICATION_ID + " = ?", new String[]{String.valueOf(id)});
				if (cursorImages != null && cursorImages.getCount() > 0) {
					while (cursorImages.moveToNext()) {
						// Reads each URL from column position 2 of the child table. Children come
						// back in query order, and an empty result gives an empty list rather than
						// null.
						notImageUrls.add(cursorImages.getString(2));
					}
				}
				notification.setImageUrls(notImageUrls);
				ArrayList<String> notAttaches = new ArrayList<String>();
				cursorAttaches = _db.rawQuery("SELECT * FROM " + TABLE_ATTACH_URL + " WHERE " + KEY_FK_NOTIFICATION_ID + " = ?", new String[]{String.valueOf(id)});
				if (cursorAttaches != null && cursorAttaches.getCount() > 0) {
					while (cursorAttaches.moveToNext()) {
						notAttaches.add(cursorAttaches.getString(2));
					}
				}
				notification.setAttachmentUrls(notAttaches);
				ArrayList<String> notAttachThumbUrls = new ArrayList<String>();
				cursorAttachThumbs = _db.rawQuery("SELECT * FROM " + TABLE_ATTACH_THUMB_URL + " WHERE " + KEY_FK_NOTIFICATION_ID + " = ?", new String[]{String.valueOf(id)});
				if (cursorAttachThumbs != null && cursorAttachThumbs.getCount() > 0) {
					while (cursorAttachThumbs.moveToNext()) {
						notAttachThumbUrls.add(cursorAttachThumbs.getString(2));
					}
				}
				notification.setAttachmentThumbUrls(notAttachThumbUrls);
				// Only the first pushaux row is used. Column 1 holds the push type and columns 3
				// to 6 hold title, description, checkDb and nodeId; the stored JSON is not read
				// back here.
				cursorPushAux = _db.rawQuery("SELECT * FROM " + TABLE_PUSH_AUX + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
				if (cursorPushAux != null && cursorPushAux.getCount() > 0) {
					if (cursorPushAux.moveToNext()) {
						// Types outside 0 to 3 match no branch, so the view type stays as the new
						// Notification set it.
						long pushAuxType = cursorPushAux.getLong(1);
						if (pushAuxType == 0L) {
							notification.setViewType(Notification.PUSH_VIEW_TYPE.DEFAULT);
						}
						if (pushAuxType == 1L) {
							notification.setViewType(Notification.PUSH_VIEW_TYPE.GALLERY);
						}
						if (pushAuxType == 2L) {
							notification.setViewType(Notification.PUSH_VIEW_TYPE.ATTACH);
						}
						if (pushAuxType == 3L) {
							notification.setViewType(Notification.PUSH_VIEW_TYPE.CUSTOM);
						}
						String title = cursorPushAux.getString(3);
						String description = cursorPushAux.getString(4);
						String strCheckDb = cursorPushAux.getString(5);
						String nodeId = cursorPushAux.getString(6);
						if (title != null) {
							notification.setTitle(title);
						}
						if (description != null) {
							notification.setDescription(description);
						}
						if (strCheckDb != null) {
							// Only the exact text 'true' gives true; 'True', 'false' or any other
							// text gives false. This matches the 'true' and 'false' strings that
							// insertHotelNotification writes.
							notification.setCheckDb("true".equals(strCheckDb) ? true : false);
						} else {
							notification.setCheckDb(false);
						}
						if (nodeId != null) {
							notification.setNodeId(nodeId);
						}
					}
				}
				// inserted holds the roomId and dateRead holds the hotelId, following
				// insertHotelNotification's mapping.
				notificationState.roomId = Long.parseLong(inserted);
				try {
					// A non-numeric or NULL value is ignored here, since Long.parseLong on null
					// also throws NumberFormatException. Failures on updated and inserted, by
					// contrast, abort the whole read.
					notificationState.hotelId = Long.parseLong(dateRead);
				} catch (NumberFormatException e) {
				}
				// Boolean.parseBoolean ignores case and returns false for null, so a missing value
				// reads as unread.
				boolean markRead = Boolean.parseBoolean(wasStatisticSent);
				notificationState.read = markRead;
				notificationState.notification = notification;
				_db.setTransactionSuccessful();
				result = notificationState;
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (cursorImages != null)
				cursorImages.close();
			if (cursorAttaches != null)
				cursorAttaches.close();
			if (cursorAttachThumbs != null)
				cursorAttachThumbs.close();
			if (cursorPushAux != null)
				cursorPushAux.close();
			_db.endTransaction();
		}
		return result;
	}

	/**
	 * Returns the reminder with the latest param3 time, optionally only of the given param6 type,
	 * or null when none exists. A param3 that Datetime() cannot parse gives NULL, which SQLite
	 * sorts last in descending order, so such a row is chosen only when no parsable row exists.
	 */
	public SelfProtectionData getLastReminder(String type) {
		SelfProtectionData result = null;
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			if (type == null) {
				cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
						+ " WHERE " + COLUMN_PARAM_5 + " = 'reminder' ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", null);
			} else {
				cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
						+ " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and param6 = ? ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", new String[]{type});
			}
			if (cursor != null && cursor.getCount() > 0) {
				// Only the first row of the ordered result is read.
				if (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					String param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result = data;
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns location rows oldest first, ordered by their id read as a date-time. Ids that do not
	 * parse sort first, because SQLite puts NULLs first in ascending order.
	 */
	public List<SelfProtectionData> getLocations() {
		List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
					+ " WHERE " + COLUMN_PARAM_5 + " = 'location' ORDER BY Datetime(" + KEY_PK_ID + ")", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					String param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result.add(data);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Same query as getLastReminder, but returns every matching reminder, newest param3 time
	 * first.
	 */
	public List<SelfProtectionData> getReminders(String type) {
		List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			if (type == null) {
				cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
						+ " WHERE " + COLUMN_PARAM_5 + " = 'reminder' ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", null);
			} else {
				cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
						+ " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and param6 = ? ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", new String[]{type});
			}
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String param1 = cursor.getString(1);
					String param2 = cursor.getString(2);
					String param3 = cursor.getString(3);
					String param4 = cursor.getString(4);
					String param5 = cursor.getString(5);
					String param6 = cursor.getString(6);
					String param7 = cursor.getString(7);
					String param8 = cursor.getString(8);
					SelfProtectionData data = new SelfProtectionData();
					data.setId(id);
					data.setParam1(param1);
					data.setParam2(param2);
					data.setParam3(param3);
					data.setParam4(param4);
					data.setParam5(param5);
					data.setParam6(param6);
					data.setParam7(param7);
					data.setParam8(param8);
					result.add(data);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Looks up one row by id and returns null unless exactly one row matches. The local names run
	 * one ahead of the columns, but the mapping is the same as elsewhere: column 0 to the id and
	 * columns 1 to 8 to param1 to param8.
	 */
	public SelfProtectionData getSelfProtectionData(String id) {
		SelfProtectionData result = null;
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				String param1 = cursor.getString(0);
				String param2 = cursor.getString(1);
				String param3 = cursor.getString(2);
				String param4 = cursor.getString(3);
				String param5 = cursor.getString(4);
				String param6 = cursor.getString(5);
				String param7 = cursor.getString(6);
				String param8 = cursor.getString(7);
				String param9 = cursor.getString(8);
				SelfProtectionData data = new SelfProtectionData();
				data.setId(param1);
				data.setParam1(param2);
				data.setParam2(param3);
				data.setParam3(param4);
				data.setParam4(param5);
				data.setParam5(param6);
				data.setParam6(param7);
				data.setParam7(param8);
				data.setParam8(param9);
				result = data;
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Adds a BT contact unless an unsent row (data2 NULL) with the same data1 was recorded within
	 * the last days days. Example: with days = 1, a pending row for the same data1 that is one
	 * hour old suppresses the insert, while one that is two days old does not. Errors are only
	 * logged.
	 */
	public void insertBTContact(BTContactData data, int days) {
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			String time = data.getTime();
			String data1 = data.getData1();
			String data2 = data.getData2();
			String data3 = data.getData3();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			// Widened to long before the multiplication, as in deleteOldBTContacts.
			long oldTimeMillis = System.currentTimeMillis() - ((long) days) * 24 * 3600 * 1000;
			Date oldDate = new Date(oldTimeMillis);
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " where " + COLUMN_DATA_1
					+ " = ? and " + COLUMN_DATA_2 + " is null and Datetime(" + COLUMN_TIME + ") > '" + dateFormat.format(oldDate) + "'", new String[]{String.valueOf(data1)});
			// A null cursor is treated like an empty one and leads to an insert.
			if (cursor == null || cursor.getCount() <= 0) {
				insertBTContacts(time, data1, data2, data3);
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Inserts without the duplicate check. The data2 value the caller set decides whether
	 * fetchAllNotSentToServerContacts sees the row as sent.
	 */
	public void insertBTContactAsSentToServer(BTContactData data) {
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			insertBTContacts(data.getTime(), data.getData1(), data.getData2(), data.getData3());
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Records one external-link statistics row. It does nothing when no hotel id is stored or when
	 * the item id or URL is null. The row gets param3 'EXTERNAL_LINK', the URL in param8 and no
	 * stars.
	 */
	public synchronized void insertExternalLinkCase(String externalItemId, String urlLink) {
		if (PreferenceStore.instance.getHotelId() == null || urlLink == null) return;
		if (externalItemId == null) return;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		String timestamp = dateFormat.format(date) + "";
		// The id joins the item id and the current millisecond time: item42 at time 123456 gives
		// item42_123456. The same time also becomes the usage id in param7.
		String id = externalItemId + "_" + currentTimeMillis;
		String route1 = externalItemId;
		String route2 = "EXTERNAL_LINK";
		String route3 = "1";
		String usageId = currentTimeMillis + "";
		try {
			// The hotel id is read a second time here, after the null check above.
			String hotelId = PreferenceStore.instance.getHotelId();
			insertPartnerStatistics(id, timestamp, route1, route2, route3, null, hotelId, usageId, urlLink);
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Keeps a single row with the fixed id event_notification, whose param3 holds the time of the
	 * last call. The row is inserted when absent and updated otherwise. Because the update writes
	 * every param column, all columns except param3 end up NULL. Uses _db without the reopen check
	 * and lets exceptions, including a zero-row update, reach the caller.
	 */
	public void insertOrUpdateEventNotification() throws Exception {
		Cursor cursor = null;
		try {
			String id = "event_notification";
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			long currentTimeMillis = System.currentTimeMillis();
			Date date = new Date(currentTimeMillis);
			String timestamp = dateFormat.format(date);
			cursor = _db.rawQuery("select * from " + TABLE_SELF_PROTECTION + " where " + KEY_PK_ID
					+ " = '" + id + "'", null);
			if (cursor == null || cursor.getCount() == 0) {
				// Only param3 is set on insert; every other param is NULL.
				insertSelfProtection(id, null, null, timestamp, null,
						null, null, null, null);
			} else if (cursor != null && cursor.getCount() == 1) {
				// With a count of exactly one, this loop runs once.
				while (cursor.moveToNext()) {
					long result = updateSelfProtection(id, null, null, timestamp, null, null, null, null, null);
					if (result == 0) {
						throw new Exception("Failed update self-protection settings: " + id);
					}
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Upserts one health help row keyed by the title, an underscore and idSuffix, so title Fever
	 * with suffix en gives Fever_en; a null title puts the text null into the key. If more than
	 * one row matches, nothing is inserted or updated. Uses _db without the reopen check, and a
	 * zero-row update throws.
	 */
	public void insertOrUpdateIntroHealthHelp(HelpData helpData, String idSuffix) throws Exception {
		Cursor cursor = null;
		try {
			String id = helpData.getTitle() + "_" + idSuffix;
			String title = helpData.getTitle();
			String description = helpData.getDescription();
			String shortcutImageUrl = helpData.getShortcutImageUrl();
			String imageUrl = helpData.getImageUrl();
			String query = "select * from " + TABLE_INTRO_HEALTH_HELP
					+ " where " + KEY_PK_ID
					+ " = ?";
			cursor = _db.rawQuery(query, new String[]{id});
			if (cursor == null || cursor.getCount() == 0) {
				insertIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl);
			} else if (cursor != null && cursor.getCount() == 1) {
				long result = updateIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl);
				if (result == 0) {
					throw new Exception("Failed update intro help: " + id);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * The same upsert for the intro help table, keyed by the title alone, so two items with the
	 * same title overwrite each other.
	 */
	public void insertOrUpdateIntroHelp(HelpData helpData) throws Exception {
		Cursor cursor = null;
		try {
			String id = helpData.getTitle();
			String title = helpData.getTitle();
			String description = helpData.getDescription();
			String shortcutImageUrl = helpData.getShortcutImageUrl();
			String imageUrl = helpData.getImageUrl();
			String query = "select * from " + TABLE_INTRO_HELP
					+ " where " + KEY_PK_ID
					+ " = ?";
			cursor = _db.rawQuery(query, new String[]{String.valueOf(id)});
			if (cursor == null || cursor.getCount() == 0) {
				insertIntroHelp(id, title, description, shortcutImageUrl, imageUrl);
			} else if (cursor != null && cursor.getCount() == 1) {
				long result = updateIntroHelp(id, title, description, shortcutImageUrl, imageUrl);
				if (result == 0) {
					throw new Exception("Failed update intro help: " + id);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Upserts a self-protection row. Contact rows take a special path: param1 is stamped with the
	 * current time on insert and restored from the stored row on update, so it keeps the
	 * first-seen time. param4 counts how often the contact was stored, and param6 becomes a
	 * running average. Any other kind is inserted or overwritten as given. Errors, including a
	 * zero-row update, reach the caller.
	 */
	public void insertOrUpdateSelfProtectionItem(SelfProtectionData data) throws Exception {
		Cursor cursor = null;
		try {
			String id = data.getId();
			String param1 = data.getParam1();
			String param2 = data.getParam2();
			String param3 = data.getParam3();
			String param4 = data.getParam4();
			String param5 = data.getParam5();
			String param6 = data.getParam6();
			String param7 = data.getParam7();
			String param8 = data.getParam8();
			if (param5 != null && param5.equals("contact")) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
				long currentTimeMillis = System.currentTimeMillis();
				Date date = new Date(currentTimeMillis);
				String timestamp = dateFormat.format(date);
				// On insert, this current time becomes the first-seen time; on update, it is
				// replaced by the stored value further down.
				param1 = timestamp;
				String query = "select * from " + TABLE_SELF_PROTECTION
						+ " where " + KEY_PK_ID
						+ " = ?";
				cursor = _db.rawQuery(query, new String[]{String.valueOf(id)});
				if (cursor == null || cursor.getCount() == 0) {
					// A new contact starts its counter at 1.
					param4 = "1";
					insertSelfProtection(id, param1, param2, param3, param4,
							param5, param6, param7, param8);
				} else if (cursor != null && cursor.getCount() == 1) {
					while (cursor.moveToNext()) {
						// Column position 4 is param4, the stored counter. A NULL, non-numeric or
						// non-positive value restarts it at 1.
						String value = cursor.getString(4);
						if (value == null) {
							param4 = "1";
						} else {
							int currentCounterValue = -1;
							try {
								currentCounterValue = Integer.parseInt(value);
							} catch (NumberFormatException e) {
								FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
							}
							if (currentCounterValue > 0) {
								value = cursor.getString(6);
								if (value != null) {
									// Parsed outside the inner try, so a null or non-numeric
									// param6 throws NumberFormatException out of the method and
									// the update below is never reached.
									int currentLocationValue = Integer.parseInt(param6);
									try {
										int previousLocationValue = Integer.parseInt(value);
										// Running average over all contacts; stored values of -84 or lower are kept as new value
										if (previousLocationValue > -84) {
											// Example: a stored -70 after 3 contacts and a new
											// reading of -80 give (-210 - 80) / 4 = -72.5, which
											// is truncated toward zero to -72.
											int averageLocationValue = (int) (((float) (previousLocationValue * currentCounterValue) + currentLocationValue) / (currentCounterValue + 1));
											param6 = averageLocationValue + "";
										}
									} catch (Exception e) {
										FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
									}
								}
								// The counter goes up by one, so 3 becomes 4. This happens even
								// when the averaging step failed or was skipped.
								param4 = (currentCounterValue + 1) + "";
							} else {
								param4 = "1";
							}
						}
						// Keeps the first-seen time from the stored row instead of the fresh
						// timestamp.
						param1 = cursor.getString(1);
						if (updateSelfProtection(id, param1, param2, param3, param4,
								param5, param6, param7, param8) == 0) {
							throw new Exception("Failed update self-protection settings: " + id);
						}
					}
				}
			} else {
				String query = "select * from " + TABLE_SELF_PROTECTION
						+ " where " + KEY_PK_ID
						+ " = ?";
				cursor = _db.rawQuery(query, new String[]{String.valueOf(id)});
				if (cursor == null || cursor.getCount() == 0) {
					insertSelfProtection(id, param1, param2, param3, param4,
							param5, param6, param7, param8);
				} else if (cursor != null && cursor.getCount() == 1) {
					while (cursor.moveToNext()) {
						long result = updateSelfProtection(id, param1, param2, param3, param4,
								param5, param6, param7, param8);
						if (result == 0) {
							throw new Exception("Failed update self-protection settings: " + id);
						}
					}
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Records one route-usage statistics row with param3 'ROUTES' and no stars or URL. The special
	 * route name hotel_location is replaced by the stored hotel id, so the id and param2 carry the
	 * hotel id instead. Does nothing without a hotel id or route name.
	 */
	public void insertRoutesCase(String cpRouteName) {
		if (PreferenceStore.instance.getHotelId() == null || cpRouteName == null) return;
		if (cpRouteName.equals("hotel_location")) {
			cpRouteName = PreferenceStore.instance.getHotelId();
		}
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		String timestamp = dateFormat.format(date) + "";
		String id = cpRouteName + "_" + currentTimeMillis;
		String route1 = cpRouteName;
		String route2 = "ROUTES";
		String route3 = "1";
		String usageId = currentTimeMillis + "";
		try {
			String hotelId = PreferenceStore.instance.getHotelId();
			insertPartnerStatistics(id, timestamp, route1, route2, route3, null, hotelId, usageId, null);
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Records a visit with its star rating as text in param5, so 4 is stored as '4'. A null
	 * subroute type is stored as NOT_DEFINED in param3. The hotel_location substitution and the id
	 * scheme are the same as in insertRoutesCase.
	 */
	public synchronized void insertSingleCaseOfVisit(String cpRouteName, String cpSubrouteTypeArgument, int stars) {
		if (PreferenceStore.instance.getHotelId() == null || cpRouteName == null) return;
		try {
			String cpSubrouteType = cpSubrouteTypeArgument == null ? "NOT_DEFINED" : cpSubrouteTypeArgument;
			if (cpRouteName.equals("hotel_location")) {
				cpRouteName = PreferenceStore.instance.getHotelId();
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			long currentTimeMillis = System.currentTimeMillis();
			Date date = new Date(currentTimeMillis);
			String timestamp = dateFormat.format(date) + "";
			String id = cpRouteName + "_" + currentTimeMillis;
			String route1 = cpRouteName;
			String route2 = cpSubrouteType;
			String route3 = "1";
			String route4 = stars + "";
			String hotelId = PreferenceStore.instance.getHotelId();
			String usageId = currentTimeMillis + "";
			insertPartnerStatistics(id, timestamp, route1, route2, route3, route4, hotelId, usageId, null);
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Push variant: the hotel id comes from the caller instead of from preferences, param3 is
	 * fixed to PUSH, and there is no hotel_location substitution.
	 */
	public synchronized void insertSingleCaseOfVisitForPush(String cpRouteName, int stars, String hotelId) {
		if (hotelId == null || cpRouteName == null) return;
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			long currentTimeMillis = System.currentTimeMillis();
			Date date = new Date(currentTimeMillis);
			String timestamp = dateFormat.format(date) + "";
			String id = cpRouteName + "_" + currentTimeMillis;
			String route1 = cpRouteName;
			String route2 = "PUSH";
			String route3 = "1";
			String route4 = stars + "";
			String usageId = currentTimeMillis + "";
			insertPartnerStatistics(id, timestamp, route1, route2, route3, route4, hotelId, usageId, null);
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
	}

	/**
	 * Writes only dateRead and wasStatisticSent of an existing parent row, from hotelId and read;
	 * the URL tables are not touched. Errors are logged.
	 */
	public void updateHotelNotificationAndImageUrls(NotificationState notificationState) {
		Cursor cursor = null;
		try {
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(notificationState.notification.getId())});
			// Exactly one row must exist; otherwise nothing is written.
			if (cursor.getCount() == 1) {
				updateHotelNotification(notificationState.notification.getId(), notificationState.hotelId, notificationState.read);
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Tells whether a pills reminder with the given name in param7 has a param3 time within
	 * roughly the last four minutes. The cutoff is formatted to the minute, and a stored time in
	 * that same minute compares greater. The window therefore reaches back to the start of the
	 * minute four minutes ago, which is between four and five minutes. Returns false on any error.
	 */
	public boolean wasStoredPillReminderJustNow(String name) {
		Cursor cursor = null;
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
			// 240 * 1000 = 240,000 ms, which is four minutes.
			long fourMinsTimeMillis = System.currentTimeMillis() - 240 * 1000;
			Date fourMinsDate = new Date(fourMinsTimeMillis);
			if (_db == null || !_db.isOpen()) {
				_db = dbHelper.getWritableDatabase();
			}
			cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION
					+ " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and param6 = 'pills' and param7 = ?"
					+ " AND Datetime(" + COLUMN_PARAM_3 + ") > '" + dateFormat.format(fourMinsDate) + "'", new String[]{String.valueOf(name)});
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
