package app.sync.datatools;

import app.trust.CompatHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.UserVotes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Helper to prepare synchronization tasks. */
public abstract class SyncHelper {

  /** The configuration instance. */
  public static CompatHelper config;

  // runs the tasks on a pool of worker threads, the rest wait in the queue
  public static final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(8, 32, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>()
      );

  /** Returns the latest of two stamps, or 0 if neither is set. */
  public static long latestStamp(long stampA, long stampB) {
    // Zero means unset. A non-positive stampB is ignored, so (0, -3) gives 0 and (7, -3) gives 7.
    if (stampA == 0) {
      return (stampB > 0) ? stampB : 0;
    }
    // For example, (4, 9) gives 9 and (9, 4) gives 9.
    return (stampB > 0 && stampB > stampA) ? stampB : stampA;
  }

  /**
   * Finds the 'ObjBox' with specified class and return its payload.
   *
   * @param data target DataBox.
   * @param payloadClass searched object class.
   * @return the payload found, or null.
   */
  public static Object findPayload(DataBox data, Class payloadClass) {

    // An absent or empty container yields null before any type matching.
    if (data == null || data.getObjects().size() == 0) {
      return null;
    }

    for (ObjBox objBox : data.getObjects()) {
      // Matching compares the class simple name with the box's type string, so the first box of
      // that type wins and any later one is never returned.
      if (payloadClass.getSimpleName().equals(objBox.getType())) {

        // These three types are read from their dedicated fields instead of the generic payload.
        if (payloadClass == UserVotes.class) {
          // extracts a UserVotes
          return objBox.getUserVotes();
        } else if (payloadClass == Journal.class) {
          // extracts a Journal from specific field
          return objBox.getJournal();
        } else if (payloadClass == Comment.class) {
          // extracts a Comment from specific field
          return objBox.getComment();
        }

        // extracts the payload
        return ObjBox.getPayload(objBox);
      }
    }

    return null;
  }

  /** Creates a ready-to-run task. */
  public static HttpJob createTask(Handler handler, String path, HttpMethod method, Object data, int what) {

    HttpJob task = new HttpJob(what, handler);

    HttpRequest req = new HttpRequest();
    req.url = path;
    // A null body leaves the request's body as it was.
    if (data != null) {
      req.body = data;
    }
    // getRequests creates the list on first use, so this is the task's only request; addRequest
    // rejects null.
    task.getRequests().addRequest(req);

    task.method = method;

    // the token for the remote authentication
    task.token = HotelInfoPreferences.getToken();

    return task;
  }

