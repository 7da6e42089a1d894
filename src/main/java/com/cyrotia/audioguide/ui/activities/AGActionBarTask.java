/*
 * Jobs run for AGActionBarActivity, each picked by the mode given at construction. Modes 0 to 2
 * ask the update status service about the installed version code and store a newer, not refused
 * version as newVersionCode. Modes 3 and 8 rebuild the bottom panels, and mode 5 reloads the chat
 * list when the activity is a ChatStartActivity. Mode 4 sets the chat indicator and the default
 * mode sets the news indicator; both lock the activity and mirror the icon state into its
 * BottomPanelsState. Modes 6 and 7 move the current hotel's partner mode entry forward under
 * FirebaseService.lock, then restart the main activity and finish this one.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import base.BaseActivity;
import widgets.BottomPanelsState;
import crashlog.FileLogger;
import app.prefs.PreferenceStore;

import java.util.HashMap;

/**
 * One instance does one job: run() switches on mode every time, so the same instance repeats the
 * same job when posted again.
 */
public final class AGActionBarTask implements Runnable {
    /**
     * Values 0 to 8 have their own cases, and any other value runs the news indicator job in the
     * default branch.
     */
    public final int mode;
    public final com.cyrotia.audioguide.ui.activities.AGActionBarActivity activity ;

