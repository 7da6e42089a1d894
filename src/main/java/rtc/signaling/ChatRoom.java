/*
 * Drives a call's signaling over a WebSocket with JSON-RPC 2.0 messages. join sends joinRoom and
 * starts a keep-alive loop on the main thread. Every request goes through sendRequest, which
 * numbers it and records its method in pending so onMessage can route the matching result. The
 * joinRoom result starts the local offer, which sendOffer sends as publishVideo, and asks to
 * receive the streams of those already present; later participantJoined and participantPublished
 * events do the same for newcomers. leave sends leaveRoom and clears webSocket, which closes the
 * socket and ends the keep-alive loop.
 */
package rtc.signaling;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.TaskRunnable;
import okhttp3.WebSocket;
import videocall.CallSession;
import videocall.Participant;

/**
 * The call's JSON-RPC 2.0 signaling connection (OpenVidu protocol) over a WebSocket: joins the
 * session with the connection token, pings every 5 s, publishes the local offer and answers the
 * offers of the remote participant's streams, whose video is shown in the remote view.
 */
public class ChatRoom {
    private static final String TAG = "CustomWebSocketListener";

    public final Activity activity;
    public final CallSession session;
    public final String sessionId;
    public final String userId;
    public final boolean onlyAudio;
    public final SubscriberHandler subscriberHandler = new SubscriberHandler(this);
    public final AtomicInteger pingId = new AtomicInteger(-1);
    /**
     * Maps each request id to its method name until the result arrives; the entry is then removed,
     * so a repeated or unknown id resolves to null and is ignored.
     */
    public final Map<Integer, String> pending = new HashMap<>();
    /**
     * Request ids start at 0 and grow by one per request.
     */
    private final AtomicInteger nextId = new AtomicInteger(0);
    private final Handler handler = new Handler(Looper.getMainLooper());
    public WebSocket webSocket;

    public ChatRoom(CallSession session, String sessionId, String userId, boolean onlyAudio) {
        this.activity = session.activity;
        this.session = session;
        this.sessionId = sessionId;
        this.userId = userId;
        this.onlyAudio = onlyAudio;
        // Registers this room as the session's signaling channel as soon as it is built.
        session.signaling = this;
    }

    /**
     * Called when the socket opens: joins the session and starts the keep-alive pings.
     */
    public void join(WebSocket socket, String token) {
        webSocket = socket;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("session", sessionId);
        params.put("platform", "Android");
        // metadata is itself a JSON string, built by concatenation and carried as one string
        // parameter.
        params.put("metadata", "{\"clientData\":\"" + userId + "\"}");
        sendRequest("joinRoom", params);
        // The first ping goes out on the next main-loop pass and then every 5000 ms; the loop
        // reposts itself only while webSocket is set, so leave stops it at its next tick.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocket != null) {
                    new KeepAliveTask(ChatRoom.this, 0).run();
                    handler.postDelayed(this, 5000L);
                }
            }
        });
    }

    /**
     * Synchronized so that the id taken and its pending entry stay paired across threads; a
     * request is recorded even when there is no socket, and after a JSON failure the id is still
     * returned.
     */
    public synchronized int sendRequest(String method, Map params) {
        int id = nextId.getAndIncrement();
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            request.put("id", id);
            request.put("params", new JSONObject(params));
            pending.put(id, method);
            if (webSocket != null) {
                webSocket.send(request.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception!!!", e);
        }
        return id;
    }

    public void sendOffer(SessionDescription offer, PeerSession peerSession, String peerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("audioActive", "true");
        // Video is marked active unless the call is audio-only, while hasVideo is always sent as
        // true.
        params.put("videoActive", String.valueOf(!onlyAudio));
        params.put("hasAudio", "true");
        params.put("hasVideo", "true");
        params.put("doLoopback", "false");
        params.put("typeOfVideo", "CAMERA");
        params.put("sdpOffer", offer.description);
        sendRequest("publishVideo", params);
    }

    /**
     * One message from the server: a result of an earlier request or a server event.
     */
    public void onMessage(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        if (json.has("result")) {
            // The result is routed by the method its id was sent with.
            String method = pending.remove(json.getInt("id"));
            JSONObject result = json.getJSONObject("result");
            if ("joinRoom".equals(method)) {
                // The joinRoom result's id becomes the local connection id, which is used as the
                // peer id for the local offer.
                session.localParticipant.connectionId = result.optString("id");
                PeerSession local = session.localParticipant.peerSession;
                local.connection.createOffer(new SdpCallback(this, local, session.localParticipant.connectionId, 1), new MediaConstraints());
                // the participants already in the session, with the streams they publish
                JSONArray others = result.optJSONArray("value");
                for (int i = 0; others != null && i < others.length(); i++) {
                    // Each call replaces session.remoteParticipant, so only the last participant
                    // listed stays reachable.
                    joined(others.getJSONObject(i));
                    if (others.getJSONObject(i).has("streams")) {
                        published(others.getJSONObject(i));
                    }
                }
            } else if ("publishVideo".equals(method)) {
                // The server's sdpAnswer completes the local publishing connection.
                session.localParticipant.peerSession.connection.setRemoteDescription(new sdp.TaggedSdpObserver("publishVideo answer", 0),
                        new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer")));
            } else if ("prepareReceiveVideoFrom".equals(method)) {
                // Relies on joined having set remoteParticipant before this result arrives.
                Participant remote = session.remoteParticipant;
                remote.peerSession.connection.setRemoteDescription(new SdpCallback(this, remote.peerSession, remote.connectionId, 0),
                        new SessionDescription(SessionDescription.Type.OFFER, result.getString("sdpOffer")));
                // Every video track the remote connection receives is sent to the shared remote
                // renderer.
                for (RtpReceiver receiver : remote.peerSession.connection.getReceivers()) {
                    if (receiver.track() instanceof VideoTrack) {
                        remote.videoTrack = (VideoTrack) receiver.track();
                        remote.videoTrack.addSink(session.remoteRenderer);
                    }
                }
            }
            return;
        }
        String method = json.optString("method");
        // Events carry no id, so they are told apart by method; unknown methods are ignored.
        JSONObject params = json.optJSONObject("params");
        if ("participantJoined".equals(method)) {
            joined(params);
        } else if ("participantPublished".equals(method)) {
            published(params);
        } else if ("participantLeft".equals(method)) {
            activity.runOnUiThread(new KeepAliveTask(this, 1));
        }
    }

    private void joined(JSONObject participant) throws JSONException {
        Participant remote = new Participant();
        remote.connectionId = participant.getString("id");
        remote.peerSession = new PeerSession(new PeerConnection());
        session.remoteParticipant = remote;
        // its video view is set up on the main thread
        activity.runOnUiThread(new TaskRunnable(17, activity, remote));
    }

    private void published(JSONObject participant) throws JSONException {
        HashMap<String, String> request = new HashMap<>();
        // Only the first stream is requested; the sender name joins the participant and stream
        // ids, so id "p1" and stream "s1" give "p1_s1".
        request.put("sender", participant.getString("id") + "_" + participant.getJSONArray("streams").getJSONObject(0).getString("id"));
        sendRequest("prepareReceiveVideoFrom", request);
    }

    /**
     * Leaves the session and closes the socket.
     */
    public void leave() {
        // leaveRoom is sent before webSocket is cleared, so it still goes out on the open socket.
        sendRequest("leaveRoom", new HashMap<>());
        WebSocket socket = webSocket;
        webSocket = null;
        if (socket != null) {
            // Code 1000 is the WebSocket normal-closure status.
            socket.close(1000, "bye");
        }
    }
}
