/*
 * Notices and guest Wi-Fi identification (stand-in for the notice and user servers):
 * getnew answers the notices of data/api.example/notifications.json whose owner the app asks for
 * and that changed after its last request; identify_start keeps an SMS code for the phone number
 * (a device stands in for the SMS: tests read smsCodes), identify_confirm checks it and adds it to the
 * user the data server answers; that server's pulls that ask for the providers of a destination get
 * them and their agreements from data/sync.example/wifi-providers.json; putbindata keeps the database
 * file ManageData uploads (tests read uploads).
 */
package stubserver;

import static stubserver.ReplacementServer.Answer.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class NoticesAndWifiRoutes {
    /** The SMS code sent to each phone number. */
    public static final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The bodies posted to putbindata, by path. */
    public static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** The identifications confirmed by SMS (the requests name no account: one user). */
    public static final JSONArray confirmed = new JSONArray();
    private static final Random random = new Random();

    private NoticesAndWifiRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("api.example", "/rest/notifications/getnew", (m, p, b) -> json(() -> getNew(utf8(b), s.dataDir())));
        s.route("server.example", "/rest/user/identify_get_options", (m, p, b) ->
                ReplacementServer.Answer.json("{\"availableOptions\":[\"sms\"]}"));
        s.route("app-backend.example", "/rest/ds/putbindata/", (m, p, b) -> {
            synchronized (NoticesAndWifiRoutes.class) {
                uploads.put(p, b);
            }
            return ReplacementServer.Answer.json("{}");
        });
        s.route("app-backend.example", "/rest/user/identify_start", (m, p, b) -> json(() -> {
            JSONObject id = new JSONObject(utf8(b));
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (NoticesAndWifiRoutes.class) {
                smsCodes.put(id.getString("mobile"), code);
            }
            id.put("status", 0);
            return new JSONObject().put("userIdentification", id).toString();
        }));
        s.route("app-backend.example", "/rest/user/identify_confirm", (m, p, b) -> json(() -> {
            JSONObject id = new JSONObject(utf8(b));
            String expected;
            synchronized (NoticesAndWifiRoutes.class) {
                expected = smsCodes.get(id.optString("mobile"));
            }
            if (expected == null || !expected.equals(id.optString("code"))) {
                JSONObject error = new JSONObject().put("type", "err").put("message", "wrong code");
                return new JSONObject().put("ferr", new JSONObject().put("code", error)).toString();
            }
            id.put("status", 1);
            synchronized (NoticesAndWifiRoutes.class) {
                confirmed.put(new JSONObject(id.toString()).put("code", JSONObject.NULL));
            }
            return new JSONObject().put("userIdentification", id).toString();
        }));
    }

    /**
     * Adds to a pull's answer the confirmed identifications of the answered users and, for each
     * group filtered on "WifiProvider.destinationId", the providers of those destinations newer than
     * the group's stamp with their agreements.
     */
    static synchronized void addWifiObjects(JSONObject rq, JSONArray out, File dataDir) throws Exception {
        for (int i = 0; confirmed.length() > 0 && i < out.length(); i++) {
            JSONObject box = out.getJSONObject(i);
            if ("User".equals(box.optString("type")) && box.optJSONObject("payload") != null) {
                JSONObject user = new JSONObject(box.getJSONObject("payload").toString()).put("identifications", confirmed);
                out.put(i, new JSONObject(box.toString()).put("payload", user));
            }
        }
        JSONArray groups = rq.optJSONArray("groups");
        File file = new File(new File(dataDir, "sync.example"), "wifi-providers.json");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int g = 0; groups != null && g < groups.length(); g++) {
            JSONObject rlist = groups.getJSONObject(g).optJSONObject("rlist");
            JSONObject cond = rlist == null ? null : rlist.optJSONObject("filter");
            if (cond == null || !"WifiProvider.destinationId".equals(cond.optString("name"))) {
                continue;
            }
            Set<String> destinations = new HashSet<>();
            for (int i = 0; cond.optJSONArray("values") != null && i < cond.getJSONArray("values").length(); i++) {
                destinations.add(cond.getJSONArray("values").getString(i));
            }
            long stamp = groups.getJSONObject(g).optLong("stamp", 0);
            Set<String> providers = new HashSet<>();
            for (String type : new String[]{"WifiProvider", "Agreement"}) {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject box = all.getJSONObject(i);
                    JSONObject payload = box.getJSONObject("payload");
                    if (type.equals(box.optString("type")) && box.optLong("stamp") > stamp
                            && (destinations.contains(payload.optString("destinationId"))
                            || providers.contains(payload.optString("providerId")))) {
                        providers.add(box.getString("id"));
                        out.put(box);
                    }
                }
            }
        }
    }

    /** The notices of the asked owners updated after timestampFrom, in the asked language when given. */
    static String getNew(String body, File dataDir) throws Exception {
        JSONObject criteria = new JSONObject(body);
        long from = criteria.optLong("timestampFrom", 0);
        Set<String> owners = new HashSet<>();
        JSONArray ownerIds = criteria.optJSONArray("ownerIds");
        for (int i = 0; ownerIds != null && i < ownerIds.length(); i++) {
            owners.add(ownerIds.getString(i));
        }
        JSONArray out = new JSONArray();
        File file = new File(new File(dataDir, "api.example"), "notifications.json");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String language = n.optString("language", null);
            if (owners.contains(n.optString("ownerId")) && n.optLong("updated") > from
                    && (language == null || language.equals(criteria.optString("language", language)))) {
                out.put(n);
            }
        }
        return new JSONObject().put("notifications", out).toString();
    }


    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
