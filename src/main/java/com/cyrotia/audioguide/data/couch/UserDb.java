/*
 * Keeps a traveler's own record on the device, per destination and per day, and syncs it with a
 * REST backend. The record holds journals, location trackers, photo, audio and video comments, and
 * hotel estimations, all stored through CommentDB under string keys built from destination, day
 * key and device id. Day keys come from getDateInUTC, so the journal, tracker container, comment
 * header and date-cache rows of one local day share one value. tryOneShotPushPullViaRest starts a
 * pass that first pulls server changes and applies them (estimations, then journals with their
 * trackers, then comments with downloaded media), and then pushes local estimations, journal
 * deletions, trackers and comments; AppData's push-pull flag keeps passes from overlapping. Shared
 * state: the static lastTracker, a one-permit semaphore taken by every writer of comment rows and
 * media, and the stored server time stamp, which a failing pass writes back to its old value so
 * the next pull repeats.
 */
package com.cyrotia.audioguide.data.couch;

import app.prefs.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.data.Comment.CommentMimeType;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.couch.data.TrackersContainer;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.ui.activities.chat.ThreadQuitRunnable;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.FileStatus;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.QR_OBJECT;
import com.cyrotia.mtg.model.misc.UserVote;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.gson.Gson;

import app.guide.model.PoiMapItem;

import app.task.CommentSyncTask;

import app.hotels.listeners.ListItem;

import crashlog.FileLogger;

import app.monitor.AppState;

import app.util.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A lazily created singleton: getInstance builds it on the first call and setInstanceToNull drops
 * it. While it is dropped, most instance-backed readers below return empty results and the sync
 * passes stop early. The static members (lastTracker, the id helpers, getDateInUTC and the file
 * builders) live outside the instance and are not touched by that reset.
 */
public class UserDb {

    public static final int ZERO_VALUE = 0;
    private static final String TAG = "UserDB";

    private static UserDb instance;
    /**
     * Created with one permit in the constructor. saveComment, the re-encode task's onPostExecute,
     * setCommentAsUserDeleted, deleteDayDocuments, updateDeviceWithPulledComments and the push of
     * today's comment header acquire it and release it in a finally block, so at most one of them
     * changes comment rows or their media at a time.
     */
    public volatile Semaphore semaphore = null;
    /**
     * Built once when the instance is created and ends with a separator, so file names are
     * appended to it directly. saveComment, setPhotos and setAudioOrVideo write media into the
     * same comments folder, naming files by the comment's time. The deleters and readers below
     * look those files up here by comment id, so names on both sides must stay in step.
     */
    private final String COMMENTS_FOLDER = AppState.getStoragePath() + File.separator + "comments" + File.separator;

    /**
     * Pool of 35 lower-case letters and digits that getRandomStr draws from; the ids made from it
     * contain no separators.
     */
    private static final String alphaNumeric = "0123456789abcdefghiklmnopqrstuvwxyz";
    /**
     * One SecureRandom shared by every call to getRandomStr, whether made through getNewId or
     * through getRandomStrUsuallyBasedOnMD5Hash.
     */
    private static final SecureRandom rnd = new SecureRandom();

    /**
     * Set once setUserIdsForNonAnonymous has stamped the current user id on all local journals. It
     * is read and written on the singleton instance, so the rewrite runs once for each instance
     * that getInstance creates.
     */
    private boolean nonAnonymousUserIdsWasSet = false;

    /**
     * Last point written by saveTracker. It is static, so it outlives setInstanceToNull. It
     * decides whether the next untyped point only extends it and whether a start point must be
     * written before a typed one. resetTracker clears it.
     */
    private static Tracker lastTracker = null;

    /**
     * Mutable holder that lets a callee hand a boolean result back through a parameter.
     */
    public static class BooleanWrapper {
        public boolean value;

        public BooleanWrapper(boolean value) {
            this.value = value;
        }
    }

    /**
     * Wraps a journal as a push request; the envelope is built by the four-argument form below.
     */
    public static  DataBox getDataBox(Journal journal){
        return getDataBox(journal, ObjRq.CMD.push, null, null);
    }


    /**
     * Builds the request envelope sent to the push endpoint. It holds the stamp last received from
     * the server, a request in the current language with one USR group, and one object that
     * carries the payload. At most one payload is attached, checked in the order journal, comment,
     * user votes. When all three are null, the object carries only its command and group.
     */
    private static DataBox getDataBox(Journal journal, ObjRq.CMD cmd, Comment comment, UserVotes userVotes){

        DataBox dataBox = new DataBox();

        // Reads the same preference that pullObjectsFromSQLServer advances; it is 0 when no pull
        // has stored a stamp yet.
        long lastTimeStamp = ((SharedPreferences) PreferenceStore.instance.primary).getLong("last_time_stamp_from_server", 0);
        dataBox.setStamp(lastTimeStamp);

        ObjRq objRequestTmp = new ObjRq();
        objRequestTmp.setCmd(cmd);
        objRequestTmp.setStamp(dataBox.getStamp());

        // Language.valueOf throws for a stored code that is not one of its constants, or for null;
        // such requests go out in English, and the failure is logged.
        try {
            objRequestTmp.setLang(Language.valueOf(PreferenceStore.instance.getCurrentLanguage()));
        }
        catch(Exception e) {
            FileLogger.error(TAG, "Could not set language "+PreferenceStore.instance.getCurrentLanguage()+
                    "Reset to English", e);
            objRequestTmp.setLang(Language.en);
        }

        ObjGr objGrTmp = new ObjGr();
        objGrTmp.setGroup(ObjGr.GROUP.USR);

        List<ObjGr> objectGroupsTmp = new ArrayList<>();

        objectGroupsTmp.add(objGrTmp);
        objRequestTmp.setGroups(objectGroupsTmp);

        dataBox.setObjRequest(objRequestTmp);

        ObjBox objectTmp = new ObjBox();

        objectTmp.setCmd(cmd);
        objectTmp.setGroup(ObjGr.GROUP.USR);
        // Journal and comment objects carry their own id; user votes carry no id, only the type
        // name.
        if(journal != null) {
            objectTmp.setId(journal.getId());
            objectTmp.setJournal(journal);
            objectTmp.setType("Journal");
        }
        else if(comment != null){
            objectTmp.setId(comment.getId());
            objectTmp.setComment(comment);
            objectTmp.setType("Comment");
        }
        else if(userVotes != null) {
            objectTmp.setUserVotes(userVotes);
            objectTmp.setType("UserVotes");
        }
        List<ObjBox> objects = new ArrayList<>();
        objects.add(objectTmp);

        dataBox.setObjects(objects);

        return dataBox;
    }

