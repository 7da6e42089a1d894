/*
 * Runs a two-party audio or video call screen. onCreate wires the controls, switches audio to
 * communication mode, works out a session id, and requires camera and microphone permission. It
 * then builds a request holder (a PreferenceStore carrying an OkHttp client, a base URL and a
 * Basic auth header) and posts a session-creation request whose SessionCreateCallback takes over
 * from there. releaseResources tears the call down once: it runs three SignalingTasks on the
 * CallSession and shuts down the OkHttp executor. It is reached from both onBackPressed and
 * onStop, and onDestroy frees the renderer and the EGL context. SendInviteRequest is a separate
 * background task that posts to the chat call-start endpoint.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.AsyncTaskActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import app.prefs.PreferenceStore;
import androidx.core.content.ContextCompat;
import videocall.CallSession;
import videocall.SignalingTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class ChatSessionActivity extends AsyncTaskActivity {

    public static final int INITIAL_STATE = 0;

    public String openViduUrl;
    public String sessionId;
    public String userId;
    public String chatUserId;
    public MaterialButton hangUpButton;
    public MaterialButtonToggleGroup modeToggleGroup;
    public MaterialButton audioButton;
    public MaterialButton videoButton;
    public MaterialButton speakerButton;
    public SurfaceViewRenderer localRenderer;
    public SurfaceViewRenderer remoteRenderer;
    public boolean onlyAudio;
    /**
     * Applied to the local renderer in onCreate and then flipped, so after creation the field
     * holds the opposite of what the renderer shows.
     */
    public boolean mirrorLocal = true;
    /**
     * Guards releaseResources so teardown runs at most once per creation.
     */
    public boolean closed;
    public CallSession sessionApi;
    public AudioManager audioManager;
    public PreferenceStore preferenceStore;
    private EglBase rootEglBase;

    /**
     * Posts a ChatSessionRunnable of type 1 to the main looper, so it runs on the UI thread
     * whatever thread calls this.
     */
    public final void finishOnMainThread() {
        Handler mainHandler = new Handler(this.getMainLooper());
        ChatSessionRunnable myRunnable = new ChatSessionRunnable(this, 1);
        mainHandler.post(myRunnable);
    }

    /**
     * synchronized together with the closed flag makes teardown run once: a back press followed by
     * onStop calls this twice, and the second call does nothing.
     */
    public final synchronized void releaseResources() {

        if (!closed) {
            closed = true;

            CallSession sessionApi = this.sessionApi;
            if (sessionApi != null) {
                try {
                    // AsyncTask.execute uses the default serial executor, so task 0 runs before
                    // task 2, while task 1 runs on the UI thread with no ordering against them.
                    AsyncTask.execute(new SignalingTask(sessionApi, 0));
                    sessionApi.activity.runOnUiThread(new SignalingTask(sessionApi, 1));
                    AsyncTask.execute(new SignalingTask(sessionApi, 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PreferenceStore preferenceStore = this.preferenceStore;
            // preferenceStore is null when onCreate returned early at the permission check.
            // Otherwise primary holds the OkHttpClient built in onCreate, and shutting down its
            // dispatcher executor stops new calls from running.
            if (preferenceStore != null) {
                ((ThreadPoolExecutor) ((OkHttpClient) preferenceStore.primary).dispatcher().executorService()).shutdown();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        releaseResources();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag_activity_chat_session_layout);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.closed = false;
        this.hangUpButton = findViewById(R.id.session_hangup);
        this.modeToggleGroup = findViewById(R.id.communication_media);
        this.audioButton = findViewById(R.id.audio_button);
        this.videoButton = findViewById(R.id.video_button);
        this.speakerButton = findViewById(R.id.speaker_button);
        this.localRenderer = findViewById(R.id.session_local_renderer);
        this.remoteRenderer = findViewById(R.id.session_remote_renderer);
        this.rootEglBase = EglBase.create();
        // The local renderer draws through the shared EGL context that onDestroy later releases.
        this.localRenderer.init(rootEglBase.getEglBaseContext(), null);
        this.localRenderer.setMirror(this.mirrorLocal);
        this.mirrorLocal = !this.mirrorLocal;
        this.localRenderer.setEnableHardwareScaler(true);
        this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        this.localRenderer.setZOrderMediaOverlay(true);
        this.hangUpButton.setOnClickListener(new ChatButtonClickListener(this, 0));
        this.modeToggleGroup.addOnButtonCheckedListener(new ToggleButtonCheckedListener(this));
        this.videoButton.setOnClickListener(new ChatButtonClickListener(this, 1));
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The prior audio mode and speaker state are saved so the permission-failure branch below
        // can put them back.
        final int previousAudioMode = this.audioManager.getMode();
        final boolean previousSpeakerOn = this.audioManager.isSpeakerphoneOn();
        this.audioManager.setSpeakerphoneOn(false);
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        Bundle mExtra = getIntent().getExtras();
        // The extras bundle is assumed present; userId and chatUserId are needed when no roomId is
        // given.
        this.userId = mExtra.getString("userId");
        this.chatUserId = mExtra.getString("chatUserId");
        this.onlyAudio = mExtra.getBoolean("isOnlyAudio", false);
        this.sessionId = mExtra.getString("roomId");
        // Both participants derive the same id by putting the lexicographically smaller user id
        // first; for ids "b7" and "a3" both sides get "a3_b7".
        if (this.sessionId == null) {
            if (this.userId.compareTo(this.chatUserId) < 0) {
                this.sessionId = this.userId + "_" + this.chatUserId;
            } else {
                this.sessionId = this.chatUserId + "_" + this.userId;
            }
        }

        // If either the camera or the microphone permission is denied, the user sees a toast, the
        // saved audio state is restored and the activity finishes before any network work starts.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
            AGActionBarActivity.showToast(getString(R.string.required_permissions));
            this.audioManager.setMode(previousAudioMode);
            this.audioManager.setSpeakerphoneOn(previousSpeakerOn);
            finish();
            return;
        }

        this.openViduUrl = getString(R.string.openvidu_url);
        String openViduSecret = getString(R.string.openvidu_secret);
        String openViduUrl = this.openViduUrl;
        // Basic auth with a fixed user name. Base64.NO_WRAP keeps the encoded value on one line.
        String authHeader = "Basic " + Base64.encodeToString(("OPENVIDUAPP:" + openViduSecret).getBytes(), Base64.NO_WRAP).trim();
        // The store is used as a holder: primary is the HTTP client, secondary the base URL and
        // tertiary the Authorization value.
        PreferenceStore sessionStore = new PreferenceStore(5);
        // A base URL without a trailing slash gets one appended, and one that already ends in "/"
        // is kept unchanged.
        sessionStore.secondary = !openViduUrl.endsWith("/") ? openViduUrl.concat("/") : openViduUrl;
        sessionStore.tertiary = authHeader;

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient client = builder.build();
            sessionStore.primary = client;
        } catch (Exception e) {
            // A client build failure is rethrown unchecked, which ends onCreate with an exception.
            throw new RuntimeException(e);
        }
        this.preferenceStore = sessionStore;

        String sessionId = this.sessionId;
        try {
            // The JSON body carries the derived id as customSessionId.
            final String payload = new JSONObject().put("customSessionId", sessionId).toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);
            // The POST goes to the sessions path on the base URL, and SessionCreateCallback is
            // given the same session id.
            preferenceStore.sendRequest("/openvidu/api/sessions", "POST", body, new SessionCreateCallback(this, sessionId));
        } catch (Exception e) {
            Log.e("ChatSessionActivity", "Exception!!!", e);
            // Any failure while building or sending the request finishes the screen through the
            // main looper.
            finishOnMainThread();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stopping the activity, for example by leaving the screen, tears the call down.
        releaseResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The renderer is released before the EGL context it was initialised with.
        if (this.localRenderer != null) {
            this.localRenderer.release();
        }
        if (this.rootEglBase != null) {
            this.rootEglBase.release();
            this.rootEglBase = null;
        }
    }

    /**
     * Uses the chat token when one is stored and the hotel token otherwise, then sends params[0]
     * as the request payload and returns the parsed ResponseHolder.
     */
    public static class SendInviteRequest extends AGAsyncTask<Object, Void, ResponseHolder<ResponseData>> {

        @Override
        public ResponseHolder<ResponseData> doInBackground(Object... params) {
            final String token = PreferenceStore.instance.getTokenForChat();
            if (token != null) {
                HttpRequestHelper.setToken(token);
            } else {
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            }
            return HttpRequestHelper.sendHttpRequest("https://backend.example/rest/chat/startCall", params[0], ResponseData.class);
        }
    }
}
