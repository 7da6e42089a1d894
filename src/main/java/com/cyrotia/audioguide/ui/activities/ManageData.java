/*
 * Sets up the data-management screen: it inflates the layout, attaches click handlers to its
 * buttons, and prepares a list adapter and a main-thread handler for sync work. The test-upload
 * button gets its own listener, apart from the shared handlers.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View.OnClickListener;
import android.widget.Button;

import app.adapters.ClickRouter;
import com.cyrotia.audioguide.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageData extends AGActionBarActivity {

    /**
     * Created on the main looper in onCreate, so the messages it handles run on the UI thread; it
     * stays null until onCreate runs.
     */
    public UpdateHandler syncHandler;

    /**
     * Each constant carries a fixed numeric id: 1 for UPDATEALL and 2 for DBTOSRV.
     */
    public enum SyncMode {
        UPDATEALL (1),
        DBTOSRV (2);

        public final int id;

        SyncMode(int value) {
            this.id = value;
        }
    }

    /**
     * Writes msg at debug level under the ManageData tag.
     */
    public static void logDebug(String msg) {
        Log.d("ManageData", msg);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initiate view
        setContentView(R.layout.manage_data);

        // Both preparation buttons share one ClickRouter with code 10. Update, cancel, clear,
        // clone and push share one ButtonHandler.
        OnClickListener showPreparation = new ClickRouter(this, 10);
        OnClickListener btnClick = new ButtonHandler(this);

        Button listenButton = findViewById(R.id.btn_prep_listen);
        listenButton.setOnClickListener(showPreparation);

        Button readButton = findViewById(R.id.btn_prep_read);
        readButton.setOnClickListener(showPreparation);

        Button updateAll = findViewById(R.id.btn_manage_update);
        updateAll.setOnClickListener(btnClick);

        Button cancelAll = findViewById(R.id.btn_manage_update_cancel);
        cancelAll.setOnClickListener(btnClick);

        Button clearDb = findViewById(R.id.btn_manage_update_clear);
        clearDb.setOnClickListener(btnClick);
        findViewById(R.id.btClone).setOnClickListener(btnClick);
        findViewById(R.id.btCreate).setOnClickListener(btnClick);

        Button uploadTestData = findViewById(R.id.btn_manage_update_test);
        uploadTestData.setOnClickListener(new DbUploadTestClickListener(this));

        // The adapter starts in view mode with an empty item list and an empty label map, and its
        // clicks go to a router built with code 11.
        ItemListAdapter adapter = new ItemListAdapter();
        adapter.items = new ArrayList<>();
        adapter.mode = ListMode.VIEW;
        new HashMap<>();
        adapter.labels = new HashMap<>();
        adapter.clickListener = new ClickRouter(adapter, 11);
        syncHandler = new UpdateHandler(Looper.getMainLooper());

    }


}
