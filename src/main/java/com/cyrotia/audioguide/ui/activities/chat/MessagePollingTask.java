/*
 * Self-reposting poller that fetches new chat messages over HTTP on a handler thread and pushes UI
 * updates to the chat activity. Each run checks that the activity is still active and the thread
 * still belongs to the current chat, sends a getMessages request no more often than every 10 s,
 * stores the reply in chatDb and reads back flags that decide which runnables go to the UI thread.
 * The request parameters persist between runs, with the from date re-read from preferences before
 * each request.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.dispatch.TaskRunnable;
import app.prefs.PreferenceStore;
import app.monitor.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task to poll for new messages.
 */
public final class MessagePollingTask implements Runnable {
    public final CustomHolderMessagesActivity activity;
    /**
     * Holds language, from and me; language and me are fixed at construction.
     */
    public final HashMap requestParams = new HashMap();
    public final Handler handler;
    public final HandlerThread thread;
    /**
     * Counts replies that set none of the three flags, cycling 1, 2, 3 and resetting to 0 on the
     * fourth.
     */
    public int retryCount;
    /**
     * Time of the last request, or 0 before the first one, which lets the first run request at
     * once.
     */
    public long lastRequestTime;

    public MessagePollingTask(CustomHolderMessagesActivity activity, Handler handler, HandlerThread thread) {
        this.activity = activity;
        this.lastRequestTime = 0L;
        this.retryCount = 0;
        requestParams.put("language", PreferenceStore.instance.getCurrentLanguage());
        requestParams.put("from", ((SharedPreferences) PreferenceStore.instance.primary).getLong("chat_last_date_get_messages", 0L));
        requestParams.put("me", PreferenceStore.instance.getChatProfileId());
        this.handler = handler;
        this.thread = thread;
    }

    @Override
    public void run() {
        // Quitting without reposting ends the loop when the activity stops or a different chat has
        // become current.
        if (this.activity.stopped || !thread.getName().contains(AppData.getInstance().getLastChatName())) {
            thread.quit();
            return;
        }
        try {
            if (AppState.isNetworkAvailable()) {
                Object lock = FirebaseService.lock;
                // Requests at most every 10 s.
                if (lastRequestTime == 0L || System.currentTimeMillis() - lastRequestTime > 10000L) {
                    if (!activity.stopped) {
                        String token = PreferenceStore.instance.getTokenForChat();
                        // The chat token takes precedence; the hotel token is the fallback.
                        if (token != null) {
                            HttpRequestHelper.setToken(token);
                        } else {
                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        }
                        requestParams.put("from", ((SharedPreferences) PreferenceStore.instance.primary).getLong("chat_last_date_get_messages", 0L));
                        ResponseData responseData = HttpRequestHelper.sendPostRequest("https://chat-server.example/rest/chat/getMessages", requestParams);
                        if (responseData != null && responseData.getBody() != null) {
                            // Computed before storing the reply so it reflects the database before
                            // new messages arrive; five minutes are subtracted, so a latest date
                            // of 1,000,000 ms gives 700,000 as the lower bound for other users'
                            // messages.
                            long latestDate = activity.chatDb.getLatestDateInMessagesByRoomId(activity.roomId) - 300000L;
                            AtomicBoolean retryStatus = new AtomicBoolean(false);
                            AtomicBoolean isRemoveRequired = new AtomicBoolean(false);
                            AtomicBoolean isUpdateRequired = new AtomicBoolean(false);
                            activity.chatDb.storeServerData(responseData.getBody(), retryStatus, isUpdateRequired, isRemoveRequired);
                            // UI work is skipped while ChatMessagesActivity.loadCounter is
                            // nonzero; an update flag takes precedence and posts the removal
                            // runnable instead of the new-message list.
                            if ((retryStatus.get() || isUpdateRequired.get()) && ChatMessagesActivity.loadCounter.get() == 0) {
                                if (isUpdateRequired.get()) {
                                    activity.uiActivity.runOnUiThread(new MessageUpdateRunnable(this, 0));
                                } else {
                                    ArrayList<Message> messages = activity.chatDb.getNotMyMessagesByRoomId(activity.roomId, latestDate, activity.currentUser.id);
                                    if (!messages.isEmpty()) {
                                        activity.uiActivity.runOnUiThread(new TaskRunnable(27, this, messages));
                                    }
                                }
                            }
                            if (!retryStatus.get() && !isRemoveRequired.get() && !isUpdateRequired.get()) {
                                retryCount++;
                                if (retryCount > 3) {
                                    retryCount = 0;
                                }
                            } else {
                                retryCount = 0;
                            }
                            // A removal triggers a full chat refresh only for rooms whose
                            // likeCount is 2 or 4.
                            if (isRemoveRequired.get()) {
                                int type = activity.chatRoom.likeCount;
                                if (type == 2 || type == 4) {
                                    activity.uiActivity.runOnUiThread(new MessageUpdateRunnable(this, 1));
                                }
                            }
                        }
                        // Set even when the reply was empty, so a failed request still waits the
                        // full 10 s.
                        lastRequestTime = System.currentTimeMillis();
                    }
                }
            }
            // The task reposts itself every 4000 ms, even when offline. An exception also
            // reposts it, so polling continues.
            handler.postDelayed(this, 4000L);
        } catch (Exception e) {
            FileLogger.error("CustomHolderMessagesActivity", "Exception!!!", e);
            handler.postDelayed(this, 4000L);
        }
    }
}
