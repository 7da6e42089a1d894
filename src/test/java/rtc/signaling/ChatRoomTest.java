/*
 * Checks ChatRoom's join and keep-alive messages. The test's own okhttp3.WebSocket parses every
 * text frame into a JSONObject and appends it to sent; last then finds the newest message with a
 * given method. setUp builds a plain Activity, whose main looper the test idles, a CallSession
 * with a local participant, and a ChatRoom for session "u1_u2". After join, the test checks the
 * token and session in joinRoom and that only the first ping carries an interval.
 */
package rtc.signaling;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okio.ByteString;
import videocall.CallSession;
import videocall.LocalParticipant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call's signaling: join with the connection token and keep-alive pings (ChatSessionActivityTest
 * runs a whole call through the call server).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * Every text frame sent, in send order; last reads it newest first.
     */
    private final List<JSONObject> sent = new ArrayList<>();
    private Activity activity;
    private CallSession session;
    private ChatRoom room;

    /**
     * Only send(String) does anything: it rejects non-JSON frames with an AssertionError, binary
     * sends report failure, and close always reports success.
     */
    private final okhttp3.WebSocket socket = new okhttp3.WebSocket() {
        @Override
        public Request request() {
            return null;
        }

        @Override
        public long queueSize() {
            return 0;
        }

        @Override
        public boolean send(String text) {
            try {
                sent.add(new JSONObject(text));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return true;
        }

        @Override
        public boolean send(ByteString bytes) {
            return false;
        }

        @Override
        public boolean close(int code, String reason) {
            return true;
        }

        @Override
        public void cancel() {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        session = new CallSession(activity, new SurfaceViewRenderer(activity), new SurfaceViewRenderer(activity));
        session.localParticipant = new LocalParticipant();
        session.localParticipant.peerSession = new PeerSession(new PeerConnection());
        // "u1_u2" is the session name that joinRoom's params must echo.
        room = new ChatRoom(session, "u1_u2", "u1", false);
    }

    /**
     * Scanning backwards returns the most recent message of that method, so after time passes it
     * finds the latest ping rather than the first.
     */
    private JSONObject last(String method) throws Exception {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getString("method").equals(method)) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + method + " in " + sent);
    }

    @Test
    public void joinsWithTheTokenAndPingsEveryFiveSeconds() throws Exception {
        room.join(socket, "tok_con_0");
        // Idling runs the sends ChatRoom posts to the main looper; without it, sent could still be
        // empty here.
        shadowOf(activity.getMainLooper()).idle();
        JSONObject join = last("joinRoom");
        assertEquals("tok_con_0", join.getJSONObject("params").getString("token"));
        assertEquals("u1_u2", join.getJSONObject("params").getString("session"));
        // the first ping asks for a 5 s interval, later ones don't
        assertEquals("5000", last("ping").getJSONObject("params").getString("interval"));
        // Five seconds of looper time fire the next ping, which last("ping") now returns.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(last("ping").getJSONObject("params").has("interval"));
    }
}
