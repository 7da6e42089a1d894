/*
 * Looks up and full-text searches guide content stored as JSON rows in a "document" table spread
 * over several SQLite files, turning rows into node and POI wrapper objects. The active file names
 * come from the "latestLiteDbsTS" preference map, and their handles come from AppData's map or are
 * reopened read-only from storage when missing or closed. getUpdatedDbInfo, search and
 * searchHotelsFirst each clear and refill the static dbInfos list with per-file DatabaseInfo
 * records (city or hotel, display name, destination id). The id lookups walk that list right after
 * refreshing it. The two search entry points group hits under GlobalSearchHeader rows and store an
 * id-keyed map of the returned list in AppData.
 */
package com.cyrotia.audioguide.data.sqllite;

import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

import crashlog.FileLogger;

import util.StringUtils;


import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.PoiTagKeys;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalSearchHelper {

    private static final String TAG = "GlobalSearchHelper";

    /**
     * Zero-based column positions read from rows of "select * from document"; they hold only while
     * the table keeps this column order, and column 0 is never read.
     */
    public static final int ID_COLUMN = 1;
    public static final int TYPE_COLUMN = 2;
    public static final int JSON_COLUMN = 3;
    /**
     * Values of the type column; "dictionarynode" rows are turned into nodes only by
     * searchInDbByIds, and every other reader ignores them.
     */
    public static final String TYPE_NODE = "node";
    public static final String TYPE_DICTIONARY_NODE = "dictionarynode";
    public static final String TYPE_POI = "poi";
    public static final String TYPE_HEADER = "header";

    /**
     * Shared static list of the files found by the last refresh; cleared and refilled by
     * getUpdatedDbInfo, search and searchHotelsFirst, and read in list order by every lookup that
     * loops over databases.
     */
    private static List<DatabaseInfo> dbInfos = new ArrayList<DatabaseInfo>();

    /**
     * Searches every refreshed file for rows whose id is in ids and whose lowered JSON contains
     * text, without section headers. Results are merged in a HashSet, so file order is lost and
     * duplicates collapse only as far as the wrapper types' equals allows. The loop stops once the
     * set holds as many items as ids were given.
     */
    public static ArrayList<ILabelledImage> getFromDbsByIds(List<String> ids, String text) {
        HashSet<ILabelledImage> result = new HashSet<>();
        SQLiteDatabase db;
        ArrayList<ILabelledImage> listToAdd;
        // Refreshes dbInfos first; the returned map is AppData's own, so map.get(name) may be a
        // closed handle, which getPreparedDatabase then reopens.
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        for (DatabaseInfo info : dbInfos) {
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            if (db == null) {
                continue;
            }
            listToAdd = searchInDb(text, db, ids, false, false);
            result.addAll(listToAdd);
            // With an empty ids list no id filter is applied, and if the first file matches
            // nothing the sizes are both zero and the loop ends there.
            if (result.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList(result);
    }

    /**
     * Same merge as getFromDbsByIds, limited to files of the current destination and returning
     * only POIs, as map items, whose body also contains text (see searchAGPoisInDb).
     */
    public static ArrayList<PoiMapItem> getAGPoisFromCurrentDbByIds(List<String> ids, String text) {
        HashSet<PoiMapItem> result = new HashSet<>();
        SQLiteDatabase db;
        ArrayList<PoiMapItem> listToAdd;
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        for (DatabaseInfo info : dbInfos) {
            // Matches by substring of the file name, so every file whose name embeds the
            // destination id passes, city and hotel alike.
            if(!info.getDbPath().contains(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                continue;
            }
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            if (db == null) {
                continue;
            }
            listToAdd = searchAGPoisInDb(text, db, ids, false);
            result.addAll(listToAdd);
            if (result.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList(result);
    }

    /**
     * Id-only variant: no text filter, returns a map item for every POI row with a listed id in
     * the current destination's files.
     */
    public static ArrayList<PoiMapItem> getAGPoisFromCurrentDbByIds(List<String> ids) {
        HashSet<PoiMapItem> result = new HashSet<>();
        SQLiteDatabase db;
        ArrayList<PoiMapItem> listToAdd;
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        for (DatabaseInfo info : dbInfos) {
            if(!info.getDbPath().contains(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                continue;
            }
            String name = info.getDbPath();
            // A file without a handle in AppData's map is skipped here rather than opened from
            // storage.
            db = map.get(name);
            if (db == null) {
                continue;
            }
            db = getPreparedDatabase(name, db);
            if (db == null) {
                continue;
            }
            listToAdd = searchAGPoisInDbByIds(ids, db);
            result.addAll(listToAdd);
            if (result.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList(result);
    }

    /**
     * Node and POI rows from the current destination's files that match both ids and text, merged
     * without headers.
     */
    public static ArrayList<ILabelledImage> getFromCurrentDbByIds(List<String> ids, String text) {
        HashSet<ILabelledImage> result = new HashSet<>();
        SQLiteDatabase db;
        ArrayList<ILabelledImage> listToAdd;
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        for (DatabaseInfo info : dbInfos) {
            if(!info.getDbPath().contains(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                continue;
            }
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            if (db == null) {
                continue;
            }
            listToAdd = searchInDb(text, db, ids, false, false);
            result.addAll(listToAdd);
            if (result.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList(result);
    }

    /**
     * Id-only counterpart of the method above: every node, dictionarynode or POI row whose id is
     * listed, from the current destination's files.
     */
    public static ArrayList<ILabelledImage> getFromCurrentDbByIds(List<String> ids) {
        HashSet<ILabelledImage> result = new HashSet<>();
        SQLiteDatabase db;
        ArrayList<ILabelledImage> listToAdd;
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        for (DatabaseInfo info : dbInfos) {
            if(!info.getDbPath().contains(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                continue;
            }
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            listToAdd = searchInDbByIds(ids, db);
            result.addAll(listToAdd);
            if (result.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList(result);
    }

    /**
     * Id-only lookup over every refreshed file, city and hotel, merged and cut short as in the
     * text variant.
     */
    public static ArrayList<ILabelledImage> getFromDbsByIds(List<String> ids) {
        HashSet<ILabelledImage> result = new HashSet<>();
        SQLiteDatabase db;
        ArrayList<ILabelledImage> listToAdd;
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        for (DatabaseInfo info : dbInfos) {
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            listToAdd = searchInDbByIds(ids, db);
            result.addAll(listToAdd);
            if (result.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList(result);
    }

    /**
     * Loads every row of one type from db. Returns null when db is not open and a possibly empty
     * list otherwise; only "node" and "poi" produce items, so other type values give an empty
     * list. A parse error ends the scan, is logged, and the items built before it are returned.
     */
    public static ArrayList<ILabelledImage> getAllFromDbByType(SQLiteDatabase db, String type) {
        ArrayList<ILabelledImage> result = null;

        final String path = db.getPath();
        // Keeps the text from the last separator on, so the stored database name starts with the
        // separator, e.g. "/a/b/c.sqlite" gives "/c.sqlite".
        String name = path.substring(path.lastIndexOf(File.separator));

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                result = new ArrayList<>();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where type=?", new String[]{type});
                // No rows leaves the empty list in place.
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    do {
                        String id = cursor.getString(ID_COLUMN);
                        String json = cursor.getString(JSON_COLUMN);
                        if (type.equals(TYPE_NODE)) {
                            NodeDoc nd = gson.fromJson(json, NodeDoc.class);
                            NodeDocWrapper n = new NodeDocWrapper(nd);
                            n.setId(id);
                            n.setDatabaseName(name);
                            result.add(n);
                        } else {
                            if (type.equals(TYPE_POI)) {
                                PoiDoc pd = gson.fromJson(json, PoiDoc.class);
                                PoiDocWrapper p = new PoiDocWrapper(pd, id);
                                p.setDatabaseName(name);
                                result.add(p);
                            }
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns the first row with the given id as a node or POI wrapper, or null when db is closed,
     * no row matches, the type is neither "node" nor "poi", or parsing fails.
     */
    public static ILabelledImage searchInDbById(String id, SQLiteDatabase db) {
        ILabelledImage r = null;

        final String path = db.getPath();
        String name = path.substring(path.lastIndexOf(File.separator));

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where id =?", new String[]{id});
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    String docId = cursor.getString(ID_COLUMN);
                    String type = cursor.getString(TYPE_COLUMN);
                    String json = cursor.getString(JSON_COLUMN);
                    if (type.equals(TYPE_NODE)) {
                        NodeDoc nd = gson.fromJson(json, NodeDoc.class);
                        NodeDocWrapper n = new NodeDocWrapper(nd);
                        n.setId(docId);
                        n.setDatabaseName(name);
                        r = n;
                    } else {
                        if (type.equals(TYPE_POI)) {
                            PoiDoc pd = gson.fromJson(json, PoiDoc.class);
                            PoiDocWrapper p = new PoiDocWrapper(pd, docId);
                            p.setDatabaseName(name);
                            r = p;
                        }
                    }

                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return r;
    }

    /**
     * Fetches every row whose id is in ids, building nodes from "node" and "dictionarynode" rows
     * and POIs from "poi" rows, in cursor order. The ids are inlined as escaped literals by
     * quotedIdList, so an empty list still gives a valid query.
     */
    public static ArrayList<ILabelledImage> searchInDbByIds(List<String> ids, SQLiteDatabase db) {
        ArrayList<ILabelledImage> result = new ArrayList<>();

        final String path = db.getPath();
        String name = path.substring(path.lastIndexOf(File.separator));

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where id in (" + quotedIdList(ids) + ")", null);
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    do {
                        String id = cursor.getString(ID_COLUMN);
                        String type = cursor.getString(TYPE_COLUMN);
                        String json = cursor.getString(JSON_COLUMN);
                        NodeDocWrapper n;
                        PoiDocWrapper p;
                        if (type.equals(TYPE_NODE) || type.equals(TYPE_DICTIONARY_NODE)) {
                            NodeDoc nd = gson.fromJson(json, NodeDoc.class);
                            n = new NodeDocWrapper(nd);
                            n.setId(id);
                            n.setDatabaseName(name);
                            result.add(n);
                        } else {
                            if (type.equals(TYPE_POI)) {
                                PoiDoc pd = gson.fromJson(json, PoiDoc.class);
                                p = new PoiDocWrapper(pd, id);
                                p.setDatabaseName(name);
                                result.add(p);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Defaults withHeader to true, so callers get the sectioned layout.
     */
    private static ArrayList<ILabelledImage> searchInDb(String text, SQLiteDatabase db, List<String> ids
            , boolean isHotelScreen) {
        return searchInDb(text, db, ids, isHotelScreen, true);
    }

    /**
     * Text search within one file, optionally limited to ids. Rows whose lowered jsondata contains
     * text are split into nodes and POIs; POIs are dropped when isHotelScreen is set, and other
     * types are ignored. With headers, a tour_details header carrying the POI list precedes the
     * POIs and a sights header precedes the nodes, the latter omitted on the hotel screen. Without
     * headers the order is POIs then nodes.
     */
    private static ArrayList<ILabelledImage> searchInDb(String text, SQLiteDatabase db, List<String> ids
            , boolean isHotelScreen, boolean withHeader) {
        ArrayList<ILabelledImage> result = new ArrayList<>();

        ArrayList<ILabelledImage> nodes = new ArrayList<ILabelledImage>();

        ArrayList<ILabelledImage> pois = new ArrayList<ILabelledImage>();

        final String path = db.getPath();
        String name = path.substring(path.lastIndexOf(File.separator));

        // Yields nothing or " id in (...)"; the added " and " joins it to the LIKE clause, e.g.
        // ids [a] give "where id in ('a') and lower(jsondata) like ?".
        String statement = prepareInStatement(ids);
        if (!statement.isEmpty())
            statement = statement.concat(" and ");

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                // text is bound between % wildcards in its given case, while the column is lowered
                // before comparing.
                cursor = db.rawQuery(
                        "select * from document" +
                                " where" + statement + " lower(jsondata) like ?", new String[]{"%" + text + "%"});
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    do {
                        String id = cursor.getString(ID_COLUMN);
                        String type = cursor.getString(TYPE_COLUMN);
                        String json = cursor.getString(JSON_COLUMN);
                        NodeDocWrapper n;
                        PoiDocWrapper p;
                        if (type.equals(TYPE_NODE)) {
                            NodeDoc nd = gson.fromJson(json, NodeDoc.class);
                            n = new NodeDocWrapper(nd);
                            n.setId(id);
                            n.setDatabaseName(name);
                            nodes.add(n);
                        } else {
                            if (!isHotelScreen) {
                                if (type.equals(TYPE_POI)) {
                                    PoiDoc pd = gson.fromJson(json, PoiDoc.class);
                                    p = new PoiDocWrapper(pd, id);
                                    p.setDatabaseName(name);
                                    pois.add(p);
                                }
                            }
                        }
                    } while (cursor.moveToNext());

                    // Sections are assembled only after the scan so each header lands before its
                    // whole group.
                    if (withHeader) {
                        if (!isHotelScreen && !pois.isEmpty()) {
                            result.add(new GlobalSearchHeader(AGApplication.instance.getString(R.string.tour_details), pois, name));
                            result.addAll(pois);
                        }
                        if (!nodes.isEmpty()) {
                            if (!isHotelScreen) {
                                result.add(new GlobalSearchHeader(AGApplication.instance.getString(R.string.sights), name));
                            }
                            result.addAll(nodes);
                        }
                    } else {
                        result.addAll(pois);
                        result.addAll(nodes);
                    }
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Finds POIs, as map items, whose JSON matches text in SQL and whose body field also contains
     * it after lowercasing. Node rows are skipped, and with isHotelScreen true every row is
     * skipped, giving an empty list.
     */
    private static ArrayList<PoiMapItem> searchAGPoisInDb(String text, SQLiteDatabase db, List<String> ids
            , boolean isHotelScreen) {
        ArrayList<PoiMapItem> result = new ArrayList<>();

        ArrayList<PoiMapItem> pois = new ArrayList<PoiMapItem>();

        final String path = db.getPath();
        String name = path.substring(path.lastIndexOf(File.separator));

        String statement = prepareInStatement(ids);
        if (!statement.isEmpty())
            statement = statement.concat(" and ");

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                // Lowercased with the default locale to compare against the lowered column; the
                // body check below lowercases with the app configuration's locale instead.
                String lowerText = text.toLowerCase();
                Gson gson = new Gson();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where" + statement + " lower(jsondata) like ?", new String[]{"%" + lowerText + "%"});
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    do {
                        String id = cursor.getString(ID_COLUMN);
                        String type = cursor.getString(TYPE_COLUMN);
                        String json = cursor.getString(JSON_COLUMN);
                        PoiDocWrapper p;
                        if (!isHotelScreen) {
                            if (type.equals(TYPE_POI)) {
                                PoiDoc pd = gson.fromJson(json, PoiDoc.class);
                                // A JSON hit in some other field is not enough: rows with a null
                                // body, or a body lacking the text, are dropped.
                                String body = pd.body;
                                if (body != null && body.toLowerCase(AGApplication.instance.getResources().getConfiguration().locale).contains(lowerText)) {
                                    p = new PoiDocWrapper(pd, id);
                                    p.setDatabaseName(name);
                                    pois.add(new PoiMapItem(p));
                                }
                            }
                        }
                    } while (cursor.moveToNext());

                        // Reached only when the cursor had rows; otherwise the empty result is
                        // returned.
                        result.addAll(pois);

                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns a map item for each "poi" row whose id is listed, skipping every other type; order
     * follows the cursor.
     */
    public static ArrayList<PoiMapItem> searchAGPoisInDbByIds(List<String> ids, SQLiteDatabase db) {
        ArrayList<PoiMapItem> result = new ArrayList<>();

        final String path = db.getPath();
        String name = path.substring(path.lastIndexOf(File.separator));

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where id in (" + quotedIdList(ids) + ")", null);
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    do {
                        String id = cursor.getString(ID_COLUMN);
                        String type = cursor.getString(TYPE_COLUMN);
                        String json = cursor.getString(JSON_COLUMN);
                        PoiDocWrapper p;
                        if (type.equals(TYPE_POI)) {
                            PoiDoc pd = gson.fromJson(json, PoiDoc.class);
                            p = new PoiDocWrapper(pd, id);
                            p.setDatabaseName(name);
                            result.add(new PoiMapItem(p));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Reads every POI row of db into id and tag-key pairs. A null or closed db gives an empty
     * list; a parse failure ends the scan and keeps the pairs built before it.
     */
    public static List<PoiTagKeys> getPoiTagKeysFromDb(SQLiteDatabase db) {
        List<PoiTagKeys> result = new ArrayList<>();
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where type = '" + TYPE_POI + "'", null);
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    do {
                        String id = cursor.getString(ID_COLUMN);
                        String pdJson = cursor.getString(JSON_COLUMN);
                        PoiDoc pd = gson.fromJson(pdJson, PoiDoc.class);
                        PoiDocWrapper p = new PoiDocWrapper(pd, id);
                        PoiTagKeys pk = new PoiTagKeys(p.getId(), p.getTagKeys());
                        result.add(pk);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Reports whether any refreshed hotel file holds a row with this id that parses as a node or
     * POI. Files are queried in dbInfos order, city files included, until a hotel hit returns
     * true.
     */
    public static boolean isHotelItem(String id) {
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        SQLiteDatabase db;
        ILabelledImage item;
        for (DatabaseInfo info : dbInfos) {
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            item = searchInDbById(id, db);
            if (item != null && info.isHotelDb()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isHotelItem, returning true on the first city file that holds the id.
     */
    public static boolean isCityItem(String id) {
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        SQLiteDatabase db;
        ILabelledImage item;
        for (DatabaseInfo info : dbInfos) {
            String name = info.getDbPath();
            db = getPreparedDatabase(name, map.get(name));
            item = searchInDbById(id, db);
            if (item != null && info.isCityDb()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds dbInfos from the preference map of database key to timestamp, keeping only files
     * that already have a handle in AppData's map and that are open or can be reopened. Returns
     * AppData's map itself; a handle reopened here serves only to read the info row and is not put
     * back into the map.
     */
    private static ConcurrentHashMap<String, SQLiteDatabase> getUpdatedDbInfo() {
        ConcurrentHashMap<String, SQLiteDatabase> dbs = AppData.getInstance().getLiteDbs();
        dbInfos.clear();
        HashMap<String, String> latestLiteDbsTS = PreferenceStore.instance.getStringMap("latestLiteDbsTS");
        for (String dbName : latestLiteDbsTS.keySet()) {
            // The file name is the key passed through withSuffix with "_", followed by the
            // timestamp and ".sqlite".
            String fileName = StringUtils.concat(StringUtils.withSuffix(dbName, "_"), latestLiteDbsTS.get(dbName), ".sqlite");
            SQLiteDatabase db = dbs.get(fileName);
            // Files absent from AppData's map are skipped, so this refresh never opens a database
            // from storage for the first time.
            if (db == null) {
                continue;
            }
            db = getPreparedDatabase(fileName, dbs.get(fileName));
            if (db == null) {
                continue;
            }
            DatabaseInfo info = getDatabaseInfo(fileName, db);
            dbInfos.add(info);
        }
        return dbs;
    }

    /**
     * Classifies a file by its name prefix, "city_" or "hotel_", and fills name and destination id
     * from the first row whose id starts with "info-". The city or hotel flag is set only when
     * that row exists and parses, so a closed or null db, or a file without the row, yields an
     * info holding just the path and neither flag.
     */
    public static DatabaseInfo getDatabaseInfo(String name, SQLiteDatabase db) {
        DatabaseInfo info = new DatabaseInfo();
        String homeDbName = "city_";
        String hotelDbName = "hotel_";
        info.setDbPath(name);
        boolean isCityDb = name.startsWith(homeDbName);
        boolean isHotelDb = name.startsWith(hotelDbName);

        boolean isOpen = db != null && db.isOpen();
        if (isOpen) {
            Cursor cursor = null;
            try {
                Gson gson = new Gson();
                cursor = db.rawQuery(
                        "select * from document" +
                                " where id like 'info-%'", null);
                if (cursor == null || cursor.getCount() <= 0 ||
                        !cursor.moveToFirst()) {
                } else {
                    String id = cursor.getString(ID_COLUMN);
                    String type = cursor.getString(TYPE_COLUMN);
                    String json = cursor.getString(JSON_COLUMN);

                    if (isCityDb) {
                        String cityDbInfoJson = json;
                        DestinationInfoDoc cityDbInfoDoc = gson.fromJson(cityDbInfoJson, DestinationInfoDoc.class);
                        info.setName(cityDbInfoDoc.name);
                        info.setCityDb(true);
                        // Drops the five characters of "info-", e.g. "info-abc" gives "abc".
                        info.setDestinationId(id.substring(5));
                    } else {
                        if (isHotelDb) {
                            String hotelDbInfoJson = json;
                            HotelInfoDoc hotelDbInfoDoc = gson.fromJson(hotelDbInfoJson, HotelInfoDoc.class);
                            info.setName(hotelDbInfoDoc.name);
                            // A hotel takes its destination id from the parsed document rather
                            // than from the row id.
                            info.setDestinationId(hotelDbInfoDoc.destinationId);
                            info.setHotelDb(true);
                        }
                    }

                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return info;
    }

    /**
     * Returns db unchanged when it is open; otherwise opens fileName under the app storage path
     * read-only, or returns null if that throws. This method keeps no reference to a handle it
     * opens, so the caller decides when it is closed.
     */
    public static SQLiteDatabase getPreparedDatabase(String fileName, SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            return db;
        }

        try {
            return SQLiteDatabase.openDatabase(AppState.getStoragePath() + File.separator + fileName, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the optional id filter: an empty string for a null or empty list, meaning no id
     * restriction, else " id in (...)" with a leading space.
     */
    public static String prepareInStatement(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        return " id in (" + quotedIdList(ids) + ")";
    }

    /**
     * Joins ids as SQL string literals through sqlEscapeString, which quotes each one and doubles
     * embedded single quotes, e.g. [a, b'c] gives 'a','b''c'. An empty list returns a single
     * quoted literal so the IN list stays valid SQL; a null element is written as the text null by
     * String.valueOf.
     */
    private static String quotedIdList(List<String> ids) {
        if (ids.isEmpty()) {
            return "''";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        }
        return sb.toString();
    }

    /**
     * Searches city databases, current destination first. After each city it searches the first
     * listed hotel database that shares the city's destination id. The id map of the
     * result is stored in AppData.
     */
    public static ArrayList<ILabelledImage> search(String text, String nodeId) {
        ArrayList<ILabelledImage> cityDbResult;
        // Handles this call opened from storage, keyed by file name, closed at the end; handles
        // taken from AppData's map are left open.
        HashMap<String, SQLiteDatabase> opened = new HashMap<String, SQLiteDatabase>();
        ArrayList<ILabelledImage> result = new ArrayList<>();
        SQLiteDatabase db;

        ConcurrentHashMap<String, SQLiteDatabase> dbs = AppData.getInstance().getLiteDbs();
        HashMap<String, String> latestLiteDbsTS = PreferenceStore.instance.getStringMap("latestLiteDbsTS");
        List<DatabaseInfo> cityDbInfos = new ArrayList<DatabaseInfo>();
        List<DatabaseInfo> hotelDbInfos = new ArrayList<DatabaseInfo>();
        // Rebuilds the shared list, here with every city and hotel file, including files opened
        // just for this search.
        dbInfos.clear();
        for (String dbName : latestLiteDbsTS.keySet()) {
            String fileName = StringUtils.concat(StringUtils.withSuffix(dbName, "_"), latestLiteDbsTS.get(dbName), ".sqlite");
            db = dbs.get(fileName);
            db = getPreparedDatabase(fileName, db);
            // A handle that differs from the map's entry was newly opened by getPreparedDatabase,
            // so it is tracked for closing.
            if (db != null && db != dbs.get(fileName)) {
                opened.put(fileName, db);
            }
            // A file that failed to open has a null db and gets neither flag, so it falls out of
            // both lists.
            DatabaseInfo info = getDatabaseInfo(fileName, db);
            if (info.isCityDb()) {
                cityDbInfos.add(info);
                dbInfos.add(info);
            } else {
                if (info.isHotelDb()) {
                    hotelDbInfos.add(info);
                    dbInfos.add(info);
                }
            }
        }

        // Child node ids and POI ids of nodeId limit the search; an unknown node leaves the list
        // empty, which removes the id filter.
        List<String> nodeIdAndChildren = new ArrayList<>();
        Node n = AppData.getInstance().getNodeById(nodeId);
        if (n != null) {
            nodeIdAndChildren.addAll(n.getChildNodeIds());
            nodeIdAndChildren.addAll(n.getPoiIds());
        }

        // Puts the current destination's city first and orders the rest by name; if either name is
        // null the pair compares equal.
        Collections.sort(cityDbInfos, new Comparator<DatabaseInfo>() {
            @Override
            public int compare(DatabaseInfo lhs, DatabaseInfo rhs) {
                if (lhs.getName() != null && rhs.getName() != null) {
                    if (lhs.getDestinationId() != null && lhs.getDestinationId().equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                        return -1;
                    }
                    if (rhs.getDestinationId() != null && rhs.getDestinationId().equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                        return 1;
                    }
                    return lhs.getName().compareTo(rhs.getName());
                }
                return 0;
            }
        });
        for (DatabaseInfo info : cityDbInfos) {
            String name = info.getDbPath();
            // Prefers the handle this call opened over the map's entry.
            db = opened.containsKey(name) ? opened.get(name) : dbs.get(name);
            db = getPreparedDatabase(name, db);
            // Headers are on, so each city result holds its own tour_details and sights sections.
            cityDbResult = searchInDb(text, db, nodeIdAndChildren, false);
            if (!cityDbResult.isEmpty()) {
                // A city with hits becomes one collapsed type-1 header whose child items are the
                // city results; those results are not added to the top-level list.
                GlobalSearchHeader gsh = new GlobalSearchHeader(info.getName(), name);
                gsh.setExpanded(false);
                gsh.setHeaderType(1);
                result.add(gsh);
                gsh.setChildItems(cityDbResult);
            }
            // the first hotel database of this city's destination is searched after it
            for (DatabaseInfo hotelDbInfo : hotelDbInfos) {
                if (hotelDbInfo.getDestinationId().equals(info.getDestinationId())) {
                    String hotelDbName = hotelDbInfo.getDbPath();
                    SQLiteDatabase hotelDb = opened.containsKey(hotelDbName) ? opened.get(hotelDbName) : dbs.get(hotelDbName);
                    hotelDb = getPreparedDatabase(hotelDbName, hotelDb);
                    ArrayList<ILabelledImage> tempResult = searchInDb(text, hotelDb, nodeIdAndChildren, true);
                    if (!tempResult.isEmpty()) {
                        // Hotel hits, unlike city hits, are added flat after a header naming both
                        // hotel and city.
                        result.add(new GlobalSearchHeader(hotelDbInfo.getName() + " (" + info.getName() + ")", hotelDbName));
                        result.addAll(tempResult);
                    }
                    // Ends the hotel scan at the first match even when that hotel returned
                    // nothing.
                    break;
                }
            }
        }

        //create map
        HashMap<String, ILabelledImage> searchResultMap = new HashMap<String, ILabelledImage>();
        // An item whose id is already present replaces the earlier one in the map.
        for (ILabelledImage item : result) {
            searchResultMap.put(item.getId(), item);
        }
        AppData.getInstance().setGlobalSearchResult(searchResultMap);
        // Only handles opened by this call are closed.
        for (SQLiteDatabase openedDb : opened.values()) {
            openedDb.close();
        }

        return result;
    }

    /**
     * Like search, but lists all hotel files before city files, each file as a collapsed type-1
     * header whose label adds its hit count, with type-3 group headers for hotels and for
     * destinations and tours. When a database key contains nodeId, the file set narrows and the id
     * filter is dropped.
     */
    public static ArrayList<ILabelledImage> searchHotelsFirst(String text, String nodeId) {
        ArrayList<ILabelledImage> result = new ArrayList<>();
        ArrayList<ILabelledImage> dbResult;
        HashMap<String, SQLiteDatabase> opened = new HashMap<String, SQLiteDatabase>();
        SQLiteDatabase db;

        ConcurrentHashMap<String, SQLiteDatabase> dbs = AppData.getInstance().getLiteDbs();
        HashMap<String, String> latestLiteDbsTS = PreferenceStore.instance.getStringMap("latestLiteDbsTS");
        List<DatabaseInfo> cityDbInfos = new ArrayList<DatabaseInfo>();
        List<DatabaseInfo> hotelDbInfos = new ArrayList<DatabaseInfo>();
        dbInfos.clear();
        boolean isCity = false;
        for (String dbName : latestLiteDbsTS.keySet()) {
            String fileName = StringUtils.concat(StringUtils.withSuffix(dbName, "_"), latestLiteDbsTS.get(dbName), ".sqlite");
            db = dbs.get(fileName);
            db = getPreparedDatabase(fileName, db);
            if (db != null && db != dbs.get(fileName)) {
                opened.put(fileName, db);
            }
            DatabaseInfo info = getDatabaseInfo(fileName, db);

            // A key containing nodeId resets dbInfos to restart from this file and marks a
            // destination search; cityDbInfos and hotelDbInfos keep the entries gathered before
            // it.
            if (nodeId != null) {
                if (dbName.contains(nodeId)) {
                    dbInfos.clear();
                    isCity = true;
                }
            }

            if (info.isCityDb()) {
                cityDbInfos.add(info);
                dbInfos.add(info);
            } else {
                if (info.isHotelDb()) {
                    hotelDbInfos.add(info);
                    dbInfos.add(info);
                }
            }
            // Once a city or hotel file is added after the match, later keys are never opened or
            // searched.
            if (isCity && !dbInfos.isEmpty()) {
                break;
            }
        }

        List<String> nodeIdAndChildren = new ArrayList<>();
        Node n = AppData.getInstance().getNodeById(nodeId);
        // A destination search applies no id filter; otherwise the node's child node and POI ids
        // limit it.
        if (!isCity && n != null) {
            nodeIdAndChildren.addAll(n.getChildNodeIds());
            nodeIdAndChildren.addAll(n.getPoiIds());
        }

        // Hotels are ordered by name only; cities below put the current destination first, as in
        // search.
        Collections.sort(hotelDbInfos, new Comparator<DatabaseInfo>() {
            @Override
            public int compare(DatabaseInfo lhs, DatabaseInfo rhs) {
                if (lhs.getName() != null && rhs.getName() != null) {
                    return lhs.getName().compareTo(rhs.getName());
                }
                return 0;
            }
        });
        Collections.sort(cityDbInfos, new Comparator<DatabaseInfo>() {
            @Override
            public int compare(DatabaseInfo lhs, DatabaseInfo rhs) {
                if (lhs.getName() != null && rhs.getName() != null) {
                    if (lhs.getDestinationId() != null && lhs.getDestinationId().equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                        return -1;
                    }
                    if (rhs.getDestinationId() != null && rhs.getDestinationId().equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                        return 1;
                    }
                    return lhs.getName().compareTo(rhs.getName());
                }
                return 0;
            }
        });

        for (DatabaseInfo info : hotelDbInfos) {
            String name = info.getDbPath();
            db = opened.containsKey(name) ? opened.get(name) : dbs.get(name);
            db = getPreparedDatabase(name, db);
            // Hotel-screen mode: nodes only, no inner headers, so the label count below equals the
            // node hits.
            dbResult = searchInDb(text, db, nodeIdAndChildren, true);
            if (!dbResult.isEmpty()) {
                GlobalSearchHeader g = new GlobalSearchHeader(info.getName() + " (" + dbResult.size() + " " + AGApplication.instance.getString(R.string.results) + ")", name);
                g.setExpanded(false);
                g.setHeaderType(1);
                result.add(g);
                g.setChildItems(dbResult);
            }
        }
        // Inserted at index 0 only after the hotel loop, so it precedes every hotel header.
        if (!result.isEmpty()) {
            GlobalSearchHeader g = new GlobalSearchHeader(AGApplication.instance.getString(R.string.hotels), "");
            g.setHeaderType(3);
            result.add(0, g);
        }
        // Recorded before the city loop so the destinations header can be inserted ahead of the
        // first city header, e.g. two hotel headers plus the hotels header give position 3.
        int cityHeaderPosition = result.size();

        boolean noCityResults = true;
        for (DatabaseInfo info : cityDbInfos) {
            String name = info.getDbPath();
            db = opened.containsKey(name) ? opened.get(name) : dbs.get(name);
            db = getPreparedDatabase(name, db);
            dbResult = searchInDb(text, db, nodeIdAndChildren, false);
            if (!dbResult.isEmpty()) {
                // The count is dbResult.size(), which for a city includes its inner section
                // headers, e.g. 2 POIs and 3 nodes give 7.
                GlobalSearchHeader g = new GlobalSearchHeader(info.getName() + " (" + dbResult.size() + " " + AGApplication.instance.getString(R.string.results) + ")", name);
                g.setExpanded(false);
                g.setHeaderType(1);
                result.add(g);
                g.setChildItems(dbResult);
                noCityResults = false;
            }
        }
        if (!noCityResults) {
            GlobalSearchHeader g = new GlobalSearchHeader(AGApplication.instance.getString(R.string.destinations_tours), "");
            g.setHeaderType(3);
            result.add(cityHeaderPosition, g);
        }

        //create map
        HashMap<String, ILabelledImage> searchResultMap = new HashMap<String, ILabelledImage>();
        for (ILabelledImage item : result) {
            searchResultMap.put(item.getId(), item);
        }
        // The id map and the closing of this call's own handles follow the same steps as in
        // search.
        AppData.getInstance().setGlobalSearchResult(searchResultMap);
        for (SQLiteDatabase openedDb : opened.values()) {
            openedDb.close();
        }

        return result;
    }

    /**
     * Returns the first parsed item with this id, checking files in dbInfos order after a refresh,
     * or null when no file holds it.
     */
    public static ILabelledImage searchInLocalDbsById(String id) {
        ConcurrentHashMap<String, SQLiteDatabase> map = getUpdatedDbInfo();
        SQLiteDatabase db;
        ILabelledImage item = null;
        for (DatabaseInfo info : dbInfos) {
            String name = info.getDbPath();
            db = map.get(name);
            if (db == null) {
                continue;
            }
            db = getPreparedDatabase(name, db);
            item = searchInDbById(id, db);
            if (item != null) {
                break;
            }
        }
        return item;
    }
}
