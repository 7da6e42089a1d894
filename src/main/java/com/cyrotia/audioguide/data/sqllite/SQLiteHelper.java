/*
 * Stores objects as JSON text in SQLite tables, where each table has a string id primary key and a
 * json column, and each key names its own database. Every table-level public method first calls
 * the two-argument getValidDB. That call reuses or reopens the cached database for the key and
 * creates the named table if it is missing, so callers never create tables themselves. Writes run
 * inside a transaction and replace any row with the same id. Reads return maps from id to raw JSON
 * or to Gson-decoded objects. Errors are logged through FileLogger instead of being thrown, so
 * callers get empty maps, null, zero or false.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import crashlog.FileLogger;

public class SQLiteHelper {

	private static final String TAG = "SQLiteHelper";
	/**
	 * Open database handles cached by key and shared by every static method; the concurrent map
	 * lets several threads look up and store handles without extra locking.
	 */
	private static final Map<String, SQLiteDatabase> databaseMap = new ConcurrentHashMap<>();
	
	/**
	 * Reads every row and decodes its json column into objClass with Gson, keyed by id. If
	 * decoding any row throws, the error is logged and the map keeps only the rows read before it.
	 */
	public static <T> Map<String, T> getAllItemsFromTable(String key, String tableName, Class<T> objClass) {
		Gson gson = new Gson();
        Map<String, T> resultMap = new HashMap<String, T>();
		Cursor cursor = null;
		SQLiteDatabase db = getValidDB(key, tableName);
		try{
			cursor = db.rawQuery("SELECT id" + "," + "json" + " FROM " + tableName, null);
			// An empty table skips the loop, so an empty map is returned.
			if (cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					resultMap.put(cursor.getString(0), gson.fromJson(cursor.getString(1), objClass));
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return resultMap;
	}
	
	/**
	 * Returns the cached handle for the key, or opens a new one through SQLiteDBHelper when there
	 * is none or it is closed. It then runs CREATE TABLE IF NOT EXISTS so the table exists before
	 * the caller queries it. On an exception it logs and returns the handle obtained so far, which
	 * is null if opening failed.
	 */
	private static SQLiteDatabase getValidDB(String key, String tableName) {
		SQLiteDatabase db = null;
		try {
			if (databaseMap.containsKey(key)){
				db = databaseMap.get(key);
			}
			
			// A closed handle left in the map is replaced instead of reused, and the new handle
			// overwrites the old map entry.
			if (db == null || ! db.isOpen()){
				SQLiteDBHelper sqliteHelper = new SQLiteDBHelper(AGApplication.instance, key);
				db = sqliteHelper.getWritableDatabase();
				databaseMap.put(key, db);
			}

			// Marking success before endTransaction commits the table creation. If execSQL throws,
			// setTransactionSuccessful is skipped and endTransaction rolls the work back.
			db.beginTransaction();
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" +
					"id" + " VARCHAR primary key" + ", "+
					"json" + " TEXT" + ")");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			// The inTransaction check keeps endTransaction from running when no transaction was
			// begun, for example when db is null or opening threw.
			if(db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		return db;
	}
	
	/**
	 * Serializes resultObject with Gson and upserts it under resourceId. Because id is the primary
	 * key and conflicts use CONFLICT_REPLACE, saving id "a" twice leaves one row holding the
	 * second JSON.
	 */
	public static void saveItemToTable(String key, String tableName, Object resultObject, String resourceId) {
		SQLiteDatabase db = getValidDB(key, tableName);
		Gson gson = new Gson();
		// Serialization runs outside the try block, so an exception from Gson reaches the caller
		// instead of being logged.
		String jsonResourceResult = gson.toJson(resultObject);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("id" , resourceId);
			cv.put("json", jsonResourceResult);
			db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Runs the same query as the generic overload but returns the json strings undecoded.
	 * Try-with-resources closes the cursor even when reading throws.
	 */
	public static Map<String, String> getAllItemsFromTable(String key, String tableName) {
		Map<String, String> resultMap = new HashMap<String, String>();
		SQLiteDatabase db = getValidDB(key, tableName);
		try{
			try (Cursor cursor = db.rawQuery("SELECT id" + ", " + "json" + " FROM " + tableName, null)) {
				if (cursor != null && cursor.getCount() > 0){
					while (cursor.moveToNext()) {
						resultMap.put(cursor.getString(0), cursor.getString(1));
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
		return resultMap;
	}
	
	/**
	 * Stores the JSON string exactly as given, with the same replace-on-duplicate-id rule as the
	 * object overload.
	 */
	public static void saveItemToTable(String key, String tableName, String jsonResourceResult, String resourceId) {
		SQLiteDatabase db = getValidDB(key, tableName);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("id" , resourceId);
			cv.put("json", jsonResourceResult);
			db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (db != null && db.inTransaction()){
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Gets or reopens the cached handle like the two-argument version but creates no table, for
	 * callers that only read the schema, such as listOfTableNames.
	 */
	private static SQLiteDatabase getValidDB(String key) {
		SQLiteDatabase db = null;
		try {
			if (databaseMap.containsKey(key)){
				db = databaseMap.get(key);
			}
			if (db != null && db.isOpen()){
				return db;
			}
			SQLiteDBHelper sqliteHelper = new SQLiteDBHelper(AGApplication.instance, key);
			db = sqliteHelper.getWritableDatabase();
			databaseMap.put(key, db);
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
		return db;
	}

	/**
	 * Drops the whole table instead of deleting its rows. The next call that goes through
	 * getValidDB recreates it empty.
	 */
	public static void clearTable(String key, String tableName) {
		SQLiteDatabase db = getValidDB(key, tableName);
		try {
			db.beginTransaction();
			db.execSQL("DROP TABLE " + tableName);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns the same id-to-raw-JSON map as the two-argument getAllItemsFromTable for the given
	 * table.
	 */
	public static Map<String, String> getAllItemsFromAnswerTable(String key, String tableName) {
		Map<String, String> resultMap = new HashMap<String, String>();
		SQLiteDatabase db = getValidDB(key, tableName);
		try{
			try (Cursor cursor = db.rawQuery("SELECT id" + ", " + "json" + " FROM " + tableName, null)) {
				if (cursor != null && cursor.getCount() > 0){
					while (cursor.moveToNext()) {
						resultMap.put(cursor.getString(0), cursor.getString(1));
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
		return resultMap;
	}

	/**
	 * Returns the same id-to-raw-JSON map as the two-argument getAllItemsFromTable for the given
	 * table.
	 */
	public static Map<String, String> getAllItemsFromSkipTable(String key, String tableName) {
		Map<String, String> resultMap = new HashMap<>();
		SQLiteDatabase db = getValidDB(key, tableName);
		try{
			try (Cursor cursor = db.rawQuery("SELECT id" + ", " + "json" + " FROM " + tableName, null)) {
				if (cursor != null && cursor.getCount() > 0){
					while (cursor.moveToNext()) {
						resultMap.put(cursor.getString(0), cursor.getString(1));
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
		return resultMap;
	}
	
	/**
	 * Looks up one row with nodeId bound as a query argument. It returns null when no row matches,
	 * when the stored JSON is null, or when an error was logged.
	 */
	public static <T> T getItemFromTable(String key, String tableName, Class<T> objClass, String nodeId) {
		T resultObject = null;
		SQLiteDatabase db = getValidDB(key, tableName);
		Gson gson = new Gson();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id" + "," + "json" + " FROM " + tableName + " WHERE id=?", new String[]{nodeId});
			if (cursor != null && cursor.getCount() > 0) {
				String rawJsonData = null;
				// the last matching row wins
				while (cursor.moveToNext()) {
					rawJsonData = cursor.getString(1);
				}
				if (rawJsonData != null) {
					resultObject = gson.fromJson(rawJsonData, objClass);
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return resultObject;
	}
	
	/**
	 * Counts rows by opening a cursor over the id column and reading its size, so an empty table
	 * or a logged error both give 0.
	 */
	public static int getRowCount(String key, String tableName) {
		int rowCount = 0;
		SQLiteDatabase db = getValidDB(key, tableName);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id FROM " + tableName, null);
			if (cursor != null) {
				rowCount = cursor.getCount();
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return rowCount;
	}
	
	/**
	 * Reads every row and compares each id with nodeId in Java, stopping at the first match. It
	 * returns false for an empty table or after a logged error.
	 */
	public static boolean isNodeInSkipTableExist(String key, String tableName, String nodeId) {
		boolean isNodeExist = false;
		SQLiteDatabase db = getValidDB(key, tableName);
		try{
			try (Cursor cursor = db.rawQuery("SELECT id" + ", " + "json" + " FROM " + tableName, null)) {
				if (cursor != null && cursor.getCount() > 0){
					while (cursor.moveToNext()) {
						if (cursor.getString(0).equals(nodeId)) {
							isNodeExist = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		}
		return isNodeExist;
	}
	
	/**
	 * Lists the tables in the key's database from sqlite_master, sorted by name, leaving out
	 * android_metadata, which Android adds to its databases.
	 */
	public static List<String> listOfTableNames(String key) {
		Cursor cursor = null;
		List<String> tableNames = new ArrayList<>();
		try {
			SQLiteDatabase db = getValidDB(key);
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' order by name", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					tableNames.add(cursor.getString(0));
				}
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tableNames;
	}

	/**
	 * Deletes the row whose id equals resourceId. An unknown id deletes nothing and is not treated
	 * as an error.
	 */
	public static void removeObjectFromTable(String key, String tableName, String resourceId) {
		SQLiteDatabase db = getValidDB(key, tableName);
		try {
			db.beginTransaction();
			db.delete(tableName, "id=?", new String[]{resourceId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Upserts the given JSON under resourceId; an existing row with that id is replaced.
	 */
	public static void saveItemToAnswerTable(String key, String tableName, String jsonResourceResult, String resourceId) {
		SQLiteDatabase db = getValidDB(key, tableName);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("id" , resourceId);
			cv.put("json", jsonResourceResult);
			db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Upserts the given JSON under nodeId, so a node saved twice keeps only its latest JSON.
	 */
	public static void saveItemToSkipTable(String key, String tableName, String jsonResourceResult, String nodeId) {
		SQLiteDatabase db = getValidDB(key, tableName);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("id" , nodeId);
			cv.put("json", jsonResourceResult);
			db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
		} finally {
			if(db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}
}
