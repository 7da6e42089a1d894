/*
 * Account, destination and partner back end (stand-in for the tourbook server):
 * anonymous device registration, e-mail register/login/password change (the accounts of
 * data/api.tourbook.example/accounts.json and those registered; a forgotten password is "mailed":
 * tests read passwordMails), the destinations list
 * (data/api.tourbook.example/destinations.json) and the validation of scanned QR codes and partner
 * links against data/api.tourbook.example/partners.json, the partner history of the validated codes,
 * the last query sent from the web, and the intro pages of the menu.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccountRoutes {
    /** Accounts registered by e-mail: email -> {userId, token, password, firstName, ...}. */
    public static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** The e-mail addresses a new password was sent to, in order. */
    public static final List<String> passwordMails = new ArrayList<>();
    /** Devices registered anonymously: deviceId -> userId. */
    static final Map<String, String> devices = new LinkedHashMap<>();
    /** Partners whose codes were validated, newest last: hotelId -> history entry. */
    static final Map<String, JSONObject> history = new LinkedHashMap<>();
    /** While not 0, the destinations list answers this error status, as a failing server does (tests set it). */
    public static volatile int destinationsError;

    private AccountRoutes() {
    }

    public static void register(ReplacementServer s) {
        File data = new File(s.dataDir(), "api.tourbook.example");
        try {
            JSONArray known = read(new File(data, "accounts.json"));
            for (int i = 0; i < known.length(); i++) {
                accounts.put(known.getJSONObject(i).getString("email"), known.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("api.tourbook.example", "/rest/auth/registerAnonym", (m, p, b) -> json(() -> registerAnonym(body(b))));
        s.route("api.tourbook.example", "/rest/auth/delayedRegister", (m, p, b) -> answer(delayedRegister(body(b))));
        s.route("api.tourbook.example", "/rest/auth/delayedLogin", (m, p, b) -> answer(delayedLogin(body(b))));
        s.route("api.tourbook.example", "/rest/auth/forgotFromMobile", (m, p, b) -> answer(forgot(body(b))));
        s.route("api.tourbook.example", "/rest/auth/changePasswordFromMobile", (m, p, b) -> answer(changePassword(body(b))));
        s.route("api.tourbook.example", "/rest/user/updateSelf", (m, p, b) -> json(() -> updateSelf(body(b))));
        for (String host : new String[]{"api.tourbook.example", "api.example", "service.example"}) {
            s.route(host, "/rest/datapub/mobdestinations/", (m, p, b) -> destinationsError != 0
                    ? ReplacementServer.Answer.text(destinationsError, "unavailable") : json(() -> destinations(data, body(b))));
            s.route(host, "/rest/qrresolver/validateWithConfirmation", (m, p, b) -> json(() -> validate(data, body(b))));
        }
        // the intro pages of the menu are those of the first-run intro (data/api.example/rest/site/howitworks)
        s.route("tours.example", "/rest/site/howitworks/", (m, p, b) -> ReplacementServer.Answer.json(
                new String(Files.readAllBytes(new File(s.dataDir(), "api.example" + p).toPath()), StandardCharsets.UTF_8)));
        for (String host : new String[]{"api.tourbook.example", "tours-backend.example"}) {
            s.route(host, "/rest/auth/getDownloadHistory", (m, p, b) -> json(AccountRoutes::downloadHistory));
        }
        // the last query this device sent from the web: no web page here records one, so this host answers
        // service.example's data file (no query)
        s.route("api.tourbook.example", "/rest/qrresolver/lastmobileappquery", (m, p, b) -> ReplacementServer.Answer.json(
                new String(Files.readAllBytes(new File(s.dataDir(), "service.example" + p).toPath()), StandardCharsets.UTF_8)));
        s.route("api.tourbook.example", "/rest/datapub/searchpartners", (m, p, b) -> json(() -> searchPartners(data, body(b))));
    }

    interface Json {
        String get() throws Exception;
    }

    private static ReplacementServer.Answer json(Json j) throws Exception {
        synchronized (AccountRoutes.class) {
            return ReplacementServer.Answer.json(j.get());
        }
    }

    /** An Integer is an error status; anything else is the JSON answer. */
    private static ReplacementServer.Answer answer(Object o) throws Exception {
        if (o instanceof Integer) {
            return ReplacementServer.Answer.text((Integer) o, "refused");
        }
        return ReplacementServer.Answer.json(o.toString());
    }

    private static JSONObject body(byte[] b) throws Exception {
        String text = new String(b, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }

    private static JSONArray read(File f) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static synchronized String registerAnonym(JSONObject form) throws Exception {
        String deviceId = form.optString("deviceId", UUID.randomUUID().toString());
        String userId = devices.computeIfAbsent(deviceId, d -> "u-" + UUID.randomUUID());
        return new JSONObject().put("token", "t-" + UUID.randomUUID()).put("userId", userId).toString();
    }

    private static synchronized Object delayedRegister(JSONObject form) throws Exception {
        String email = form.optString("email", "");
        String password = form.optString("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return 400;
        }
        if (accounts.containsKey(email)) {
            return 409;
        }
        JSONObject account = new JSONObject().put("email", email).put("password", password)
                .put("userId", "u-" + UUID.randomUUID())
                .put("firstName", form.optString("firstName", "")).put("lastName", form.optString("lastName", ""))
                .put("companyName", form.optString("companyName", "")).put("profileName", form.optString("nickName", ""));
        accounts.put(email, account);
        return session(account);
    }

    private static synchronized Object delayedLogin(JSONObject form) throws Exception {
        JSONObject account = accounts.get(form.optString("email", ""));
        if (account == null || !account.getString("password").equals(form.optString("password", ""))) {
            return 401;
        }
        return session(account);
    }

    private static synchronized Object forgot(JSONObject form) throws Exception {
        String email = form.optString("email", "");
        if (!accounts.containsKey(email)) {
            return 404;
        }
        passwordMails.add(email);
        return new JSONObject().toString();
    }

    private static synchronized Object changePassword(JSONObject form) throws Exception {
        JSONObject account = accounts.get(form.optString("email", ""));
        String password = form.optString("password", "");
        if (account == null || password.isEmpty()) {
            return 404;
        }
        account.put("password", password);
        return session(account);
    }

    /** The request names no account (the token goes in a header), so the new profile is answered back. */
    private static String updateSelf(JSONObject form) throws Exception {
        return new JSONObject().put("firstName", form.optString("firstName", ""))
                .put("lastName", form.optString("lastName", "")).put("companyName", form.optString("companyName", ""))
                .put("profileName", form.optString("nickName", "")).toString();
    }

    private static String session(JSONObject account) throws Exception {
        JSONObject s = new JSONObject();
        for (String k : new String[]{"email", "userId", "firstName", "lastName", "companyName", "profileName"}) {
            s.put(k, account.get(k));
        }
        return s.put("token", "t-" + UUID.randomUUID()).toString();
    }

    /** Active destinations, and the scanned ones named in withDestinationIds even when inactive. */
    private static String destinations(File data, JSONObject query) throws Exception {
        Set<String> scanned = new HashSet<>();
        JSONArray ids = query.optJSONArray("withDestinationIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            scanned.add(ids.getString(i));
        }
        boolean activeOnly = "true".equals(query.optString("getActive"));
        JSONArray list = new JSONArray();
        JSONArray all = read(new File(data, "destinations.json"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.getJSONObject(i);
            if (!activeOnly || city.optBoolean("active", true) || scanned.contains(city.getString("id"))) {
                list.put(city);
            }
        }
        return new JSONObject().put("list", list).toString();
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; value != null && i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(key))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Resolves a QR code or partner link: by partner id, by partner link ("p_..."), or by
     * destination alone. A code that names an unknown partner answers hotelId "-1".
     */
    private static String validate(File data, JSONObject qr) throws Exception {
        JSONArray partners = read(new File(data, "partners.json"));
        JSONArray cities = read(new File(data, "destinations.json"));
        String code = qr.optString("code", "");
        JSONObject partner = find(partners, "hotelId", qr.optString("hotelId", null));
        if (partner == null && code.contains("p_")) {
            partner = find(partners, "unifiedId", code.substring(code.indexOf("p_")));
        }
        JSONObject answer = new JSONObject();
        if (partner == null && (qr.has("hotelId") || code.contains("p_"))) {
            return answer.put("hotelId", "-1").toString();
        }
        String destinationId = partner != null ? partner.getString("destinationId") : qr.optString("destinationId", null);
        JSONObject city = find(cities, "id", destinationId);
        if (city == null) {
            return answer.put("hotelId", "-1").toString();
        }
        answer.put("destinationId", city.getString("id")).put("destinationName", city.getString("name"))
                .put("destinationImage", city.optString("img")).put("destinationLanguage", city.optString("language", "en"))
                .put("destinationPassword", "");
        if (partner != null) {
            answer.put("hotelId", partner.getString("hotelId")).put("hotelDestinationId", destinationId)
                    .put("hotelName", partner.getString("name")).put("hotelImage", partner.getString("image"))
                    .put("hotelLanguage", partner.opt("language")).put("hotelPassword", partner.getString("password"))
                    .put("hotelStartpageViewType", partner.getString("startpageViewType"))
                    .put("hotelStartpageImageSize", partner.getString("startpageImageSize"));
            history.remove(partner.getString("hotelId"));
            history.put(partner.getString("hotelId"), new JSONObject().put("hotelId", partner.getString("hotelId"))
                    .put("hotelName", partner.getString("name")).put("hotelImage", partner.getString("image"))
                    .put("language", partner.opt("language")).put("date", System.currentTimeMillis()));
            for (String k : new String[]{"Id", "DestinationId", "Name", "Image", "Language", "StartpageViewType",
                    "StartpageImageSize", "GalleryFontColor", "GradientBGColor"}) {
                String key = k.equals("Id") ? "hotelId" : k.equals("DestinationId") ? "destinationId"
                        : k.substring(0, 1).toLowerCase() + k.substring(1);
                answer.put("firstHotel" + k, partner.optString(key));
            }
        }
        return answer.toString();
    }

    /** The partners whose codes this device validated (the request names no account). */
    private static String downloadHistory() throws Exception {
        return new JSONObject().put("downloadPartnerHistory", new JSONArray(history.values())).toString();
    }

    /** Partners of a destination whose name holds the searched text (body "destinationId", "partnerName"). */
    private static String searchPartners(File data, JSONObject query) throws Exception {
        JSONArray partners = read(new File(data, "partners.json"));
        String text = query.optString("partnerName", "").toLowerCase();
        JSONArray out = new JSONArray();
        for (int i = 0; i < partners.length(); i++) {
            JSONObject p = partners.getJSONObject(i);
            if (p.getString("destinationId").equals(query.optString("destinationId", null))
                    && p.getString("name").toLowerCase().contains(text)) {
                out.put(new JSONObject().put("id", p.getString("hotelId")).put("title", p.getString("name"))
                        .put("imageUrl", p.getString("image")));
            }
        }
        return out.toString();
    }
}
