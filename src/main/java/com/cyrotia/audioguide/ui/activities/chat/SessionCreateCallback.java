package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Log;

import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import http.RequestPayload;
import strings.StringHelper;

import java.io.IOException;

/**
 * After a session is created, this requests a connection on the same session. A network failure
 * finishes the activity.
 */
public final class SessionCreateCallback implements okhttp3.e_2 {

    public final ChatSessionActivity activity;
    public final String sessionId;

    public SessionCreateCallback(ChatSessionActivity activity, String sessionId) {
        super();
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override  // okhttp3.e_2
    public final void d(IOException e) {
        Log.e("ChatSessionActivity", "Exception!!!", e);
        activity.finishOnMainThread();
    }

    @Override  // okhttp3.e_2
    public final void k(okhttp3.A_2 response) {
        // The response is never inspected, so any reply, even an error status, leads to the POST
        // with an empty JSON body. E.g. session "abc" posts to
        // /openvidu/api/sessions/abc/connection.
        RequestPayload body = RequestPayload.create(okhttp3.s_2.a("application/json; charset=utf-8"), "{}");
        this.activity.sessionClient.call(StringHelper.concat(new StringBuilder("/openvidu/api/sessions/"), this.sessionId, "/connection"), "POST", body,
                new HotelCallbackAdapter(this));
    }
}
