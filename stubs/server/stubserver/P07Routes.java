/*
 * Notices and guest Wi-Fi identification for part P07 (stand-in for the notice and user servers):
 * getnew answers the notices of data/api.example/notifications.json whose owner the app asks for
 * and that changed after its last request; identify_start keeps an SMS code for the phone number
 * (a device stands in for the SMS: tests read smsCodes), identify_confirm checks it; putbindata keeps
 * the database file ManageData uploads (tests read uploads).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class P07Routes {
    /** The SMS code sent to each phone number. */
    public static final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The bodies posted to putbindata, by path. */
    public static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private static final Random random = new Random();

    private P07Routes() {
    }

    public static void register(ReplacementServer s) {
        s.route("api.example", "/rest/notifications/getnew", (m, p, b) -> json(() -> getNew(utf8(b), s.dataDir())));
        s.route("server.example", "/rest/user/identify_get_options", (m, p, b) ->
                ReplacementServer.Answer.json("{\"availableOptions\":[\"sms\"]}"));
        s.route("app-backend.example", "/rest/ds/putbindata/", (m, p, b) -> {
            synchronized (P07Routes.class) {
                uploads.put(p, b);
            }
            return ReplacementServer.Answer.json("{}");
        });
        s.route("app-backend.example", "/rest/user/identify_start", (m, p, b) -> json(() -> {
            JSONObject id = new JSONObject(utf8(b));
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (P07Routes.class) {
                smsCodes.put(id.getString("mobile"), code);
            }
            id.put("status", 0);
            return new JSONObject().put("userIdentification", id).toString();
        }));
        s.route("app-backend.example", "/rest/user/identify_confirm", (m, p, b) -> json(() -> {
            JSONObject id = new JSONObject(utf8(b));
            String expected;
            synchronized (P07Routes.class) {
                expected = smsCodes.get(id.optString("mobile"));
            }
            if (expected == null || !expected.equals(id.optString("code"))) {
                JSONObject error = new JSONObject().put("type", "err").put("message", "wrong code");
                return new JSONObject().put("ferr", new JSONObject().put("code", error)).toString();
            }
            id.put("status", 1);
            return new JSONObject().put("userIdentification", id).toString();
        }));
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

    private interface Body {
        String get() throws Exception;
    }

    private static ReplacementServer.Answer json(Body body) throws IOException {
        try {
            return ReplacementServer.Answer.json(body.get());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
