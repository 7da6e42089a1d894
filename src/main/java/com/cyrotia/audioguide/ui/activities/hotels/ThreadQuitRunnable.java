/*
 * Background job that, depending on the action, first refreshes chat messages and then fills the
 * shared AppData container through JsonRequestHelper, ending in every branch by quitting the given
 * HandlerThread. Actions 0, 1 and 2 perform the same chat check and differ in the flags passed to
 * fillAppDataContainer and in the tag used for error logging; any other action skips the chat
 * step. The chat check reads the preference store, the stored token, network state and the chat
 * database's allowed hotels, and exceptions at each stage are caught and logged through
 * FileLogger.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.HandlerThread;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesFetchTask;
import com.cyrotia.audioguide.ui.activities.chat.ChatParticipantInfo;
import crashlog.FileLogger;

import java.util.ArrayList;

public final class ThreadQuitRunnable implements Runnable {
    /**
     * 0 passes true as the second fill argument, 1 and 2 pass false; any other value takes the
     * default branch.
     */
    public final int action;

    /**
     * Its looper is asked to quit in every branch's finally block, so nothing further should be
     * posted to it once run returns.
     */
    public final HandlerThread thread;

    // used to fill in the hotel information data
    public ThreadQuitRunnable(HandlerThread thread, int action) {
        this.action = action;
        this.thread = thread;
    }

    @Override
    public void run() {
        // In actions 0 to 2 the chat step needs a non-empty token and an available network;
        // without either, neither chat branch runs and only the fill happens.
        switch(action){
            case 0: {
                // The outer try guards the container fill; the inner tries keep a chat failure
                // from skipping it.
                try {
                    // with fewer than 2 chat hotels fetch the chat messages directly; otherwise fetch
                    // them only when the current hotel is not among the allowed hotels
                    if (PreferenceStore.instance.getHotelsWithActiveChatCount() < 2 && !HotelInfoPreferences.getToken().isEmpty()
                            && AppState.isNetworkAvailable()) {
                        // Fewer than two chat hotels: fetch without comparing against the current
                        // hotel id.
                        try {
                            ChatMessagesFetchTask chatMessages = new ChatMessagesFetchTask();
                            chatMessages.call();
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoPOIBusinessActivity", "Exception!!!", e);
                        }
                    } else if (PreferenceStore.instance.getHotelsWithActiveChatCount() >= 2 && !HotelInfoPreferences.getToken().isEmpty()
                            && AppState.isNetworkAvailable() && PreferenceStore.instance.getHotelId() != null) {
                        try {
                            // With two or more chat hotels the fetch runs only when the current
                            // hotel id matches none of the allowed hotels; e.g. allowed ids A and
                            // B with current C fetches, current A skips.
                            ArrayList<ChatParticipantInfo> hotelsWithOpenChat = ChatDB.getInstance().getAllAllowedHotels();
                            boolean currentHotelAllowed = false;
                            // Stops at the first match; equals is called on the current id, which
                            // the else-if guard has checked for null.
                            for (ChatParticipantInfo item : hotelsWithOpenChat) {
                                if (PreferenceStore.instance.getHotelId().equals(item.id)) {
                                    currentHotelAllowed = true;
                                    break;
                                }
                            }
                            // An empty allowed list leaves currentHotelAllowed false, so the fetch
                            // runs.
                            if (!currentHotelAllowed) {
                                ChatMessagesFetchTask chatMessages = new ChatMessagesFetchTask();
                                chatMessages.call();
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoPOIBusinessActivity", "Exception!!!", e);
                        }
                    }

                    // Runs whether the chat step fetched, skipped or failed, since chat exceptions
                    // are caught above.
                    JsonRequestHelper.fillAppDataContainer( AppData.getInstance().getContainer(), true, false );
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoPOIBusinessActivity", "Exception!!!", e);
                } finally {
                    // quitSafely lets messages already due on the looper finish and then stops it;
                    // in finally it runs even when the fill throws.
                    this.thread.quitSafely();
                }

                break;
            }
            // Same chat check as action 0, logged under another tag, then a fill with false as the
            // second argument.
            case 1: {
                try {
                    // with fewer than 2 chat hotels fetch the chat messages directly; otherwise fetch
                    // them only when the current hotel is not among the allowed hotels
                    if (PreferenceStore.instance.getHotelsWithActiveChatCount() < 2 && !HotelInfoPreferences.getToken().isEmpty()
                            && AppState.isNetworkAvailable()) {
                        try {
                            ChatMessagesFetchTask chatMessages = new ChatMessagesFetchTask();
                            chatMessages.call();
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                        }
                    } else if (PreferenceStore.instance.getHotelsWithActiveChatCount() >= 2 && !HotelInfoPreferences.getToken().isEmpty()
                            && AppState.isNetworkAvailable() && PreferenceStore.instance.getHotelId() != null) {
                        try {
                            ArrayList<ChatParticipantInfo> hotelsWithOpenChat = ChatDB.getInstance().getAllAllowedHotels();
                            boolean currentHotelAllowed = false;
                            for (ChatParticipantInfo item : hotelsWithOpenChat) {
                                if (PreferenceStore.instance.getHotelId().equals(item.id)) {
                                    currentHotelAllowed = true;
                                    break;
                                }
                            }
                            if (!currentHotelAllowed) {
                                ChatMessagesFetchTask chatMessages = new ChatMessagesFetchTask();
                                chatMessages.call();
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                        }
                    }

                    JsonRequestHelper.fillAppDataContainer( AppData.getInstance().getContainer(), false, false );
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                } finally {
                    this.thread.quitSafely();
                }

                break;
            }
            // Identical to action 1 apart from the log tag.
            case 2: {
                try {
                    // with fewer than 2 chat hotels fetch the chat messages directly; otherwise fetch
                    // them only when the current hotel is not among the allowed hotels
                    if (PreferenceStore.instance.getHotelsWithActiveChatCount() < 2 && !HotelInfoPreferences.getToken().isEmpty()
                            && AppState.isNetworkAvailable()) {
                        try {
                            ChatMessagesFetchTask chatMessages = new ChatMessagesFetchTask();
                            chatMessages.call();
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", e);
                        }
                    } else if (PreferenceStore.instance.getHotelsWithActiveChatCount() >= 2 && !HotelInfoPreferences.getToken().isEmpty()
                            && AppState.isNetworkAvailable() && PreferenceStore.instance.getHotelId() != null) {
                        try {
                            ArrayList<ChatParticipantInfo> hotelsWithOpenChat = ChatDB.getInstance().getAllAllowedHotels();
                            boolean currentHotelAllowed = false;
                            for (ChatParticipantInfo item : hotelsWithOpenChat) {
                                if (PreferenceStore.instance.getHotelId().equals(item.id)) {
                                    currentHotelAllowed = true;
                                    break;
                                }
                            }
                            if (!currentHotelAllowed) {
                                ChatMessagesFetchTask chatMessages = new ChatMessagesFetchTask();
                                chatMessages.call();
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", e);
                        }
                    }

                    JsonRequestHelper.fillAppDataContainer( AppData.getInstance().getContainer(), false, false );
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", e);
                } finally {
                    this.thread.quitSafely();
                }

                break;
            }
            // No chat step: only the fill with true as the second argument, then the quit.
            default:{
                HandlerThread thread = this.thread;
                try {
                    JsonRequestHelper.fillAppDataContainer( AppData.getInstance().getContainer(), true, false );
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!!", e);
                } finally {
                    thread.quitSafely();
                }
            }
        }

    }
}
