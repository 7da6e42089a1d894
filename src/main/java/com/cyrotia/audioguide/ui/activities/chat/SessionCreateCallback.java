/*
 * Handles the reply to a session request. On failure it logs and closes the activity. On any
 * response it requests a connection for sessionId, sending that reply to a HotelCallbackAdapter
 * that wraps this callback.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Log;

import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

public final class SessionCreateCallback implements Callback {

    public final ChatSessionActivity activity;
    public final String sessionId;

    public SessionCreateCallback(ChatSessionActivity activity, String sessionId) {
        super();
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("ChatSessionActivity", "Exception!!!", e);
        // OkHttp calls this off the main thread, so the activity is finished through
        // finishOnMainThread.
        activity.finishOnMainThread();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // The response is closed without checking its status, then an empty JSON object is posted.
        response.close();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
        this.activity.preferenceStore.sendRequest("/openvidu/api/sessions/" + this.sessionId + "/connection", "POST", body,
                new HotelCallbackAdapter(this));
    }
}
