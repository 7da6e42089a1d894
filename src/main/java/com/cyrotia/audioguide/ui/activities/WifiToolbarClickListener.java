/*
 * Dispatches WifiActivity toolbar and form clicks by a mode fixed at construction, working on the
 * activity's inputs, its toolError field and the shared DebugFlags. Modes 0 and 4 check that the
 * content input parses as WifiResponse JSON and leave a message in toolError when it does not.
 * Modes 1, 2 and 4 open document pickers, whose request codes tell the results apart when they
 * return to the activity. Mode 5 maps debug checkboxes onto DebugFlags and mode 6 caches the
 * provider and chat ids that WifiToolsClickListener reads back. The remaining modes clear the log
 * or the entries, or start login and registration.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import debug.DebugFlags;
import app.haptics.MultiTypeListener;
import app.sync.datatools.ObjWatchDatabase;
import responses.WifiResponse;

public final class WifiToolbarClickListener implements View.OnClickListener {
    public final WifiActivity activity;
    /**
     * Picks the branch in onClick; every value above 8 takes the clean-entries default.
     */
    public final int mode;

    public WifiToolbarClickListener(WifiActivity wifiActivity, int mode) {
        this.mode = mode;
        this.activity = wifiActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stays null unless the fourth option box is checked, so unchecking that box clears the
        // shared listener.
        MultiTypeListener multiTypeListener = null;
        WifiActivity wifiActivity = this.activity;
        switch (this.mode) {
            case 0:
                WifiActivity.logDebug("wi_format: ");
                // Cleared first, so a successful parse leaves no stale error behind.
                wifiActivity.toolError = null;
                try {
                    String content = wifiActivity.fileContentInput.getText().toString();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Pretty printing affects only output and does not change parsing.
                    gsonBuilder.setPrettyPrinting();
                    // Gson returns null for empty input, so a blank field is reported as Wrong
                    // format.
                    if (gsonBuilder.create().fromJson(content, WifiResponse.class) != null) {
                        return;
                    }
                    wifiActivity.toolError = "Wrong format";
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors append the exception message to the label.
                    wifiActivity.toolError = "Wrong format " + e.getMessage();
                    return;
                }
            case 1:
                WifiActivity.logDebug("wi_load: ");
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("text/*");
                // 421 marks a load and 422 below marks an insert; both pickers open text files.
                wifiActivity.startActivityForResult(intent, 421);
                return;
            case 2:
                WifiActivity.logDebug("wi_insert: ");
                Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                intent2.setType("text/*");
                wifiActivity.startActivityForResult(intent2, 422);
                return;
            case 3:
                WifiActivity.logDebug("wi_clean_log: ");
                wifiActivity.resultView.setText("");
                return;
            case 4:
                WifiActivity.logDebug("wi_save: " + view);
                // Only the next button validates before saving; other buttons save whatever the
                // field holds.
                boolean isNext = view == wifiActivity.nextButton;
                String fileName = wifiActivity.fileNameInput.getText().toString();
                wifiActivity.toolError = null;
                if (isNext) {
                    WifiActivity.logDebug("check first");
                    try {
                        String content = wifiActivity.fileContentInput.getText().toString();
                        if (new GsonBuilder().create().fromJson(content, WifiResponse.class) == null) {
                            wifiActivity.toolError = "Wrong format";
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        wifiActivity.toolError = "Wrong format " + e2.getMessage();
                    }
                    // Invalid content stops the save before the picker opens.
                    if (wifiActivity.toolError != null) {
                        return;
                    }
                }
                if (fileName == null || fileName.length() == 0) {
                    // A blank name becomes Scenario-NONET_ followed by the current date in the
                    // activity's format and .txt.
                    fileName = "Scenario-NONET_" + wifiActivity.dateFormat.format(new Date()) + ".txt";
                }
                // Request code 424 marks a save started from next, and 423 marks any other save.
                wifiActivity.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*").putExtra("android.intent.extra.TITLE", fileName), !isNext ? 423 : 424);
                return;
            case 5:
                // Mode 5 must be attached only to CheckBox views, or this cast throws.
                CheckBox checkBox = (CheckBox) view;
                boolean isChecked = checkBox.isChecked();
                // Each box sets its own flag; a view that matches none of them only triggers the
                // refresh.
                if (view == wifiActivity.inetCheckBox) {
                    DebugFlags.inetEnabled = isChecked;
                } else if (view == wifiActivity.firstOptionCheckBox) {
                    DebugFlags.firstOption = isChecked;
                } else if (view == wifiActivity.secondOptionCheckBox) {
                    DebugFlags.secondOption = isChecked;
                } else if (view == wifiActivity.thirdOptionCheckBox) {
                    DebugFlags.thirdOption = isChecked;
                } else if (view == wifiActivity.fourthOptionCheckBox) {
                    MultiTypeListener multiTypeListener2 = wifiActivity.eventListener;
                    if (isChecked) {
                        multiTypeListener = multiTypeListener2;
                    }
                    DebugFlags.listener = multiTypeListener;
                }
                // Runs after every checkbox change, whether or not a flag matched.
                wifiActivity.refreshView();
                return;
            case 6:
                String providerId = wifiActivity.providerIdInput.getText().toString();
                if (providerId != null) {
                    // Stored under the cache keys that WifiToolsClickListener reads back.
                    ObjWatchDatabase.instance.putCacheJson("OPTIONS_WIFI_PRVID", providerId);
                }
                String chatId = wifiActivity.chtIdInput.getText().toString();
                if (chatId != null) {
                    ObjWatchDatabase.instance.putCacheJson("OPTIONS_WIFI_CHTID", chatId);
                    return;
                }
                return;
            case 7:
                // Login and registration are both started with a null argument.
                wifiActivity.login(null);
                return;
            case 8:
                wifiActivity.register(null);
                return;
            default:
                WifiActivity.logDebug("btn_wi_clean");
                // Replaces the shared entries with a new empty list, then rebuilds the provider
                // list.
                DebugFlags.entries = new ArrayList();
                new Hashtable();
                WifiActivity.refreshProviderList(wifiActivity);
                return;
        }
    }
}
