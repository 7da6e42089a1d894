/*
 * Uploads a batch of comment data boxes to a REST endpoint on a background thread, then updates
 * the local comment store on the UI thread for the ones the server acknowledged. The caller fills
 * dataBoxes, headerKey, expectedItemCount and userPushPull before execute. onPreExecute parses the
 * header day and creates pushedKeys, doInBackground sends each box and records acknowledged keys
 * there, and onPostExecute deletes confirmed deletions, marks pushed items synced and then syncs
 * or removes the header. When the header belongs to today, UserDb's semaphore is held around the
 * store updates.
 */
package app.task;

import android.os.AsyncTask;

import app.monitor.AppState;
import crashlog.FileLogger;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjRq;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public final class CommentSyncTask extends AsyncTask<Void,Void,String> {
    public static final String COMMENTS_DIR;
    /**
     * Maps each comment key to the DataBox to send; the keys also name the comment's media files
     * under COMMENTS_DIR.
     */
    public java.util.Map dataBoxes;
    /**
     * Expected to contain an underscore followed by a numeric day value, parsed in onPreExecute.
     */
    public String headerKey;
    public boolean isToday;
    /**
     * Stays null until onPreExecute succeeds, and doInBackground does nothing while it is null.
     */
    public ArrayList pushedKeys;
    /**
     * Item count the header must have before it can be removed or marked synced.
     */
    public int expectedItemCount;
    public boolean userPushPull;

    static {
        COMMENTS_DIR = AppState.getStoragePath() + File.separator + "comments" + File.separator;
    }

    public CommentSyncTask() {
    }

    @Override
    public final String doInBackground(Void[] noInpDef) {
        if (this.pushedKeys != null) {
            try {
                Iterator it = this.dataBoxes.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry dataBoxEntry = (Map.Entry) it.next();
                    InputStream imageInputStream = null;
                    String key;
                    ResponseData response;
                    try {
                        key = (String) dataBoxEntry.getKey();
                        DataBox sqlDataBox = (DataBox) dataBoxEntry.getValue();
                        // The token is read and set anew before each box is sent.
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        // Deletion boxes are sent straight to the putdata endpoint with no media;
                        // all other commands try the multipart upload first.
                        if (sqlDataBox.getObjRequest().getCmd().name().equals("del")) {
                            response = HttpRequestHelper.sendPostRequestWithLargeObjectViaFile(
                                    "https://data-host.example/rest/ds/putdata",
                                    sqlDataBox
                            );
                        } else {
                            response = HttpRequestHelper.sendPostRequestWithMultipart(sqlDataBox, key);
                            if (response == null) {
                                // Multipart request failed: attach the media file to the comment and send it whole
                                try {
                                    Comment comment = ((ObjBox) sqlDataBox.getObjects().get(0)).getComment();
                                    String path;

                                    // Media is read from COMMENTS_DIR by key: key abc gives
                                    // abc-tablet.jpg for a photo and abc.mp4 for audio or video,
                                    // and other types are resent without media.
                                    if (comment.getType() == Comment.TYPE.photo) {
                                        path = COMMENTS_DIR + key + "-tablet.jpg";
                                        imageInputStream = new FileInputStream(path);
                                        byte[] imageData = IOUtils.toByteArray(imageInputStream);
                                        comment.setPhoto(UserDb.makeImageFile(key, imageData, imageData.length));
                                    } else if (comment.getType() == Comment.TYPE.audio) {
                                        path = COMMENTS_DIR + key + ".mp4";
                                        imageInputStream = new FileInputStream(path);
                                        byte[] audioData = IOUtils.toByteArray(imageInputStream);
                                        comment.setAudio(UserDb.makeAudioFile(key, audioData, audioData.length));
                                    } else if (comment.getType() == Comment.TYPE.video) {
                                        path = COMMENTS_DIR + key + ".mp4";
                                        imageInputStream = new FileInputStream(path);
                                        byte[] videoData = IOUtils.toByteArray(imageInputStream);
                                        comment.setVideo(UserDb.makeVideoFile(key, videoData, videoData.length));
                                    }

                                    response = HttpRequestHelper.sendPostRequestWithLargeObjectViaFile(
                                            "https://data-host.example/rest/ds/putdata",
                                            sqlDataBox
                                    );
                                } catch (Exception e) {
                                    FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
                                    // Skipping the key still runs the finally block, so the stream
                                    // is closed before the next entry.
                                    continue;
                                } finally {
                                    if (imageInputStream != null) {
                                        // A failing close is caught by the outer handler, which
                                        // also skips this key.
                                        imageInputStream.close();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while sending leaves the key out of pushedKeys, so it counts
                        // as not acknowledged later.
                        FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
                        continue;
                    }

                    try {
                        // A key is acknowledged when the reply's dataBox.objects list has an
                        // object with a status, type Comment, cmd push and no error, and this test
                        // applies to deletion boxes as well.
                        if (response != null) {
                            Map responseBody = response.getBody();
                            if (responseBody != null && responseBody.get("dataBox") != null) {
                                List objects = (List) ((Map) responseBody.get("dataBox")).get("objects");

                                if (objects != null) {
                                    for (int idx = 0; idx < objects.size(); ++idx) {
                                        Map object = (Map) objects.get(idx);
                                        String type = (String) object.get("type");
                                        if (object.get("status") != null && type != null && type.equals("Comment")) {
                                            String cmd = (String) object.get("cmd");
                                            if (cmd != null && cmd.equals("push") && object.get("error") == null) {
                                                this.pushedKeys.add(key);
                                                // Stops at the first match, so each key is added
                                                // once per reply.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
                    }
                }
            } catch (Exception e) {
                // A failure here, such as a null dataBoxes, ends the whole loop; keys recorded so
                // far are kept.
                FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
            }
        }

        return "Executed TaskSendCommentsToSQLServer";
    }
    @Override
    public final void onPreExecute() {
        try {
            // The day value is the part after the first underscore, so x_12345 gives 12345; if
            // parsing fails, pushedKeys stays null and nothing is sent or updated.
            long dayTime = Long.parseLong(this.headerKey.split("_")[1]);
            UserDb.getInstance(AGApplication.instance);
            this.isToday = UserDb.isDayToday(dayTime);
            this.pushedKeys = new ArrayList();
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
        }
    }
    @Override
    public final void onProgressUpdate(Void[] progress) {
    }
    @Override
    public final void onPostExecute(String result) {
        boolean commentDeletedByUser = false;
        boolean exception = false;

        try {
            // Acquired only for today's header, matching the release in finally, which tests the
            // same flag.
            if (this.isToday) {
                UserDb.getInstance(AGApplication.instance).semaphore.acquire();
            }

            if (this.pushedKeys != null && !this.pushedKeys.isEmpty()) {
                CommentDB commentDB = CommentDB.getInstance();
                HashSet<String> pushedCommentIDs = new HashSet();
                HashSet<String> deletedCommentIDs = new HashSet();

                for (Object keyObj : this.pushedKeys) {
                    String key = (String) keyObj;

                    try {
                        DataBox dataBox = (DataBox) this.dataBoxes.get(key);
                        com.cyrotia.audioguide.data.couch.data.Comment comment = commentDB.getComment(key);

                        // Keys with no local comment are ignored; a missing DataBox throws and
                        // sets exception, which later blocks header sync.
                        if (comment != null) {
                            // A push of a comment the user has since deleted is neither synced nor
                            // deleted, and it stops the header from being marked synced.
                            if (dataBox.getObjRequest().getCmd() == ObjRq.CMD.push && comment.isDeletedByUser()) {
                                commentDeletedByUser = true;
                            } else if (dataBox.getObjRequest().getCmd() == ObjRq.CMD.del) {
                                deletedCommentIDs.add(key);
                            } else {
                                pushedCommentIDs.add(comment.getId());
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
                        exception = true;
                    }
                }

                long numberOfItemsForHeader = commentDB.getItemsNbrForHeader(this.headerKey);
                // When every item under the header was a confirmed deletion and that count equals
                // expectedItemCount, the header goes with its items; for example, 3 items with 3
                // deletions and 3 expected.
                if (numberOfItemsForHeader == (long) deletedCommentIDs.size() && numberOfItemsForHeader == (long) this.expectedItemCount) {
                    commentDB.deleteCommentHeaderAndAllItsItems(this.headerKey);
                } else {
                    // Otherwise deletions are removed by key and pushes are marked synced by
                    // comment ID.
                    commentDB.deleteCommentItems(deletedCommentIDs);
                    commentDB.syncCommentItems(pushedCommentIDs, "true");
                    // The header is marked synced only if synced plus deleted equals the header's
                    // item count and expectedItemCount, every box was acknowledged, and nothing
                    // was flagged; 5 boxes with 4 acknowledged leave it unsynced.
                    if ((long) pushedCommentIDs.size() + (long) deletedCommentIDs.size() == numberOfItemsForHeader && numberOfItemsForHeader == (long) this.expectedItemCount && this.pushedKeys.size() == this.dataBoxes.size() && !commentDeletedByUser && !exception) {
                        commentDB.syncCommentHeader(this.headerKey, "true");
                    }
                }


            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("TaskSendCommentsToSQLServer", "Exception!!!", e);
        } finally {
            if (this.isToday) {
                UserDb.getInstance(AGApplication.instance).semaphore.release();
            }

            // Clears the running flag even when the update failed.
            if (this.userPushPull) {
                AppData.getInstance().setUserPushPullViaRestRunning(false);
            }
        }
    }
}