  /**
   * Prepares a synchronizing task.
   *
   */
  public static HttpJob buildSyncTask(Handler handler, ObjRq.CMD cmd, int what, String usrId, String dstId, String htlId, String prvId, boolean includeCommon) {

    Log.d(SyncHelper.class.getSimpleName(), " getTaskUpdate " + cmd + ", " + what + ", " + usrId + ", " + dstId + ", " + htlId);

    // data container
    Object body = null;

    // the URL for the request
    String url = "https://sync.example/rest/ds/upd";

    // reads the stamps of the synchronized groups, keyed by "group:id"
    Cursor syncCursor = ObjWatchDatabase.instance.getReadableDatabase().rawQuery("SELECT * FROM sync", null);
    // Keys take the form "GROUP:id", and the group lookups below must build the same form.
    HashMap<String, SyncRecord> stampMap;
    if (syncCursor == null) {
      stampMap = null;
    } else {
      stampMap = new HashMap<>();
      // A later row with the same key replaces an earlier one.
      while (syncCursor.moveToNext()) {
        SyncRecord record = new SyncRecord();
        ObjWatchDatabase.readObjInfo(syncCursor, record);
        stampMap.put(record.group + ":" + record.id, record);
      }
      syncCursor.close();
    }

    // if need, creates a container, and use a different URL
    if (usrId != null && cmd == ObjRq.CMD.push) {
      // A non-null body is what later attaches the user's unpushed objects and sends the DataBox
      // instead of the bare ObjRq.
      DataBox dataBox = new DataBox();
      body = dataBox;
      url = "https://sync.example/rest/ds/putdata";
    }

    // container for request
    ObjRq objRequest = new ObjRq();

    // setup the command
    objRequest.setCmd(cmd);
    // Enum valueOf throws IllegalArgumentException when the device language code has no matching
    // constant.
    objRequest.setLang(Language.valueOf(Locale.getDefault().getLanguage()));

    // the latest stamp of all groups
    long stamp = 0;

    // data stamp parameter if found
    if (usrId != null) {
      ObjGr usrGr = new ObjGr();
      usrGr.setGroup(ObjGr.GROUP.USR);
      usrGr.setId(usrId);

      // No record means this group has never been synchronized, so an entry is registered and the
      // group goes out without a stamp.
      final SyncRecord syncRecord = stampMap.get(ObjGr.GROUP.USR.name() + ":" + usrId);
      if (null == syncRecord) {
        ObjWatchDatabase.instance.addSyncEntry(ObjGr.GROUP.USR.name(), usrId);
      }else {
        // The user group comes first, so its stamp seeds the request-wide maximum.
        stamp = latestStamp(0, syncRecord.stamp);
        usrGr.setStamp(syncRecord.stamp);
      }
      objRequest.getGroups().add(usrGr);
    }

    // data stamp parameter if found
    if (dstId != null) {
      ObjGr dstGr = new ObjGr();
      dstGr.setGroup(ObjGr.GROUP.DST);
      dstGr.setId(dstId);

      final SyncRecord syncRecord = stampMap.get(ObjGr.GROUP.DST.name() + ":" + dstId);
      if (null == syncRecord) {
        ObjWatchDatabase.instance.addSyncEntry(ObjGr.GROUP.DST.name(), dstId);
      }else {
        // The request stamp is the maximum of all group stamps, so USR at 120 and DST at 300 give
        // 300.
        stamp = latestStamp(stamp, syncRecord.stamp);
        dstGr.setStamp(syncRecord.stamp);
      }
      objRequest.getGroups().add(dstGr);
    }

    // the providers of the destination
    if (prvId != null) {
      // The provider group has no id. It selects providers by destination id through a filter, and
      // its stamp record is keyed "PRV:".
      ObjGr prvGr  = new ObjGr();
      prvGr.setGroup(ObjGr.GROUP.PRV);

      Rcond cond = new Rcond();
      cond.setName("WifiProvider.destinationId");
      cond.setType(Rcond.OPERATIONS.eq);
      cond.setValues(new ArrayList<>(Arrays.asList(prvId)));

      Rlist rlist = new Rlist();
      rlist.setFilter(cond);

      prvGr.setRlist(rlist);

      final SyncRecord syncRecord = stampMap.get(ObjGr.GROUP.PRV.name() + ":");
      if (null == syncRecord) {
        ObjWatchDatabase.instance.addSyncEntry(ObjGr.GROUP.PRV.name(), null);
      }else {
        stamp = latestStamp(stamp, syncRecord.stamp);
        prvGr.setStamp(syncRecord.stamp);
      }
      objRequest.getGroups().add(prvGr);
    }

    // data stamp parameter if found
    if (htlId != null) {
      ObjGr htlGr = new ObjGr();
      htlGr.setGroup(ObjGr.GROUP.HTL);
      htlGr.setId(htlId);

      final SyncRecord syncRecord = stampMap.get(ObjGr.GROUP.HTL.name() + ":" + htlId);
      if (null == syncRecord) {
        ObjWatchDatabase.instance.addSyncEntry(ObjGr.GROUP.HTL.name(), htlId);
      } else {
        stamp = latestStamp(stamp, syncRecord.stamp);
        htlGr.setStamp(syncRecord.stamp);
      }
      objRequest.getGroups().add(htlGr);
    }

    // The common group is optional and, like the provider group, is keyed by the group name alone.
    if (includeCommon) {

      // the common group has no identifier
      ObjGr cmnGr = new ObjGr();
      cmnGr.setGroup(ObjGr.GROUP.CMN);

      final SyncRecord syncRecord = stampMap.get(ObjGr.GROUP.CMN.name() + ":");
      if (null == syncRecord) {
        ObjWatchDatabase.instance.addSyncEntry(ObjGr.GROUP.CMN.name(), null);
      }else {
        stamp = latestStamp(stamp, syncRecord.stamp);
        cmnGr.setStamp(syncRecord.stamp);
      }
      objRequest.getGroups().add(cmnGr);
    }

    Log.d(SyncHelper.class.getSimpleName(), "Rq stamp : " + stamp);

    // This is set only after all groups are visited, so it holds the maximum across them.
    objRequest.setStamp(stamp);

    // use already created data
    if (body != null) {

      Log.d(SyncHelper.class.getSimpleName(), "dataBox OK");
      // Only the push-with-user branch reaches this point, and the ObjRq travels inside the
      // DataBox.
      DataBox dataBox = (DataBox) body;
      dataBox.setObjRequest(objRequest);

      // the user's local objects not yet pushed
      ObjWatchDatabase.logDebug("getPushObjects(" + usrId);
      SQLiteDatabase readableDatabase = ObjWatchDatabase.instance.getReadableDatabase();
      // Rows with stamp 0 are local changes the server has not yet acknowledged. Only the id is
      // bound as a parameter.
      String sql = "SELECT * FROM objwatch where ogroup='" + ObjGr.GROUP.USR.name() + "' and oid=? and stamp=0";
      Cursor cursor = readableDatabase.rawQuery(sql, new String[]{usrId});
      ObjWatchDatabase.logDebug(" sql : " + sql);
      ArrayList<ObjBox> objects;
      if (cursor == null) {
        objects = null;
      } else {
        objects = new ArrayList<>();
        // The Gson instance is borrowed and must be handed back, and the finally block returns it
        // even when parsing throws.
        Gson gson = ObjWatchDatabase.borrowGson();
        try {
          while (cursor.moveToNext()) {
            ObjBox objBox = new ObjBox();
            ObjWatchDatabase.readObjBox(cursor, objBox);
            // status 3 marks a deleted object
            if (objBox.getStatus() == 3) {
              objBox.setCmd(ObjRq.CMD.del);
            } else {
              objBox.setCmd(ObjRq.CMD.push);
            }
            // The stored JSON is parsed into the class named by the row's type.
            ObjBox.setObject(objBox,
                gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")),
                    ObjBox.classByType(objBox.getType())));
            objects.add(objBox);
          }
        } finally {
          cursor.close();
          ObjWatchDatabase.releaseGson(gson);
        }
      }
      Log.d(SyncHelper.class.getSimpleName(), "pushObjects " + (null == objects ? "NUll" : objects.size()));
      // An empty result leaves the DataBox objects unset rather than setting an empty list.
      if (null != objects && objects.size() > 0)
        dataBox.setObjects(objects);
    }