    public AGActionBarTask(com.cyrotia.audioguide.ui.activities.AGActionBarActivity activity, int mode) {
        this.mode = mode ;
        this.activity = activity ;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    // Asks the server for the latest app version and remembers it unless the user refused it
                    Context context = this.activity;
                    try {
                        // The installed version code is both the request key and the bound a
                        // server version must exceed. A missing package makes getPackageInfo
                        // throw, and the catch below logs it.
                        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        // The key joins the package name and the version code with an underscore.
                        // For example, package "a.b" at version 42 gives "a.b_42".
                        String versionKey = context.getPackageName() + "_" + versionCode;
                        ResponseData data = HttpRequestHelper.sendGetRequestInOwnThread("https://api.example/rest/site/androidUpdateStatus/"
                                + versionKey);
                        // Any status other than 200, or a body without latestversion, leaves the
                        // stored newVersionCode untouched.
                        if (data.getCode() == 200) {
                            String latestVersion = (String) data.getBody().get("latestversion");
                            if (latestVersion != null) {
                                String refusedVersions = PreferenceStore.instance.getString("newVersionCodesRefused");
                                // The value is skipped if the refused list string contains it, or
                                // if it is not above the installed code. For example, with
                                // installed 42, a reply of "41" or "42" returns early, while "43"
                                // is stored unless "43" appears in newVersionCodesRefused. A
                                // non-numeric reply makes parseInt throw NumberFormatException,
                                // which the catch below logs.
                                if (refusedVersions != null && refusedVersions.contains(latestVersion) || Integer.parseInt(latestVersion) <= versionCode) {
                                    return;
                                }
                                PreferenceStore.instance.putString("newVersionCode", latestVersion);
                            }
                        }
                    } catch (Exception | Error exception) {
                        FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!", exception);
                    }
                    return;
                }
            case 1:
                {
                    Context context = this.activity;
                    try {
                        // Mode 1 repeats the version check of mode 0 step for step, with the same
                        // key, the same refusal rule and the same stored preference.
                        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        String versionKey = context.getPackageName() + "_" + versionCode;
                        ResponseData data = HttpRequestHelper.sendGetRequestInOwnThread("https://api.example/rest/site/androidUpdateStatus/"
                                + versionKey);
                        if (data.getCode() == 200) {
                            String latestVersion = (String) data.getBody().get("latestversion");
                            if (latestVersion != null) {
                                String refusedVersions = PreferenceStore.instance.getString("newVersionCodesRefused");
                                if (refusedVersions != null && refusedVersions.contains(latestVersion) || Integer.parseInt(latestVersion) <= versionCode) {
                                    return;
                                }
                                PreferenceStore.instance.putString("newVersionCode", latestVersion);
                            }
                        }
                    } catch (Exception | Error exception) {
                        FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!", exception);
                    }
                    return;
                }
            case 2:
                {
                    Context context = this.activity;
                    try {
                        // Mode 2 also runs the same version check, and it stores newVersionCode
                        // under the same rule.
                        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        String versionKey = context.getPackageName() + "_" + versionCode;
                        ResponseData data = HttpRequestHelper.sendGetRequestInOwnThread("https://api.example/rest/site/androidUpdateStatus/"
                                + versionKey);
                        if (data.getCode() == 200) {
                            String latestVersion = (String) data.getBody().get("latestversion");
                            if (latestVersion != null) {
                                String refusedVersions = PreferenceStore.instance.getString("newVersionCodesRefused");
                                if (refusedVersions != null && refusedVersions.contains(latestVersion) || Integer.parseInt(latestVersion) <= versionCode) {
                                    return;
                                }
                                PreferenceStore.instance.putString("newVersionCode", latestVersion);
                            }
                        }
                    } catch (Exception | Error exception) {
                        FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!", exception);
                    }
                    return;
                }
            case 3:
                // Passing null to setupBottomPanels is the only thing mode 3 does, and mode 8 does
                // the same.
                this.activity.setupBottomPanels(null);
                return;
            case 4:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity self = this.activity;
                // Locking on the activity keeps this chat update and the news update in the
                // default branch from interleaving their writes to the shared BottomPanelsState.
                synchronized (self) {
                    BottomPanelsState flags = self.bottomPanelsState;
                    // Cleared first, so the flag stays false when the activity is not started, the
                    // count of hotels with an active chat is zero, or no icon view is found.
                    if (flags != null) flags.chatIndicatorVisible = false ;
                    // Nothing is shown unless the activity is started and at least one hotel has
                    // an active chat. In that case the flag keeps the false set above.
                    if (self.started) {
                        if (PreferenceStore.instance.getHotelsWithActiveChatCount() > 0) {
                            // The icon is looked up first in this activity's views and then in
                            // parentActivity's views. If both lookups fail, the icon is not
                            // changed.
                            ImageView imageViewActionBar = (ImageView)self.findViewById(R.id.ll_chat_status);
                            if (imageViewActionBar == null) {
                                BaseActivity parentActivity = self.parentActivity ;
                                if ( parentActivity != null) {
                                    imageViewActionBar = (ImageView)parentActivity.findViewById(R.id.ll_chat_status);
                                }
                            }
                            if (imageViewActionBar != null) {
                                // Unread messages show the indicator. Without them, the indicator
                                // is shown only when getRoomUsersMeInvited returns a non-empty
                                // list, and otherwise it ends up GONE.
                                if (ChatDB.getInstance().isAtLeastOneMessageUnread()) {
                                    imageViewActionBar.setVisibility(View.VISIBLE);
                                    if (flags != null) flags.chatIndicatorVisible = true;
                                }
                                else {
                                    imageViewActionBar.setVisibility(View.GONE) ;
                                    if (flags != null) flags.chatIndicatorVisible = false ;
                                    if (com.cyrotia.audioguide.data.sqllite.ChatDB.getInstance().getRoomUsersMeInvited().isEmpty()){
                                        imageViewActionBar.setVisibility(View.GONE) ;
                                        if (flags != null) flags.chatIndicatorVisible = false ;
                                    }
                                    else {
                                        imageViewActionBar.setVisibility(View.VISIBLE) ;
                                        if (flags != null) flags.chatIndicatorVisible = true ;
                                    }
                                }
                                // invalidate runs after either branch, so the icon is redrawn with
                                // its new visibility.
                                imageViewActionBar.invalidate() ;
                            }
                        }
                    }
                }
                return;
            case 5:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity chatCandidate = this.activity;
                // Only a ChatStartActivity has a chat list to reload; for any other activity this
                // mode does nothing.
                if (chatCandidate instanceof com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity) {
                    ((com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity) chatCandidate).loadChatList();
                    return;
                }else {
                    return;
                }
            case 6:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity enablingActivity = this.activity;
                // Without a current hotel id there is no entry to look up, so the whole switch is
                // skipped.
                if (PreferenceStore.instance.getHotelId() != null) {
                    try {
                        // Holding FirebaseService.lock makes the read, change and write of the
                        // partnersInAlterMode map atomic against other code that takes the same
                        // lock.
                        synchronized (FirebaseService.lock) {
                            HashMap<String, String> stringMap = PreferenceStore.instance
                                    .getStringMap("partnersInAlterMode");
                            String modeString = stringMap.get(PreferenceStore.instance.getHotelId());
                            // Mode 6 only moves an entry from state_1 to state_2. If
                            // activatePartnerMode returns false, the entry stays at state_1 and a
                            // later run can try again.
                            if (modeString != null && modeString.equals("state_1")) {
                                if (AGActionBarActivity.activatePartnerMode()){
                                    stringMap.put(
                                            PreferenceStore.instance
                                                    .getHotelId(), "state_2");
                                    // The updated map is written back under the same key before
                                    // the restart, so the new state is stored by the time the main
                                    // activity comes up.
                                    PreferenceStore.instance.putJsonMap(stringMap
                                            ,"partnersInAlterMode");
                                    // CLEAR_TOP brings the main activity forward and removes the
                                    // activities above it. The overridePendingTransition calls
                                    // before and after startActivity ask for no transition
                                    // animation.
                                    Intent intent = new Intent(enablingActivity
                                            ,com.cyrotia.audioguide.AGApplication.mainActivityClass );
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    enablingActivity.overridePendingTransition(0, 0);
                                    enablingActivity.startActivity(intent);
                                    enablingActivity.overridePendingTransition(0, 0);
                                    // The partner request counter is reset and this activity is
                                    // finished, so the user is left in the freshly started main
                                    // activity.
                                    FirebaseService.partnerRequestCount.set(0);
                                    enablingActivity.finish();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // Only Exception is caught here, and it is logged. If it is thrown before
                        // the map is saved, the entry keeps its old state.
                        FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!",exception) ;
                    }
                }
                return;
            case 7:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity disablingActivity = this.activity;
                if (PreferenceStore.instance.getHotelId() != null) {
                    try {
                        synchronized (FirebaseService.lock) {
                            HashMap<String, String> stringMap = PreferenceStore.instance
                                    .getStringMap("partnersInAlterMode");
                            String modeString = stringMap.get(PreferenceStore
                                    .instance.getHotelId());
                            // Mode 7 is the reverse step. It moves the entry from state_3 to
                            // state_0, and only when deactivatePartnerMode returns true.
                            if (modeString != null && modeString.equals("state_3")) {
                                if (AGActionBarActivity.deactivatePartnerMode()){
                                    stringMap.put(
                                            PreferenceStore.instance
                                                    .getHotelId(), "state_0");
                                    PreferenceStore.instance
                                            .putJsonMap(stringMap,
                                                    "partnersInAlterMode");
                                    Intent intent = new Intent(disablingActivity
                                            , com.cyrotia.audioguide.AGApplication.mainActivityClass);
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // The restart is the same as in mode 6: main activity with
                                    // CLEAR_TOP and no animation, counter reset to zero, then
                                    // finish.
                                    disablingActivity.overridePendingTransition(0, 0);
                                    disablingActivity.startActivity(intent);
                                    disablingActivity.overridePendingTransition(0, 0);
                                    FirebaseService.partnerRequestCount.set(0);
                                    disablingActivity.finish();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        FileLogger.logErrorWithThrowable("AGActionBarActivity","Exception!!!",exception) ;
                    }
                }
                return;
            case 8:
                this.activity.setupBottomPanels(null) ;
                return;
            default:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity agActionBarActivity = this.activity ;
                // This takes the same activity lock as mode 4, so the news and chat flags are
                // never written by both jobs at the same moment.
                synchronized (agActionBarActivity) {
                    BottomPanelsState item = agActionBarActivity.bottomPanelsState;
                    // Cleared first, so the flag stays false whenever any of the checks below
                    // fails.
                    if ( item != null) item.newsIndicatorVisible = false ;
                    String hotelId = PreferenceStore.instance.getHotelId();
                    if (hotelId != null) {
                        AppDataContainer dataContainer = AppData.getInstance().getContainer();
                        if (dataContainer != null) {
                            // The icon is only changed after AppData reports the container as
                            // updated and the hotel info has a non-empty newsNodeId.
                            if (AppData.getInstance().getWasContainerUpdated()) {
                                HotelInfoDoc infoDoc = dataContainer.hotelInfoDoc;
                                if (infoDoc != null && infoDoc.newsNodeId != null && !dataContainer.hotelInfoDoc.newsNodeId.isEmpty()) {
                                    try {
                                        // The icon is looked up here first and then in
                                        // parentActivity. If neither has it, nothing changes.
                                        ImageView imageViewActionBar = agActionBarActivity.findViewById(R.id.ll_NewsIcon);
                                        if (imageViewActionBar == null) {
                                            BaseActivity parentActivity = agActionBarActivity.parentActivity;
                                            if (parentActivity != null) {
                                                imageViewActionBar = parentActivity.findViewById(R.id.ll_NewsIcon);
                                            }
                                        }
                                        if (imageViewActionBar != null) {
                                            final long newsUpdatedTs = dataContainer.hotelInfoDoc.newsUpdatedTs;
                                            final HashMap<String, String> lastVisitTimes = PreferenceStore.instance
                                                    .getStringMap("newsLastVisitTimes");
                                            final String lastVisitTimeString = lastVisitTimes.get(hotelId);
                                            // A hotel with no stored visit time counts as never
                                            // visited (0). A stored value that is not numeric
                                            // throws, and the catch below logs it with the icon
                                            // unchanged.
                                            final long lastVisitTime = lastVisitTimeString == null
                                                    ? 0L : Long.parseLong(lastVisitTimeString);
                                            // The news icon shows only when news changed after the
                                            // last visit. For example, a last visit of 1000 with
                                            // newsUpdatedTs 1500 shows it, and a last visit of
                                            // 1500 hides it.
                                            if (lastVisitTime < newsUpdatedTs) {
                                                imageViewActionBar.setVisibility(View.VISIBLE);
                                                if ( item != null) item.newsIndicatorVisible = true ;
                                                imageViewActionBar.invalidate();
                                            }
                                            else {
                                                imageViewActionBar.setVisibility(View.GONE);
                                            }
                                            imageViewActionBar.invalidate();
                                        }
                                    } catch (Exception exception) {
                                        FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!",exception) ;
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }
}
