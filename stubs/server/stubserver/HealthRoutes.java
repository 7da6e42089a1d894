/*
 * Health endpoints (stand-in for the health server): saveNearUserKeys keeps each
 * contact-tracing report as posted (tests read contactReports); myvisits keeps each posted visit by
 * its id (tests read visits) and answers 409 for a visit it already has. A post taken gets an
 * empty 200 answer. findInfectedContact (whose request names no one) answers the contacts that the
 * illness reports named so far, {"userKeys": [{key: time}, ...]}, or an empty 200 when none did.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HealthRoutes {
    /** The contact-tracing reports, each the posted JSON: the contacts' keys and the confirm code. */
    public static final List<String> contactReports = new ArrayList<>();
    /** The registered visits, by id. */
    public static final Map<String, String> visits = new LinkedHashMap<>();

    private HealthRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("tours.example", "/rest/health/saveNearUserKeys", (m, p, b) -> {
            String report = new String(b, StandardCharsets.UTF_8);
            new JSONObject(report).getString("confirmCode");
            synchronized (HealthRoutes.class) {
                contactReports.add(report);
            }
            return ReplacementServer.Answer.text(200, "");
        });
        s.route("tours.example", "/rest/health/myvisits", (m, p, b) -> {
            String visit = new String(b, StandardCharsets.UTF_8);
            String id = new JSONObject(visit).get("id").toString();
            synchronized (HealthRoutes.class) {
                if (visits.containsKey(id)) {
                    return ReplacementServer.Answer.text(409, "visit " + id + " already registered");
                }
                visits.put(id, visit);
            }
            return ReplacementServer.Answer.text(200, "");
        });
        s.route("tours.example", "/rest/health/findInfectedContact", (m, p, b) -> {
            JSONArray keys = new JSONArray();
            synchronized (HealthRoutes.class) {
                for (String report : contactReports) {
                    JSONArray named = new JSONObject(report).getJSONArray("userKeys");
                    for (int i = 0; i < named.length(); i++) {
                        keys.put(named.get(i));
                    }
                }
            }
            return keys.length() == 0 ? ReplacementServer.Answer.text(200, "")
                    : ReplacementServer.Answer.json(new JSONObject().put("userKeys", keys).toString());
        });
    }
}
