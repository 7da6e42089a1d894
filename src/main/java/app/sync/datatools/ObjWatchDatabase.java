/*
 * Keeps synced objects in SQLite, each stored as one JSON row in the objwatch table under a ukey
 * made from its type and id, with per-type side tables (tag keys, contact wifis, journal trackers,
 * user acts, wi-tickets) holding copies of fields so queries can join on them. putObjects sorts
 * incoming boxes into upserts, stamp-only updates and deletions, writes objwatch in transactional
 * batches, and then refreshes the side tables through putObjParams or clears them through
 * deleteObjParams. Reads go through loadObjectsForRequest, which counts and pages matching ukeys
 * before loading full rows, and through getObjectsByUkeys, getObject2, loadDestinationParams and
 * the cache helpers. Every JSON step borrows a Gson from a shared static pool and hands it back in
 * a finally block.
 */
package app.sync.datatools;

import app.trust.CompatHelper;
import app.util.KeyUtil;
import wifi.Provider;
import wifi.WiTicket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.Business;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Destination;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rparam;
import com.cyrotia.model.data.Rtable;
import com.cyrotia.model.data.Rtfield;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.mtg.model.misc.WebResp;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObjWatchDatabase extends SQLiteOpenHelper {

    public static CompatHelper config;
    public static ObjWatchDatabase instance;

    /**
     * Passed to toArray so the list creates a String[] of exactly its own size; being empty and
     * shared, it is never written to.
     */
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Names of the list side tables; a list table may hold many rows for one ukey, and each has an
     * index on ukey.
     */
    static final String CONTACT_WIFI_LIST = "lst_Contact_wifis";
    static final String SPOI_TAKGS_LIST = "lst_SPoi_tagKeys";
    static final String JOURNAL_TRACKERS_LIST = "lst_Journal_trackersList";

    /**
     * Names of the param side tables; onCreate gives prm_Contact and prm_WiTicket a primary key on
     * ukey.
     */
    static final String PRM_CONTACT = "prm_Contact";
    static final String PRM_USER_ACT = "prm_UserAct";
    static final String PRM_WI_TICKET = "prm_WiTicket";

    static {
        new SecureRandom();
    }

    /**
     * Reflective types that let Gson read a JSON array or a JSON object of SyncRecord values.
     */
    public static final Type listType = new TypeToken<List<SyncRecord>>() {}.getType();
    public static final Type mapType = new TypeToken<Map<String, SyncRecord>>() {}.getType();
    /**
     * objwatchTable looks here under the key objwatch and returns a hit rather than building a new
     * Rtable.
     */
    public static final HashMap tableCache = new HashMap();

    // Gson instances ready for use and those currently borrowed
    public static final ArrayList gsonPool = new ArrayList();
    /**
     * releaseGson puts a Gson back in gsonPool only if it is found in this list, so a Gson that
     * did not come from borrowGson never enters the pool.
     */
    public static final ArrayList gsonsInUse = new ArrayList();

    /**
     * Writes each box in the map as one objwatch row inside a single transaction. Because the
     * statement is insert or replace and ukey is the primary key, sending the same type and id
     * again overwrites the earlier row. An empty map returns before any Gson is borrowed or any
     * transaction opens.
     */
    public static void putObjectBatch(HashMap map, SQLiteDatabase database) {
        logDebug("putObjectsPortion " + map.size());
        if (map.size() == 0) {
            return;
        }
        // The finally block returns the Gson and ends the transaction; if any execute throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back every row of
        // this batch.
        Gson gson = borrowGson();
        database.beginTransaction();
        try {
            // Fifteen placeholders in column order; bindObjBoxValues binds by these positions, so
            // the column list and its index numbers must change together.
            SQLiteStatement statement = database.compileStatement("insert or replace into objwatch (type,id,ogroup,oid,prntype,prnid,extid,status,stamp,data,ukey,destination_id,title,lat,lng)" + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (ObjBox box : (Collection<ObjBox>) map.values()) {
                Object object = ObjBox.getObject(box);
                // A box with no attached object is logged and skipped, so it neither writes a row
                // nor replaces an existing one.
                if (object == null) {
                    logDebug("object =null " + box.getType() + " : " + box.getId());
                    continue;
                }
                // Needed because bindObjBoxValues leaves null fields unbound; without clearing, a
                // null field would keep the value bound for the previous box.
                statement.clearBindings();
                bindObjBoxValues(statement, gson, box.getType(), box.getId(), box.getGroup().name(), box.getGroupId(),
                        box.getPrnType(), box.getPrnId(), box.getExtId(), box.getStatus(), box.getStamp(),
                        ObjBox.getDestinationId(object), ObjBox.getTitle(object), object);
                statement.execute();
            }
            database.setTransactionSuccessful();
        } finally {
            releaseGson(gson);
            database.endTransaction();
        }
    }

    public static void releaseGson(Gson gson) {
        if (gsonsInUse.remove(gson)) {
            gsonPool.add(gson);
        }
    }

    /**
     * Binds one objwatch row to the fifteen positions of putObjectBatch's statement. Optional
     * strings that are null stay unbound and so are stored as NULL. type and id must be non-null
     * because bindString rejects null, and stamp must be non-null because bindLong takes a
     * primitive and unboxing null throws.
     */
    public static void bindObjBoxValues(SQLiteStatement statement, Gson gson, String type, String id, String group,
            String groupId, String prnType, String prnId, String extId, int status, Long stamp, String destinationId,
            String title, Object object) {
        // The same type-and-id key that putObjects later builds for its updates and deletes, so
        // those statements find this row.
        String ukey = KeyUtil.makeKey(type, id);
        statement.bindString(1, type);
        statement.bindString(2, id);
        if (group != null) {
            statement.bindString(3, group);
        }

        if (groupId != null) {
            statement.bindString(4, groupId);
        }

        if (prnType != null) {
            statement.bindString(5, prnType);
        }

        if (prnId != null) {
            statement.bindString(6, prnId);
        }

        if (extId != null) {
            statement.bindString(7, extId);
        }

        statement.bindLong(8, status);
        statement.bindLong(9, stamp);
        // The data column holds the whole object as JSON, written with the pooled Gson's adapters,
        // and is what every read method deserializes.
        statement.bindString(10, gson.toJson(object));
        statement.bindString(11, ukey);
        if (destinationId != null) {
            statement.bindString(12, destinationId);
        }

        if (title != null) {
            statement.bindString(13, title);
        }

        // Only the exact SPoi class gets coordinates, not subclasses. Both values must be
        // non-zero: a point at lat 0.0, lng 10.5 stores NULL for both columns.
        if (object.getClass() == SPoi.class) {
            SPoi poi = (SPoi) object;
            if (poi.getLng() != 0.0 && poi.getLat() != 0.0) {
                statement.bindDouble(14, poi.getLat());
                statement.bindDouble(15, poi.getLng());
            }
        }

    }

    /**
     * Copies the metadata columns of an objwatch row into box; the JSON data column is left to the
     * caller. A NULL ogroup leaves the box's group untouched, while a stored name that is not a
     * GROUP constant makes valueOf throw IllegalArgumentException.
     */
    public static void readObjBox(Cursor cursor, ObjBox box) {
        box.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        box.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        String group = cursor.getString(cursor.getColumnIndexOrThrow("ogroup"));
        if (group != null) {
            box.setGroup(ObjGr.GROUP.valueOf(group));
        }

        box.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("oid")));
        box.setPrnType(cursor.getString(cursor.getColumnIndexOrThrow("prntype")));
        box.setPrnId(cursor.getString(cursor.getColumnIndexOrThrow("prnid")));
        box.setExtId(cursor.getString(cursor.getColumnIndexOrThrow("extid")));
        box.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        box.setStamp(cursor.getLong(cursor.getColumnIndexOrThrow("stamp")));
    }

    /**
     * Reads a row of the sync table, whose columns include stupdate. Every column is looked up
     * with getColumnIndexOrThrow, so the cursor must select status, stupdate and title too, even
     * though their values are not kept. The payload class follows the group: DST gives
     * Destination, HTL gives Business, USR gives User, and any other group leaves payload unset.
     */
    public static void readObjInfo(Cursor cursor, SyncRecord record) {
        record.group = cursor.getString(cursor.getColumnIndexOrThrow("ogroup"));
        record.id = cursor.getString(cursor.getColumnIndexOrThrow("oid"));
        cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        record.stamp = cursor.getLong(cursor.getColumnIndexOrThrow("stamp"));
        cursor.getLong(cursor.getColumnIndexOrThrow("stupdate"));
        cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        if (data != null && data.length() > 0) {
            Gson gson = borrowGson();

            try {
                Class payloadClass;
                // record.group must be non-null when data is non-empty, since equals is called on
                // it; the sync schema declares ogroup NOT NULL.
                if (record.group.equals(ObjGr.GROUP.DST.name())) {
                    payloadClass = Destination.class;
                } else if (record.group.equals(ObjGr.GROUP.HTL.name())) {
                    payloadClass = Business.class;
                } else if (record.group.equals(ObjGr.GROUP.USR.name())) {
                    payloadClass = User.class;
                } else {
                    payloadClass = null;
                }

                if (payloadClass != null) {
                    record.payload = gson.fromJson(data, payloadClass);
                }
            } finally {
                releaseGson(gson);
            }

        }
    }

    /**
     * Hands out a pooled Gson, first creating one from createGsonBuilder when the pool is empty,
     * and records it as in use. The pool never shrinks, so every Gson created stays in either the
     * pool or the in-use list. The warning is logged only when a new one is made while more than
     * 50 are out.
     */
    public static Gson borrowGson() {
        ArrayList pool = gsonPool;
        int size = pool.size();
        ArrayList inUse = gsonsInUse;
        if (size == 0) {
            pool.add(createGsonBuilder().create());
            if (inUse.size() > 50) {
                logDebug("Too namy GSONs" + inUse.size());
            }
        }

        Gson gson = (Gson) pool.remove(0);
        inUse.add(gson);
        return gson;
    }

    /**
     * Every pooled Gson comes from this builder, so JSON written and read by this class shares the
     * same adapters: Timestamp gets ResponseDeserializer(0) and TimestampSerializer, and WebResp
     * gets ResponseDeserializer(1).
     */
    public static GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Timestamp.class, new ResponseDeserializer(0));
        builder.registerTypeAdapter(Timestamp.class, new TimestampSerializer());
        builder.registerTypeAdapter(WebResp.class, new ResponseDeserializer(1));
        return builder;
    }

    /**
     * Describes three objwatch columns (type, destination_id, title), each with a field name and
     * the database column it maps to. loadObjectsForRequest passes this table to
     * Rtable.makeRelConds and Rtable.makeRelOrder when it turns request filters and orders into
     * SQL.
     */
    public static Rtable objwatchTable() {
        Rtable cached = (Rtable) tableCache.get("objwatch");
        if (cached != null) {
            return cached;
        } else {
            Rtable table = new Rtable();
            table.setName("objwatch");
            Rtfield typeField = new Rtfield();
            typeField.setName("type");
            typeField.setTitle("type");
            typeField.setFtype(Rtfield.FTYPES.stri);
            typeField.setDbtype(Rtfield.DBTYPES.stri);
            typeField.setDbfield("type");
            table.getFields().add(typeField);
            Rtfield destinationField = new Rtfield();
            destinationField.setName("destinationId");
            destinationField.setTitle("destinationId");
            destinationField.setFtype(Rtfield.FTYPES.stri);
            destinationField.setDbtype(Rtfield.DBTYPES.stri);
            destinationField.setDbfield("destination_id");
            table.getFields().add(destinationField);
            Rtfield titleField = new Rtfield();
            titleField.setName("title");
            titleField.setTitle("title");
            titleField.setFtype(Rtfield.FTYPES.stri);
            titleField.setDbtype(Rtfield.DBTYPES.stri);
            titleField.setDbfield("title");
            table.getFields().add(titleField);
            return table;
        }
    }


    /**
     * Turns numbered query params into positional SQL arguments, reading keys 1 through size in
     * that order. Keys must therefore run without gaps from 1; a missing key makes get return null
     * and getType throw. An empty map yields null, which rawQuery takes as having no arguments.
     */
    public static String[] buildQueryArgs(HashMap params) {
        if (params.size() == 0) {
            return null;
        } else {
            ArrayList<String> args = new ArrayList<>();

            for (int index = 1; index <= params.size(); index++) {
                Rparam param = (Rparam) params.get(index);
                if (param.getType() == Rtfield.DBTYPES.stri) {
                    // A like comparison on a string field matches substrings: the value inn
                    // becomes %inn%.
                    if (param.getOperation() == Rcond.OPERATIONS.like) {
                        args.add("%" + (String) ((Rparam) params.get(index)).getValue() + "%");
                    } else {
                        args.add((String) ((Rparam) params.get(index)).getValue());
                    }
                } else if (param.getType() == Rtfield.DBTYPES.intg) {
                    args.add((String) ((Rparam) params.get(index)).getValue());
                } else {
                    args.add((String) ((Rparam) params.get(index)).getValue());
                }
            }

            return args.toArray(EMPTY_STRINGS);
        }
    }

    /** Marks in the debug log the time a query was run. */
    public static void markQueryTime() {
        logDebug("query at " + System.currentTimeMillis());
    }

    /**
     * All messages from this class go to the debug log under the tag SQLI.
     */
    public static void logDebug(String message) {
        Log.d("SQLI", message);
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Hara becomes O''Hara. A null result placed between quotes by string
        // concatenation becomes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Fills dataBox with the objwatch rows selected by its ObjRq groups. The method counts
     * distinct matching ukeys, fetches one page of ukeys ordered by the first group's Rlist, and
     * then loads those full rows. The count is written back to the first group's Rlist as its
     * total. Objects are cleared first, so an empty result or a caught exception leaves them null.
     */
    public final void loadObjectsForRequest(DataBox dataBox) {
        if (dataBox != null) {
            dataBox.setObjects(null);
            ObjRq objRequest = dataBox.getObjRequest();
            if (objRequest != null && objRequest.getGroups() != null && objRequest.getGroups().size() != 0) {
                Rtable rtable = objwatchTable();
                HashMap<String, String> joins = new HashMap<>();
                String userId = CompatHelper.getUserId();
                Gson gson = borrowGson();
                // Only rows with a ukey and status 1 or 2 can match; the parenthesis opened here
                // is closed at the end of the group loop.
                String where = " where o.ukey is not null and status in (1,2) and  ( ";
                try {
                    HashMap<Integer, Rparam> params = new HashMap<>();
                    HashMap<Integer, ObjGr> groupsByIndex = new HashMap<>();
                    HashMap<String, ObjGr> groupsByUkey = new HashMap<>();
                    Iterator<ObjGr> iterator = objRequest.getGroups().iterator();
                    ObjGr firstGroup = null;
                    int index = 0;
                    while (iterator.hasNext()) {
                        ObjGr group = iterator.next();
                        // Group clauses are joined with OR, so a row matching any group is
                        // selected.
                        if (index > 0) {
                            where = where + " or ";
                        }

                        if (firstGroup == null) {
                            firstGroup = group;
                        }

                        // where accumulates: each pass copies the whole clause so far into
                        // condition, appends this group's part inside its own parentheses, and
                        // stores the result back into where.
                        String condition = where + " (";
                        boolean hasCondition;
                        // Example for groups [USR, DST d7] with user u1: ( oid='u1' and
                        // ogroup='USR' and x.id=0 ) or ( oid='d7' and ogroup='DST' and x.id=1 ).
                        // The USR group matches the current user id from CompatHelper, not the
                        // group's own id.
                        if (group.getGroup() == ObjGr.GROUP.USR) {
                            condition = condition + " oid='" + escapeSql(userId) + "' and ogroup='"
                                    + ObjGr.GROUP.USR.name() + "' and x.id=" + index + " ";
                            hasCondition = true;
                        } else if (group.getGroup() == ObjGr.GROUP.DST) {
                            condition = condition + " oid='" + escapeSql(group.getId()) + "' and ogroup='"
                                    + ObjGr.GROUP.DST.name() + "' and x.id=" + index + " ";
                            hasCondition = true;
                        } else if (group.getGroup() == ObjGr.GROUP.HTL) {
                            condition = condition + " oid='" + escapeSql(group.getId()) + "' and ogroup='"
                                    + ObjGr.GROUP.HTL.name() + "' and x.id=" + index + " ";
                            hasCondition = true;
                        } else if (group.getGroup() == ObjGr.GROUP.CMN) {
                            condition = condition + " ogroup='" + ObjGr.GROUP.CMN.name() + "' and x.id=" + index + " ";
                            hasCondition = true;
                        } else if (group.getGroup() == ObjGr.GROUP.PRV) {
                            condition = condition + " ogroup='" + ObjGr.GROUP.PRV.name() + "' and x.id=" + index + " ";
                            hasCondition = true;
                        } else {
                            hasCondition = false;
                        }

                        if (group.getRlist() != null && group.getRlist().getFilter() != null) {
                            // makeRelConds adds its own placeholders to params, continuing from
                            // the current size, and may record join clauses in joins;
                            // buildQueryArgs later reads params in key order.
                            StringBuffer filter = Rtable.makeRelConds(group.getRlist().getFilter(), rtable, params,
                                    params.size(), joins);
                            if (filter != null && filter.length() > 0) {
                                // The filter is joined with and only when a group condition
                                // exists, and it is pinned to this group's x.id as well.
                                condition = condition + (hasCondition ? " and " : "") + "((" + filter + ") and x.id="
                                        + index + ") ";
                            }
                        }

                        where = condition + ") ";
                        // Lets each (ukey, xid) row of the page query be mapped back to the group
                        // that selected it.
                        groupsByIndex.put(index, group);
                        index++;
                    }

                    String whereClause = where + " ) ";
                    String from;
                    if (joins.size() > 0) {
                        Iterator<String> joinIterator = joins.keySet().iterator();
                        // obj_x holds the numbers 0 to 15, and joining it on x.id>=0 repeats each
                        // objwatch row once per number. The x.id=index test then keeps only the
                        // copy tagged with the matching group's index, so only groups at indexes 0
                        // to 15 can match anything.
                        from = " from objwatch o left join obj_x x on x.id>=0 ";
                        while (joinIterator.hasNext()) {
                            // Join clauses from makeRelConds are appended verbatim, each once,
                            // since they are map keys.
                            from = from + " " + joinIterator.next() + " ";
                        }
                    } else {
                        from = " from objwatch o left join obj_x x on x.id>=0 ";
                    }

                    String sql = from + whereClause;
                    StringBuffer order;
                    // Only the first group's Rlist sets the order, the limit and the total;
                    // without an order the rows are sorted by o.ukey, which gives each offset a
                    // repeatable page.
                    if (firstGroup.getRlist() != null) {
                        order = Rtable.makeRelOrder(firstGroup.getRlist().getOrder(), rtable);
                    } else {
                        order = null;
                    }

                    String sqlOrdered;
                    if (order != null && order.length() > 0) {
                        sqlOrdered = sql + " order by " + order;
                    } else {
                        sqlOrdered = sql + " order by o.ukey";
                    }

                    // Distinct counting undoes the obj_x duplication, so a row matched by two
                    // groups counts once.
                    String sqlCount = "select count(distinct o.ukey) cnt " + sqlOrdered;
                    // Distinct runs over (ukey, xid) pairs: a row matched by groups 0 and 1 gives
                    // two pairs, its ukey is listed twice, and the later pair decides its entry in
                    // groupsByUkey.
                    String sqlUkeys = "select distinct o.ukey, x.id xid " + sqlOrdered;
                    if (firstGroup.getRlist() != null) {
                        // A limit of zero or less fetches every matching ukey; otherwise, for
                        // example, limit 20 and offset 40 fetch the third page of twenty.
                        if (firstGroup.getRlist().getLimit() > 0) {
                            sqlUkeys = sqlUkeys + " limit " + firstGroup.getRlist().getLimit() + " offset "
                                    + firstGroup.getRlist().getOffset();
                        }
                        // The total is reset before counting, so if the count query throws, the
                        // caller still sees 0.
                        firstGroup.getRlist().setTotal(0);
                    }

                    // Both queries carry the same WHERE clause and placeholders, so they share one
                    // argument array.
                    String[] args = buildQueryArgs(params);
                    logDebug("sqlCount " + sqlCount);
                    logDebug("sqlUkeys " + sqlUkeys);

                    SQLiteDatabase readableDatabase = getReadableDatabase();
                    Cursor countCursor = readableDatabase.rawQuery(sqlCount, args);
                    int total;
                    if (countCursor.moveToNext()) {
                        total = countCursor.getInt(0);
                    } else {
                        total = 0;
                    }
                    countCursor.close();

                    if (firstGroup.getRlist() != null) {
                        firstGroup.getRlist().setTotal(total);
                    }

                    logDebug("countTotal " + total);
                    // The finally block still returns the Gson on this early return, and the
                    // objects stay null.
                    if (total == 0) {
                        return;
                    }

                    Cursor ukeyCursor = readableDatabase.rawQuery(sqlUkeys, args);
                    ArrayList<String> ukeys = new ArrayList<>();
                    ArrayList<ObjBox> boxes = new ArrayList<>();
                    while (ukeyCursor.moveToNext()) {
                        String ukey = ukeyCursor.getString(0);
                        ukeys.add(ukey);
                        groupsByUkey.put(ukey, groupsByIndex.get(ukeyCursor.getInt(1)));
                    }
                    ukeyCursor.close();

                    logDebug("rs.selected " + ukeys.size());

                    if (ukeys.size() > 0) {
                        new HashMap();
                        StringBuffer inList = new StringBuffer("(");
                        int count = 0;
                        for (String ukey : ukeys) {
                            if (count > 0) {
                                inList.append(",");
                            }

                            inList.append("'" + escapeSql(ukey) + "'");
                            count++;
                        }

                        // One IN query loads the full rows of the page; the ukeys are quoted and
                        // escaped by hand because they are placed inside the SQL text.
                        String sqlSelect = "select * from objwatch where ukey in " + inList.append(")");
                        logDebug("select2 " + sqlSelect);

                        Cursor dataCursor = readableDatabase.rawQuery(sqlSelect, null);
                        while (dataCursor.moveToNext()) {
                            String ukey = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ukey"));
                            ObjBox objBox = new ObjBox();
                            readObjBox(dataCursor, objBox);
                            boxes.add(objBox);
                            // The JSON is deserialized to the class ObjBox.classByType gives for
                            // the stored type and attached to the box.
                            ObjBox.setObject(objBox, gson.fromJson(dataCursor.getString(dataCursor.getColumnIndexOrThrow("data")), ObjBox.classByType(objBox.getType())));
                            groupsByUkey.get(ukey);
                        }
                        dataCursor.close();

                        logDebug("select2.objects " + boxes.size() + " , countRelations=0");
                    }

                    logDebug("objects get data " + boxes.size());

                    // An empty result leaves objects null rather than an empty list.
                    if (boxes.size() > 0) {
                        dataBox.setObjects(boxes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    releaseGson(gson);
                }
            }
        }
    }

    /**
     * Keeps one cache row per key: the old row is deleted first, and a null value only deletes.
     * The string is itself run through Gson, so abc is stored as the JSON literal "abc";
     * getCacheObject must be given String.class to get abc back.
     */
    public final void putCacheJson(String key, String value) {
        logDebug("putCacheObject() ".concat(key));

        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        writableDatabase.execSQL("delete from cache where object_key=?", new String[]{key});
        if (value == null) {
            return;
        }

        Gson gson = borrowGson();

        String json;
        try {
            json = gson.toJson(value);
        } finally {
            releaseGson(gson);
        }

        ContentValues values = new ContentValues();
        values.put("object_key", key);
        values.put("json", json);
        // The time column of the cache table takes its default, the time of insertion.
        writableDatabase.insert("cache", null, values);
    }

    /**
     * Wraps one object as a USR-group box for the user id from HotelInfoPreferences, with status 2
     * and the given stamp, and saves it through putObjects with cleanFaw set. The type is the
     * class's simple name, which must match the names putObjParams and ObjBox.classByType compare
     * against, such as Journal or SPoi.
     */
    public final void putUserObject(long stamp, Object object) {
        ObjBox box = new ObjBox();
        box.setType(object.getClass().getSimpleName());
        box.setId(ObjBox.getIdAsStr(object));
        box.setGroup(ObjGr.GROUP.USR);
        box.setGroupId(HotelInfoPreferences.getUserId());
        box.setStatus(2);
        box.setStamp(stamp);
        ObjBox.setObject(box, object);
        putObjects(new ArrayList<>(Arrays.asList(new ObjBox[]{box})), true);
    }

    /**
     * Like putUserObject but for many objects at once, each with stamp 0, written in one
     * putObjects call; an empty list writes nothing.
     */
    public final void putUserObjects(ArrayList objects) {
        if (objects.size() != 0) {
            ArrayList<ObjBox> boxes = new ArrayList<>();

            for (Object object : objects) {
                ObjBox box = new ObjBox();
                box.setType(object.getClass().getSimpleName());
                box.setId(ObjBox.getIdAsStr(object));
                box.setGroup(ObjGr.GROUP.USR);
                box.setGroupId(HotelInfoPreferences.getUserId());
                box.setStatus(2);
                box.setStamp(0L);
                ObjBox.setObject(box, object);
                boxes.add(box);
            }

            putObjects(boxes, true);
        }
    }

    /**
     * Rebuilds the side-table rows for a batch of ukey-to-object entries of one type; a null or
     * empty map does nothing. Business returns without writing, and a type not matched by any
     * branch writes nothing. cleanFaw only affects the Journal branch.
     */
    public final void putObjParams(String type, HashMap map, boolean cleanFaw) {
        if (map != null && map.size() != 0) {
            logDebug("putObjParamsPortion " + type + ", " + map.size());

            if (type.equals("Business")) {
                logDebug("putObjParamsBusiness()");
                return;
            }

            if (type.equals("SPoi")) {
                logDebug("putObjParamsSPoi()");

                // Null entries are skipped, so their old tag rows are neither deleted nor
                // replaced.
                if (map.size() != 0) {
                    logDebug("putObjParamsSPoi : " + map.size());

                    StringBuffer ukeys = new StringBuffer();
                    HashMap<String, SPoi> poisWithTags = new HashMap<>();
                    SQLiteDatabase writableDatabase = this.getWritableDatabase();

                    for (String key : (Set<String>) map.keySet()) {
                        SPoi poi = (SPoi) map.get(key);
                        if (poi == null) {
                            logDebug("spoi is NULL2 : " + key);
                            continue;
                        }

                        if (ukeys.length() > 0) {
                            ukeys.append(",");
                        }

                        ukeys.append("'" + escapeSql(key) + "'");
                        if (poi.getTagKeys() != null && poi.getTagKeys().size() > 0) {
                            poisWithTags.put(key, poi);
                        }
                    }

                    if (ukeys.length() > 0) {
                        // The old tag rows are deleted outside the insert transaction, so a failed
                        // insert leaves these SPoi with no tag rows.
                        writableDatabase.execSQL("delete from lst_SPoi_tagKeys where ukey in (" + ukeys + ")");
                    }

                    if (poisWithTags.size() > 0) {
                        writableDatabase.beginTransaction();

                        try {
                            // One row per tag key, so an SPoi with three tags gets three rows
                            // under its ukey.
                            SQLiteStatement statement = writableDatabase.compileStatement("insert into lst_SPoi_tagKeys (ukey,tkey) values(?,?)");
                            for (String key : poisWithTags.keySet()) {
                                for (String tagKey : poisWithTags.get(key).getTagKeys()) {
                                    statement.clearBindings();
                                    statement.bindString(1, key);
                                    statement.bindString(2, tagKey);
                                    statement.execute();
                                }
                            }

                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                    }
                }
            } else if (type.equals("Contact")) {
                logDebug("putObjParamsContact()");

                if (map.size() != 0) {
                    logDebug("putObjParamsContact : " + map.size());

                    StringBuffer ukeys = new StringBuffer();
                    HashMap<String, Contact> contactsWithWifis = new HashMap<>();
                    SQLiteDatabase writableDatabase = this.getWritableDatabase();
                    writableDatabase.beginTransaction();

                    try {
                        // One prm_Contact row per contact is upserted on its ukey primary key, all
                        // within a single transaction.
                        SQLiteStatement statement = writableDatabase.compileStatement("insert or replace into " + PRM_CONTACT + " (ukey,destinationId,street,postCode,email,web,parentId,parentType)" + " values(?,?,?,?,?,?,?,?)");

                        for (String key : (Set<String>) map.keySet()) {
                            Contact contact = (Contact) map.get(key);
                            if (contact == null) {
                                logDebug("Contact is NULL2 : " + key);
                                continue;
                            }

                            if (ukeys.length() > 0) {
                                ukeys.append(",");
                            }

                            ukeys.append("'" + escapeSql(key) + "'");
                            if (contact.getWifis() != null && contact.getWifis().size() > 0) {
                                contactsWithWifis.put(key, contact);
                            }

                            statement.clearBindings();
                            statement.bindString(1, key);
                            // destinationId must be non-null here because bindString rejects null;
                            // the other fields are optional.
                            statement.bindString(2, contact.getDestinationId());
                            if (contact.getStreet() != null) {
                                statement.bindString(3, contact.getStreet());
                            }

                            if (contact.getPostCode() != null) {
                                statement.bindString(4, contact.getPostCode());
                            }

                            if (contact.getEmail() != null) {
                                statement.bindString(5, contact.getEmail());
                            }

                            if (contact.getWeb() != null) {
                                statement.bindString(6, contact.getWeb());
                            }

                            if (contact.getParentId() != null) {
                                statement.bindString(7, contact.getParentId());
                            }

                            if (contact.getParentType() != null) {
                                statement.bindString(8, contact.getParentType().name());
                            }

                            statement.execute();
                        }

                        writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }

                    // Wifi rows are replaced only after the contact rows commit; every non-null
                    // contact in the batch loses its old wifi rows, even one that now has no
                    // wifis.
                    if (ukeys.length() > 0) {
                        writableDatabase.execSQL("delete from lst_Contact_wifis where ukey in (" + ukeys + ")");
                    }

                    if (contactsWithWifis.size() > 0) {
                        writableDatabase.beginTransaction();

                        try {
                            // One row per Wifi, repeating the contact's destination and parent so
                            // queries such as loadDestinationParams can filter on them without
                            // reading the contact's JSON.
                            SQLiteStatement statement = writableDatabase.compileStatement("insert into lst_Contact_wifis (ukey,destinationId,parentId,parentType,conftype,wifiConn,name,wkey,providerId)" + " values(?,?,?,?,?,?,?,?,?)");

                            for (String key : contactsWithWifis.keySet()) {
                                Contact contact = contactsWithWifis.get(key);
                                for (Wifi wifi : contact.getWifis()) {
                                    statement.clearBindings();
                                    statement.bindString(1, key);
                                    statement.bindString(2, contact.getDestinationId());
                                    if (contact.getParentId() != null) {
                                        statement.bindString(3, contact.getParentId());
                                    }

                                    if (contact.getParentType() != null) {
                                        statement.bindString(4, contact.getParentType().name());
                                    }

                                    if (wifi.getConftype() != null) {
                                        statement.bindString(5, wifi.getConftype().name());
                                    }

                                    if (wifi.getConfwifi() != null) {
                                        // The wifiConn column is filled from the wifi's confwifi
                                        // value.
                                        statement.bindString(6, wifi.getConfwifi().name());
                                    }

                                    if (wifi.getName() != null) {
                                        statement.bindString(7, wifi.getName());
                                    }

                                    if (wifi.getWkey() != null) {
                                        statement.bindString(8, wifi.getWkey());
                                    }

                                    if (wifi.getProviderId() != null) {
                                        statement.bindString(9, wifi.getProviderId());
                                    }

                                    statement.execute();
                                }
                            }

                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                    }
                }
            } else if (type.equals("Journal")) {
                logDebug("putObjParamsJournal()");

                if (map.size() != 0) {
                    logDebug("putObjParamsJournal : " + map.size());

                    HashMap<String, Journal> journalsWithTrackers = new HashMap<>();
                    StringBuffer ukeys = new StringBuffer();
                    StringBuffer fawUkeys = new StringBuffer();
                    SQLiteDatabase readableDatabase = this.getReadableDatabase();

                    // The first pass collects the quoted ukeys of every journal and, separately,
                    // those of FAW journals.
                    for (String key : (Set<String>) map.keySet()) {
                        Journal journal = (Journal) map.get(key);
                        if (journal == null) {
                            logDebug("journal is NULL : " + key);
                            continue;
                        }

                        if (ukeys.length() > 0) {
                            ukeys.append(",");
                        }

                        ukeys.append("'" + escapeSql(key) + "'");
                        if (journal.getJtype() != Journal.JTYPE.faw) {
                            continue;
                        }

                        if (fawUkeys.length() > 0) {
                            fawUkeys.append(",");
                        }

                        fawUkeys.append("'" + escapeSql(key) + "'");
                    }

                    // stored FAW trackers, keyed by ukey and time
                    HashMap<String, Long> fawTrackers = new HashMap<>();
                    // Loads the tracker rows already stored for the incoming FAW journals, under
                    // keys of the form ukey_time.
                    if (fawUkeys.length() > 0) {
                        logDebug("sbUkeysFaw : " + fawUkeys);
                        Cursor cursor = readableDatabase.rawQuery("select ukey,time from lst_Journal_trackersList where ukey in ("
                                + fawUkeys + ")", null);
                        while (cursor.moveToNext()) {
                            String ukey = cursor.getString(0);
                            long time = cursor.getLong(1);
                            fawTrackers.put(ukey + "_" + time, time);
                        }
                        cursor.close();
                        logDebug("selected trackerListFaw : " + fawTrackers);
                    }

                    HashMap<String, Journal> fawJournals = new HashMap<>();
                    SQLiteDatabase writableDatabase = this.getWritableDatabase();

                    for (String key : (Set<String>) map.keySet()) {
                        Journal journal = (Journal) map.get(key);
                        if (journal == null) {
                            logDebug("journal is NULL2 : " + key);
                            continue;
                        }

                        if (journal.getTrackersList() != null && journal.getTrackersList().size() > 0) {
                            journalsWithTrackers.put(key, journal);
                            if (journal.getJtype() == Journal.JTYPE.faw) {
                                for (Tracker tracker : journal.getTrackersList()) {
                                    // Trackers still listed in the incoming journal are dropped
                                    // from fawTrackers, so what remains are stored FAW trackers
                                    // the new data no longer contains. Example: stored times 100
                                    // and 200 for journal K, incoming K lists only 100, so K_200
                                    // is left.
                                    fawTrackers.remove(key + "_" + tracker.getTime());
                                }
                            }
                        }

                        if (journal.getJtype() == Journal.JTYPE.faw) {
                            fawJournals.put(key, journal);
                        }
                    }

                    logDebug("sbUkeys:" + ukeys);
                    logDebug("trackerListFaw:" + fawTrackers);

                    if (ukeys.length() > 0) {
                        // Every incoming journal's tracker rows are deleted, then only journals
                        // that have trackers get rows again; a journal sent with an empty list
                        // ends up with none.
                        writableDatabase.execSQL("delete from lst_Journal_trackersList where ukey in (" + ukeys + ")");
                    }

                    if (journalsWithTrackers.size() > 0) {
                        writableDatabase.beginTransaction();

                        try {
                            SQLiteStatement statement = writableDatabase.compileStatement("insert into lst_Journal_trackersList (ukey,time,objectId,title)" + " values(?,?,?,?)");

                            for (String key : journalsWithTrackers.keySet()) {
                                for (Tracker tracker : journalsWithTrackers.get(key).getTrackersList()) {
                                    statement.clearBindings();
                                    statement.bindString(1, key);
                                    // time must be non-null for bindLong's primitive parameter.
                                    statement.bindLong(2, tracker.getTime());
                                    if (tracker.getObjectId() != null) {
                                        statement.bindString(3, tracker.getObjectId());
                                    }

                                    if (tracker.getTitle() != null) {
                                        statement.bindString(4, tracker.getTitle());
                                    }

                                    statement.execute();
                                }
                            }

                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                    }

                    // Runs only with cleanFaw set and at least one FAW tracker gone. It looks up
                    // other journals' tracker rows matching the leftover key pieces, removes
                    // matching trackers from those journals whose userId equals the FAW journal's,
                    // and writes every loaded journal back through putUserObjects.
                    if (cleanFaw && fawTrackers.size() > 0) {
                        logDebug("some trackers where removed from FAW list " + fawTrackers.size());

                        String condition = "";
                        for (String trackerKey : fawTrackers.keySet()) {
                            String[] parts = trackerKey.split("_");
                            if (condition.length() > 0) {
                                condition = condition.concat(" or ");
                            }

                            condition = condition + "(objectId='" + escapeSql(parts[1]) + "' and ukey!='"
                                    + escapeSql(parts[0]) + "')";
                        }

                        ArrayList<String> affectedUkeys = new ArrayList<>();
                        Cursor cursor = readableDatabase.rawQuery("select distinct ukey from " + JOURNAL_TRACKERS_LIST + " where (" + condition + ")", null);

                        while (cursor.moveToNext()) {
                            affectedUkeys.add(cursor.getString(0));
                        }
                        cursor.close();

                        if (affectedUkeys.size() > 0) {
                            // These journals are loaded as objects from their JSON, changed in
                            // memory and then saved again as whole rows.
                            ArrayList journals = this.getObjectsByUkeys(affectedUkeys);

                            for (Object item : journals) {
                                Journal journal = (Journal) item;
                                for (String trackerKey : fawTrackers.keySet()) {
                                    String[] parts = trackerKey.split("_");
                                    Journal fawJournal = fawJournals.get(parts[0]);
                                    if (fawJournal != null && journal.getUserId().equals(fawJournal.getUserId())) {
                                        List<Tracker> trackers = Journal.getTrackersByObjectId(journal, parts[1]);
                                        if (trackers != null && trackers.size() > 0) {
                                            for (Tracker tracker : trackers) {
                                                Journal.removeTracker(journal, tracker.getTime());
                                            }
                                        }
                                    }
                                }
                            }

                            this.putUserObjects(journals);
                        }
                    }
                }
            } else if (type.equals("UserAct")) {
                logDebug("putObjParamsUserAct()");

                // Unlike the other branches there is no null check: every map value must be a
                // UserAct, since its name is read for the log line.
                if (map.size() != 0) {
                    logDebug("putObjParamsUserAct : " + map.size());

                    SQLiteDatabase writableDatabase = this.getWritableDatabase();
                    writableDatabase.beginTransaction();

                    try {
                        SQLiteStatement statement = writableDatabase.compileStatement("insert or replace into " + PRM_USER_ACT + " (ukey,uatype,name,value)" + " values(?,?,?,?)");

                        for (String key : (Set<String>) map.keySet()) {
                            UserAct userAct = (UserAct) map.get(key);
                            logDebug(">>> : " + key + " , " + userAct.getName());

                            statement.clearBindings();
                            statement.bindString(1, key);
                            if (userAct.getUatype() != null) {
                                statement.bindString(2, userAct.getUatype().name());
                            }

                            if (userAct.getName() != null) {
                                statement.bindString(3, userAct.getName());
                            }

                            if (userAct.getValue() != null) {
                                statement.bindString(4, userAct.getValue());
                            }

                            statement.execute();
                        }

                        writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                }
            } else if (type.equals(WiTicket.class.getSimpleName())) {
                logDebug("putObjParamsWiTicket()");

                if (map.size() != 0) {
                    logDebug("putObjParamsWiTicket : " + map.size());

                    SQLiteDatabase writableDatabase = this.getWritableDatabase();
                    writableDatabase.beginTransaction();

                    try {
                        SQLiteStatement statement = writableDatabase.compileStatement("insert or replace into " + PRM_WI_TICKET + " (ukey,destinationId,partnerId,businessId,wifiId,wifiConnId,providerId)" + " values(?,?,?,?,?,?,?)");

                        for (String key : (Set<String>) map.keySet()) {
                            WiTicket ticket = (WiTicket) map.get(key);
                            if (ticket == null) {
                                logDebug("wiTicket is NULL2 : " + key);
                                continue;
                            }
                            statement.clearBindings();
                            statement.bindString(1, key);
                            // The six optional ticket fields map to positions 2 to 7 in order; for
                            // example providerId, at i=5, binds to position 7. A null field stays
                            // unbound and is stored as NULL.
                            String[] values = {ticket.getDestinationId(), ticket.getPartnerId(), ticket.getBusinessId(),
                                    ticket.getWifiId(), ticket.getWifiConnId(), ticket.getProviderId()};
                            for (int i = 0; i < values.length; i++) {
                                if (values[i] != null) {
                                    statement.bindString(i + 2, values[i]);
                                }
                            }
                            statement.execute();
                        }

                        writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Sorts each box by command and status. A push with no journal, comment, votes or payload only
     * has its stamp updated, and a pull with no such data is skipped. A del, or a status of 3 or
     * 4, queues a deletion; anything else is upserted. Objwatch rows are written first, then side
     * tables, then the stamp update, then deletes with their side-table cleanup. Boxes are grouped
     * by type and keyed by ukey, so a repeated ukey keeps its last box.
     */
    public final void putObjects(List list, boolean cleanFaw) {
        logDebug("putObjects " + (list == null ? "NULL" : Integer.valueOf(list.size())));

        if (list != null && list.size() != 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            HashMap<String, Map<String, ObjBox>> boxesByType = new HashMap<>();
            ArrayList<ObjBox> boxesToUpdate = new ArrayList<>();
            HashMap<String, Map<String, ObjBox>> boxesToDelete = new HashMap<>();
            HashMap<String, ObjBox> batch = null;
            int index = 0;
            long latestStamp = 0L;

            for (ObjBox box : (List<ObjBox>) list) {
                logDebug(index + "> " + box.getType() + " / " + box.getId());

                String ukey = KeyUtil.makeKey(box.getType(), box.getId());
                // A push with no content is assumed to be stored already; only its stamp and
                // status change, further down.
                if (box.getCmd() == ObjRq.CMD.push) {
                    if (box.getJournal() == null && box.getComment() == null && box.getUserVotes() == null && box.getPayload() == null) {
                        logDebug(": add for update " + box.getType() + " , " + box.getId());
                        boxesToUpdate.add(box);
                        latestStamp = SyncHelper.latestStamp(latestStamp, box.getStamp());
                        continue;
                    }
                } else if (box.getCmd() == ObjRq.CMD.pull) {
                    if (box.getJournal() == null && box.getComment() == null && box.getUserVotes() == null && box.getPayload() == null) {
                        logDebug("pull has no DATA " + box.getType() + " , " + box.getId());
                        continue;
                    }
                } else if (box.getCmd() == ObjRq.CMD.del) {
                    Map<String, ObjBox> boxes = boxesToDelete.get(box.getType());
                    if (boxes == null) {
                        boxes = new HashMap<>();
                        boxesToDelete.put(box.getType(), boxes);
                    }

                    boxes.put(ukey, box);
                    continue;
                }

                // Statuses 3 and 4 are treated like a del command and fall through to the delete
                // map below.
                if (box.getStatus() != 3 && box.getStatus() != 4) {
                    Map<String, ObjBox> boxes = boxesByType.get(box.getType());
                    if (boxes == null) {
                        boxes = new HashMap<>();
                        boxesByType.put(box.getType(), boxes);
                    }

                    boxes.put(ukey, box);
                    if (batch == null) {
                        batch = new HashMap<>();
                    }

                    batch.put(ukey, box);
                    // index starts at 0, so the first upserted box is flushed alone and every
                    // hundredth after it. For 250 boxes: 1 at index 0, 100 at index 100, 100 at
                    // index 200, and the last 49 after the loop. Each flush is its own
                    // transaction.
                    if (index % 100 == 0) {
                        putObjectBatch(batch, writableDatabase);
                        batch = null;
                    }

                    ++index;
                    continue;
                }

                Map<String, ObjBox> boxes = boxesToDelete.get(box.getType());
                if (boxes == null) {
                    boxes = new HashMap<>();
                    boxesToDelete.put(box.getType(), boxes);
                }

                boxes.put(ukey, box);
            }

            if (batch != null && batch.size() > 0) {
                putObjectBatch(batch, writableDatabase);
            }

            if (boxesByType.size() != 0) {
                for (String type : boxesByType.keySet()) {
                    // Side-table rows are refreshed per type in chunks of up to 100, with each
                    // ObjBox unwrapped to its object.
                    ArrayList<Object> objects = new ArrayList<Object>(boxesByType.get(type).values());
                    if (objects.size() == 0) {
                        continue;
                    }

                    HashMap<String, Object> params = null;
                    for (Object item : objects) {
                        Object object = item;
                        if (params == null) {
                            params = new HashMap<>();
                        }

                        String key;
                        if (object.getClass() == ObjBox.class) {
                            ObjBox objBox = (ObjBox) object;
                            key = KeyUtil.makeKey(objBox.getType(), objBox.getId());
                            object = ObjBox.getObject(objBox);
                        } else {
                            Class objectClass = object.getClass();
                            String idAsStr = ObjBox.getIdAsStr(object);
                            key = KeyUtil.makeKey(objectClass.getSimpleName(), idAsStr);
                        }

                        params.put(key, object);
                        if (params.size() == 100) {
                            this.putObjParams(type, params, cleanFaw);
                            params = null;
                        }
                    }

                    // If the last chunk was just flushed, params is null here and putObjParams
                    // returns without work.
                    this.putObjParams(type, params, cleanFaw);
                }
            }

            // Every content-less push gets the same stamp, latestStamp as combined by
            // SyncHelper.latestStamp over their stamps, plus status 2. Nothing is updated when
            // that value stays 0.
            if (boxesToUpdate.size() > 0 && latestStamp > 0L) {
                String sql = "update objwatch set stamp=" + latestStamp + ", status=2" + " where ukey in (";
                int count = 0;
                for (ObjBox box : boxesToUpdate) {
                    if (count > 0) {
                        sql = sql + ",";
                    }

                    sql = sql + "'" + escapeSql(KeyUtil.makeKey(box.getType(), box.getId())) + "'";
                    count++;
                }

                String sqlUpdate = sql + ")";
                this.getWritableDatabase().execSQL(sqlUpdate);
            }

            if (boxesToDelete.size() > 0) {
                // All deletions across types go into one IN statement, each ukey built with the
                // same makeKey call as at insertion.
                String sql = "delete from objwatch where ukey in (";
                int count = 0;
                for (Map<String, ObjBox> boxes : boxesToDelete.values()) {
                    if (boxes.size() == 0) {
                        continue;
                    }

                    for (ObjBox box : boxes.values()) {
                        if (count > 0) {
                            sql = sql + ",";
                        }

                        sql = sql + "'" + escapeSql(KeyUtil.makeKey(box.getType(), box.getId())) + "'";
                        count++;
                    }
                }

                String sqlDelete = sql + ")";
                String message = "sqlUpdate=" + sqlDelete;

                // log the statement in pieces of 200 characters
                ArrayList<String> chunks = new ArrayList<>();
                int length = message.length();
                int end;
                // Splits the message into 200-character pieces: a 450-character message logs
                // [0,200), [200,400) and [400,450).
                for (int start = 0; start < length; start = end) {
                    end = start + 200;
                    chunks.add(message.substring(start, Math.min(length, end)));
                }

                String[] lines = chunks.toArray(new String[0]);
                for (int line = 0; line < lines.length; ++line) {
                    logDebug("####  [" + lines[line] + "]");
                }

                // The side-table cleanup runs only after the objwatch delete, one deleteObjParams
                // pass per type.
                if (count > 0) {
                    this.getWritableDatabase().execSQL(sqlDelete);
                    for (String type : boxesToDelete.keySet()) {
                        ArrayList<ObjBox> boxes = new ArrayList<>(boxesToDelete.get(type).values());
                        if (boxes.size() == 0) {
                            continue;
                        }

                        this.putObjectsByType(type, boxes);
                    }
                }
            }
        }
    }

    /**
     * Adds a sync row with status 5 and zero stamps; a null id is stored as an empty string since
     * oid is NOT NULL. The sync table is unique on (ogroup, oid), so a second call for the same
     * pair fails; SQLiteDatabase.insert reports that by returning -1 rather than throwing.
     */
    public final void addSyncEntry(String group, String id) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ogroup", group);
        values.put("oid", id == null ? "" : id);
        values.put("status", Integer.valueOf(5));
        values.put("status", Integer.valueOf(5));
        values.put("stamp", Integer.valueOf(0));
        values.put("stupdate", Integer.valueOf(0));
        writableDatabase.insert("sync", null, values);
    }

    /**
     * Groups objects of one type by ukey in chunks of 100, unwrapping ObjBox entries, and hands
     * each chunk to deleteObjParams; the last call may get null, which deleteObjParams ignores.
     */
    public final void putObjectsByType(String type, ArrayList objects) {
        HashMap<String, Object> params = null;

        for (Object item : objects) {
            Object object = item;

            if (params == null) {
                params = new HashMap<>();
            }

            String key;
            if (object.getClass() == ObjBox.class) {
                ObjBox box = (ObjBox) object;
                key = KeyUtil.makeKey(box.getType(), box.getId());
                object = ObjBox.getObject(box);
            } else {
                Class objectClass = object.getClass();
                String idAsStr = ObjBox.getIdAsStr(object);
                key = KeyUtil.makeKey(objectClass.getSimpleName(), idAsStr);
            }

            params.put(key, object);
            if (params.size() == 100) {
                this.deleteObjParams(type, params);
                params = null;
            }
        }

        this.deleteObjParams(type, params);
    }

    /**
     * Removes side-table rows for the ukeys in map. Contact and WiTicket lose their prm_ row, SPoi
     * its tag rows and UserAct its rows.
     * Journal and Contact also lose their list rows below.
     */
    public final void deleteObjParams(String type, HashMap map) {
        if (map != null && map.size() != 0) {
            String table;
            // Journal and Business have no single table to clear here; Journal rows are handled in
            // its own branch below.
            if (!type.equals("Journal") && !type.equals("Business")) {
                if (type.equals("Contact")) {
                    table = "prm_Contact";
                } else if (type.equals(WiTicket.class.getSimpleName())) {
                    table = "prm_WiTicket";
                } else if (type.equals("SPoi")) {
                    table = SPOI_TAKGS_LIST;
                } else if (type.equals("UserAct")) {
                    table = PRM_USER_ACT;
                } else {
                    table = null;
                }
            } else {
                table = null;
            }

            if (table != null) {
                SQLiteDatabase writableDatabase = this.getWritableDatabase();
                writableDatabase.beginTransaction();
                try {
                    // Deletes by ukey one row group at a time, all in one transaction, so a
                    // failure leaves every row in place.
                    SQLiteStatement statement = writableDatabase.compileStatement("delete from " + table + " where ukey=?");

                    for (String key : (Set<String>) map.keySet()) {
                        statement.clearBindings();
                        statement.bindString(1, key);
                        statement.execute();
                    }

                    writableDatabase.setTransactionSuccessful();
                } finally {
                    writableDatabase.endTransaction();
                }
            }

            if (type.equals("Journal")) {
                logDebug("delObjParamsJournal");

                if (map.size() != 0) {
                    StringBuffer ukeys = new StringBuffer();
                    StringBuffer routeIds = new StringBuffer();
                    int count = 0;

                    for (String key : (Set<String>) map.keySet()) {
                        // Every map value must be a non-null Journal, since getJtype is called on
                        // it without a check.
                        Journal journal = (Journal) map.get(key);
                        if (journal.getJtype() == Journal.JTYPE.route) {
                            if (routeIds.length() > 0) {
                                routeIds.append(",");
                            }

                            routeIds.append("'" + escapeSql(String.valueOf(journal.getId())) + "'");
                        }

                        if (count > 0) {
                            ukeys.append(",");
                        }

                        ukeys.append("'" + escapeSql(key) + "'");
                        ++count;
                    }

                    // The deleted journals' own tracker rows go first, so the route search below
                    // cannot match them.
                    this.getWritableDatabase().execSQL("delete from lst_Journal_trackersList where ukey in (" + ukeys + ")");
                    if (routeIds.length() > 0) {
                        // Finds tracker rows in other journals whose objectId is one of the
                        // deleted route ids, collecting their times by ukey.
                        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT ukey,time FROM lst_Journal_trackersList where objectId in (" + routeIds + ")", null);
                        HashMap<String, List<Long>> timesByUkey = new HashMap<>();

                        while (cursor.moveToNext()) {
                            String ukey = cursor.getString(0);
                            long time = cursor.getLong(1);
                            List<Long> times = timesByUkey.get(ukey);
                            if (times == null) {
                                times = new ArrayList<>();
                                timesByUkey.put(ukey, times);
                            }
                            times.add(Long.valueOf(time));
                        }
                        cursor.close();

                        if (timesByUkey.size() > 0) {
                            logDebug(" toRemove : " + timesByUkey.size());

                            ArrayList journals = this.getObjectsByUkeys(new ArrayList<>(timesByUkey.keySet()));
                            if (journals != null) {
                                logDebug(" listToUpdate : " + journals.size());

                                for (Object item : journals) {
                                    Class itemClass = item.getClass();
                                    String idAsStr = ObjBox.getIdAsStr(item);
                                    // The key is rebuilt from the simple class name and id and
                                    // must equal the stored ukey; otherwise get returns null and
                                    // the loop throws.
                                    String key = KeyUtil.makeKey(itemClass.getSimpleName(), idAsStr);
                                    Journal journal = (Journal) item;
                                    for (Long time : timesByUkey.get(key)) {
                                        Journal.removeTracker(journal, time.longValue());
                                    }
                                }

                                // The edited journals are saved again, as user objects, without
                                // the trackers that pointed at the deleted routes.
                                this.putUserObjects(journals);
                            }
                        }
                    }
                }
            } else if (type.equals("Contact")) {
                logDebug("delObjParamsContact");

                if (map.size() != 0) {
                    StringBuffer ukeys = new StringBuffer();

                    for (String key : (Set<String>) map.keySet()) {
                        if (ukeys.length() > 0) {
                            ukeys.append(",");
                        }

                        ukeys.append("'" + escapeSql(key) + "'");
                    }

                    this.getWritableDatabase().execSQL("delete from lst_Contact_wifis where ukey in (" + ukeys + ")");
                }
            }

        }
    }

    /**
     * Returns the cached JSON for key deserialized to type, or null when the key is null or has no
     * row. The cursor is closed before parsing, so a parse error does not leave it open.
     */
    public final Object getCacheObject(String key, Class type) {
        if (key != null) {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM cache where object_key=?", new String[]{key});
            if (cursor != null && cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
                cursor.close();
                Gson gson = borrowGson();

                try {
                    return gson.fromJson(json, type);
                } finally {
                    releaseGson(gson);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE `sync` (");
        builder.append(" `ogroup` varchar(32) NOT NULL,");
        builder.append(" `oid` varchar(32) NOT NULL,");
        builder.append(" `status` tynyint NOT NULL,");
        builder.append(" `stamp` integer NOT NULL,");
        builder.append(" `stupdate` integer NOT NULL,");
        builder.append(" `title` varchar(128),");
        builder.append(" `data` text, ");
        builder.append(" unique (ogroup,oid)");
        builder.append(");");
        String sql = builder.toString();
        database.execSQL(sql);

        builder = new StringBuilder();
        builder.append("CREATE TABLE `objwatch` (");
        builder.append(" `type` varchar(32) NOT NULL,");
        builder.append(" `id` varchar(64) NOT NULL,");
        builder.append(" `ogroup` varchar(32),");
        builder.append(" `oid` varchar(32),");
        builder.append(" `prntype` varchar(32),");
        builder.append(" `prnid` varchar(32),");
        builder.append(" `extid` varchar(64),");
        builder.append(" `status` tynyint NOT NULL,");
        builder.append(" `stamp` integer,");
        builder.append(" `data` text,");
        builder.append(" `ukey` varchar(128) NOT NULL,");
        builder.append(" `destination_id` varchar(32),");
        builder.append(" `title` text,");
        builder.append(" `description` text,");
        builder.append(" `lat` double,");
        builder.append(" `lng` double,");
        builder.append(" `lat_ix` integer,");
        builder.append(" `lng_ix` integer,");
        builder.append("  PRIMARY KEY (ukey)");
        builder.append(");");
        sql = builder.toString();
        database.execSQL(sql);
        database.execSQL("CREATE INDEX objwatch_type ON objwatch(type);");
        database.execSQL("CREATE INDEX objwatch_ogroup ON objwatch(ogroup);");
        database.execSQL("CREATE INDEX objwatch_oid ON objwatch(oid);");
        database.execSQL("CREATE INDEX objwatch_stamp ON objwatch(stamp);");
        database.execSQL("CREATE INDEX objwatch_destination_id ON objwatch(destination_id);");
        database.execSQL("CREATE INDEX objwatch_title ON objwatch(title);");
        // obj_x's row count sets how many request groups loadObjectsForRequest can match; it must
        // hold 0 to 15 for groups at those indexes.
        database.execSQL("create table obj_x ( id int(11) not null);");
        String insertValues = "insert into obj_x values ";

        // Builds insert into obj_x values (0),(1),...,(15); a comma is added only while value is
        // below 15, so the list has no trailing comma.
        for (int value = 0; value <= 15; ++value) {
            StringBuilder valueBuilder = new StringBuilder();
            valueBuilder.append(insertValues);
            valueBuilder.append("(");
            valueBuilder.append(value);
            valueBuilder.append(")");
            insertValues = valueBuilder.toString();
            if (value < 15) {
                valueBuilder = new StringBuilder();
                valueBuilder.append(insertValues);
                valueBuilder.append(",");
                insertValues = valueBuilder.toString();
            }
        }

        database.execSQL(insertValues + ";");
        builder = new StringBuilder();
        // object_key is the primary key, so putCacheJson's delete-then-insert keeps one row per
        // key.
        builder.append("CREATE TABLE `cache` ( ");
        builder.append(" `object_key` varchar(255) NOT NULL,");
        builder.append(" `json` text NOT NULL,");
        builder.append(" `time` TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
        builder.append(" PRIMARY KEY (object_key) ");
        builder.append(");");
        sql = builder.toString();
        database.execSQL(sql);
        // prm_Contact is keyed on ukey, which lets putObjParams upsert one row per contact.
        sql = "create table " + PRM_CONTACT + "(" + "ukey" + " varchar(64) NOT NULL," + "destinationId" + " varchar(32)," + "street" + " varchar(255)," + "postCode" + " varchar(16)," + "email" + " varchar(64)," + "web" + " varchar(128)," + "parentId" + " varchar(32)," + "parentType" + " varchar(16)" + "," + "PRIMARY KEY (ukey)" + ")";

        database.execSQL(sql);
        builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(CONTACT_WIFI_LIST);
        builder.append(" (");
        builder.append("ukey");
        builder.append(" varchar(64) NOT NULL,");
        builder.append("destinationId");
        builder.append(" varchar(32),");
        builder.append("parentId");
        builder.append(" varchar(32),");
        builder.append("parentType");
        builder.append(" varchar(16),");
        builder.append("conftype");
        builder.append(" varchar(16),");
        builder.append("wifiConn");
        builder.append(" varchar(16),");
        builder.append("name");
        builder.append(" varchar(64),");
        builder.append("wkey");
        builder.append(" varchar(64),");
        builder.append("providerId");
        builder.append(" varchar(32)");
        builder.append(" );");
        database.execSQL(builder.toString());
        builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(CONTACT_WIFI_LIST);
        builder.append("_ukey ON ");
        builder.append(CONTACT_WIFI_LIST);
        builder.append("(");
        builder.append("ukey");
        builder.append(");");
        sql = builder.toString();
        database.execSQL(sql);

        builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(SPOI_TAKGS_LIST);
        builder.append(" (");
        builder.append("ukey");
        builder.append(" varchar(64) NOT NULL,");
        builder.append("tkey");
        builder.append(" varchar(255) NOT NULL");
        builder.append(" );");
        database.execSQL(builder.toString());
        builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(SPOI_TAKGS_LIST);
        builder.append("_ukey ON ");
        builder.append(SPOI_TAKGS_LIST);
        builder.append("(");
        builder.append("ukey");
        builder.append(");");
        database.execSQL(builder.toString());
        builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(SPOI_TAKGS_LIST);
        builder.append("_tkey ON ");
        builder.append(SPOI_TAKGS_LIST);
        builder.append("(");
        builder.append("tkey");
        builder.append(");");
        database.execSQL(builder.toString());
        builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(JOURNAL_TRACKERS_LIST);
        builder.append(" (");
        builder.append("  `ukey` varchar(64) NOT NULL,");
        builder.append("  `time` integer NOT NULL,");
        builder.append("  `objectId` varchar(128),");
        builder.append("  `title` varchar(255)");
        builder.append(" );");
        sql = builder.toString();
        database.execSQL(sql);
        builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(JOURNAL_TRACKERS_LIST);
        builder.append("_ukey ON ");
        builder.append(JOURNAL_TRACKERS_LIST);
        builder.append("(");
        builder.append("ukey");
        builder.append(");");
        sql = builder.toString();
        database.execSQL(sql);

        builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(PRM_USER_ACT);
        builder.append(" (");
        builder.append("ukey");
        builder.append(" varchar(64) NOT NULL, ");
        builder.append("uatype");
        builder.append(" varchar(16) NOT NULL, ");
        builder.append("name");
        builder.append(" varchar(128) NOT NULL, ");
        builder.append("value");
        builder.append(" varchar(128)");
        builder.append(")");
        sql = builder.toString();
        database.execSQL(sql);
        builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(PRM_USER_ACT);
        builder.append("_ukey ON ");
        builder.append(PRM_USER_ACT);
        builder.append("(");
        builder.append("ukey");
        builder.append(");");
        database.execSQL(builder.toString());

        builder = new StringBuilder();
        builder.append("create table ");
        builder.append(PRM_WI_TICKET);
        builder.append("(");
        builder.append("ukey");
        builder.append(" varchar(64) NOT NULL,");
        builder.append("destinationId");
        builder.append(" varchar(32),");
        builder.append("partnerId");
        builder.append(" varchar(32),");
        builder.append("businessId");
        builder.append(" varchar(32),");
        builder.append("wifiId");
        builder.append(" varchar(64),");
        builder.append("wifiConnId");
        builder.append(" varchar(64),");
        builder.append("providerId");
        builder.append(" varchar(64)");
        builder.append(",PRIMARY KEY (");
        builder.append("ukey");
        builder.append(")");
        builder.append(")");
        database.execSQL(builder.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Looks up a row by the class's simple name and the id, and returns its data deserialized to
     * that class. A null id or no matching row gives null.
     */
    public final Object getObject2(String id, Class type) {
        logDebug("getObject(" + id + " , " + type.getSimpleName());

        if (id != null) {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM objwatch where type=? and id=?", new String[]{type.getSimpleName(), id});
            if (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                cursor.close();
                Gson gson = borrowGson();
                try {
                    return gson.fromJson(data, type);
                } finally {
                    releaseGson(gson);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Loads the objwatch rows for the given ukeys, each deserialized to the class for its stored
     * type. Ukeys with no row simply give no element. An empty input returns null rather than an
     * empty list, so callers must check for null.
     */
    public final ArrayList getObjectsByUkeys(ArrayList ukeys) {
        logDebug("getObjectsByUkeys(");
        if (ukeys.size() != 0) {
            StringBuffer buffer = new StringBuffer();

            for (Object item : ukeys) {
                String ukey = (String) item;
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append("'" + escapeSql(ukey) + "'");
            }

            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM objwatch where ukey in (" + buffer + ")", null);
            if (cursor != null) {
                ArrayList<Object> objects = new ArrayList<>();
                Gson gson = borrowGson();

                try {
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                        objects.add(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), ObjBox.classByType(type)));
                    }
                } finally {
                    releaseGson(gson);
                    cursor.close();
                }
                return objects;
            }
        }
        return null;
    }



    /**
     * Collects what one destination needs: contacts with wifi rows there, the SPoi whose prnid
     * equals a wifi row's parentId, the providers those wifis name, and the destination's
     * wi-tickets. contacts, poisByParentId and providers may be null to skip them, but tickets
     * must not be. A null destinationId returns before any query.
     */
    public final void loadDestinationParams(String destinationId, ArrayList contacts, HashMap poisByParentId, HashMap tickets, HashMap providers) {
        if (destinationId == null) {
            return;
        }

        ArrayList<String> poiUkeys = new ArrayList<>();
        HashMap<String, String> providerUkeys = new HashMap<>();
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        // The WHERE tests on cwf and poi make both left joins act as inner joins. A contact
        // appears once per wifi and matching SPoi pair, so contacts can receive the same contact
        // more than once.
        Cursor cursor = readableDatabase.rawQuery("select o.data data, poi.ukey poiukey, cwf.providerId providerId from objwatch o left join lst_Contact_wifis cwf on o.ukey=cwf.ukey left join objwatch poi on poi.prnid=cwf.parentId" + " where cwf.destinationId=? and poi.prnid is not null and poi.type='SPoi' and o.type='Contact' and o.id is not null",
                new String[]{destinationId});
        Gson gson = borrowGson();

        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                String poiUkey = cursor.getString(cursor.getColumnIndexOrThrow("poiukey"));
                String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerId"));
                poiUkeys.add(poiUkey);
                if (providerId != null) {
                    // Built like the ukey of a stored Provider row, from the class's simple name
                    // and the id; using map keys keeps each provider once.
                    providerUkeys.put(KeyUtil.makeKey(Provider.class.getSimpleName(), providerId), "");
                }

                if (contacts != null) {
                    contacts.add((Contact) gson.fromJson(data, Contact.class));
                }
            }
        } finally {
            releaseGson(gson);
            cursor.close();
        }

        if (poisByParentId != null) {
            ArrayList pois = this.getObjectsByUkeys(poiUkeys);
            if (pois != null && pois.size() > 0) {
                for (Object item : pois) {
                    SPoi poi = (SPoi) item;
                    // Points sharing a parentId overwrite each other, so the last one read stays.
                    poisByParentId.put(poi.getParentId(), poi);
                }
            }
        }

        if (providers != null && providerUkeys.size() > 0) {
            ArrayList providerList = this.getObjectsByUkeys(new ArrayList<>(providerUkeys.keySet()));
            if (providerList != null && providerList.size() > 0) {
                Iterator iterator = providerList.iterator();
                while (iterator.hasNext()) {
                    Provider provider = (Provider) iterator.next();
                    providers.put(provider.getId(), provider);
                }
            }
        }

        // A ticket is found through its prm_WiTicket row's destinationId; tickets sharing an id
        // overwrite each other in the map.
        Cursor ticketCursor = readableDatabase.rawQuery("select o.data data from objwatch o left join " + PRM_WI_TICKET + " pwt on o.ukey=pwt.ukey where pwt.destinationId=?", new String[]{destinationId});
        Gson ticketGson = borrowGson();

        try {
            while (ticketCursor.moveToNext()) {
                WiTicket ticket = ticketGson.fromJson(ticketCursor.getString(ticketCursor.getColumnIndexOrThrow("data")), WiTicket.class);
                tickets.put(ticket.getId(), ticket);
            }
        } finally {
            releaseGson(ticketGson);
            ticketCursor.close();
        }
    }

    /**
     * Passes the file name, cursor factory and schema version to SQLiteOpenHelper, which calls
     * onCreate when the database is first opened.
     */
    public ObjWatchDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

}
