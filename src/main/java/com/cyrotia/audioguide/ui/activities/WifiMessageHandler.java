/*
 * Handles the replies of the Wi-Fi HTTP jobs on the given looper. It branches on msg.what, one
 * branch per WifiCommand, and takes the HttpRequest from msg.obj. Replies chain into each other: a
 * GETUSER reply whose user lacks identifications sends GETIDOPTIONS, and that reply opens the ID
 * options screen. VALIDATESMS moves the flow to the code-confirmation step, and a confirmed
 * CONFIRMSMS sends a new GETUSER back through this handler. Results are stored in fields of the
 * shared WifiActivity and in DebugFlags.currentUser, and most branches end by switching or
 * refreshing the activity's screen. Error counts in responses are only logged.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.Business;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import debug.DebugFlags;
import logging.LogSink;
import app.sync.datatools.HttpJob;
import app.sync.datatools.HttpMethod;
import app.sync.datatools.HttpRequest;
import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import app.sync.datatools.SyncMode;
import app.sync.datatools.TaskState;
import wifi.Agreement;
import wifi.WiTicket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class WifiMessageHandler extends Handler {
    /**
     * This handler writes the activity's fields and switches its screens. Follow-up jobs started
     * here report to the activity's own resultHandler.
     */
    public final WifiActivity activity;

    /**
     * The looper sets the thread handleMessage runs on. Because branches update views, it has to
     * be the thread that owns them, normally the main looper.
     */
    public WifiMessageHandler(WifiActivity activityRef, Looper looper) {
        super(looper);
        this.activity = activityRef;
    }

    @Override
    public final void handleMessage(Message msg) {
        WifiActivity.logDebug("handleMessage( " + msg.what + " , " + msg.arg1);
        // msg.obj carries the HttpRequest of the finished job. Each branch does nothing when it is
        // null.
        HttpRequest hrq = (HttpRequest) msg.obj;

        // The GETUSER reply is read from the request's data objects, taking User and Agreement
        // boxes by their simple type name and skipping all other types.
        if (msg.what == WifiActivity.WifiCommand.GETUSER.id) {
            if (hrq != null && hrq.data != null && hrq.data.getObjects() != null) {
                // The agreements list is replaced on every reply, even one with no Agreement
                // boxes, so earlier agreements do not carry over.
                this.activity.agreements = new ArrayList();
                for (ObjBox box : hrq.data.getObjects()) {
                    if (User.class.getSimpleName().equals(box.getType())) {
                        User user = (User) ObjBox.getPayload(box);
                        if (user != null) {
                            String message = "setUser " + user.getId();
                            Log.i("WFSRV", message);
                            String line = "WS.l:" + message;
                            // When a debug log sink is set, its target is cast to WifiActivity and
                            // the line is appended to that activity's result view.
                            LogSink sink = DebugFlags.logSink;
                            if (sink != null) {
                                ((WifiActivity) sink.target).resultView.append("\n" + line);
                            }
                            // The last User object in the reply wins. The checks below read
                            // DebugFlags.currentUser, not a field of the activity.
                            DebugFlags.currentUser = user;
                        }
                    } else if (Agreement.class.getSimpleName().equals(box.getType())) {
                        this.activity.agreements.add((Agreement) ObjBox.getPayload(box));
                    }
                }
                WifiActivity act = this.activity;
                // Agreements are refreshed before the identification check, so the shown list is
                // updated even when the flow then moves to ID options.
                WifiActivity.refreshWifiAgreements(act);

                // A user with a null or empty identification list must identify first. For
                // example, a user with 0 identifications starts GETIDOPTIONS and returns without
                // reaching the providers screen. A null current user skips this step.
                if (DebugFlags.currentUser != null && (DebugFlags.currentUser
                        .getIdentifications() == null
                        || DebugFlags.currentUser.getIdentifications()
                        .size() == 0)) {
                    // The step is set before the request goes out, so it is already OPTIONS when
                    // the GETIDOPTIONS reply arrives.
                    this.activity.optionsStep = WifiActivity.OptionsStep.OPTIONS;
                    HttpJob getOptionsJob = new HttpJob(
                            WifiActivity.WifiCommand.GETIDOPTIONS.id,
                            this.activity.resultHandler);
                    HttpRequest hRq = new HttpRequest();
                    hRq.url = "https://server.example/rest/user/identify_get_options";
                    getOptionsJob.getRequests().add(hRq);
                    getOptionsJob.method = HttpMethod.GET;
                    getOptionsJob.token = HotelInfoPreferences.getToken();
                    SyncHelper.execute(getOptionsJob);

                    return;
                }

                // When agreements, a current user and a non-empty userActsByName are all present,
                // an empty agreements list returns and leaves the current screen as it is. In
                // every other case, including any of the three being absent, the providers screen
                // is shown.
                if (this.activity.agreements != null
                        && DebugFlags.currentUser != null
                        && this.activity.userActsByName.size() != 0) {
                    if (this.activity.agreements.size() > 0) {
                        for (Agreement ag : this.activity.agreements) {
                        }
                    } else {
                        return;
                    }
                }

                this.activity
                        .switchScreen(WifiActivity.Screen.PROVIDERS);
            }
        } else if (msg.what == WifiActivity.WifiCommand.GETIDOPTIONS.id) {
            if (hrq != null) {
                if (hrq.response != null && hrq.response.get("availableOptions") != null) {
                    WifiActivity.logDebug("Rwsp1 : " + hrq.response.get("availableOptions").getClass());
                    WifiActivity.logDebug("Rwsp2 : " + hrq.response.get("availableOptions"));
                    this.activity.switchScreen(WifiActivity.Screen.IDOPTIONS);
                }
            }
        } else if (msg.what == WifiActivity.WifiCommand.VALIDATESMS.id) {
            if (hrq != null && hrq.response != null) {
                if (hrq.response.getErrCount() == 0) {
                    this.activity.userIdentification = (UserIdentification) hrq.response.get("userIdentification");
                    this.activity.optionsStep = WifiActivity.OptionsStep.CONFIRM;
                    this.activity.titleView3.setText(AGApplication.instance.getResources().getString(R.string.enter_verification_code));
                    this.activity.idInput.setText("");
                    this.activity.refreshView();
                } else {
                    WifiActivity.logDebug("error happened1");
                }
            }
        } else if (msg.what == WifiActivity.WifiCommand.CONFIRMSMS.id) {
            if (hrq != null && hrq.response != null) {
                if (hrq.response.getErrCount() == 0) {
                    this.activity.userIdentification = (UserIdentification) hrq.response.get("userIdentification");
                    if (this.activity.userIdentification != null) {
                        // Identification counts as done only when its status equals 1. Any other
                        // status leaves the screen and the step as they are.
                        if (hrq.response.getErrCount() == 0 && this.activity.userIdentification != null
                                && this.activity.userIdentification.getStatus() == 1) {
                            WifiActivity.logDebug("sms identification is ok");
                            this.activity.switchScreen(WifiActivity.Screen.NONE);

                            // Clearing the identification type and step means a later
                            // identification starts from the beginning.
                            this.activity.identificationType = null;
                            this.activity.optionsStep = null;

                            // Look up the locally stored user, then request the user from the server
                            WifiMessageHandler handler = this.activity.resultHandler;
                            int requestId = WifiActivity.WifiCommand.GETUSER.id;
                            SyncMode mode = SyncMode.REMOTE;
                            ObjWatchDatabase database = ObjWatchDatabase.instance;
                            ObjWatchDatabase.logDebug("getUser");
                            SQLiteDatabase readableDatabase = database.getReadableDatabase();
                            // Finds the row id of the locally stored User whose oid equals the
                            // saved user id. If a row exists, the first one is loaded through
                            // getObject2.
                            Cursor cursor = readableDatabase.rawQuery("SELECT id FROM objwatch where type=? and oid=?",
                                    new String[]{"User", HotelInfoPreferences.getUserId()});
                            User storedUser;
                            if (cursor == null || !cursor.moveToNext()) {
                                storedUser = null;
                            } else {
                                String storedId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                                ObjWatchDatabase.logDebug("getUser has ID : " + storedId);
                                storedUser = (User) database.getObject2(storedId, User.class);
                            }
                            // The cursor is closed whether or not a row was found.
                            if (cursor != null) {
                                cursor.close();
                            }
                            Log.d(SyncHelper.class.getSimpleName(), "requestUser: " + storedUser);
                            // The follow-up job posts to the data-sync endpoint with GETUSER as
                            // its request id, so its reply comes back to the GETUSER branch above.
                            HttpJob userJob = SyncHelper.createTask(handler, "https://server.example/rest/ds/upd",
                                    HttpMethod.POST, null, requestId);
                            ObjBox userBox = new ObjBox();
                            ObjRq rq = new ObjRq();
                            rq.setCmd(ObjRq.CMD.clone);
                            // Language.valueOf throws IllegalArgumentException when the device's
                            // language code has no matching constant.
                            rq.setLang(Language.valueOf(Locale.getDefault().getLanguage()));
                            // The request asks for a clone of the USR group, filtered to objects
                            // whose type equals User.
                            ObjGr gr = new ObjGr();
                            gr.setGroup(ObjGr.GROUP.USR);
                            Rcond rcond = new Rcond();
                            rcond.setName("type");
                            rcond.setType(Rcond.OPERATIONS.eq);
                            rcond.setValues(new ArrayList<>(Arrays.asList(new String[]{"User"})));
                            Rlist rlist = new Rlist();
                            rlist.setFilter(rcond);
                            gr.setRlist(rlist);
                            rq.setGroups(new ArrayList<>(Arrays.asList(new ObjGr[]{gr})));
                            DataBox dataBox = new DataBox();
                            dataBox.setObjRequest(rq);
                            dataBox.setObjects(new ArrayList<>(Arrays.asList(new ObjBox[]{userBox})));
                            ((HttpRequest) userJob.getRequests().get(0)).data = dataBox;
                            // mode is REMOTE here, so this block is skipped: the User box stays
                            // without type or payload, and the job is sent to the server below.
                            if (storedUser != null && (mode == SyncMode.LOC_REM || mode == SyncMode.LOCAL)) {
                                userBox.setType("User");
                                userBox.setPayload(storedUser);
                                if (mode == SyncMode.LOCAL) {
                                    userBox.setStatus(0);
                                    userJob.setState(TaskState.OKLOCAL, (HttpRequest) userJob.getRequests().get(0));
                                    return;
                                }
                            }
                            ((HttpRequest) userJob.getRequests().get(0)).body = dataBox.getObjRequest();
                            SyncHelper.execute(userJob);
                            return;
                        }
                    }
                } else {
                    WifiActivity.logDebug("error happened2");
                }
            }
        } else if (msg.what == WifiActivity.WifiCommand.GETHOTEL.id) {
            if (hrq != null && hrq.response != null) {
                if (hrq.response.getErrCount() == 0) {
                    this.activity.business = (Business) SyncHelper.findPayload(hrq.data, Business.class);
                    if (this.activity.business != null) {
                        WifiActivity.logDebug("hotel :: " + this.activity.business.getId());
                        this.activity.contact = (Contact) SyncHelper.findPayload(hrq.data, Contact.class);
                        this.activity.poi = (SPoi) SyncHelper.findPayload(hrq.data, SPoi.class);

                        Agreement ag= (Agreement) SyncHelper.findPayload(hrq.data, Agreement.class);
                        WifiActivity.logDebug(" mHotelContact = " + (this.activity.contact == null ? "NULL" : this.activity.contact.getId()));
                        WifiActivity.logDebug(" mHotelPoi = " + (this.activity.poi == null ? "NULL" : this.activity.poi.getId()));
                    } else {
                        WifiActivity.logDebug("hotel ::  is null");
                    }
                    // The view refreshes on any error-free reply, whether or not a business was
                    // found.
                    this.activity.refreshView();
                } else {
                    WifiActivity.logDebug("error happened3");
                }
            }

        } else if (msg.what == WifiActivity.WifiCommand.GETWITICKET.id) {
            WifiActivity.logDebug("GETWITICKET :: ");
            if (hrq != null && hrq.response != null) {
                WifiActivity.logDebug("GETWITICKET ERRO " + hrq.response.getErrCount());
                if (hrq.response.getErrCount() == 0) {
                    WiTicket ticket = (WiTicket) hrq.response.get("wiTicket");
                    WifiActivity.logDebug("ticket ok?");
                } else {
                    WifiActivity.logDebug("error happened2");
                }
            }

        } else if (msg.what == WifiActivity.WifiCommand.STOREWIFIAGREE.id) {
            if (hrq != null && hrq.response != null) {
                if (hrq.response.getErrCount() == 0) {
                    User user = (User) hrq.response.get("user");
                    if (user != null) {
                        WifiActivity.logDebug("user is received, store it");
                        ObjWatchDatabase database = ObjWatchDatabase.instance;
                        String userId = user.getId();
                        // The finally block returns the borrowed Gson even if serialization
                        // throws.
                        Gson gson = ObjWatchDatabase.borrowGson();
                        String json;
                        try {
                            json = gson.toJson(user);
                        } finally {
                            ObjWatchDatabase.releaseGson(gson);
                        }
                        ContentValues values = new ContentValues();
                        values.put("data", json);
                        // update only overwrites the data column of an existing row with type User
                        // and this id. If no such row exists, nothing is inserted and the screen
                        // still switches.
                        database.getWritableDatabase()
                                .update("objwatch", values, "type=? and id=?", new String[]{"User", userId});
                        this.activity.switchScreen(WifiActivity.Screen.TICKETS);
                        // An error-free reply without a user leaves the screen unchanged.
                        return;
                    }
                } else {
                    WifiActivity.logDebug("error happened3");
                }
            }
        }
    }
}
