/*
 * Declares the schema of a version 2 SQLite file under the app storage path. It holds notification
 * records, their image, attachment and thumbnail URLs, push auxiliary entries, two intro help
 * tables, a Bluetooth device log and two generic parameter tables. onCreate builds all ten tables
 * with their current columns. onUpgrade only adds to pushaux the two columns that version 2
 * introduced.
 */
package com.cyrotia.audioguide.data.sqllite;

import util.StringUtils;

import app.monitor.AppState;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class PushHistoryDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "PushHistoryDBHelper";

	/**
	 * Bluetooth device DB settings
	 */
	private final static String TABLE_CONTACTED_BT_DEVICES = "btdevices";
	/**
	 * Rows get increasing integer ids from autoincrement, and the time and data columns are stored
	 * as free text.
	 */
	private final static String CREATE_TABLE_CONTACTED_BT_DEVICES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTED_BT_DEVICES + " (" +
					"id INTEGER primary key autoincrement, " +
					"time VARCHAR, " +
					"data1 VARCHAR, " +
					"data2 VARCHAR, " +
					"data3 VARCHAR);";

	/**
	 * Information DB settings
	 */
	private static final String DATABASE_NAME = "pushhistorydb";
	private static final int DATABASE_VERSION = 2;
	private static final String PATH = AppState
			.getStoragePath() + File.separator;

	private static final String DATABASE_FULL_NAME = StringUtils.concat(PATH , DATABASE_NAME + ".sqlite");
	//hotel notifications table
	private final static String TABLE_HOTEL_NOTIFICATION = "hotel_notification";
	/**
	 * Every column, the dates included, is VARCHAR, so values are stored and compared as text. In
	 * a text comparison, for example, "9" sorts after "10".
	 */
	private final static String CREATE_TABLE_HOTEL_NOTIFICATION =
			"CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_NOTIFICATION + " (" +
					"id VARCHAR primary key, " +
					"ownerId VARCHAR, " +
					"ownerInfo VARCHAR, " +
					"updated VARCHAR, " +
					"inserted VARCHAR, " +
					"dateRead VARCHAR, " +
					"wasStatisticSent VARCHAR);";

	//image url table
	private final static String TABLE_IMAGE_URL = "imageurl";
	/**
	 * URL rows link to a notification only through the value in notificationId. No foreign key is
	 * declared in any table here, so enabling foreign keys in onConfigure has no effect on them,
	 * and deleting a notification leaves its URL rows in place.
	 */
	private final static String CREATE_TABLE_IMAGE_URL =
			"CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE_URL + " (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"notificationId VARCHAR, " +
					"url VARCHAR);";

	//attach url table
	private final static String TABLE_ATTACH_URL = "attachurl";
	private final static String CREATE_TABLE_ATTACH_URL =
			"CREATE TABLE IF NOT EXISTS " + TABLE_ATTACH_URL + " (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"notificationId VARCHAR, " +
					"url VARCHAR);";

	//attach thumb url table
	private final static String TABLE_ATTACH_THUMB_URL = "attachthumburl";
	private final static String CREATE_TABLE_ATTACH_THUMB_URL =
			"CREATE TABLE IF NOT EXISTS " + TABLE_ATTACH_THUMB_URL + " (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"notificationId VARCHAR, " +
					"url VARCHAR);";

	//push auxiliary table
	private final static String TABLE_PUSH_AUX = "pushaux";
	/**
	 * checkDb and nodeId appear here for new files and are added by onUpgrade for version 1 files,
	 * so both paths end with the same columns.
	 */
	private final static String CREATE_TABLE_PUSH_AUX =
			"CREATE TABLE IF NOT EXISTS " + TABLE_PUSH_AUX + " (" +
					"id VARCHAR primary key, " +
					"type Long, " +
					"json VARCHAR, " +
					"title VARCHAR, " +
					"description VARCHAR, " +
					"checkDb VARCHAR, " +
					"nodeId VARCHAR);";

	//intro table
	private final static String TABLE_INTRO_HELP = "introhelp";
	private final static String CREATE_TABLE_INTRO_HELP =
			"CREATE TABLE IF NOT EXISTS " + TABLE_INTRO_HELP + " (" +
					"id VARCHAR primary key, " +
					"title VARCHAR, " +
					"description VARCHAR, " +
					"shortcutImageUrl VARCHAR, " +
					"imageUrl VARCHAR);";

	//intro health table
	private final static String TABLE_INTRO_HEALTH_HELP = "introhealthhelp";
	private final static String CREATE_TABLE_INTRO_HEALTH_HELP =
			"CREATE TABLE IF NOT EXISTS " + TABLE_INTRO_HEALTH_HELP + " (" +
					"id VARCHAR primary key, " +
					"title VARCHAR, " +
					"description VARCHAR, " +
					"shortcutImageUrl VARCHAR, " +
					"imageUrl VARCHAR);";

	//self protection table
	private final static String TABLE_SELF_PROTECTION = "selfprotection";
	/**
	 * Has the same layout as cp_statistics: a text key plus eight text slots named only by
	 * position.
	 */
	private final static String CREATE_TABLE_SELF_PROTECTION =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SELF_PROTECTION + " (" +
					"id VARCHAR primary key, " +
					"param1 VARCHAR, " +
					"param2 VARCHAR, " +
					"param3 VARCHAR, " +
					"param4 VARCHAR, " +
					"param5 VARCHAR, " +
					"param6 VARCHAR, " +
					"param7 VARCHAR, " +
					"param8 VARCHAR);";
	//cp statistics table
	private final static String TABLE_CP_STATISTICS = "cp_statistics";
	private final static String CREATE_TABLE_CP_STATISTICS =
			"CREATE TABLE IF NOT EXISTS " + TABLE_CP_STATISTICS + " (" +
					"id VARCHAR primary key, " +
					"param1 VARCHAR, " +
					"param2 VARCHAR, " +
					"param3 VARCHAR, " +
					"param4 VARCHAR, " +
					"param5 VARCHAR, " +
					"param6 VARCHAR, " +
					"param7 VARCHAR, " +
					"param8 VARCHAR);";

	/**
	 * The tables are created on the first getReadableDatabase or getWritableDatabase call, not in
	 * this constructor.
	 */
	public PushHistoryDBHelper(Context con) {
		super(con, DATABASE_FULL_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
		db.execSQL(CREATE_TABLE_IMAGE_URL);
		db.execSQL(CREATE_TABLE_ATTACH_URL);
		db.execSQL(CREATE_TABLE_ATTACH_THUMB_URL);
		db.execSQL(CREATE_TABLE_PUSH_AUX);
		db.execSQL(CREATE_TABLE_INTRO_HELP);
		db.execSQL(CREATE_TABLE_INTRO_HEALTH_HELP);
		db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
		db.execSQL(CREATE_TABLE_SELF_PROTECTION);
		db.execSQL(CREATE_TABLE_CP_STATISTICS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This is the only migration step. A file at version 1 gains both columns, and a file
		// already at version 2 skips the block. A later version needs its own guarded block here,
		// plus the new column in the matching CREATE statement.
		if(oldVersion == 1 && newVersion > 1) {
			db.execSQL("ALTER TABLE " + TABLE_PUSH_AUX + " ADD COLUMN checkDb VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_PUSH_AUX + " ADD COLUMN nodeId VARCHAR");
		}
	}
}
