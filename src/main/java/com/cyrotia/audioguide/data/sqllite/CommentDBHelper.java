/*
 * Opens a version 1 database file under the app storage path; onCreate creates no tables in it.
 * Instead, when the file is first created, onCreate initialises UserDb and starts a one-shot
 * push/pull over REST on a background task. onCreate runs only for a new file, so the sync starts
 * once per fresh file and not on every open.
 */
package com.cyrotia.audioguide.data.sqllite;

import util.StringUtils;

import app.monitor.AppState;

import crashlog.FileLogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;

import java.io.File;

public class CommentDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "HotelInfoLoginActivity";

    /**
     * Information DB settings
     */
    private static final String DATABASE_NAME = "myguidecommentsdb";
    private static final int DATABASE_VERSION = 1;
    private static final String PATH = AppState
            .getStoragePath() + File.separator;

    private static final String DATABASE_FULL_NAME = StringUtils.concat(PATH , DATABASE_NAME + ".sqlite");


    public CommentDBHelper(Context con) {
        super(con, DATABASE_FULL_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs on whichever thread first calls getReadableDatabase or
        // getWritableDatabase. The UserDb singleton is built on that thread, while the sync runs
        // on the AsyncTask.
        UserDb.getInstance(AGApplication.instance.getApplicationContext());
        new PullUserDataTask(null, null, null).execute();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public class PullUserDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * The three arguments are ignored.
         */
        public PullUserDataTask(Void params, Void progress, Void result) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public Void doInBackground(Void... params) {

            try {
                Context appContext = AGApplication.instance.getApplicationContext();
                // If UserDb.getInstance returns null, the sync is skipped. Any exception is
                // logged, and the task still returns null.
                if (UserDb.getInstance(appContext) != null) {
                    UserDb.getInstance(appContext).tryOneShotPushPullViaRest();
                }
            }catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
