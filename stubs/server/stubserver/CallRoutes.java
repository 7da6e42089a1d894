/*
 * Call server (stand-in for OpenVidu's REST API and the start-call request): creates
 * sessions, gives each connection a token for the session's signaling address (CallSignaling, the
 * media server's stand-in), and keeps the call invitations.
 */
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CallRoutes {
    public static final Map<String, List<String>> sessions = new LinkedHashMap<>();
    public static final List<String> invites = new ArrayList<>();

    private CallRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("backend.example", "/openvidu/api/sessions", (method, path, body) -> {
            try {
                synchronized (sessions) {
                    if (path.equals("/openvidu/api/sessions")) {
                        String id = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("customSessionId");
                        if (sessions.containsKey(id)) {
                            return ReplacementServer.Answer.text(409, "session exists");
                        }
                        sessions.put(id, new ArrayList<>());
                        return ReplacementServer.Answer.json(new JSONObject().put("id", id).toString());
                    }
                    String id = path.substring("/openvidu/api/sessions/".length(), path.indexOf("/connection"));
                    List<String> connections = sessions.get(id);
                    if (connections == null) {
                        return ReplacementServer.Answer.text(404, "no session " + id);
                    }
                    String connectionId = "con_" + connections.size();
                    connections.add(connectionId);
                    CallSignaling.listen(s.ssl);
                    String token = "wss://backend.example:4443/openvidu?sessionId=" + id + "&token=tok_" + connectionId;
                    return ReplacementServer.Answer.json(new JSONObject().put("id", connectionId).put("token", token).toString());
                }
            } catch (org.json.JSONException e) {
                return ReplacementServer.Answer.text(400, String.valueOf(e));
            }
        });
        s.route("backend.example", "/rest/chat/startCall", (method, path, body) -> {
            synchronized (sessions) {
                invites.add(new String(body, StandardCharsets.UTF_8));
            }
            return ReplacementServer.Answer.json("{}");
        });
    }
}