    // A push sends the DataBox, and every other call sends the ObjRq itself.
    return createTask(handler, url, HttpMethod.POST, body != null ? body : objRequest, what);
  }

  /**
   * Creates a task to clone all journals for specified destination.
   *
   * @param handler the receiver for the progress events.
   * @param what the category of events.
   * @param dstId for a single destination, or all for null.
   */
  static public void cloneJournals(Handler handler, int what , String dstId) {

    // The task is built without a body, and the DataBox is placed on its only request further
    // down.
    HttpJob task = createTask(handler, "https://sync.example/rest/ds/upd", HttpMethod.POST, null, what);

        // container for request
        ObjRq objRequest = new ObjRq();

        // setup the command
        objRequest.setCmd(ObjRq.CMD.clone);

        // prepares a group ...
        ObjGr gr = new ObjGr();

        // prepares a condition ...
        Rcond cond = new Rcond();
        // Both child conditions must hold: the type is Journal and the destination matches.
        cond.setType(Rcond.OPERATIONS.and);
        cond.setConds(new ArrayList<>()); // the conditions list

        // ... a child condition for specified type
        Rcond cT = new Rcond();
        cT.setName("type");
        cT.setType(Rcond.OPERATIONS.eq);
        cT.setValues(new ArrayList<>(Arrays.asList("Journal")));

          cond.getConds().add(cT);

        // ... a child condition for specified destination or all
        Rcond ci = new Rcond();
        ci.setName("destinationId");
        ci.setType(Rcond.OPERATIONS.eq);
        // A null values list selects every destination.
        ci.setValues(dstId != null ? new ArrayList<>(Arrays.asList(dstId)): null);

      cond.getConds().add(ci);

      // prepares a filter ...
      Rlist rlist = new Rlist();
      rlist.setFilter(cond);

      // ... setup a rlist
      gr.setRlist(rlist);

      // ... adds a group
      objRequest.setGroups(new ArrayList<>(Arrays.asList(gr)));

          DataBox dataBox = new DataBox();
          dataBox.setObjRequest(objRequest);

    //noinspection ConstantConditions
    task.getRequests().get(0).data = dataBox;

    JobWorker worker = new JobWorker(0);
    worker.job = task;
    // This returns at once, and the task runs on a pool thread.
    executor.execute(worker);
  }

  /**
   * Adds the task to the queue.
   *
   */
  static public void execute(final HttpJob task) {
    // This returns at once, and the task runs on a pool thread.
    JobWorker worker = new JobWorker(1);
    worker.job = task;
    executor.execute(worker);
  }
}
