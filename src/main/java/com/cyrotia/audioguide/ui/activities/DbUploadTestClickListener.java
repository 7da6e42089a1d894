/*
 * Uploads the app's local "TGDB_test.db" database file. It sends an empty DataBox as a POST with
 * content type application/octet-stream. The job carries the DBTOSRV id, so the result reaches
 * manageData.syncHandler tagged with that mode. If the file does not exist, the request is still
 * sent, just without an attachment.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.sync.datatools.Attachment;
import app.sync.datatools.HttpJob;
import app.sync.datatools.HttpMethod;
import app.sync.datatools.HttpRequest;
import app.sync.datatools.SyncHelper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.model.DataBox;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public final class DbUploadTestClickListener implements View.OnClickListener {
    public final ManageData manageData;

    public DbUploadTestClickListener(ManageData manageData) {
        this.manageData = manageData;
    }

    @Override
    public void onClick(View view) {
        ManageData.logDebug("testBtt : " + view.getId());

        final DataBox objImport = new DataBox();

        final HttpJob httpJob = SyncHelper.createTask(manageData.syncHandler,
                "https://app-backend.example/rest/ds/putbindata/skip/keep", HttpMethod.POST,
                objImport, ManageData.SyncMode.DBTOSRV.id);
        httpJob.contentType = "application/octet-stream";

        // add file

        final String dbPrefix = StringUtils.appendPath(new StringBuilder(), AGApplication.instance.getApplicationInfo().dataDir, "/databases/");

        ManageData.logDebug("DB_PATH : " + dbPrefix);
        String dbPath = StringUtils.joinPath(dbPrefix, "TGDB_test.db");


        File dbFile = new File(dbPath);
        ManageData.logDebug("DB : " + (dbFile.exists() ? " yes : " + dbFile.length() : "no"));

        // The file is attached only if it exists. Its name and File object go in a one-item
        // attachment list.
        if (dbFile.exists()) {
            ArrayList<Attachment> attList = new ArrayList<>();
            Attachment att = new Attachment();
            att.name = dbFile.getName();
            att.file = dbFile;
            attList.add(att);

            // Assumes createTask made at least one request and that the first request is an
            // HttpRequest.
            HttpRequest request = (HttpRequest) httpJob.getRequests().get(0);
            request.attachments = attList;
        }

        SyncHelper.execute(httpJob);
    }
}