    /**
     * The one-permit semaphore is created before UserCacheDb is touched. A failure there is logged
     * and not thrown, and the instance still has its lock.
     */
    private UserDb(){
        try {
            semaphore = new Semaphore(1);
            UserCacheDb.getInstance(AGApplication.instance);
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * One full sync pass for a logged-in user. The running flag in AppData is tested and set
     * inside synchronized(this), so two callers on this instance cannot both start a pass. Local
     * ids are read before the pull. Deletions pulled from the server are then matched only against
     * comment headers that existed before this pass, and rows that the pull inserts are not among
     * those pushed in the same pass.
     */
    private void interactWihSQLServer(long timeStamp){
            // A dropped singleton ends the pass at once and clears the flag, so a later call is
            // not blocked.
            if (UserDb.instance == null) {
                AppData.getInstance().setUserPushPullViaRestRunning(false);
                return;
            }

            synchronized (this) {
                if (AppData.getInstance().isUserPushPullViaRestRunning()) {
                    return;
                }
                AppData.getInstance().setUserPushPullViaRestRunning(true);
            }

            try {
                List<String> allJournalIds = new ArrayList<>();
                List<String> allTrackerContainerIds = new ArrayList<>();
                List<String> allCommentHeaderIds = new ArrayList<>();
                List<String> allEstimationHeaderIds = new ArrayList<>();

                CommentDB cdb = CommentDB.getInstance();
                // Without the database file nothing local is collected, so nothing is pushed; the
                // pull below still runs and can fill the database.
                if (CommentDB.isDBFileExist()) {
                    // Stamps the logged-in user's id on the local journals, once per instance,
                    // before any journal or tracker is pushed.
                    setUserIdsForNonAnonymous(cdb);
                    allEstimationHeaderIds.addAll(cdb.getAllEstimationHeaderIds());
                    allJournalIds.addAll(cdb.getAllJournalIds());
                    allTrackerContainerIds.addAll(cdb.getAllTrackerContainerIds());
                    allCommentHeaderIds.addAll(cdb.getAllCommentHeaderIds());
                }


                List<Map<String, Object>> objectsPulled = new ArrayList<>();

                // Fills objectsPulled. When anything came back, it also advances the stored stamp
                // to the server's value.
                pullObjectsFromSQLServer(objectsPulled);
                // Applies what was pulled. allCommentHeaderIds is the list of headers searched
                // when the server reports a comment as deleted.
                updateDevice(objectsPulled, timeStamp, allCommentHeaderIds);

                for (String estId : allEstimationHeaderIds) {
                    pushEstimationFromLiteBaseToSQLServer(estId);
                }

                // Journals the user deleted locally are sent as deletions; each local row is
                // removed once the server confirms.
                for (String journalId : allJournalIds) {
                    deleteJournalOnSQLServerIfNeeded(journalId);
                }


                // Trackers go before comments. A confirmed tracker push marks its journal synced,
                // and pushCommentFromLiteBaseToSQLServer skips comments whose journal is not
                // synced, so the comments of a new day can follow in this same pass.
                for (String trackerContainerId : allTrackerContainerIds) {
                    pushTrackerFromLiteBaseToSQLServer(trackerContainerId);
                }

                // i counts from 1, so the call for the last header gets isLastLoop true. That call
                // clears the running flag when it sends nothing; when it starts a CommentSyncTask,
                // it passes isLastLoop to the task as userPushPull instead.
                int i = 1;
                for (String commentHeaderId : allCommentHeaderIds) {
                    boolean isLastLoop = false;
                    if (i == allCommentHeaderIds.size()) {
                        isLastLoop = true;
                    }

                    pushCommentFromLiteBaseToSQLServer(commentHeaderId, isLastLoop);

                    i++;
                }

                // With no comment headers, none of the calls above clears the flag, so it is
                // cleared here.
                if (allCommentHeaderIds.isEmpty()) AppData.getInstance().setUserPushPullViaRestRunning(false);

            } catch (Exception e) {
                // Any failure clears the flag and writes back the stamp read before the pass. This
                // undoes an advance made by the pull, so the next pass asks for the same changes
                // again.
                AppData.getInstance().setUserPushPullViaRestRunning(false);
                PreferenceStore.instance.setLastTimeStamp(timeStamp);
                FileLogger.error(TAG, "Exception!!!", e);
            }
    }

    /**
     * Sync pass for a user without a login. Only hotel estimations are exchanged, and only when
     * the current hotel has an entry in the stored feedbackAvailabilityMap. This pass starts no
     * background task, so it clears the running flag itself at the end.
     */
    private void interactWihSQLServerNoLogin(long timeStamp){

        Map<String, ?> hotelFeedBackMap = PreferenceStore.instance.getStringMap("feedbackAvailabilityMap");
        // No entry for the current hotel means there is nothing to exchange; the flag is cleared
        // and the pass ends before any request.
        if (hotelFeedBackMap.get(PreferenceStore.instance.getHotelId()) == null) {
            AppData.getInstance().setUserPushPullViaRestRunning(false);
            return;
        }

        if (UserDb.instance == null) {
            AppData.getInstance().setUserPushPullViaRestRunning(false);
            return;
        }

        synchronized (this) {
            if (AppData.getInstance().isUserPushPullViaRestRunning()) {
                return;
            }
            AppData.getInstance().setUserPushPullViaRestRunning(true);
        }

        try {
            List<String> allEstimationHeaderIds = new ArrayList<>();

            CommentDB cdb = CommentDB.getInstance();
            if (CommentDB.isDBFileExist()) {
                allEstimationHeaderIds.addAll(cdb.getAllEstimationHeaderIds());
            }


            List<Map<String, Object>> objectsPulled = new ArrayList<>();

            pullObjectsFromSQLServerNoLogin(objectsPulled);
            updateDeviceNoLogin(objectsPulled, timeStamp);

                for (String estId : allEstimationHeaderIds) {
                    pushEstimationFromLiteBaseToSQLServer(estId);
                }

            AppData.getInstance().setUserPushPullViaRestRunning(false);

        } catch (Exception e) {
            AppData.getInstance().setUserPushPullViaRestRunning(false);
            PreferenceStore.instance.setLastTimeStamp(timeStamp);
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }


    /**
     * Sends a delete for a journal the user marked deleted and, once the server confirms, removes
     * the local row. The server journal is rebuilt from the local key
     * journal_<destination>_<day>_<device>, split on underscores: part 1 is the destination, part
     * 2 the day key and part 3 the device code, so those parts must hold no underscore themselves.
     * Its id is the journal's ext id, not the local key.
     */
    private void deleteJournalOnSQLServerIfNeeded(String journalId){
        CommentDB cdb = CommentDB.getInstance();
        com.cyrotia.audioguide.data.couch.data.Journal localJournal = cdb.getJournal(journalId);

        // Rows that are gone or not marked deleted are left alone, so most journals pass through
        // here with no request.
        if (localJournal == null) return;
        if (!localJournal.isDeletedByUser() ) return;

        try {
            String[] splittedJournalKey = journalId.split("_");

            String journalExternalId = localJournal.getExtId();

            Journal journal = new Journal();
            journal.setId(journalExternalId);

            journal.setDestinationId(splittedJournalKey[1]);
            journal.setDate(Long.parseLong(splittedJournalKey[2]));
            journal.setDeviceCode(splittedJournalKey[3]);

            String hotelId = PreferenceStore.instance.getHotelId();
            journal.setHotelId(hotelId);

            // Title, subtitle and access are the same fixed values that
            // pushTrackerFromLiteBaseToSQLServer sends.
            journal.setTitle("title");
            journal.setSubtitle("subtitle");
            journal.setAccess(Journal.JACCESS.lnk);
            journal.setUserId(localJournal.getUserId());

            DataBox dataBox = UserDb.getDataBox(journal, ObjRq.CMD.del, null, null);

            // The token is set on the shared helper before each request, so the token stored at
            // that moment is the one used.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData response = HttpRequestHelper.sendPostRequest("https://backend.example/rest/ds/putdata", dataBox);

            if (response != null) {
                Map<String,Object> map = response.getBody();

                if (map != null) {
                    if ((map.get("dataBox") != null)) {
                        Map<String, Object> dataBoxPulled = (Map<String,Object>) map.get("dataBox");

                        List < Map<String, Object>> objectsPulled = (List<Map<String, Object>>) dataBoxPulled.get("objects");

                        if (objectsPulled != null) {
                            // An object counts as a confirmation when it has a status, one of the
                            // three user object types, the command push and no error. The local
                            // journal is deleted on the first match, and any further match calls
                            // deleteJournal again for the same id.
                            for (int i = 0; i < objectsPulled.size(); i++){
                                Map<String,Object> pulledMap = objectsPulled.get(i);
                                if ((pulledMap.get("status") == null)) continue;
                                if (pulledMap.get("type") == null) continue;
                                if ((!pulledMap.get("type").equals("UserVotes")) &&
                                        (!pulledMap.get("type").equals("Comment")) &&
                                        (!pulledMap.get("type").equals("Journal"))) continue;
                                if (pulledMap.get("cmd") == null) continue;
                                if (!pulledMap.get("cmd").equals("push")) continue;

                                if (pulledMap.get("error") == null) {
                                    cdb.deleteJournal(journalId);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }


    /**
     * Clears the shared last point. The next untyped point is then saved as a start tracker, and
     * the next typed point other than a comment is preceded by one.
     */
    public static void resetTracker(){
        lastTracker = null;
    }


    /**
     * Looks a comment up by its local id and wraps it for the map. Returns null when there is no
     * instance, no such row, the user deleted the comment, or CommentHelper cannot turn it into a
     * Poi.
     */
    public static PoiMapItem getCommentAsAGPoiById(String commentId){

        if (instance == null) return null;

        CommentDB cdb = CommentDB.getInstance();

        com.cyrotia.audioguide.data.couch.data.Comment comment = cdb.getComment(commentId);

        if (comment == null) return null;

        if (comment.isDeletedByUser()) return null;

        Poi poi = CommentHelper.convertToPoi(comment);

        if (poi == null) return null;

        return new PoiMapItem(poi);
    }


    /**
     * Turns a time into the day key that the journal, tracker, comment-header and date-cache ids
     * are built from: noon UTC of a calendar day. The local day of the week at timei is compared
     * with the UTC day of the week. When they match, noon of that UTC day is returned; otherwise
     * the time is first moved 24 hours forward. Example: in a UTC+3 zone, 01:00 local on a Tuesday
     * is 22:00 Monday in UTC. The days differ, so Tuesday 22:00 UTC is taken and Tuesday noon UTC
     * is returned.
     */
    public static Long getDateInUTC(long timei) {

        try {
            // Only the day of the week of this local calendar is read later; setting its clock to
            // noon does not change that day.
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(timei);
            date.set(Calendar.HOUR_OF_DAY, 12);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            Calendar gmtDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            gmtDate.setTimeInMillis(timei);
            gmtDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            gmtDate.set(Calendar.HOUR_OF_DAY, 12);
            gmtDate.set(Calendar.MINUTE, 0);
            gmtDate.set(Calendar.SECOND, 0);
            gmtDate.set(Calendar.MILLISECOND, 0);

            if (date.get(Calendar.DAY_OF_WEEK) == gmtDate.get(Calendar.DAY_OF_WEEK)) {
                return gmtDate.getTimeInMillis();
            }
            else {
                Calendar modifiedGmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                modifiedGmtCalendar.setTimeInMillis(timei + (24 * 60 * 60 * 1000));
                modifiedGmtCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                modifiedGmtCalendar.set(Calendar.HOUR_OF_DAY, 12);
                modifiedGmtCalendar.set(Calendar.MINUTE, 0);
                modifiedGmtCalendar.set(Calendar.SECOND, 0);
                modifiedGmtCalendar.set(Calendar.MILLISECOND, 0);

                return modifiedGmtCalendar.getTimeInMillis();
            }
        } catch (Exception e) {

            // Fallback: local noon shifted forward by the zone and daylight offsets. Example: with
            // a +2 h zone and no daylight saving, local noon is 10:00 UTC, and adding 2 h gives
            // 12:00 UTC of the local date.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timei);
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            int timezone = c.get(Calendar.ZONE_OFFSET);
            int dst = c.get(Calendar.DST_OFFSET);
            return c.getTimeInMillis() + (timezone + dst);
        } catch (Error e) {

            // The same computation, used when the calendar code raises an Error rather than an
            // Exception.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timei);
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            int timezone = c.get(Calendar.ZONE_OFFSET);
            int dst = c.get(Calendar.DST_OFFSET);
            return c.getTimeInMillis() + (timezone + dst);
        }
    }


    /**
     * The context argument is not read. The first call after start, or after setInstanceToNull,
     * creates the instance; later calls return that same instance.
     */
    public static UserDb getInstance(Context context) {

        if (instance == null) {

            instance = new UserDb();
        }

        return instance;
    }


    /**
     * A server-side journal for now, with a fresh 32-character random id, the current user, this
     * device and the current destination. It is not tied to a local key built from destination,
     * day and device.
     */
    public static Journal getNewJournal(){
        Journal journal = new Journal();
        String id = UserDb.getNewId();
        journal.setId(id);
        journal.setUserId(HotelInfoPreferences.getUserId());
        journal.setAccess(Journal.JACCESS.lnk);
        journal.setDeviceCode(AppState.getAndroidId());
        journal.setDestinationId(PreferenceStore.instance.getDestinationIdOrEmpty());
        journal.setDate(System.currentTimeMillis());

        return journal;
    }


    /**
     * Inserts the local journal row for one destination, day and device. Its ext id, the id later
     * sent to the server, comes from hashing user, device and day with a random suffix, so two
     * calls for the same day produce different ext ids. The callers shown check for an existing
     * row first. Failures are logged, and the caller goes on without a journal.
     */
    private void createJournal(String destinationId, long date, String deviceCode) {

        try {
            String idToadd = "journal_" + destinationId + "_" + date + "_" + deviceCode;
            String idCompatibleWithBrownie = getRandomStrUsuallyBasedOnMD5Hash(HotelInfoPreferences.getUserId() + "_" + deviceCode + "_" + date);

            CommentDB cdb = CommentDB.getInstance();

            cdb.insertOrUpdateJournal(idToadd, idCompatibleWithBrownie,
                    HotelInfoPreferences.getUserId(),
                    destinationId,
                    PreferenceStore.instance.getHotelId(),
                    deviceCode,
                    "" + date,
                    "false",
                    "false");

        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Arguments for one re-encode: the recorded file; the comment's time, which is also the value
     * onPostExecute looks the comment row up by; and the comment header key that the row is stored
     * back under.
     */
    public class StuffForVideoCompress{
        File fileForVideoCompress;
        long timeForVideoCompres;
        String docId;

        public StuffForVideoCompress(File fileForVideoCompress, long timeForVideoCompres, String docId){
            this.fileForVideoCompress = fileForVideoCompress;
            this.timeForVideoCompres = timeForVideoCompres;
            this.docId = docId;
        }
    }


    /**
     * Re-encodes a newly saved video off the main thread. The comment was stored with sync true,
     * so the push skips it meanwhile. When the task ends, on success or failure, it is stored again
     * with sync false, which makes it eligible for the next push.
     */
    public class TaskCompressVideo extends AsyncTask<StuffForVideoCompress, Void, Void> {
        /**
         * Set only when reEncode returns normally; isCompressOk is cleared only when
         * doInBackground throws.
         */
        String pathToReEncodedFile = null;
        boolean isCompressOk = true;
        /**
         * Copy of the task argument, kept for onPostExecute, which runs after doInBackground has
         * returned.
         */
        StuffForVideoCompress localSfvc = null;

        /**
         * Private, so the task is started from this class, as saveComment does with the
         * thread-pool executor.
         */
        private TaskCompressVideo() {}

        @Override
        public Void doInBackground(StuffForVideoCompress... params) {
            try {
                localSfvc = new StuffForVideoCompress(params[0].fileForVideoCompress, params[0].timeForVideoCompres, params[0].docId);

                ThreadQuitRunnable tqr = new ThreadQuitRunnable(0);
                // The re-encode target size is 1280 by 720.
                tqr.width = 1280;
                tqr.height = 720;
                pathToReEncodedFile = tqr.reEncode(params[0].fileForVideoCompress, params[0].timeForVideoCompres);
            } catch (Throwable t) {
                FileLogger.error(TAG, "TaskCompressVideo: Compressing failed!", t);
                isCompressOk = false;
            }
            return null;
        }


        @Override
        public void onProgressUpdate(Void... values) { }

        @Override
        public void onPostExecute(Void result) {
            try {
                semaphore.acquire();
                // On failure, any re-encoded output is removed.
                if (!isCompressOk && pathToReEncodedFile != null) {
                    File file = new File(pathToReEncodedFile);
                    if (file.exists()) file.delete();
                }
                // On success or failure the comment is stored with sync false, as a larger video
                // that is not compressed is.
                CommentDB cdb = CommentDB.getInstance();
                // The row is looked up by the comment's time used as its id. A row deleted in the
                // meantime is left alone, and the finally block still releases the permit.
                com.cyrotia.audioguide.data.couch.data.Comment comment = cdb.getComment(String.valueOf(localSfvc.timeForVideoCompres));
                if (comment == null) return;
                comment.setSync(false);
                HotelInfoPreferences.getUserId();

                // Stored back under the header key captured when the task was started, with the
                // header flag passed as the string false.
                cdb.insertOrUpdateCommentHeaderAndItem(localSfvc.docId, "false", comment);
            }
            catch (Exception e) {
                FileLogger.error(TAG, "Exception!!! TaskCompressVideo.onPostExecute()", e);
                return;
            }
            finally {
                semaphore.release();
            }
        }
    }

    /**
     * Builds a transfer wrapper for one audio payload under the full target, the same key that
     * setAudioOrVideo reads pulled audio from. It is named userId-fileName and marked CREATED.
     * pushCommentFromLiteBaseToSQLServer uses it with a one-byte placeholder and size 0 when it
     * sends a deletion.
     */
    public static AudioFile makeAudioFile(String fileName, byte[] arrayAudio, int size){
        AudioFile pic = new AudioFile();
        TransferFile tf = new TransferFile();
        tf.setOwnerType(TransferFile.OWNER_TYPE.CMP);
        tf.setStatus(FileStatus.CREATED);
        tf.setUrl(HotelInfoPreferences.getUserId()+"-"+fileName);
        tf.setSize(size);
        tf.setData(arrayAudio);
        tf.setMeta(new HashMap<>());
        Map<FileTarget,TransferFile> files = new HashMap<FileTarget,TransferFile>();
        files.put(FileTarget.full, tf);
        pic.setFiles(files);

        return pic;
    }


    /**
     * Same as makeAudioFile, filed under the original target, the key that setAudioOrVideo reads
     * pulled video from.
     */
    public static VideoFile makeVideoFile(String fileName, byte[] arrayVideo, int size){
        VideoFile videoFile = new VideoFile();
        TransferFile tf = new TransferFile();
        tf.setOwnerType(TransferFile.OWNER_TYPE.CMP);
        tf.setStatus(FileStatus.CREATED);
        tf.setUrl(HotelInfoPreferences.getUserId()+"-"+fileName);
        tf.setSize(size);
        tf.setData(arrayVideo);
        tf.setMeta(new HashMap<>());
        Map<FileTarget,TransferFile> files = new HashMap<FileTarget,TransferFile>();
        files.put(FileTarget.original, tf);
        videoFile.setFiles(files);

        return videoFile;
    }


    /**
     * Same shape, filed under the tablet target, the key that setPhotos reads the image url from
     * in pulled photos.
     */
    public static ImageFile makeImageFile(String fileNameTabletPhoto, byte[] arrayPhotoTablet, int size){
        ImageFile pic = new ImageFile();
        TransferFile tf = new TransferFile();
        tf.setOwnerType(TransferFile.OWNER_TYPE.CMP);
        tf.setStatus(FileStatus.CREATED);
        tf.setUrl(HotelInfoPreferences.getUserId()+"-"+fileNameTabletPhoto);
        tf.setSize(size);
        tf.setData(arrayPhotoTablet);
        tf.setMeta(new HashMap<>());
        Map<FileTarget,TransferFile> files = new HashMap<FileTarget,TransferFile>();
        files.put(FileTarget.tablet, tf);
        pic.setFiles(files);

        return pic;
    }


    /**
     * Makes a 32-character id. The user id, 40 random characters, the current time and 16 more
     * random characters are passed to getRandomStrUsuallyBasedOnMD5Hash, which adds its own
     * 16-character random suffix before hashing.
     */
    public static String getNewId() {
        String deviceIdSpoofProtection = getRandomStr(40);
        String newBigId = getRandomStrUsuallyBasedOnMD5Hash(HotelInfoPreferences.getUserId() +
                "_" + deviceIdSpoofProtection + "_" + System.currentTimeMillis() + "." + getRandomStr(16));

        return newBigId;
    }


    // MD5 of the input plus a random suffix; falls back to a plain random string without MD5
    private static String getRandomStrUsuallyBasedOnMD5Hash(String input) {
        // Without an MD5 implementation the result is 32 random characters, the same length as the
        // hex digest, so callers get a 32-character string either way.
        String randomStr = "";
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // Ignore!!!
        }

        if (m == null) {
            randomStr = getRandomStr(32);
        }
        else {
            // The random suffix makes each call return a different value, even for equal input.
            String message = new StringBuilder().append(input).append(getRandomStr(16)).toString();

            m.update(message.getBytes(), 0, message.length());

            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and
            // toString(16) drops leading zeros, which the loop puts back. Example: a digest whose
            // first byte is zero and whose second byte has a non-zero high nibble prints as 30
            // digits and is padded with two zeros to 32.
            String mdString = new BigInteger(1, m.digest()).toString(16);

            while (mdString.length() < 32) {
                mdString = "0" + mdString;
            }

            randomStr = mdString;
        }

        return randomStr;
    }


    /**
     * Picks count characters independently and uniformly from alphaNumeric; a count of 0 gives an
     * empty string.
     */
    public static String getRandomStr(int count) {

        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < count; i++) {
            stringBuffer.append(alphaNumeric.charAt(rnd.nextInt(alphaNumeric.length())));
        }

        return stringBuffer.toString();
    }


    private void log(String message) {}


    /**
     * Downloads a pulled photo comment's tablet image from the media endpoint and writes the three
     * JPEGs the app reads locally, named by the comment's time: -tablet, -mobile and -thumb.
     * Returns true only when the tablet file was written, neither later file failed, and the
     * comment map parses into a comment. In that case the day is added to the date cache, taken
     * out of the deleted-dates cache, and a comment tracker is saved at the comment's position.
     */
    private boolean setPhotos(Map<String, Object> objectPulled, Long date, String deviceId, String destinationId, Map<String, Object> commentMap, String userId) {
        boolean result = false;

        FileInputStream tabletStream = null;
        FileInputStream mobileStream = null;
        FileInputStream thumbStream = null;
        InputStream instream = null;

        try {
            // Expects photo.files.tablet.url in the pulled object; a missing level throws, and the
            // outer catch returns false.
            Map<String, Object> preprocessedFiles = (Map<String, Object>) ((Map<String, Object>) objectPulled.get("photo")).get("files");

            String mtId = (String) ((Map<String, Object>) preprocessedFiles.get("tablet")).get("url");

            HttpClient httpclient = new DefaultHttpClient();
            String urlComment = "https://backend.example/rest/media/pri/" + mtId;
            HttpGet httpGet = new HttpGet(urlComment);
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();

            instream = entity.getContent();
            // A body that does not decode as an image gives a null bitmap; the method returns
            // false with nothing written, and the finally block closes the stream.
            Bitmap bitmap = BitmapFactory.decodeStream(instream);

            if (bitmap == null) return false;

            String commentsDateFolderName = AppState.getStoragePath() + File.separator + "comments";
            AppUtils2.ensureDirectory(commentsDateFolderName);

            // Scale Bitmap
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ratio is height over width; a zero width keeps the ratio at 1.
            float ratio = 1f;

            if (width != 0) {
                ratio = (float) height / (float) width;
            }

            // sizes holds height then width for tablet, mobile and thumb, and the longer side
            // becomes 1000, 500 and 200 pixels. Example: a portrait 3000 wide and 4000 high has
            // ratio 1.333, giving 1000 by 750, 500 by 375 and 200 by 150 as height by width. A
            // square image takes the else branch and becomes 1000 by 1000.
            int[] sizes = new int[6];

            if (height > width) {
                sizes[0] = 1000;
                sizes[1] = (int) (1000f / ratio);
                sizes[2] = 500;
                sizes[3] = (int) (500f / ratio);
                sizes[4] = 200;
                sizes[5] = (int) (200f / ratio);
            } else {
                sizes[0] = (int) (ratio * 1000f);
                sizes[1] = 1000;
                sizes[2] = (int) (ratio * 500f);
                sizes[3] = 500;
                sizes[4] = (int) (ratio * 200f);
                sizes[5] = 200;
            }

            // Compress photo TABLET
            Bitmap scaledBitmap = null;
            FileOutputStream out = null;

            try {
                // createScaledBitmap takes width then height, which is why sizes[1] comes before
                // sizes[0].
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizes[1], sizes[0], true);

                String fileName = date + "-tablet.jpg";
                File destinationFile = new File(commentsDateFolderName, fileName);

                out = new FileOutputStream(destinationFile);
                // Quality 100 here, where saveComment uses 75, 75 and 90 for the same three files.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // Reopening the written file throws if it cannot be read; that lands in the catch
                // below and sets the result to false.
                tabletStream = new FileInputStream(destinationFile);
                result = true;
            } catch (Exception e) {
                if (scaledBitmap != null) scaledBitmap.recycle();
                if (out != null) out.close();
                result = false;
                tabletStream = null;
            }

            // compress photo MOBILE
            Bitmap scaledMobileBitmap = null;

            try {
                scaledMobileBitmap = Bitmap.createScaledBitmap(bitmap, sizes[3], sizes[2], true);

                String fileName = date + "-mobile.jpg";
                File destinationFile = new File(commentsDateFolderName, fileName);

                out = new FileOutputStream(destinationFile);
                scaledMobileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                mobileStream = new FileInputStream(destinationFile);
            } catch (Exception e) {
                if (scaledMobileBitmap != null) scaledMobileBitmap.recycle();
                if (out != null) out.close();
                result = false;
                mobileStream = null;
            }

            Bitmap scaledThumbBitmap = null;

            try {
                scaledThumbBitmap = Bitmap.createScaledBitmap(bitmap, sizes[5], sizes[4], true);

                String fileName = date + "-thumb.jpg";
                File destinationFile = new File(commentsDateFolderName, fileName);

                out = new FileOutputStream(destinationFile);
                scaledThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                thumbStream = new FileInputStream(destinationFile);
            } catch (Exception e) {
                if (scaledThumbBitmap != null) scaledThumbBitmap.recycle();
                if (out != null) out.close();
                result = false;
                thumbStream = null;
            }

            instream.close();

            bitmap.recycle();
            if (scaledBitmap != null) scaledBitmap.recycle();
            if (scaledMobileBitmap != null) scaledMobileBitmap.recycle();
            if (scaledThumbBitmap != null) scaledThumbBitmap.recycle();

            // The caller writes the comment row before this runs. Here the parse decides the
            // result and supplies the id and location for the tracker.
            com.cyrotia.audioguide.data.couch.data.Comment comment = CommentHelper.readComment(commentMap, userId);

            if (comment != null) {
                addDateToCache(getDateInUTC(date), deviceId, destinationId);
                removeDateFromDeletedCache(getDateInUTC(date), deviceId, destinationId);
                // A comment-typed tracker gets no start point before it and never merges into the
                // previous point; device and destination come from the pulled comment's journal.
                saveTracker(date, comment.getLocation().getLat(), comment.getLocation().getLng(), Tracker.TYPE.comment, deviceId, destinationId, comment.getId(), false);
            }
            else result = false;

            return result;

        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
            return false;
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    FileLogger.error(TAG, "saveComment: Exception catched", e);
                }
            }
            if (tabletStream != null) {
                try {
                    tabletStream.close();
                } catch (IOException e) {
                    FileLogger.error(TAG, "saveComment: Exception catched", e);
                }
            }
            if (mobileStream != null) {
                try {
                    mobileStream.close();
                } catch (IOException e) {
                    FileLogger.error(TAG, "saveComment: Exception catched", e);
                }
            }
            if (thumbStream != null) {
                try {
                    thumbStream.close();
                } catch (IOException e) {
                    FileLogger.error(TAG, "saveComment: Exception catched", e);
                }
            }
        }
    }



    /**
     * Downloads a pulled audio or video comment's media from the media endpoint into the comments
     * folder as <time>.mp4, the name used for both kinds. Audio is read from files.full and video
     * from files.original, the targets that makeAudioFile and makeVideoFile fill. Any other type
     * leaves the lookup null, throws, and returns false. Returns true only when the file was
     * written and the comment map parses; then the date caches are updated and a comment tracker
     * is saved, as in setPhotos.
     */
    private boolean setAudioOrVideo(Map<String, Object> objectPulled, Long date, String type, String deviceId, String destinationId, Map<String, Object> commentMap, String userId) {
        boolean result = false;

        InputStream instream = null;

        try {
            Map<String, Object> preprocessedFiles = null;

            if (type.equals("audio")) {
                preprocessedFiles = (Map<String, Object>) ((Map<String, Object>) objectPulled.get("audio")).get("files");
            }
            else if (type.equals("video")){
                preprocessedFiles = (Map<String, Object>) ((Map<String, Object>) objectPulled.get("video")).get("files");
            }

            Map<String, Object> params = null;

            if (type.equals("audio")) {
                params = (Map<String, Object>) preprocessedFiles.get("full");
            }
            else if (type.equals("video")){
                params = (Map<String, Object>) preprocessedFiles.get("original");
            }

            String mtId = (String) params.get("url");

            HttpClient httpclient = new DefaultHttpClient();
            String urlComment = "https://backend.example/rest/media/pri/" + mtId;
            HttpGet httpGet = new HttpGet(urlComment);
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();

            instream = entity.getContent();
            if (instream != null) {

                String commentsDateFolderName = AppState.getStoragePath() + File.separator + "comments";
                AppUtils2.ensureDirectory(commentsDateFolderName);

                String fileName = date + ".mp4";
                File destinationFile = new File(commentsDateFolderName, fileName);

                try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                    // copyLarge streams the body to disk in chunks instead of holding the whole
                    // file in memory; try-with-resources closes the output even if the copy fails.
                    IOUtils.copyLarge(instream, out);
                }

                // Opening and at once closing the written file throws if it is not there; that is
                // caught and leaves the result false.
                new FileInputStream(destinationFile).close();

                com.cyrotia.audioguide.data.couch.data.Comment comment = CommentHelper.readComment(commentMap, userId);

                if (comment != null) {
                    addDateToCache(getDateInUTC(date), deviceId, destinationId);
                    removeDateFromDeletedCache(getDateInUTC(date), deviceId, destinationId);
                    saveTracker(date, comment.getLocation().getLat(), comment.getLocation().getLng(), Tracker.TYPE.comment, deviceId, destinationId, comment.getId(), false);
                    result = true;
                }
            }
        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Records that a destination has content on a day for a device. A null device means this
     * device, and a null destination means the current one. The container row is keyed
     * <destination>_<device> and the date row <container>_<day>. Both inserts skip rows that
     * already exist, so repeated calls for one day add nothing.
     */
    private void addDateToCache(long date, String deviceId, String destinationId) {
        try {

            CommentDB cdb = CommentDB.getInstance();

            if (deviceId == null) {
                deviceId = AppState.getAndroidId();
            }

            if (destinationId == null) {
                destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            }

            String idDevice = destinationId + "_" + deviceId;

            cdb.insertDatesContainerIfNotExist(idDevice, destinationId, deviceId, "");

            cdb.insertDateIfNotExist(idDevice + "_" + date, idDevice, String.valueOf(date));
        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Mirror of addDateToCache for the deleted-dates cache, with the same keys and null rules.
     * deleteDayDocuments and server-side journal deletions record a removed day here, and the
     * savers take it out again through removeDateFromDeletedCache.
     */
    public void addDateToDeletedCache(long date, String deviceId, String destinationId) {
        try {

            CommentDB cdb = CommentDB.getInstance();

            if (deviceId == null) {
                deviceId = AppState.getAndroidId();
            }

            if (destinationId == null) {
                destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            }

            String idDevice = destinationId + "_" + deviceId;

            cdb.insertDatesDeletedContainerIfNotExist(idDevice, destinationId, deviceId, "");

            cdb.insertDatesDeletedIfNotExist(idDevice + "_" + date, idDevice, String.valueOf(date));
        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Deletes the <destination>_<device>_<day> date row; the container row stays.
     */
    private void removeDateFromCache(long date, String deviceId, String destinationId) {
        try {

            CommentDB cdb = CommentDB.getInstance();

            if (deviceId == null) {
                deviceId = AppState.getAndroidId();
            }

            if (destinationId == null) {
                destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            }

            cdb.deleteDate(destinationId + "_" + deviceId + "_" + date);
        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Deletes the matching deleted-date row, so a day that receives new content stops being listed
     * as deleted.
     */
    private void removeDateFromDeletedCache(long date, String deviceId, String destinationId) {
        try {

            CommentDB cdb = CommentDB.getInstance();

            if (deviceId == null) {
                deviceId = AppState.getAndroidId();
            }

            if (destinationId == null) {
                destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            }

            cdb.deleteDateDeleted(destinationId + "_" + deviceId + "_" + date);
        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Days recorded for one destination, as stored by CommentDB. A null argument means the current
     * destination, and if that is null too, the list is empty.
     */
    public List<Long> getAllDates(String destinationId) {

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        List<Long> allDates = new ArrayList<>();
        if (destinationId == null) {
            return allDates;
        }

        CommentDB cdb = CommentDB.getInstance();
        List<Long>  datesForDestination = cdb.getAllDatesForDestination(destinationId);
        allDates.addAll(datesForDestination);

        return allDates;
    }


    /**
     * Stores the user's answers for an object under estimation-<stay>-<object>, so each stay and
     * object keeps one row that later saves update. Status Updated marks it for
     * pushEstimationFromLiteBaseToSQLServer, which skips only rows whose status is Sync.
     */
    public void saveObjectEstimation(ObjectEstimation estimation) throws Exception {
        long date = (new Date()).getTime();

        String id = "estimation-" + PreferenceStore.instance.getStayId() + "-" + estimation.getObjectId();

        String stayId = PreferenceStore.instance.getStayId();
        String userId = HotelInfoPreferences.getUserId();
        String objectId = estimation.getObjectId();

        CommentDB cdb = CommentDB.getInstance();
        cdb.insertOrUpdateEstimation(id, stayId, userId, objectId, date + "", "Updated", estimation.getEstimations());
    }


    /**
     * Rewrites the user id on every local journal to the logged-in user's, so journals made before
     * login are pushed with that user id. The flag on the singleton instance makes this run once
     * per instance, not once per pass.
     */
    private void setUserIdsForNonAnonymous(CommentDB cdb) throws Exception {
        if (UserDb.instance == null) return;
        if (UserDb.instance.nonAnonymousUserIdsWasSet) return;

        List<String> allJournalIds = cdb.getAllJournalIds();

        for (String journalId : allJournalIds) {
            com.cyrotia.audioguide.data.couch.data.Journal journal = cdb.getJournal(journalId);
            journal.setUserId(HotelInfoPreferences.getUserId());
            cdb.insertOrUpdateJournal(journal);
        }

        UserDb.instance.nonAnonymousUserIdsWasSet = true;
    }


    /**
     * Adds one location point to the day's tracker container for a device and destination, and
     * keeps the shared lastTracker current. A null type is a plain movement point; the first point
     * after start or resetTracker becomes a start point. The day's journal is created if missing,
     * or undeleted if the user deleted it, so a new point brings a deleted day back.
     */
    public void saveTracker(long date, double latitude, double longitude, Tracker.TYPE type, String deviceId, String destinationId, String objectId, boolean flag) {
        // a point close to the last one only extends the last tracker
        if (type == null && checkLastTrackerDistance(latitude, longitude, lastTracker)) {
            // Only the in-memory point's end changes; nothing is written to CommentDB on this
            // path.
            lastTracker.setEnd(date);
            return;
        }

        try {
            // the first typed point of a session is preceded by a plain start point
            if (lastTracker == null && type != null && type != Tracker.TYPE.comment) {
                // The recursive call has type null and finds lastTracker null, so it saves a start
                // point at the same place and time and sets lastTracker; this call then saves the
                // typed point. Example: the first poi event after a reset writes a start tracker
                // and then a poi tracker, both with time date.
                saveTracker(date, latitude, longitude, null, deviceId, destinationId, objectId, false);
            }

            Tracker.TYPE trackerType = type;
            if (lastTracker == null && type == null) {
                trackerType = Tracker.TYPE.start;
            }

            // Day key used in every id below, so all points of one local day land in one container
            // under one journal.
            long dateClear = getDateInUTC(date);

            Tracker tracker = new Tracker();
            tracker.setTime(date);
            tracker.setLat(latitude);
            tracker.setLng(longitude);
            tracker.setType(trackerType);
            tracker.setObjectId(objectId);

            String trackerDeviceId = deviceId;
            if (trackerDeviceId == null) {
                trackerDeviceId = AppState.getAndroidId();
            }

            String trackerDestinationId = destinationId;
            if (destinationId == null) {
                trackerDestinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            }

            // Container key tracker_<destination>_<day>_<device>; the journal key built below has
            // the same parts with the journal prefix.
            String idToadd = "tracker_" + trackerDestinationId + "_" + dateClear + "_" + trackerDeviceId;


            Map<String, Tracker> tracks = new HashMap<String, Tracker>();
            // Tracks are keyed by their time in milliseconds, as text; each call passes a map
            // holding just this point.
            tracks.put(String.valueOf(tracker.getTime()), tracker);

            String journalId = "journal_" + trackerDestinationId + "_" + dateClear + "_" + trackerDeviceId;
            com.cyrotia.audioguide.data.couch.data.Journal journal = CommentDB.getInstance().getJournal(journalId);

            if (journal != null) {
                if (journal.isDeletedByUser()) {
                    journal.setDeletedByUser(false);
                    CommentDB.getInstance().insertOrUpdateJournal(journal);
                }
            }
            else {
                createJournal(trackerDestinationId, dateClear, trackerDeviceId);
            }

            // The sync flag is passed as false, so pushTrackerFromLiteBaseToSQLServer sends the
            // container on the next pass.
            CommentDB.getInstance().insertOrUpdateTrackerContainerWithTracks(idToadd, trackerDeviceId, journalId, "false", tracks);

            // Set only after the write succeeded; a failure leaves the previous point as the one
            // later points are compared with.
            lastTracker = tracker;

            // These receive the destination argument, possibly null, and a null device, so they
            // fall back to the current destination and this device.
            addDateToCache(dateClear, null, destinationId);
            removeDateFromDeletedCache(dateClear, null, destinationId);

        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Saves a poi-typed point for this device and the current destination. As the first typed
     * point after a reset, it is preceded by a start point.
     */
    public void savePoiEvent(Event event){
        saveTracker(event.getDate(), event.getLocation().getLat(), event.getLocation().getLng(), Tracker.TYPE.poi, AppState.getAndroidId(), null, event.getObjectId(), false);
    }


    /**
     * Stores a new photo, audio or video comment. It works out the destination as the nearest
     * known city, finds the day key and journal, writes local copies for photos, inserts the
     * comment row and a comment tracker, and starts a re-encode for videos under 100 MB. It is
     * synchronized and also holds the shared semaphore, so it does not overlap the other semaphore
     * holders. Returns the stored comment, or null when an audio name is not a time, the source
     * file cannot be opened, a photo size cannot be written, the map does not parse, or another
     * step throws.
     */
    public synchronized com.cyrotia.audioguide.data.couch.data.Comment saveComment(com.cyrotia.audioguide.data.couch.data.Comment comment) {

        String commentsDateFolderName = AppState.getStoragePath() + File.separator + "comments";
        AppUtils2.ensureDirectory(commentsDateFolderName);

        FileInputStream streamForAttach = null;

        try {
            semaphore.acquire();

            String fileName = comment.getFileName();

            HashMap<String, Object> commentMap = new HashMap<>();
            LatLng location = comment.getLocation();
            boolean foundUserLocation = false;

            // Location order: the comment's own, then the current position, else the strings 0. In
            // that last case foundUserLocation stays false and the city search below is skipped,
            // which keeps those strings away from the Double casts there.
            if (location == null) {

                if (AppState.getInstance() == null || AppState.getInstance().getPosition() == null) {
                    commentMap.put("lng", "0");
                    commentMap.put("lat", "0");
                }
                else {
                    commentMap.put("lng", AppState.getInstance().getPosition().getLng());
                    commentMap.put("lat", AppState.getInstance().getPosition().getLat());
                    foundUserLocation = true;
                }
            }
            else {

                commentMap.put("lng", comment.getLocation().getLng());
                commentMap.put("lat", comment.getLocation().getLat());
                foundUserLocation = true;
            }



            String mostCloseCityId = null;
            List<City> cities = null;
            if (foundUserLocation) {
                cities = AppData.getInstance().getCitiesInfo();

                // Cities are loaded from the cached placesCache.json into AppData only when
                // AppData has none. CITIES_MONITOR is held while they are read and set, and a
                // failed parse is logged and leaves cities empty.
                if (cities == null || cities.isEmpty()) {
                    synchronized (AppData.CITIES_MONITOR) {
                        File cacheFile = new File(AppState.getStoragePath() + File.separator + "placesCache.json");

                        if (cacheFile.exists()) {
                            try {
                                FileInputStream inputStream = new FileInputStream(cacheFile);

                                CitiesContainer citiesContainer = ResourceProvider.getInstance().parseJson(inputStream, CitiesContainer.class);
                                AppData.getInstance().setCitiesInfo(citiesContainer);

                                cities = AppData.getInstance().getCitiesInfo();
                            }
                            catch(Exception e) { FileLogger.error(TAG, "Exception!!!", e); }
                        }
                    }
                }
            }


            // pick the nearest city whose radius contains the comment location
            if (cities != null && !cities.isEmpty()) {
                // Holds only the cities whose radius contains the point, each with its distance in
                // meters.
                Map<String, Double> mapOfTrueClose = new HashMap<>();
                for (City city: cities) {
                    LatLng cityLocation = city.getLocation();
                    double commentLng = (Double) commentMap.get("lng");
                    double distance = android.support.v4.media.session.MapHelpers.distanceMetres((Double) commentMap.get("lat"), commentLng, cityLocation.getLat(), cityLocation.getLng());
                    // The radius is given in km and becomes meters, so 2 km gives 2000, which is
                    // compared with the value MapHelpers.distanceMetres returns. Example: with candidates at 800 and
                    // 1500, the city at 800 is chosen.
                    int raiusInMeters = city.getRadiusKm()*1000;
                    if (distance <=  raiusInMeters) mapOfTrueClose.put(city.getId(), distance);
                }

                if (!mapOfTrueClose.isEmpty()) {
                    Iterator it = mapOfTrueClose.entrySet().iterator();
                    // Start value of 1,000,000 m; a city wins only when its distance is below the
                    // best found so far.
                    double minDistance = 1000000.0;
                    while (it.hasNext()) {
                        Map.Entry<String, Double> pair = (Map.Entry)it.next();
                        if (pair.getValue() < minDistance) {
                            minDistance = (double) pair.getValue();
                            mostCloseCityId = pair.getKey();
                        }
                    }
                }
            }


            // With no city around the point, the comment is filed under the fixed destination id
            // on this line, and the journal, header and tracker keys all use it.
            if (mostCloseCityId == null) mostCloseCityId = "000000000000";

            // Photos and videos take the time of saving as their time. It names the media files
            // below and is the value that TaskCompressVideo looks the row up by.
            long date = (new Date()).getTime();
            commentMap.put("time", date);

            if (comment.getMimeType() == CommentMimeType.AUDIO) {
                // audio files are named by their recording time
                String rawFileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                // Example: a path ending in 1234567.m4a yields 1234567. A name whose part before
                // the first dot is not a number makes the method return null before any journal or
                // row is written.
                try {
                    date = Long.parseLong(rawFileName.split("\\.")[0]);
                    commentMap.put("time", date);
                }
                catch(Exception e) {
                    FileLogger.error(TAG, "saveComment: Exception caught", e);

                    return null;
                }
            }

            commentMap.put("type", comment.getMimeType());

            // dcimfile keeps the path of the original photo or video; audio comments have no such
            // entry.
            if (comment.getMimeType() == CommentMimeType.VIDEO || comment.getMimeType() == CommentMimeType.PHOTO) {
                commentMap.put("dcimfile", fileName);
            }

            String deviceId = AppState.getAndroidId();
            commentMap.put("deviceId", deviceId);

            // Day key of the comment's time, which for audio is the recording time parsed above.
            long dateClear = getDateInUTC(date);
            CommentDB cdb = CommentDB.getInstance();
            String idToadd = "journal_" + mostCloseCityId + "_" + dateClear + "_" + deviceId;
            com.cyrotia.audioguide.data.couch.data.Journal journal = cdb.getJournal(idToadd);

            if (journal == null) {
                createJournal(mostCloseCityId, dateClear, deviceId);
            }
            else if (journal.isDeletedByUser()){
                journal.setDeletedByUser(false);
                CommentDB.getInstance().insertOrUpdateJournal(journal);
            }

            // journalId holds the local journal key, not the journal's ext id.
            commentMap.put("journalId", idToadd);

            String userId = HotelInfoPreferences.getUserId();
            // Ext id, sent to the server as the comment's id, hashed from user, device and time
            // with a random suffix.
            String extIdToAdd = getRandomStrUsuallyBasedOnMD5Hash(userId + "_" + deviceId + "_" + date);


            commentMap.put("extId", extIdToAdd);


            File photoFileTabletStream2 = new File(comment.getFileName());
            // Opening the file here means a missing source file ends the method in the catch with
            // null, for every mime type.
            streamForAttach = new FileInputStream(comment.getFileName());

            // videos under 100 MB
            if ((comment.getMimeType() == CommentMimeType.VIDEO) && (photoFileTabletStream2.length() < 104857600L)) {
                // Marked synced so the comment push skips this video while TaskCompressVideo runs;
                // the task stores it again with sync false once the re-encode ends. Larger
                // videos are stored unsynced and are not compressed.
                commentMap.put("sync", Boolean.TRUE);
            }
            else{
                commentMap.put("sync", Boolean.FALSE);
            }
            // Every new comment starts as not deleted by the user.
            commentMap.put("isDeletedByUser", Boolean.FALSE);

            if (comment.getMimeType() == CommentMimeType.PHOTO) {

                // The EXIF orientation is read from the file path because BitmapFactory does not
                // apply it; each scaled copy is rotated to match.
                int orientationFromPhoto = new ExifInterface(photoFileTabletStream2.getPath()).getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);

                // A file that does not decode as an image gives null; the size calls then throw,
                // and the save ends with null.
                Bitmap bitmap = BitmapFactory.decodeStream(streamForAttach);

                // Scale Bitmap
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float ratio = 1f;

                if (width != 0) {
                    ratio = (float) height / (float) width;
                }

                // Same size table as setPhotos: height then width, with the longer side at 1000,
                // 500 and 200. Rotation happens after scaling, so for a 90-degree orientation the
                // saved image has the two sides swapped.
                int[] sizes = new int[6];

                if (height > width) {
                    sizes[0] = 1000;
                    sizes[1] = (int) (1000f / ratio);
                    sizes[2] = 500;
                    sizes[3] = (int) (500f / ratio);
                    sizes[4] = 200;
                    sizes[5] = (int) (200f / ratio);
                } else {
                    sizes[0] = (int) (ratio * 1000f);
                    sizes[1] = 1000;
                    sizes[2] = (int) (ratio * 500f);
                    sizes[3] = 500;
                    sizes[4] = (int) (ratio * 200f);
                    sizes[5] = 200;
                }

                // Compress photo TABLET
                Bitmap scaledBitmap = null;
                FileOutputStream out = null;

                try {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizes[1], sizes[0], true);
                    scaledBitmap = CommentHelper.rotateBitmap(scaledBitmap, orientationFromPhoto);

                    String fileNameTabletPhoto = date + "-tablet.jpg";
                    File destinationFile = new File(commentsDateFolderName, fileNameTabletPhoto);

                    out = new FileOutputStream(destinationFile);
                    // Tablet and mobile copies are written at quality 75, the thumbnail at 90.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.flush();
                    out.close();
                }
                catch (Exception e) {
                    if (scaledBitmap != null) scaledBitmap.recycle();
                    if (out != null) out.close();
                    FileLogger.d(TAG, e.getMessage());
                    // Any failed size ends the save with null, before the comment row or tracker
                    // is written.
                    return null;
                }


                // compress photo MOBILE
                Bitmap scaledMobileBitmap = null;

                try {
                    scaledMobileBitmap = Bitmap.createScaledBitmap(bitmap, sizes[3], sizes[2], true);
                    scaledMobileBitmap = CommentHelper.rotateBitmap(scaledMobileBitmap, orientationFromPhoto);

                    String fileNameMblPhoto = date + "-mobile.jpg";
                    File destinationFile = new File(commentsDateFolderName, fileNameMblPhoto);

                    out = new FileOutputStream(destinationFile);
                    scaledMobileBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.flush();
                    out.close();
                }
                catch (Exception e) {
                    if (scaledMobileBitmap != null) scaledMobileBitmap.recycle();
                    if (out != null) out.close();
                    FileLogger.d(TAG, e.getMessage());
                    return null;
                }


                Bitmap scaledThumbBitmap = null;

                try {
                    scaledThumbBitmap = Bitmap.createScaledBitmap(bitmap, sizes[5], sizes[4], true);
                    scaledThumbBitmap = CommentHelper.rotateBitmap(scaledThumbBitmap,orientationFromPhoto);

                    String fileNameThumbPhoto = date + "-thumb.jpg";
                    File destinationFile = new File(commentsDateFolderName, fileNameThumbPhoto);

                    out = new FileOutputStream(destinationFile);
                    scaledThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                }
                catch (Exception e) {
                    if (scaledThumbBitmap != null) scaledThumbBitmap.recycle();
                    if (out != null) out.close();
                    FileLogger.d(TAG, e.getMessage());
                    return null;
                }


                bitmap.recycle();
            }

            // Save Comment
            String commentHeaderDocumentUUID = mostCloseCityId + "_" + dateClear;

            // Header key <destination>_<day>, the shape that pushCommentFromLiteBaseToSQLServer
            // splits and the readers below query. A null parse result skips the insert, caches and
            // tracker, and null is returned.
            com.cyrotia.audioguide.data.couch.data.Comment commentToSync = CommentHelper.readComment(commentMap, userId);

            if (commentToSync != null) {
                cdb.insertOrUpdateCommentHeaderAndItem(commentHeaderDocumentUUID, "false", commentToSync);

                addDateToCache(dateClear, null, mostCloseCityId);
                removeDateFromDeletedCache(dateClear, null, mostCloseCityId);

                // Without a real location, the tracker goes to 0, 0, the same point the comment
                // was saved with.
                double latitude = 0;
                double longitude = 0;

                if (foundUserLocation) {
                    latitude = commentToSync.getLocation().getLat();
                    longitude = commentToSync.getLocation().getLng();
                }

                // A comment-typed point neither gets a start point before it nor merges into the
                // previous one.
                saveTracker(date, latitude, longitude, Tracker.TYPE.comment, deviceId, mostCloseCityId, commentToSync.getId(), false);
            }

            if ((comment.getMimeType() == CommentMimeType.VIDEO) && (commentToSync != null)) {
               // The size is checked against the same 100 MB bound that chose sync true above, so
               // the task runs for the rows that were stored as synced.
               if (photoFileTabletStream2.length() < 104857600L) {
                    try {

                        // The header key is passed so that onPostExecute stores the row back under
                        // the same header.
                        StuffForVideoCompress sfvc = new StuffForVideoCompress(photoFileTabletStream2, date, commentHeaderDocumentUUID);
                        TaskCompressVideo taskCompressVideo = new TaskCompressVideo();
                        // executeOnExecutor with the thread-pool executor runs the re-encode
                        // beside other AsyncTasks instead of queuing it behind them on the serial
                        // executor.
                        taskCompressVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sfvc);
                    } catch (Throwable t) {
                        FileLogger.error(TAG, "saveComment: Exception caught", t);
                    }
                }
            }

            return commentToSync;
        }
        catch(Exception e){
            e.printStackTrace();
            FileLogger.error(TAG, "saveComment: Exception caught", e);

            return null;
        }
        finally{
            if (streamForAttach != null) {
                try {
                    streamForAttach.close();
                }
                catch(IOException e) {
                    FileLogger.error(TAG, "saveComment: Exception caught", e);
                }
            }
            // Reached by every return in the try, including the early null returns, so the permit
            // taken at the start is given back on each path.
            semaphore.release();
        }
    }



    /**
     * Keeps the photo of an offer's invoice in the "invoices" folder beside the comments, with the
     * offer it was paid under (shop, title, discount, amount and currency) as JSON beside it; both
     * files are named by the time of the photo.
     */
    public void saveInvoice(SpecialOffer invoice, byte[] byteArrayIvoiceOutStream){
        String invoicesFolderName = AppState.getStoragePath() + File.separator + "invoices";
        AppUtils2.ensureDirectory(invoicesFolderName);
        long date = new Date().getTime();
        // Both files are opened in one try-with-resources, so both are closed even when a write
        // fails. A failure is logged, and the caller gets no signal.
        try (FileOutputStream photo = new FileOutputStream(new File(invoicesFolderName, date + ".jpg"));
             FileOutputStream offer = new FileOutputStream(new File(invoicesFolderName, date + ".json"))) {
            photo.write(byteArrayIvoiceOutStream);
            offer.write(new Gson().toJson(invoice).getBytes("UTF-8"));
        }
        catch (IOException e) {
            FileLogger.error(TAG, "saveInvoice: Exception caught", e);
        }
    }


    /**
     * Marks one comment as deleted by the user and removes its files, keeping the row so the next
     * push can send a delete. Returns three strings: the day key, the original file path and the
     * comment's device id. A two-element array of nulls means nothing was done: no instance, no
     * such comment, or a failure while deleting the cached copies or storing the row.
     */
    public String[] setCommentAsUserDeleted(long commentId, String destinationId) {
        String[] result = new String[3];

        try {
            semaphore.acquire();

            if (UserDb.instance == null) return  new String[2] ;

            if (destinationId == null) {
                destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            }

            CommentDB cdb = CommentDB.getInstance();

            // commentId is the comment's time, so its day key comes straight from it.
            long date = getDateInUTC(commentId);
            com.cyrotia.audioguide.data.couch.data.Comment comment = cdb.getComment(String.valueOf(commentId));

            if (comment == null) return new String[2];

            result[0] = "" + date;

            try {
                // Photos have three cached JPEGs; every other kind has a single <id>.mp4.
                if (comment.getMimeType() == CommentMimeType.PHOTO) {

                    String fileNameTabletPhoto = COMMENTS_FOLDER + commentId + "-tablet.jpg";
                    File photoFileTablet = new File(fileNameTabletPhoto);
                    if (photoFileTablet.exists()) photoFileTablet.delete();

                    String fileNamePhotoMobile = COMMENTS_FOLDER + commentId + "-mobile.jpg";
                    File photoFileMobile = new File(fileNamePhotoMobile);
                    if (photoFileMobile.exists()) photoFileMobile.delete();

                    String fileNamePhotoThumb = COMMENTS_FOLDER + commentId + "-thumb.jpg";
                    File photoFileThumb = new File(fileNamePhotoThumb);
                    if (photoFileThumb.exists()) photoFileThumb.delete();
                }
                else {
                    String fileNameAudio = COMMENTS_FOLDER + commentId + ".mp4";
                    File photoAudio = new File(fileNameAudio);
                    if (photoAudio.exists()) photoAudio.delete();
                }
            }
            catch (Exception e) {
                return new String[2];
            }

            if (comment.getFileName() != null) {
                result[1] = comment.getFileName();

                try {
                    File file = new File(comment.getFileName());

                    if (file.exists()) {
                        file.delete();
                    }
                }
                catch (Exception e) {
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            result[2] = comment.getDeviceId();

            comment.setDeletedByUser(true);
            // Deleted plus sync false makes pushCommentFromLiteBaseToSQLServer send a del command
            // for this row instead of skipping it.
            comment.setSync(false);

            // Stored under <destination>_<day>, where destination is the argument or, if that is
            // null, the current one.
            cdb.insertOrUpdateCommentHeaderAndItem(destinationId + "_" + date, "false", comment);
        }
        catch(Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);

            return new String[2];
        }
        finally {
            semaphore.release();
        }

        return result;
    }


    private boolean checkLastTrackerDistance(double latitude, double longitude, Tracker tracker){
        // False when there is no previous tracker. Otherwise true when MapHelpers.distanceMetres returns less than 3.0
        // for the two positions.
        return tracker != null
                && android.support.v4.media.session.MapHelpers.distanceMetres(latitude, longitude, tracker.getLat(), tracker.getLng()) < 3.0;
    }


    /**
     * Drops the singleton. The next getInstance builds a new one with a new semaphore, while
     * lastTracker, being static, is kept.
     */
    public static void setInstanceToNull(){
        UserDb.instance = null;
    }


    /**
     * Deletes one day of one device at a destination: the journal, tracker container, this
     * device's comments and their media, and the date-cache row; it then records the day as
     * deleted. date must already be a day key. A journal with sync true is only marked deleted, so
     * deleteJournalOnSQLServerIfNeeded can send the deletion later; an unsynced journal is removed
     * at once. Returns false when anything throws, including when no journal row exists.
     */
    public boolean deleteDayDocuments(long date, String deviceId, String destinationId) {

        if (deviceId == null) {
            deviceId = AppState.getAndroidId();
        }

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        try {
            semaphore.acquire();

            String journalUid = "journal_" + destinationId + "_" + date + "_" + deviceId;
            String trackerContainerId = "tracker_" + destinationId + "_" + date + "_" + deviceId;

            CommentDB cdb = CommentDB.getInstance();

            com.cyrotia.audioguide.data.couch.data.Journal journal = cdb.getJournal(journalUid);

            if (journal.isSync()) {
                journal.setDeletedByUser(true);
                cdb.insertOrUpdateJournal(journal);
            }
            else {
                cdb.deleteJournal(journal.getId());
            }

            cdb.deleteTrackerContainer(trackerContainerId);

            Set<String> audioFileNames = new HashSet<>();
            HashMap<String, CommentMimeType> mapOfCommentsToBeDeleted = new HashMap<>();

            // Comments of other devices under the same destination and day stay in place.
            List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

            for (com.cyrotia.audioguide.data.couch.data.Comment comment: comments) {
                String devIc = comment.getDeviceId();

                if (devIc.equals(deviceId)) {
                    CommentMimeType mime = comment.getMimeType();
                    mapOfCommentsToBeDeleted.put(comment.getId(), mime);
                    String audioFileName = comment.getFileName();
                    if (audioFileName != null) audioFileNames.add(audioFileName);
                }
            }

            cdb.deleteCommentItems(mapOfCommentsToBeDeleted.keySet());

            // Re-reading the ids after the delete shows whether items of other devices remain; the
            // header goes only when none do.
            List<String> itemIds = cdb.getAllCommentIdsForHeader(destinationId + "_" + date);
            if (itemIds.isEmpty()) cdb.deleteCommentHeaderAndAllItsItems(destinationId + "_" + date);

            for (String deletedCommentId : mapOfCommentsToBeDeleted.keySet()) {
                try {
                    if (mapOfCommentsToBeDeleted.get(deletedCommentId) == null) continue;

                    if (mapOfCommentsToBeDeleted.get(deletedCommentId) == CommentMimeType.PHOTO) {
                        String fileNameTabletPhoto = deletedCommentId + "-tablet.jpg";
                        final File photoFileTablet = new File(COMMENTS_FOLDER, fileNameTabletPhoto);
                        if (photoFileTablet.exists()) photoFileTablet.delete();

                        String fileNameMobilePhoto = deletedCommentId + "-mobile.jpg";
                        final File photoFileMobile = new File(COMMENTS_FOLDER, fileNameMobilePhoto);
                        if (photoFileMobile.exists()) photoFileMobile.delete();

                        String fileNameThumbPhoto = deletedCommentId + "-thumb.jpg";
                        final File photoFileThumb = new File(COMMENTS_FOLDER, fileNameThumbPhoto);
                        if (photoFileThumb.exists()) photoFileThumb.delete();
                    }
                    else {
                        String fileName = deletedCommentId + ".mp4";
                        final File audioFile = new File(COMMENTS_FOLDER, fileName);
                        if (audioFile.exists()) audioFile.delete();
                    }
                }
                catch (Exception e) {
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            // The paths of the original recordings and photos are deleted too, each once, since
            // they are gathered in a set.
            for (String audioFileNameCand: audioFileNames) {

                try {
                    File fileToDeleteAudio = new File(audioFileNameCand);
                    if (fileToDeleteAudio.exists()) fileToDeleteAudio.delete();
                }
                catch (Exception e) {
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            removeDateFromCache(date, deviceId, destinationId);
            addDateToDeletedCache(date, deviceId, destinationId);
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);

            return false;
        }
        finally {
            semaphore.release();
        }
        return true;
    }


    /**
     * Sorts one pull into user votes, journals and comments and applies them in that order.
     * Journals come before comments because a pulled comment is attached by finding the local
     * journal whose ext id equals its journalId, and for a new day that journal exists only after
     * it has been stored. User votes are kept only for the current hotel, and only the first
     * object for each id; other types are ignored.
     */
    private void updateDevice(List<Map<String, Object>> objectsPulled, long timestamp, List<String> allCommentHeaderIds) {

        // Nothing was pulled, so the stamp that was sent is written back unchanged.
        if ((objectsPulled == null ) || (objectsPulled.isEmpty())) {
            PreferenceStore.instance.setLastTimeStamp(timestamp);
            return;
        }
        try {

            List<Map<String,Object>> journals = new ArrayList<>();
            List<Map<String,Object>> userVotes = new ArrayList<>();
            List<Map<String,Object>> comments = new ArrayList<>();

            Set<String> updatedIds = new HashSet<>();

            for (Map<String, Object> dataBoxPulledItem : objectsPulled) {

                String type = (String) dataBoxPulledItem.get("type");
                if (type.equalsIgnoreCase("UserVotes")) {
                    String prnType = (String) dataBoxPulledItem.get("prnType");
                    if (prnType == null) continue;
                    if (!prnType.equals("hotel")) continue;

                    String prnId = (String) dataBoxPulledItem.get("prnId");
                    String id = (String) dataBoxPulledItem.get("id");

                    if ((prnId == null) || (!prnId.equals(PreferenceStore.instance.getHotelId())) || (id == null)) continue;
                    if (updatedIds.contains(id)) continue;

                    userVotes.add((Map<String, Object>) dataBoxPulledItem.get("userVotes"));

                    updatedIds.add(id);
                }
                else if (type.equalsIgnoreCase("Journal")) {
                    journals.add(dataBoxPulledItem);
                }
                else if (type.equalsIgnoreCase("Comment")) {
                    comments.add(dataBoxPulledItem);
                }
            }

            //Estimation
            updateDeviceWithPulledHotelEstimation(userVotes, timestamp);

            //Journal-Tracker
            updateDeviceWithPulledJournals(journals, timestamp);

            //Comments
            updateDeviceWithPulledComments(comments, timestamp, allCommentHeaderIds);

            return;
        }
        catch (Exception e) {
            PreferenceStore.instance.setLastTimeStamp(timestamp);

            FileLogger.error(TAG, "Exception!!!", e);

            return;
        }
    }

    /**
     * updateDevice limited to user votes, with the same hotel and duplicate-id filters.
     */
    private void updateDeviceNoLogin(List<Map<String, Object>> objectsPulled, long timestamp) {

        if ((objectsPulled == null ) || (objectsPulled.isEmpty())) {
            PreferenceStore.instance.setLastTimeStamp(timestamp);
            return;
        }
        try {
            List<Map<String,Object>> userVotes = new ArrayList<>();

            Set<String> updatedIds = new HashSet<>();

            for (Map<String, Object> dataBoxPulledItem : objectsPulled) {

                String type = (String) dataBoxPulledItem.get("type");
                if (type.equalsIgnoreCase("UserVotes")) {
                    String prnType = (String) dataBoxPulledItem.get("prnType");
                    if (prnType == null) continue;
                    if (!prnType.equals("hotel")) continue;

                    String prnId = (String) dataBoxPulledItem.get("prnId");
                    String id = (String) dataBoxPulledItem.get("id");

                    if ((prnId == null) || (!prnId.equals(PreferenceStore.instance.getHotelId())) || (id == null)) continue;
                    if (updatedIds.contains(id)) continue;

                    userVotes.add((Map<String, Object>) dataBoxPulledItem.get("userVotes"));

                    updatedIds.add(id);
                }
            }
            //Estimation
            updateDeviceWithPulledHotelEstimation(userVotes, timestamp);

            return;
        }
        catch (Exception e) {
            PreferenceStore.instance.setLastTimeStamp(timestamp);

            FileLogger.error(TAG, "Exception!!!", e);

            return;
        }
    }


    /**
     * Applies pulled journals. A status 3 entry deletes the matching local day for the device
     * named in the local journal key, with its comments, media, tracker container and date cache,
     * and updates today's map filter. Other entries are written as synced journals with their
     * tracker containers. A failure on one entry writes back the old stamp so the pull repeats,
     * and the loop goes on with the next entry.
     */
    private void updateDeviceWithPulledJournals(List<Map<String, Object>> journalsMaps, long timestamp) {
        try {
            CommentDB cdb = CommentDB.getInstance();
            for (Map<String, Object> journalMap  : journalsMaps) {

                String extId = (String) journalMap.get("id");
                // status must be present as an Integer. Otherwise the cast throws outside the
                // per-entry try, and the outer catch abandons the rest of the list.
                int status = (Integer) journalMap.get("status");

                // status 3: the journal was deleted on the server
                if (status == 3) {

                    try {
                        // The local journal is found by scanning all journals for this ext id, and
                        // the loop breaks after the first match.
                        List<String> journalIdsList = cdb.getAllJournalIds();
                        for (String journalId : journalIdsList) {
                            com.cyrotia.audioguide.data.couch.data.Journal journal = cdb.getJournal(journalId);

                            if (journal == null) continue;
                            if (journal.getExtId() == null) continue;
                            if (!journal.getExtId().equals(extId)) continue;

                            String[] splitedId = journalId.split("_");
                            // Keys have the form journal_<destination>_<day>_<device>; a key that
                            // does not split into exactly four parts is passed over.
                            if (splitedId.length!=4) continue;

                            String destinationId = splitedId[1];
                            String date = splitedId[2];
                            String deviceId = splitedId[3];

                            Set<String> audioFileNames = new HashSet<>();
                            HashMap<String, CommentMimeType> mapOfCommentsToBeDeleted = new HashMap<>();

                            List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

                            for (com.cyrotia.audioguide.data.couch.data.Comment comment: comments) {
                                String devIc = comment.getDeviceId();

                                if (devIc.equals(deviceId)) {
                                    CommentMimeType mime = comment.getMimeType();
                                    mapOfCommentsToBeDeleted.put(comment.getId(), mime);
                                    String audioFileName = comment.getFileName();
                                    if (audioFileName != null) audioFileNames.add(audioFileName);
                                }
                            }

                            cdb.deleteCommentItems(mapOfCommentsToBeDeleted.keySet());

                            List<String> itemIds = cdb.getAllCommentIdsForHeader(destinationId + "_" + date);
                            if (itemIds.isEmpty()) cdb.deleteCommentHeaderAndAllItsItems(destinationId + "_" + date);

                            for (String deletedCommentId : mapOfCommentsToBeDeleted.keySet()) {
                                try {
                                    if (mapOfCommentsToBeDeleted.get(deletedCommentId) == null) continue;

                                    if (mapOfCommentsToBeDeleted.get(deletedCommentId) == CommentMimeType.PHOTO) {
                                        String fileNameTabletPhoto = deletedCommentId + "-tablet.jpg";
                                        final File photoFileTablet = new File(COMMENTS_FOLDER, fileNameTabletPhoto);
                                        if (photoFileTablet.exists()) photoFileTablet.delete();

                                        String fileNameMobilePhoto = deletedCommentId + "-mobile.jpg";
                                        final File photoFileMobile = new File(COMMENTS_FOLDER, fileNameMobilePhoto);
                                        if (photoFileMobile.exists()) photoFileMobile.delete();

                                        String fileNameThumbPhoto = deletedCommentId + "-thumb.jpg";
                                        final File photoFileThumb = new File(COMMENTS_FOLDER, fileNameThumbPhoto);
                                        if (photoFileThumb.exists()) photoFileThumb.delete();
                                    }
                                    else {
                                        String fileName = deletedCommentId + ".mp4";
                                        final File audioFile = new File(COMMENTS_FOLDER, fileName);
                                        if (audioFile.exists()) audioFile.delete();
                                    }
                                }
                                catch (Exception e) {
                                    FileLogger.error(TAG, "Exception!!!", e);
                                }
                            }

                            for (String audioFileName: audioFileNames) {

                                try {
                                    File fileToDeleteAudio = new File(audioFileName);
                                    if (fileToDeleteAudio.exists()) fileToDeleteAudio.delete();
                                }
                                catch (Exception e) {
                                    FileLogger.error(TAG, "Exception!!!", e);
                                }
                            }

                            // If the deleted day is today, the user's this-day entry is removed
                            // from the map filter; contains and remove match it through ListItem's
                            // equals.
                            if (AppData.getInstance().getMapFilter() != null) {

                                long dateId = Long.parseLong(date);

                                if (isDayToday(dateId)) {
                                    ListItem item = new ListItem(0);
                                    item.commentKey = "userThisDayComments";

                                    if (AppData.getInstance().getMapFilter().contains(item)) {
                                        AppData.getInstance().getMapFilter().remove(item);
                                    }
                                }
                            }

                            cdb.deleteTrackerContainer("tracker_" + destinationId + "_" + date + "_" + deviceId);
                            cdb.deleteJournal(journalId);
                            removeDateFromCache(Long.parseLong(date), deviceId, destinationId);
                            addDateToDeletedCache(Long.parseLong(date), deviceId, destinationId);
                            // Ends the scan after the first journal with this ext id.
                            break;
                        }
                    } catch (Exception e) {
                        PreferenceStore.instance.setLastTimeStamp(timestamp);
                        FileLogger.error(TAG, "Exception!!!", e);
                    }

                    continue;
                }

                try {

                    Map<String, Object> journalMapPulled = (Map<String, Object>) journalMap.get("journal");

                    if (journalMapPulled == null) continue;
                    String destinationId = (String) journalMapPulled.get("destinationId");
                    String deviceCode = (String) journalMapPulled.get("deviceCode");

                    // JSON numbers may arrive as Integer or Long. Any other type leaves dateClear
                    // null, and unboxing it in getDateInUTC throws, which skips this entry.
                    Object dateObj = journalMapPulled.get("date");

                    Long dateClear = null;
                    if (dateObj instanceof Integer) {
                        dateClear = (long) ((Integer) dateObj).intValue();
                    } else if (dateObj instanceof Long) {
                        dateClear = (Long) dateObj;
                    }
                    // The server date is turned into a day key, so the rebuilt keys match those
                    // that saveTracker and saveComment make for the same day.
                    dateClear = getDateInUTC(dateClear);

                    String journalId = "journal_" + destinationId + "_" + dateClear + "_" + deviceCode;
                    com.cyrotia.audioguide.data.couch.data.Journal journal = new com.cyrotia.audioguide.data.couch.data.Journal();
                    journal.setId(journalId);
                    journal.setDeletedByUser(false);
                    journal.setExtId(extId);

                    journal.setUserId((String) journalMapPulled.get("userId"));
                    journal.setDestinationId(destinationId);
                    journal.setObjectId((String) journalMapPulled.get("hotelId"));
                    journal.setDeviceId(deviceCode);
                    journal.setDate(dateClear);
                    // Marked synced, so pushCommentFromLiteBaseToSQLServer will send comments
                    // filed under this journal.
                    journal.setSync(true);

                    cdb.insertOrUpdateJournal(journal);


                    Map<String, Tracker> track = new HashMap<String, Tracker>();
                    List<Map<String, Object>> trackerList = (List<Map<String, Object>>) journalMapPulled.get("trackersList");
                    // Each pulled point becomes a Tracker keyed by its time. A null type stays
                    // null; any other string must name a Tracker.TYPE constant, or valueOf throws
                    // and the entry is skipped.
                    for (Map<String, Object> trackerMapPulled : trackerList) {

                        // could be Integer or Long
                        Long timeToParse = null;
                        Object timeObj = trackerMapPulled.get("time");

                                if (timeObj instanceof Integer) {
                                    timeToParse = (long) ((Integer) timeObj).intValue();
                                } else if (timeObj instanceof Long) {
                                    timeToParse = (Long) timeObj;
                                }

                        Tracker tracker = new Tracker();
                        tracker.setTime(timeToParse);
                        tracker.setLat((Double) trackerMapPulled.get("lat"));
                        tracker.setLng((Double) trackerMapPulled.get("lng"));

                        if (trackerMapPulled.get("type") == null) tracker.setType(null);
                        else tracker.setType(Tracker.TYPE.valueOf((String) trackerMapPulled.get("type")));

                        track.put(String.valueOf(tracker.getTime()), tracker);
                    }

                    String trackerContainerId = "tracker_" + destinationId + "_" + dateClear + "_" + deviceCode;

                    // Written with sync true, so pushTrackerFromLiteBaseToSQLServer does not send
                    // the pulled points back.
                    cdb.insertOrUpdateTrackerContainerWithTracks(trackerContainerId, deviceCode, journalId, "true", track);

                    addDateToCache(dateClear, deviceCode, destinationId);
                    removeDateFromDeletedCache(dateClear, deviceCode, destinationId);

                } catch (Exception e) {
                    PreferenceStore.instance.setLastTimeStamp(timestamp);
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            return;
        }
        catch (Exception e) {
            PreferenceStore.instance.setLastTimeStamp(timestamp);
            FileLogger.error(TAG, "Exception!!!", e);

            return;
        }
    }

    /**
     * Stores pulled user votes as local estimations with status Sync, so they are not pushed back,
     * keeping only those for the current stay. Votes of type q become their rate as text, and
     * votes of type t their text, with blank text stored as an empty string; other types are
     * dropped. Example: q1 with rate 4 and q2 with blank text are stored as q1=4 and q2 empty. On
     * the way back, pushEstimationFromLiteBaseToSQLServer parses 4 as a rate and sends the empty
     * string, which is not a number, as text.
     */
    private void updateDeviceWithPulledHotelEstimation(List<Map<String, Object>> userVotesList, long timestamp) {
        try {

            for (Map<String, Object> userVotesPulled : userVotesList) {

                Integer stayId = (Integer) userVotesPulled.get("userStayId");
                String hotelId = (String) userVotesPulled.get("objectId");
                String userId = (String) userVotesPulled.get("userId");

                // The stay id arrives as an Integer and is compared as text with the stored stay
                // id.
                if ((stayId == null) || (!stayId.toString().equals(PreferenceStore.instance.getStayId()))) {
                    continue;
                }


                Map<String, Map<String, Object>> votes = (Map<String, Map<String, Object>>) userVotesPulled.get("votes");
                if (votes == null || votes.isEmpty()) continue;


                try {
                    ObjectEstimation estimation = new ObjectEstimation();
                    estimation.setObjectId(hotelId);
                    estimation.setStayId(stayId.toString());
                    estimation.setStatus("Sync");
                    estimation.setUserId(userId);

                    Long now = (new Date()).getTime();

                    // The vote date is taken from dt when it is an Integer or a Long, and is
                    // otherwise the time of applying.
                    Object dateToParse = userVotesPulled.get("dt");
                    if (dateToParse != null && dateToParse instanceof Integer) {
                        now = (long) ((Integer) dateToParse).intValue();
                    } else if (dateToParse != null && dateToParse instanceof Long) {
                        now = (Long) dateToParse;
                    }

                    estimation.setDate(now);



                    for (Map.Entry<String, Map<String, Object>> vote : votes.entrySet()) {
                        String questionId = vote.getKey();
                        Map<String, Object> value = vote.getValue();

                        String voteType = (String) value.get("type");
                        if ("q".equals(voteType)) {
                            Integer rate = (Integer) value.get("rate");
                            String strValue = "" + rate;

                            estimation.getEstimations().put(questionId, strValue);
                        } else if ("t".equals(voteType)) {
                            String text = (String) value.get("text");

                            if (text != null && !text.trim().isEmpty()) {
                                estimation.getEstimations().put(questionId, text);
                            } else {
                                estimation.getEstimations().put(questionId, "");
                            }

                        }
                    }

                    saveObjectEstimationAsIs(estimation);

                } catch (Exception e) {
                    PreferenceStore.instance.setLastTimeStamp(timestamp);
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            return;
        }
        catch (Exception e) {
            PreferenceStore.instance.setLastTimeStamp(timestamp);
            FileLogger.error(TAG, "Exception!!!", e);

            return;
        }
    }



    /**
     * Applies pulled comments while holding the semaphore, so no local save or deletion of
     * comments runs in between. Status 3 deletes the local comment with that ext id, searching
     * only the headers that existed before the pull. Other entries are added under their journal's
     * header, with their media downloaded, unless an item with the same ext id is already there.
     * Each entry has its own try, so a bad entry is logged and writes back the old stamp while the
     * rest still apply.
     */
    private void updateDeviceWithPulledComments(List<Map<String, Object>> commentsMap, long timestamp,  List<String> allCommentHeaderIds) {
        try {
            semaphore.acquire();
            Map<String, com.cyrotia.audioguide.data.couch.data.Journal> jornalsMap = new HashMap<>();
            CommentDB cdb = CommentDB.getInstance();

            for (Map<String, Object> commentMapPulled : commentsMap) {

                try {
                    String extId = (String) commentMapPulled.get("id");
                    // status must be an Integer. A missing one throws inside this entry's try, so
                    // only this entry is skipped.
                    int statusI = (Integer) commentMapPulled.get("status");

                    // status 3: the comment was deleted on the server
                    if (statusI == 3) {

                        boolean isCommentFound = false;
                        // Headers found empty along the way are removed, even when the comment
                        // being sought is under another header.
                        for (String commentHeaderKey: allCommentHeaderIds) {

                            if (isCommentFound) break;

                            List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(commentHeaderKey);

                            if (comments.isEmpty()) {
                                cdb.deleteCommentHeaderAndAllItsItems(commentHeaderKey);
                                continue;
                            }

                            Map<String, CommentMimeType> mapOfCommentsToBeDeleted = new HashMap<>();
                            String m_commentId = null;

                            for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {
                                String commentExtId = comment.getExtId();

                                if (commentExtId != null && commentExtId.equals(extId)) {
                                    m_commentId = comment.getId();
                                    mapOfCommentsToBeDeleted.put(m_commentId, comment.getMimeType());
                                    break;
                                }
                            }

                            if (m_commentId != null) {
                                // The comment's id is added once to the minus list of user POIs
                                // when it appears among the destination's stored POIs or in the
                                // plus list.
                                List<PoiMapItem> pois = getAllUserAGPoiForCurrentDestination();

                                for (PoiMapItem poiCan: pois) {
                                    if (!poiCan.getId().equals(m_commentId)) continue;

                                    if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(poiCan.getId())) {
                                        AppData.getInstance().getUserPOIsMinusTemporal().add(poiCan.getId());
                                    }
                                    break;
                                }

                                for (PoiMapItem poiCan: AppData.getInstance().getUserPOIsPlusTemporal()) {
                                    if (!poiCan.getId().equals(m_commentId)) continue;

                                    if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(poiCan.getId())) {
                                        AppData.getInstance().getUserPOIsMinusTemporal().add(poiCan.getId());
                                    }
                                    break;
                                }

                                // the local comment id is its creation time
                                long dateForUnnatachedComment = getDateInUTC(Long.parseLong(m_commentId));

                                // When the comment's day is today and a map filter exists: if
                                // other comments remain that day, its id is removed from the first
                                // filter entry's items; otherwise the this-day entry itself is
                                // removed.
                                List<ListItem> mapFilter = AppData.getInstance().getMapFilter();
                                if (mapFilter != null && isDayToday(dateForUnnatachedComment)) {
                                    ListItem item = new ListItem();
                                    item.setUserDayKey();

                                    // The remaining ids come from the current destination's header
                                    // for that day.
                                    List<String> commentIdsList = UserDb.getInstance(AGApplication.instance).getCommentIdsByDate(dateForUnnatachedComment);
                                    if (commentIdsList != null) commentIdsList.remove(m_commentId);

                                    if (AppData.getInstance().getMapFilter().contains(item)) {

                                        if ((commentIdsList != null) && (!commentIdsList.isEmpty())) {
                                            AppData.getInstance().getMapFilter().get(0).getItems().remove(m_commentId);
                                        }
                                        else {
                                            AppData.getInstance().getMapFilter().remove(item);
                                        }
                                    }
                                }

                                isCommentFound = true;
                            }

                            for (String commentIdToDelete: mapOfCommentsToBeDeleted.keySet()) {

                                try {
                                    if (mapOfCommentsToBeDeleted.get(commentIdToDelete) == null) continue;

                                    if (mapOfCommentsToBeDeleted.get(commentIdToDelete) == CommentMimeType.PHOTO) {
                                        String fileNameTabletPhoto = commentIdToDelete + "-tablet.jpg";
                                        final File photoFileTablet = new File(COMMENTS_FOLDER, fileNameTabletPhoto);
                                        if (photoFileTablet.exists()) photoFileTablet.delete();

                                        String fileNameMobilePhoto = commentIdToDelete + "-mobile.jpg";
                                        final File photoFileMobile = new File(COMMENTS_FOLDER, fileNameMobilePhoto);
                                        if (photoFileMobile.exists()) photoFileMobile.delete();

                                        String fileNameThumbPhoto = commentIdToDelete + "-thumb.jpg";
                                        final File photoFileThumb = new File(COMMENTS_FOLDER, fileNameThumbPhoto);
                                        if (photoFileThumb.exists()) photoFileThumb.delete();
                                    } else {
                                        String fileName = commentIdToDelete + ".mp4";
                                        final File audioFile = new File(COMMENTS_FOLDER, fileName);
                                        if (audioFile.exists()) audioFile.delete();
                                    }
                                } catch (Exception e) {
                                    // a file that cannot be deleted is skipped
                                }
                            }

                            // Rows are deleted after their files, and the header is removed once
                            // it has no items left.
                            cdb.deleteCommentItems(mapOfCommentsToBeDeleted.keySet());

                            if (cdb.getItemsNbrForHeader(commentHeaderKey) == 0L) {
                                cdb.deleteCommentHeaderAndAllItsItems(commentHeaderKey);
                            }
                        }

                        continue;
                    }

                    Map<String, Object> commentPulled = (Map<String, Object>) commentMapPulled.get("comment");
                    if (commentPulled == null) continue;

                    String journalTempId = (String) commentPulled.get("journalId");
                    // Journals are matched by ext id across all local journals, and each match is
                    // cached in jornalsMap for later comments in the same pass. An ext id with no
                    // match is searched again for each comment that names it.
                    if (!jornalsMap.containsKey(journalTempId)) {

                        List<String> allJournalIds = cdb.getAllJournalIds();

                        for (String journalLocalId : allJournalIds) {

                            com.cyrotia.audioguide.data.couch.data.Journal journalCand = cdb.getJournal(journalLocalId);
                            String journalExtId = journalCand.getExtId();

                            if ((journalExtId != null) && (journalExtId.equals(journalTempId))) {

                                jornalsMap.put(journalTempId, journalCand);
                                break;
                            }
                        }
                    }

                    com.cyrotia.audioguide.data.couch.data.Journal journal = jornalsMap.get(journalTempId);

                    // Comments whose journal is unknown locally, or was deleted by the user, are
                    // skipped.
                    if (journal == null) continue;
                    if (journal.isDeletedByUser()) continue;

                    String deviceId = journal.getDeviceId();

                    String destinationId = journal.getDestinationId();
                    // Header key <destination>_<journal day>, the same shape that saveComment
                    // uses.
                    String commentHeaderDocumentUUID = destinationId + "_" + journal.getDate();

                    Map<String, Object> commentMap = new HashMap<>();
                    commentMap.put("deviceId", deviceId);
                    commentMap.put("extId", extId);
                    commentMap.put("journalId", journal.getId());
                    // Pulled comments are stored as synced, so the comment push skips them.
                    commentMap.put("sync", Boolean.TRUE);
                    commentMap.put("isDeletedByUser", Boolean.FALSE);

                    Map<String, Object> location = (Map<String, Object>) commentPulled.get("location");
                    commentMap.put("lng", (Double) location.get("lng"));
                    commentMap.put("lat", (Double) location.get("lat"));

                    // The comment's time may arrive as Integer or Long; it names the downloaded
                    // media and sets the day in the date caches.
                    Object timeToParse = commentPulled.get("date");
                    Long dateClear = null;
                    if (timeToParse != null && timeToParse instanceof Integer) {
                        dateClear = (long) ((Integer) timeToParse).intValue();
                    } else if (timeToParse != null && timeToParse instanceof Long) {
                        dateClear = (Long) timeToParse;
                    }

                    commentMap.put("time", dateClear);

                    String type = (String) commentPulled.get("type");

                    if (type.equals("photo")) {
                        commentMap.put("type", CommentMimeType.PHOTO);
                    } else if (type.equals("audio")) {
                        commentMap.put("type", CommentMimeType.AUDIO);
                    } else if (type.equals("video")) {
                        commentMap.put("type", CommentMimeType.VIDEO);
                    } else if (type.equals("poi")) {
                        // POI comments keep the type as the string POI plus their poi id, and no
                        // media is downloaded for them.
                        commentMap.put("type", "POI");
                        commentMap.put("objectId", ((String) commentPulled.get("poiId")));
                    }

                    // A new header is created with flag true. For an existing header null is
                    // passed instead, and the comment is inserted only when no item has this ext
                    // id, which keeps a repeated pull from adding it twice.
                    boolean isCommentHeaderExist = cdb.isCommentHeaderExist(commentHeaderDocumentUUID);

                    if (!isCommentHeaderExist) {
                        boolean isAttachmentAdded = true;

                        cdb.insertOrUpdateCommentHeaderAndItem(commentHeaderDocumentUUID, "true", CommentHelper.readComment(commentMap, HotelInfoPreferences.getUserId()));

                        if (type.equals("photo")) {
                            isAttachmentAdded = setPhotos(commentPulled, dateClear, deviceId, destinationId, commentMap, HotelInfoPreferences.getUserId());
                        } else if (type.equals("audio") || type.equals("video")) {
                            isAttachmentAdded = setAudioOrVideo(commentPulled, dateClear, type, deviceId, destinationId, commentMap, HotelInfoPreferences.getUserId());
                        }

                        else if (type.equals("poi"))
                        {
                            addDateToCache(getDateInUTC(dateClear), deviceId, destinationId);
                            removeDateFromDeletedCache(getDateInUTC(dateClear), deviceId, destinationId);
                        }


                        // A failed download writes back the old stamp, so the next pull brings
                        // this comment again.
                        if (!isAttachmentAdded) {
                            PreferenceStore.getInstance().setLastTimeStamp(timestamp);
                        }
                    } else {

                        boolean isCommentWithThisExtIdExist = cdb.isCommentItemWithThisExtIdExist(extId);

                        if (!isCommentWithThisExtIdExist) {
                            boolean isAttachmentAdded = true;
                            cdb.insertOrUpdateCommentHeaderAndItem(commentHeaderDocumentUUID, null, CommentHelper.readComment(commentMap, HotelInfoPreferences.getUserId()));

                            if (type.equals("photo")) {
                                isAttachmentAdded = setPhotos(commentPulled, dateClear, deviceId, destinationId, commentMap, HotelInfoPreferences.getUserId());
                            } else if (type.equals("audio") || type.equals("video")) {
                                isAttachmentAdded = setAudioOrVideo(commentPulled, dateClear, type, deviceId, destinationId, commentMap, HotelInfoPreferences.getUserId());
                            }

                            else if (type.equals("poi"))
                            {
                                addDateToCache(getDateInUTC(dateClear), deviceId, destinationId);
                                removeDateFromDeletedCache(getDateInUTC(dateClear), deviceId, destinationId);
                            }


                            if (!isAttachmentAdded) {
                                PreferenceStore.getInstance().setLastTimeStamp(timestamp);
                            }
                        }
                    }

                } catch (Exception e) {
                    PreferenceStore.getInstance().setLastTimeStamp(timestamp);
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            return;
        }
        catch (Exception e) {
            PreferenceStore.getInstance().setLastTimeStamp(timestamp);
            FileLogger.error(TAG, "Exception!!!", e);

            return;
        }
        finally {
            semaphore.release();
        }
    }


    /**
     * Asks the pull endpoint for user objects changed since the stored stamp, and appends those
     * with a status and a type of UserVotes, Comment or Journal to objectsPulled. When any were
     * kept, the server's stamp is stored at once, before they are applied; callers that fail later
     * write the old stamp back so the same objects come again. Errors are logged and leave the
     * list as filled so far.
     */
    private void pullObjectsFromSQLServer(List<Map<String, Object>> objectsPulled) {
        try {

            ObjRq objRequest = new ObjRq();

            objRequest.setCmd(ObjRq.CMD.pull);
            long lastTimeStamp = ((SharedPreferences) PreferenceStore.instance.primary).getLong("last_time_stamp_from_server", 0);
            objRequest.setStamp(lastTimeStamp);

            try {
                objRequest.setLang(Language.valueOf(PreferenceStore.instance.getCurrentLanguage()));
            }
            catch(Exception e) {
                FileLogger.error(TAG, "Could not set language "+PreferenceStore.instance.getCurrentLanguage()+
                                "Reset to English", e);
                objRequest.setLang(Language.en);
            }

            ObjGr objectsGroup = new ObjGr();
            objectsGroup.setGroup(ObjGr.GROUP.USR);

            List<ObjGr> objectsGroups = new ArrayList<>();
            objectsGroups.add(objectsGroup);

            objRequest.setGroups(objectsGroups);

            String postPointPullData = "https://backend.example/rest/ds/upd";

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData responseData = HttpRequestHelper.sendPostRequest(postPointPullData, objRequest);

            if (responseData != null) {
                Map<String,Object> map = responseData.getBody();

                if (map != null) {
                    if ((map.get("dataBox") != null)) {
                        Map<String, Object> dataBoxPulled = (Map<String,Object>) map.get("dataBox");

                        List < Map<String, Object>> objectsPulledTemp = (List<Map<String, Object>>) dataBoxPulled.get("objects");

                        if (objectsPulledTemp != null) {

                            for (int i = 0; i < objectsPulledTemp.size(); i++) {
                                Map<String,Object> pulledMap = objectsPulledTemp.get(i);

                                String type = (String) pulledMap.get("type");
                                if ((pulledMap.get("status") == null)) continue;
                                if (   (type == null) ||
                                        (   (!type.equals("UserVotes")) &&
                                                (!type.equals("Comment"))   &&
                                                (!type.equals("Journal"))
                                        )
                                ) continue;

                                objectsPulled.add(pulledMap);
                            }

                            if (!objectsPulled.isEmpty()) {

                                Long timestamp = null;
                                Object timestampObj = dataBoxPulled.get("stamp");
                                // The stamp may arrive as Integer or Long; any other type leaves
                                // the stored stamp as it was.
                                if ((timestampObj instanceof Integer)) {
                                    timestamp = (long) ((Integer) timestampObj).intValue();
                                } else if ( (timestampObj instanceof Long)) {
                                    timestamp = (Long) timestampObj;
                                }

                                if (timestamp != null) {
                                    PreferenceStore.instance.setLastTimeStamp(timestamp);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Same request as pullObjectsFromSQLServer, but only UserVotes objects are kept.
     */
    private void pullObjectsFromSQLServerNoLogin(List<Map<String, Object>> objectsPulled) {
        try {

            ObjRq objRequest = new ObjRq();

            objRequest.setCmd(ObjRq.CMD.pull);
            long lastTimeStamp = ((SharedPreferences) PreferenceStore.instance.primary).getLong("last_time_stamp_from_server", 0);
            objRequest.setStamp(lastTimeStamp);

            try {
                objRequest.setLang(Language.valueOf(PreferenceStore.instance.getCurrentLanguage()));
            }
            catch(Exception e) {
                FileLogger.error(TAG, "Could not set language "+PreferenceStore.instance.getCurrentLanguage()+
                        "Reset to English", e);
                objRequest.setLang(Language.en);
            }

            ObjGr objectsGroup = new ObjGr();
            objectsGroup.setGroup(ObjGr.GROUP.USR);

            List<ObjGr> objectsGroups = new ArrayList<>();
            objectsGroups.add(objectsGroup);

            objRequest.setGroups(objectsGroups);

            String postPointPullData = "https://backend.example/rest/ds/upd";

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData responseData = HttpRequestHelper.sendPostRequest(postPointPullData, objRequest);

            if (responseData != null) {
                Map<String,Object> map = responseData.getBody();

                if (map != null) {
                    if ((map.get("dataBox") != null)) {
                        Map<String, Object> dataBoxPulled = (Map<String,Object>) map.get("dataBox");

                        List < Map<String, Object>> objectsPulledTemp = (List<Map<String, Object>>) dataBoxPulled.get("objects");

                        if (objectsPulledTemp != null) {

                            for (int i = 0; i < objectsPulledTemp.size(); i++) {
                                Map<String,Object> pulledMap = objectsPulledTemp.get(i);

                                String type = (String) pulledMap.get("type");
                                if ((pulledMap.get("status") == null)) continue;
                                if (   (type == null) ||
                                        (   (!type.equals("UserVotes")) )
                                ) continue;

                                objectsPulled.add(pulledMap);
                            }

                            if (!objectsPulled.isEmpty()) {

                                Long timestamp = null;
                                Object timestampObj = dataBoxPulled.get("stamp");
                                if ((timestampObj instanceof Integer)) {
                                    timestamp = (long) ((Integer) timestampObj).intValue();
                                } else if ( (timestampObj instanceof Long)) {
                                    timestamp = (Long) timestampObj;
                                }

                                if (timestamp != null) {
                                    PreferenceStore.instance.setLastTimeStamp(timestamp);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Sends one local estimation as UserVotes for the hotel, and marks it Sync on the first
     * UserVotes response object that has a status and no error. Rows already in Sync are skipped.
     * The stay id must parse as an integer; otherwise Integer.valueOf throws, the error is logged,
     * and the row stays unsent.
     */
    private void pushEstimationFromLiteBaseToSQLServer(String estId){
        try {
            CommentDB cdb = CommentDB.getInstance();

            ObjectEstimation estimatin = cdb.getObjectEstimation(estId);

            String status = estimatin.getStatus();
            if (status != null && status.equals("Sync")) return;

            UserVotes userVotes = new UserVotes();
            userVotes.setUserId(estimatin.getUserId());
            userVotes.setObjectId(estimatin.getObjectId());
            userVotes.setUserStayId(Integer.valueOf(estimatin.getStayId()));
            userVotes.setObjectType(QR_OBJECT.hotel);
            userVotes.setDate(estimatin.getDate());

            Map<String, UserVote> map = new HashMap<>();

            Map<String, String> estimationMapForCommentTabletOnly = estimatin.getEstimations();

            if ((estimationMapForCommentTabletOnly != null) && (!estimationMapForCommentTabletOnly.isEmpty()) ) {
                for (String questionId : estimationMapForCommentTabletOnly.keySet()) {
                    UserVote userVote = new UserVote();
                    userVote.setQuestionId(questionId);

                    String voteTmp = estimationMapForCommentTabletOnly.get(questionId);

                    // numeric values are rates, anything else is free text
                    try {
                        // Example: 5 is sent as rate 5 of type q, while an empty string or any
                        // words fail to parse and are sent as text of type t.
                        userVote.setRate(Integer.valueOf(voteTmp));
                        userVote.setType(UserVote.VOTE_TYPE.q);
                    }
                    catch (NumberFormatException e) {

                        userVote.setText(voteTmp);
                        userVote.setType(UserVote.VOTE_TYPE.t);
                    }

                    map.put(questionId, userVote);
                }
            }

            userVotes.setVotes(map);

            // The votes travel as the single payload of a push DataBox that also carries the
            // stored stamp and language.
            DataBox dataBox = UserDb.getDataBox(null, ObjRq.CMD.push, null, userVotes);

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData response = HttpRequestHelper.sendPostRequest("https://backend.example/rest/ds/putdata", dataBox);

            if (response != null) {
                Map<String,Object> body = response.getBody();

                if (body != null) {
                    if ((body.get("dataBox") != null)) {
                        Map<String, Object> dataBoxPulled = (Map<String,Object>) body.get("dataBox");

                        List < Map<String, Object> > objectsPulled = (List<Map<String, Object>>) dataBoxPulled.get("objects");

                        if (objectsPulled != null) {

                            for (int i = 0; i < objectsPulled.size(); i++) {

                                Map<String,Object> pulledMap = objectsPulled.get(i);
                                if (pulledMap.get("error") != null) continue;

                                if ((pulledMap.get("status") == null)) continue;
                                if (   (pulledMap.get("type") == null) ||
                                        (!((String) pulledMap.get("type")).equals("UserVotes"))
                                ) continue;

                                cdb.setEstimationStatus(estId, "Sync");
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }


    /**
     * Collects the unsent comments of one header, <destination>_<day>, and hands them to a
     * CommentSyncTask. New comments go as push and user-deleted ones as del, each keyed by its
     * local id. A comment is sent only when its device's journal for that day exists, is not
     * deleted and is synced. isLastLoop marks the last header of the pass; when nothing is sent
     * for it, this call clears the running flag.
     */
    private void pushCommentFromLiteBaseToSQLServer(String commentHeaderKey, boolean isLastLoop){
        long headerDate = 0;
        boolean isTodayDocument = false;

        try {
            String[] headerParts = commentHeaderKey.split("_");
            headerDate = Long.parseLong(headerParts[1]);

            // Today's header can be written by saveComment or the re-encode task at the same
            // moment, so the semaphore is held for it; older days are read without it.
            if (isDayToday(headerDate)) {
                semaphore.acquire();
                isTodayDocument = true;
            }

            CommentDB cdb = CommentDB.getInstance();

            boolean isCommentKeyHeaderExist = cdb.isCommentHeaderExist(commentHeaderKey);
            if (!isCommentKeyHeaderExist) {
                if (isLastLoop) AppData.getInstance().setUserPushPullViaRestRunning(false);
                return;
            }

            boolean isCommentKeyHeaderInSync = cdb.isCommentHeaderInSync(commentHeaderKey);
            if (isCommentKeyHeaderInSync) {
                if (isLastLoop) AppData.getInstance().setUserPushPullViaRestRunning(false);
                return;
            }

            Map<String, DataBox> dataBoxes = new HashMap<>();

            List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(commentHeaderKey);

            if (comments.isEmpty()) {
                if (isLastLoop) AppData.getInstance().setUserPushPullViaRestRunning(false);
                return;
            }

            for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

                try {
                    String m_id = comment.getId();
                    String m_deviceId = comment.getDeviceId();

                    String m_extId = comment.getExtId();

                    // Synced comments are skipped unless the user deleted them, in which case the
                    // deletion still has to be sent.
                    if (comment.isSync() && (!comment.isDeletedByUser())) continue;

                    // The day comes from the header key, since comments are filed by day key.
                    long commentDate = Long.parseLong(headerParts[1]);

                    // Journal key from the header's destination and day plus the comment's own
                    // device.
                    com.cyrotia.audioguide.data.couch.data.Journal journal = cdb.getJournal("journal_" + headerParts[0] + "_" + commentDate + "_" + m_deviceId);

                    if (journal == null) continue;
                    if (journal.isDeletedByUser()) continue;
                    if (!journal.isSync()) continue;

                    CommentMimeType mimeType = comment.getMimeType();
                    if (mimeType == null) continue;

                    Comment serverComment = new Comment();

                    // The server id is the ext id made in saveComment, not the local id.
                    serverComment.setId(m_extId);
                    serverComment.setJournalId(journal.getExtId());
                    serverComment.setDate(comment.getDate());

                    if (mimeType == CommentMimeType.PHOTO) {
                        serverComment.setType(Comment.TYPE.photo);

                        if (comment.isDeletedByUser()) {
                            // A deleted comment carries a one-byte placeholder file of size 0,
                            // named with the local id.
                            serverComment.setPhoto(UserDb.makeImageFile(m_id, "0".getBytes(), 0));
                        }
                    }
                    else if (mimeType == CommentMimeType.AUDIO) {
                        serverComment.setType(Comment.TYPE.audio);
                        if (comment.isDeletedByUser() ) {
                            serverComment.setAudio(UserDb.makeAudioFile(m_id, "0".getBytes(), 0));
                        }
                    }
                    else if (mimeType == CommentMimeType.VIDEO) {
                        serverComment.setType(Comment.TYPE.video);
                        if (comment.isDeletedByUser()) {
                            serverComment.setVideo(UserDb.makeVideoFile(m_id, "0".getBytes(), 0));
                        }
                        else {
                            // a video not yet deleted is pushed only while its file exists
                            try {
                                if (!(new File(COMMENTS_FOLDER + m_id + ".mp4")).exists()) continue;
                            }
                            catch (Exception e) {
                                continue;
                            }
                        }
                    }
                    else {
                        continue;
                    }

                    Location location = new Location();
                    location.setLat(comment.getLocation().getLat());
                    location.setLng(comment.getLocation().getLng());
                    serverComment.setLocation(location);

                    DataBox dataBox = null;
                    if (!comment.isDeletedByUser())
                        dataBox = UserDb.getDataBox(null, ObjRq.CMD.push, serverComment, null);
                    else dataBox = UserDb.getDataBox(null, ObjRq.CMD.del, serverComment, null);

                    if (dataBox != null) dataBoxes.put(m_id, dataBox);
                }
                catch (Exception e) {
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            }

            if (!dataBoxes.isEmpty()) {
                // The expected count is every comment under the header, including those skipped
                // above.
                int expectedItemCount = comments.size();

                CommentSyncTask commentSyncTask = new CommentSyncTask();
                commentSyncTask.isToday = false;
                commentSyncTask.dataBoxes = dataBoxes;
                commentSyncTask.headerKey = commentHeaderKey;
                commentSyncTask.expectedItemCount = expectedItemCount;
                commentSyncTask.userPushPull = isLastLoop;
                // The task runs asynchronously, so this method returns before the comments are
                // sent, and it does not clear the running flag once a task has been started.
                commentSyncTask.execute();
            }
            else if (isLastLoop) AppData.getInstance().setUserPushPullViaRestRunning(false);
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
            if (isLastLoop) AppData.getInstance().setUserPushPullViaRestRunning(false);
        }
        finally {
            if (isTodayDocument) semaphore.release();
        }
    }


    /**
     * Pushes one unsynced tracker container as its journal, with all its points. The journal must
     * exist and not be deleted. Destination, day key and device come from the key
     * tracker_<destination>_<day>_<device>, and the hotel from the journal's object id or else the
     * current hotel. When the server confirms, the container and its journal are both marked
     * synced, and the synced journal is what lets its comments be pushed.
     */
    private void pushTrackerFromLiteBaseToSQLServer(String trackerId){

        try {
            CommentDB cdb = CommentDB.getInstance();

            TrackersContainer trackerContainer = cdb.getTrackersContainer(trackerId);

            if (trackerContainer ==  null) return;
            if (trackerContainer.isSync()) return;

            com.cyrotia.audioguide.data.couch.data.Journal journal = null;
            String journalFullId = trackerContainer.getJournalId();
            if (journalFullId != null) journal = cdb.getJournal(journalFullId);


            if (journal == null) return;
            if (journal.isDeletedByUser()) return;

            String[] trackerContainerIdParts = trackerId.split("_");

            String journalExternalId = journal.getExtId();

            Journal journalToSend = new Journal();
            journalToSend.setId(journalExternalId);


            journalToSend.setDestinationId(trackerContainerIdParts[1]);
            journalToSend.setDate(Long.parseLong(trackerContainerIdParts[2]));
            journalToSend.setDeviceCode(trackerContainerIdParts[3]);

            String journalHotelId = journal.getObjectId();
            if (journalHotelId == null)  {
                String hotelId = PreferenceStore.instance.getHotelId();
                journalToSend.setHotelId(hotelId);
            }
            else {
                journalToSend.setHotelId(journalHotelId);
            }


            journalToSend.setTitle("title");
            journalToSend.setSubtitle("subtitle");
            journalToSend.setAccess(Journal.JACCESS.lnk);
            journalToSend.setUserId(journal.getUserId());

            List<Tracker> trackersFromJournalDocument = new ArrayList<>();

            Map<String, Tracker> trackersMap = trackerContainer.getTrack();

            // The points come from a hash map, so the list is not in time order.
            for (String key : trackersMap.keySet()) {
                trackersFromJournalDocument.add(trackersMap.get(key));
            }

            journalToSend.setTrackersList(trackersFromJournalDocument);

            // An empty container sends nothing and stays unsynced.
            if (journalToSend.getTrackersList().isEmpty()) return;

            DataBox dataBox = UserDb.getDataBox(journalToSend, ObjRq.CMD.push, null, null);

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData response = HttpRequestHelper.sendPostRequest("https://backend.example/rest/ds/putdata", dataBox);

            if (response != null) {
                Map<String,Object> body = response.getBody();

                if (body != null) {
                    if ((body.get("dataBox") != null)) {
                        Map<String, Object> dataBoxPulled = (Map<String,Object>) body.get("dataBox");

                        List < Map<String, Object> > objectsPulled = (List<Map<String, Object>>) dataBoxPulled.get("objects");

                        if (objectsPulled != null) {

                            for (int i = 0; i < objectsPulled.size(); i++) {

                                Map<String,Object> pulledMap = objectsPulled.get(i);

                                if ((pulledMap.get("status") == null)) continue;
                                if (   (pulledMap.get("type") == null) ||
                                        (   (!((String) pulledMap.get("type")).equals("UserVotes"))   &&
                                                (!((String) pulledMap.get("type")).equals("Comment")) &&
                                                (!((String) pulledMap.get("type")).equals("Journal"))
                                        )
                                ) continue;

                                if (pulledMap.get("cmd") == null) continue;
                                if (!((String) pulledMap.get("cmd")).equals("push")) continue;

                                if (pulledMap.get("error") != null) continue;

                                // A confirmation is an object with a status, one of the three user
                                // types, command push and no error; every such object repeats the
                                // same two writes.
                                cdb.updateTrackerContainer(trackerId, trackerContainer.getDeviceId(), trackerContainer.getJournalId(), "true");

                                journal.setSync(true);
                                cdb.insertOrUpdateJournal(journal);
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e){
            FileLogger.error(TAG, "Exception!!!", e);
        }
    }


    /**
     * True only when dateToCheck equals today's day key; a raw time matches only if it is exactly
     * that noon-UTC value.
     */
    public static boolean isDayToday(long dateToCheck){
        return getDateInUTC(new Date().getTime()).longValue() == dateToCheck;
    }


    /**
     * Timeline of one day at the current destination for a device: comment and POI events from the
     * day's header plus tracker points, sorted with Event.compareTo. date may be any time in the
     * day, since it is converted to the day key here; a null device means this device.
     */
    public List<Event> getEventsByDate(long date, String deviceId) {
        List<Event> events = new ArrayList<Event>();

        if (UserDb.instance == null) return events;

        if (deviceId == null) {
            deviceId = AppState.getAndroidId();
        }


        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> commentDocs = cdb.getAllCommentsForHeader(PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + getDateInUTC(date));

        events = readCommentsPoisDocument(commentDocs, deviceId);

        TrackersContainer trackersContainer = cdb.getTrackersContainer("tracker_" + PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + getDateInUTC(date) + "_" + deviceId);

        if (trackersContainer != null) events.addAll(readTrackerContainer(trackersContainer));

        if (events.size() >1) {
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    return o1.compareTo(o2);
                }
            });
        }

        return events;
    }


    /**
     * Turns comment rows into events, skipping deleted rows and those of other devices; rows
     * without a device count as this device's. A row with no mime type is a POI visit and uses its
     * object id. Other rows are comment events and fall back to the comment id when they have no
     * object id.
     */
    private static List<Event> readCommentsPoisDocument(List<com.cyrotia.audioguide.data.couch.data.Comment> pois, String deviceId) {
        List<Event> events = new ArrayList<Event>();

        if (deviceId == null) {
            deviceId = AppState.getAndroidId();
        }

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : pois) {

            if (comment.isDeletedByUser()) continue;

            Event eventItem = new Event();

            String deviceIdFromDoc = comment.getDeviceId();

            if ((deviceIdFromDoc == null) || (deviceIdFromDoc.equals(deviceId))) {

                if (comment.getMimeType() == null) {
                    eventItem.setType(Event.EventType.POI);
                }
                else {
                    eventItem.setType(Event.EventType.COMMENT);
                }

                eventItem.setTime(comment.getDate());
                eventItem.setDate(comment.getDate());

                if (comment.getObjectId() != null) {
                    eventItem.setObjectId(comment.getObjectId());
                } else{
                    eventItem.setObjectId(comment.getId());
                }

                LatLng location = new LatLng(comment.getLocation().getLat(), comment.getLocation().getLng());

                eventItem.setLocation(location);

                events.add(eventItem);
            }
        }

        return events;
    }

    /**
     * One TRACKER event per point, or TRACKER_START for start points, in hash-map order;
     * getEventsByDate sorts them afterwards. A failure is logged and the events built so far are
     * returned.
     */
    private static List<Event> readTrackerContainer(TrackersContainer trackersContainer) {

        List<Event> events = new ArrayList<Event>();


        try {
            Map<String, Tracker> tracks = trackersContainer.getTrack();
            for (String trackKey : tracks.keySet()) {
                Tracker tracker = tracks.get(trackKey);

                Event eventItem = new Event();

                LatLng location = new LatLng(tracker.getLat(), tracker.getLng());
                eventItem.setLocation(location);

                eventItem.setTime(tracker.getTime());
                eventItem.setDate(tracker.getTime());

                eventItem.setType(Event.EventType.TRACKER);
                if (tracker.getType() != null && tracker.getType() == Tracker.TYPE.start) {
                    eventItem.setType(Event.EventType.TRACKER_START);
                }

                events.add(eventItem);
            }
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
        }

        return events;
    }

    /**
     * Builds a tracker event from a raw map. Values are read through toString and parsed, so lat
     * and lng may be numbers or numeric strings, while time must print as a whole number; type
     * start marks a start event.
     */
    private static Event trackerToEvent(Map<String,Object> trackerMap) {
        Event eventItem = new Event();

        LatLng location = new LatLng(Double.valueOf(trackerMap.get("lat").toString()).doubleValue(), Double.valueOf(trackerMap.get("lng").toString()).doubleValue());
        eventItem.setLocation(location);

        eventItem.setDate(Long.valueOf(trackerMap.get("time").toString()));
        eventItem.setTime(Long.valueOf(trackerMap.get("time").toString()));

        eventItem.setType(Event.EventType.TRACKER);
        if (trackerMap.get("type") != null && (trackerMap.get("type").toString().equals("start"))) {
            eventItem.setType(Event.EventType.TRACKER_START);
        }

        return eventItem;
    }


    /**
     * Comments of one day, given as a day key, at a destination from any device, returned as Pois.
     * Only comments whose media is on disk are kept: the mobile JPEG for photos, <id>.mp4 for the
     * other kinds, or for videos the original file. Deleted rows and POI rows without a mime type
     * are left out, and a failing row is logged and skipped.
     */
    public List<Poi> getCommentByDateFromLiteBase(long date, String destinationId) {
        List<Poi> pois = new ArrayList<Poi>();

        if (UserDb.instance == null) return pois;

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        CommentDB cdb = CommentDB.getInstance();

        if ((cdb == null) || (!cdb.isCommentHeaderExist(destinationId + "_" + date))) return pois;

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        if ((comments == null) || (comments.isEmpty())) return pois;

        for (com.cyrotia.audioguide.data.couch.data.Comment commentCand : comments) {

            try {

                if (commentCand.isDeletedByUser()) continue;

                CommentMimeType mimeType = commentCand.getMimeType();
                if (mimeType == null) continue;

                String photoName = COMMENTS_FOLDER + commentCand.getId() + "-mobile.jpg";

                if (mimeType != CommentMimeType.PHOTO)
                    photoName = COMMENTS_FOLDER + commentCand.getId() + ".mp4";

                File photoFile = new File(photoName);

                if (photoFile.exists()) {
                    pois.add(CommentHelper.convertToPoi(commentCand));
                }
                else if (mimeType == CommentMimeType.VIDEO)
                {

                    if (commentCand.getFileName() != null) {
                        File secondVideoFile = new File(commentCand.getFileName());
                        if (secondVideoFile.exists()) pois.add(CommentHelper.convertToPoi(commentCand));
                    }
                }
            }
            catch (Exception e) {
                FileLogger.error(TAG, "Exception!!!", e);
            }
        }

        return pois;
    }



    /**
     * True when any live attachment comment of the device, in the current destination's header for
     * that day, is synced; comments with no device id are not counted.
     */
    public boolean isDaySync(long date, String deviceId) {

        if (instance == null) return false;
        if (deviceId == null) deviceId = AppState.getAndroidId();

        CommentDB cdb = CommentDB.getInstance();
        List<com.cyrotia.audioguide.data.couch.data.Comment> commentDocs = cdb.getAllCommentsForHeader(PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + date);


        for (com.cyrotia.audioguide.data.couch.data.Comment comment : commentDocs) {

            if (comment.isDeletedByUser()) continue;
            if (comment.getMimeType() == null) continue;

            String deviceIdCommenDoc = comment.getDeviceId();
            if (deviceIdCommenDoc == null) continue;
            if (!deviceIdCommenDoc.equals(deviceId)) continue;

            if (comment.isSync()) return true;
        }

        return false;
    }


    /**
     * Map items for a day's live attachment comments at a destination, from every device, without
     * checking for files.
     */
    public List<PoiMapItem> getCommentAsAGPoiByDate(long date, String destinationId) {
        List<PoiMapItem> pois = new ArrayList<PoiMapItem>();

        if (instance == null) return pois;

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;
            if (comment.getMimeType() == null) continue;

            pois.add(new PoiMapItem(CommentHelper.convertToPoi(comment)));
        }

        return pois;
    }

    /**
     * Empty when there is no instance or no current destination; otherwise CommentDB's list for
     * that destination.
     */
    public static List<PoiMapItem> getAllUserAGPoiForCurrentDestination() {

        String destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();

        List<PoiMapItem> pois = new ArrayList<PoiMapItem>();

        if ((instance == null) || (destinationId == null) || destinationId.isEmpty()) return pois;

        CommentDB cdb = CommentDB.getInstance();
        pois =  cdb.getAllAGPOIsForDestination(destinationId);

        return pois;
    }


    /**
     * Days with a tracker container at a destination, across devices, without repeats. Date
     * containers are keyed <destination>_<device>. Those whose key starts with destinationId and
     * splits into exactly two parts are read, and a day counts only when
     * tracker_<destination>_<day>_<device> is among the tracker container ids that CommentDB
     * returns for isOnlyUserTravelingToday.
     */
    public List<Long> getAllDatesForAllDevices(String destinationId, boolean isOnlyUserTravelingToday) {
        List<Long> datesForAllDevices = new ArrayList<Long>();

        if (UserDb.instance == null) return datesForAllDevices;

        CommentDB cdb = CommentDB.getInstance();

        List<String> tracked = cdb.getAllTrackerContainerIds(isOnlyUserTravelingToday);

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        List<String> districtDevices = cdb.getAllDateContainerIds();
        for (String districtDevice: districtDevices) {

            if (districtDevice.startsWith(destinationId)) {

                String[] devidePart = districtDevice.split("_");
                if (devidePart.length !=2) continue;

                List<Long> datesForDestination = new ArrayList<>();
                datesForDestination.addAll(cdb.getAllDatesForContainer(districtDevice));

                String deviceCode = devidePart[1];

                for (Long date : datesForDestination) {

                    String trackerSignature = "tracker_" + destinationId + "_" + date + "_" + deviceCode;

                    if (!tracked.contains(trackerSignature)) continue;
                    if (datesForAllDevices.contains(date)) continue;

                    datesForAllDevices.add(date);
                }
            }
        }


        return datesForAllDevices;
    }

    /**
     * Same selection as getAllDatesForAllDevices, grouped by device code. When two containers
     * yield the same device code, their days are merged through a HashSet, which removes repeats
     * and loses order.
     */
    public Map<String, List<Long>> getAllDatesForAllDevicesAsMap(String destinationId, boolean isOnlyUserTravelingToday) {
        Map<String, List<Long>> datesForAllDevices = new HashMap<>();

        if (UserDb.instance == null) return datesForAllDevices;

        CommentDB cdb = CommentDB.getInstance();

        List<String> tracked = cdb.getAllTrackerContainerIds(isOnlyUserTravelingToday);

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        List<String> districtDevices = cdb.getAllDateContainerIds();
        for (String districtDevice: districtDevices) {

            if (districtDevice.startsWith(destinationId)) {

                String[] devicePart = districtDevice.split("_");
                if (devicePart.length !=2) continue;

                List<Long> datesForDestination = new ArrayList<>();
                datesForDestination.addAll(cdb.getAllDatesForContainer(districtDevice));

                String deviceCode = devicePart[1];

                List<Long> datesForDestinationAndDevice = new ArrayList<>();

                for (Long date : datesForDestination) {

                    String trackerSignature = "tracker_" + destinationId + "_" + date + "_" + deviceCode;

                    if (!tracked.contains(trackerSignature)) continue;

                    datesForDestinationAndDevice.add(date);
                }

                if (datesForAllDevices.containsKey(deviceCode)) {
                   datesForDestinationAndDevice.addAll(new ArrayList<Long>(datesForAllDevices.get(deviceCode)));

                   Set<Long> hs = new HashSet<>();
                   hs.addAll(datesForDestinationAndDevice);
                   datesForDestinationAndDevice.clear();
                   datesForDestinationAndDevice.addAll(hs);

                   datesForAllDevices.put(deviceCode, datesForDestinationAndDevice);
                }
                else {
                    datesForAllDevices.put(deviceCode, datesForDestinationAndDevice);
                }
            }
        }


        return datesForAllDevices;
    }


    /**
     * Picks photos to illustrate a day: those of the first live photo comment found in the header,
     * or else the photos of the first POI visit after sorting with Event.compareTo, looked up in
     * AppData. A null device accepts every device; a given one must match exactly, and rows
     * without a device are skipped. Returns null when there is no instance, header or comment, or
     * when neither source yields photos.
     */
    public List<String[]> getFirstPhotosByDateFromLiteBase(long date, String deviceId, String destinationId) {

        if (UserDb.instance == null) return null;

        CommentDB cdb = CommentDB.getInstance();

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        if (!cdb.isCommentHeaderExist(destinationId + "_" + date)) return null;

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        if ((comments == null) || (comments.isEmpty())) return null;

        List<com.cyrotia.audioguide.data.couch.data.Comment> filtered = new ArrayList<>();

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;

            String deviceIdFromDoc = comment.getDeviceId();

            if ( (deviceId != null) && (deviceIdFromDoc == null)) continue;
            if ( (deviceId != null) && (!deviceIdFromDoc.equals(deviceId))) continue;

            CommentMimeType mimeType = comment.getMimeType();
            if (mimeType == null) continue;

            if (  (mimeType.equals(CommentMimeType.PHOTO))
                    ||
                    (mimeType.equals("PHOTO"))
            ) {
                filtered.add(comment);
                break;
            }
        }


        if (!filtered.isEmpty()) {

            if (filtered.size() >1) {
                Collections.sort(filtered, new Comparator<com.cyrotia.audioguide.data.couch.data.Comment>() {
                    @Override
                    public int compare(com.cyrotia.audioguide.data.couch.data.Comment o1, com.cyrotia.audioguide.data.couch.data.Comment o2) {
                        return o1.compareTo(o2);
                    }
                });
            }

            Poi poi = CommentHelper.convertToPoi(filtered.get(0));
            if (poi != null) return poi.getPhotos();
        }

        List<Event> eventsPOIs = new ArrayList<Event>();

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;

            String deviceIdFromDoc = comment.getDeviceId();

            if ( (deviceId != null) && (deviceIdFromDoc == null)) continue;
            if ( (deviceId != null) && (!deviceIdFromDoc.equals(deviceId))) continue;

            CommentMimeType mimeType = comment.getMimeType();
            if (mimeType != null) continue;

            Event eventItemPOI = new Event();
            eventItemPOI.setType(Event.EventType.POI);
            eventItemPOI.setTime(comment.getDate());

            if (comment.getObjectId() != null) {
                eventItemPOI.setObjectId(comment.getObjectId());
            }

            eventsPOIs.add(eventItemPOI);
        }

        if (!eventsPOIs.isEmpty()) {

            if (eventsPOIs.size() >1) {
                Collections.sort(eventsPOIs, new Comparator<Event>() {
                    @Override
                    public int compare(Event o1, Event o2) {
                        return o1.compareTo(o2);
                    }
                });
            }

            String poiIdToFind = eventsPOIs.get(0).getObjectId();

            // The POI is looked up among AppData's loaded POIs; an id that is not loaded gives
            // null, and the method then returns null.
            PoiMapItem poi = AppData.getInstance().getPoiById(poiIdToFind);

            if (poi != null) {
                return poi.poi.getPhotos();
            }
        }

        return null;
    }


    /**
     * Returns the photos of the first date, in list order, that has any; null when none does or
     * the list is empty.
     */
    public List<String[]> getFirstPhotosForMonthOrYear(List<Long> dates, String deviceId, String destinationId)
    {

        List<String[]> images = null;
        for (long date : dates) {
            images = getFirstPhotosByDateFromLiteBase(date, deviceId, destinationId);
            if (images != null) break;
        }

        return images;
    }


    /**
     * True as soon as one date in the list has an audio comment; false for an empty list.
     */
    public boolean isAudioAvailableForMonthOrYear(List<Long> dates, String deviceId, String destinationId)
    {
        for (long date : dates) {
            if (UserDb.getInstance(AGApplication.instance.getApplicationContext()).isAudioAvailable(date, deviceId, destinationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The video counterpart of isAudioAvailableForMonthOrYear.
     */
    public boolean isVideoAvailableForMonthOrYear(List<Long> dates, String deviceId, String destinationId)
    {
        for (long date : dates) {
            if (UserDb.getInstance(AGApplication.instance.getApplicationContext()).isVideoAvailable(date, deviceId, destinationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the day's header at the destination holds a live audio comment. A null device
     * argument, or a comment without a device, counts as a match.
     */
    public boolean isAudioAvailable(long date, String deviceId, String destinationId)
    {
        if (instance == null) return false;

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        if (comments == null) return false;

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;

            if (
                    (deviceId != null) && (comment.getDeviceId() != null)
                            &&
                     (!comment.getDeviceId().equals(deviceId))
                ) continue;

            CommentMimeType mimeType = comment.getMimeType();
            if (mimeType != CommentMimeType.AUDIO) continue;

            return true;
        }
        return false;
    }


    /**
     * The same test for video comments, with the same device rules.
     */
    public boolean isVideoAvailable(long date, String deviceId, String destinationId)
    {

        if (instance == null) return false;

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        if (comments == null) return false;

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;

            if (
            (deviceId != null)  && (comment.getDeviceId() != null)
            &&
              (!comment.getDeviceId().equals(deviceId))
            ) continue;

            CommentMimeType mimeType = comment.getMimeType();
            if (mimeType != CommentMimeType.VIDEO) continue;

            return true;
        }
        return false;
    }

    /**
     * Ids of live attachment comments on a day key at the current destination, from every device.
     */
    public List<String> getCommentIdsByDate(long date) {
        List<String> commentIds = new ArrayList<String>();

        if (instance == null) return commentIds;

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + date);

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;
            if (comment.getMimeType() == null) continue;

            commentIds.add(comment.getId());
        }

        return commentIds;
    }

    /**
     * As getCommentIdsByDate but limited to one device, a null argument meaning this device;
     * comments without a device are included.
     */
    public List<String> getCommentIdsByDateAndDevice(long date, String deviceId) {
        if (deviceId == null) {
            deviceId = AppState.getAndroidId();
        }

        List<String> commentIds = new ArrayList<String>();

        if (instance == null) return commentIds;

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + date);

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {

            if (comment.isDeletedByUser()) continue;
            if (comment.getMimeType() == null) continue;

            if ((comment.getDeviceId()==null) || (comment.getDeviceId().equals(deviceId))) {
                commentIds.add(comment.getId());
            }
        }

        return commentIds;
    }

    /**
     * Same selection as getCommentIdsByDate: live comments that have a mime type.
     */
    public List<String> getCommentIdsByDateAttachNotNull(long date) {
        List<String> commentIds = new ArrayList<String>();

        if (instance == null) return commentIds;

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + date);

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : comments) {
            if (comment.isDeletedByUser()) continue;
            if (comment.getMimeType() == null) continue;

            commentIds.add(comment.getId());
        }

        return commentIds;
    }


    /**
     * Live comments of a day keyed by their date; when two share a date, the later one in list
     * order is kept. Unlike most readers here, it does not check for an instance.
     */
    public Map<Long, com.cyrotia.audioguide.data.couch.data.Comment> getCommentsMap(String destinationId, long date, String deviceId) {

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        Map<Long, com.cyrotia.audioguide.data.couch.data.Comment> comments = new HashMap<Long, com.cyrotia.audioguide.data.couch.data.Comment>();

        CommentDB cdb = CommentDB.getInstance();

        List<com.cyrotia.audioguide.data.couch.data.Comment> commentList = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        for (com.cyrotia.audioguide.data.couch.data.Comment comment : commentList) {

            if (comment.isDeletedByUser()) continue;

            comments.put(comment.getDate(), comment);
        }

        return comments;
    }

    /**
     * Looks up the local journal whose key joins destination, device code and date in that order,
     * and returns its ext id, or null when there is no row or no ext id.
     */
    public String getJournalExtId(String destinationId, String deviceCode, String date) {

        CommentDB cdb = CommentDB.getInstance();

        com.cyrotia.audioguide.data.couch.data.Journal journal = cdb.getJournal("journal_" + destinationId + "_" + deviceCode + "_" + date);

        if (journal == null) return null;

        String journalExtId = journal.getExtId();

        if (journalExtId == null) return null;

        return journalExtId;
    }


    /**
     * Estimation for an object in the current stay. Returns an empty new estimation when there is
     * no instance or no database file, or when the read throws.
     */
    public ObjectEstimation getObjectEstimation(String objectId) {
        ObjectEstimation estimation = new ObjectEstimation();

        if (instance == null || !CommentDB.isDBFileExist()) return estimation;

        try {
            String id = "estimation-" + PreferenceStore.instance.getStayId() + "-" + objectId;
            return CommentDB.getInstance().getObjectEstimation(id);
        }
        catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
            return estimation;
        }
    }


    /**
     * Points of one device's day at a destination, given as a day key; empty when there is no
     * container or no track map.
     */
    public List<Tracker> getTrackers(String destinationId, long date, String deviceId) {

        CommentDB cdb = CommentDB.getInstance();

        TrackersContainer tracksContainer = cdb.getTrackersContainer("tracker_" + destinationId + "_" + date + "_" + deviceId);

        List<Tracker> trackers = new ArrayList<Tracker>();

        if ((tracksContainer != null) && (tracksContainer.getTrack() != null)) {

            Map<String, Tracker> tracksMap = tracksContainer.getTrack();

            try {
                for (String key : tracksMap.keySet()) {
                    trackers.add(tracksMap.get(key));
                }
            }
            catch (Exception e) {
                FileLogger.error(TAG, "Exception!!!, getTrackers(), " + "tracker_" + destinationId + "_" + date + "_" + deviceId, e);
            }
            // the container keeps them in a hash map: the day is replayed in time order
            trackers.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        }

        return trackers;
    }

    /**
     * Distinct destinations that have date containers, taken from the part before the first
     * underscore of each <destination>_<device> key. With isOnlyUserTravelingToday set, a
     * destination is kept only when getAllDatesForAllDevices finds at least one tracked day for
     * it, and usedDestinationIds makes sure each destination is checked once.
     */
    public List<String> getUserDestinationIds(boolean isOnlyUserTravelingToday) {
        List<String> destinationIds = new ArrayList<>();

        if (instance == null) return destinationIds;

        List<String> usedDestinationIds = new ArrayList<>();
        CommentDB cdb = CommentDB.getInstance();


        List<String> datesDevicesIds = cdb.getAllDateContainerIds();


        for (String destinationIdTmp: datesDevicesIds) {

            String[] parts = destinationIdTmp.split("_");

            if (!destinationIds.contains(parts[0])) {

                if (!isOnlyUserTravelingToday) {
                    destinationIds.add(parts[0]);
                }
                else {

                    if (!usedDestinationIds.contains(parts[0])) {
                        usedDestinationIds.add(parts[0]);

                        if (!UserDb.getInstance(null).getAllDatesForAllDevices(parts[0], isOnlyUserTravelingToday).isEmpty()) {

                            destinationIds.add(parts[0]);
                        }
                    }
                }
            }
        }

        return destinationIds;
    }


    /**
     * Passes straight through to CommentDB, whose exceptions reach the caller.
     */
    public void insertOrUpdateTextResource(String destinationId, String devCodeContainer, String date, String textResourceValue, String poiTagsAsString)throws Exception{

        CommentDB cdb =  CommentDB.getInstance();
        cdb.insertOrUpdateTextResource(destinationId, devCodeContainer, date, textResourceValue, poiTagsAsString);
    }


    public TextResource getTextResourceById(String textResourceId){
        CommentDB cdb =  CommentDB.getInstance();
        return cdb.getTextResource(textResourceId);
    }


    public void saveActionLog(List<ActionLog> log) {
    }

    /**
     * Entry point for a sync pass; it does nothing while a pass is running or when there is no
     * network. An empty login selects the estimation-only pass, and otherwise the full pass runs.
     * The stamp read here is the value a failing pass writes back.
     */
    public void tryOneShotPushPullViaRest(){
        if (AppData.getInstance().isUserPushPullViaRestRunning()) return;

        boolean isInternetOn = AppState.isNetworkAvailable();
        if (!isInternetOn) return;

        String login = HotelInfoPreferences.getLogin();
        boolean isNoLoginCase = login.isEmpty();
        long timeStamp = ((SharedPreferences) PreferenceStore.instance.primary).getLong("last_time_stamp_from_server", 0);

        if (isNoLoginCase) {
            PreferenceStore.instance.getHotelId();
            interactWihSQLServerNoLogin(timeStamp);
        } else
            interactWihSQLServer(timeStamp);
    }


    /**
     * Same as getCommentByDateFromLiteBase but limited to one device, a null argument meaning this
     * device; comments with no device id are left out here.
     */
    public List<Poi> getCommentByDateAndDeviceFromLiteBase(long date, String deviceId, String destinationId) {

        List<Poi> pois = new ArrayList<Poi>();

        if (UserDb.instance == null) return pois;

        if (deviceId == null) {
            deviceId = AppState.getAndroidId();
        }

        if (destinationId == null) {
            destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        }

        CommentDB cdb = CommentDB.getInstance();

        if ((cdb == null) || (!cdb.isCommentHeaderExist(destinationId + "_" + date))) return pois;

        List<com.cyrotia.audioguide.data.couch.data.Comment> comments = cdb.getAllCommentsForHeader(destinationId + "_" + date);

        if ((comments == null) || (comments.isEmpty())) return pois;


        for (com.cyrotia.audioguide.data.couch.data.Comment commentCand : comments) {

            try {

                if (commentCand.isDeletedByUser()) continue;

                String deviceIdCommentCand = commentCand.getDeviceId();
                if (deviceIdCommentCand == null || (!deviceIdCommentCand.equals(deviceId))){
                    continue;
                }

                CommentMimeType mimeType = commentCand.getMimeType();
                if (mimeType == null) continue;

                String photoName = COMMENTS_FOLDER + commentCand.getId() + "-mobile.jpg";

                if (mimeType != CommentMimeType.PHOTO)
                    photoName = COMMENTS_FOLDER + commentCand.getId() + ".mp4";

                File photoFile = new File(photoName);

                if (photoFile.exists()) {
                    pois.add(CommentHelper.convertToPoi(commentCand));
                }
                else if (mimeType == CommentMimeType.VIDEO)
                {
                    if (commentCand.getFileName() != null) {
                        File secondVideoFile = new File(commentCand.getFileName());
                        if (secondVideoFile.exists()) pois.add(CommentHelper.convertToPoi(commentCand));
                    }
                }
            }
            catch (Exception e) {
                FileLogger.error(TAG, "Exception!!!", e);
            }
        }

        return pois;
    }


    /**
     * Treats id as a destination id and collects the on-disk comments of every recorded day there,
     * through getAllDates and getCommentByDateFromLiteBase; empty without an instance.
     */
    public static List<Poi> getAllUserPoiById(String id) {
        List<Poi> events = new ArrayList<Poi>();

        UserDb udb = UserDb.instance;

        if (udb == null) {
            return events;
        }

        List<Long> dates = udb.getAllDates(id);

        for (long date : dates) {
            events.addAll(UserDb.instance.getCommentByDateFromLiteBase(date, id));
        }

        return events;
    }

    /**
     * Stores an estimation with its own stay, date and status, unlike saveObjectEstimation, which
     * uses the current stay, the current time and status Updated. Pulled votes go through here, so
     * their Sync status is kept and they are not pushed back.
     */
    private void saveObjectEstimationAsIs(ObjectEstimation estimation) throws Exception {

        long date = estimation.getDate();

        String stayId = estimation.getStayId();
        String userId = estimation.getUserId();
        String objectId = estimation.getObjectId();
        String status = estimation.getStatus();

        String id = "estimation-" + stayId + "-" + objectId;

        CommentDB cdb = CommentDB.getInstance();

        cdb.insertOrUpdateEstimation(id, stayId, userId, objectId, date + "", status, estimation.getEstimations());
    }
}
