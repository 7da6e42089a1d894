package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Endpoints of the paid content pages: purchase registration, purchase keys, the site
 * log and the geocoding search.
 */
public final class PaidContentRoutes {
    /** Registered purchases: purchase token to product id. */
    public static final Map<String, String> purchases = new ConcurrentHashMap<>();
    /** Bodies posted to the site log. */
    public static final List<String> siteLogs = new CopyOnWriteArrayList<>();

    private PaidContentRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("myguide.city", "/rest/payment/registerpurchase", (method, path, body) -> registerPurchase(body));
        s.route("app-one.example", "/rest/payment/purchasekey", (method, path, body) -> purchaseKey(s, body));
        s.route("api.example", "/rest/site/anylog", (method, path, body) -> {
            siteLogs.add(new String(body, StandardCharsets.UTF_8));
            return ReplacementServer.Answer.text(200, "logged");
        });
        s.route("nominatim.openstreetmap.org", "/search.php", (method, path, body) -> search(s, path));
    }

    /** Keeps each posted purchase; an entry without product or token refuses the whole request. */
    private static ReplacementServer.Answer registerPurchase(byte[] body) {
        JsonArray entries = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("productId") || !o.has("purchaseToken") || o.get("purchaseToken").getAsString().isEmpty())
                return ReplacementServer.Answer.text(400, "productId and purchaseToken are required");
        }
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            purchases.put(o.get("purchaseToken").getAsString(), o.get("productId").getAsString());
        }
        return ReplacementServer.Answer.text(200, "registered");
    }

    /** The node's (or the subscription's) key pair, only once a purchase of its product was registered. */
    private static ReplacementServer.Answer purchaseKey(ReplacementServer s, byte[] body) throws IOException {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject keys = JsonParser.parseString(read(new File(s.dataDir(), "app-one.example/purchase-keys.json"))).getAsJsonObject();
        JsonObject entry;
        boolean bought;
        if (request.has("nodeId")) {
            entry = keys.getAsJsonObject("nodes").getAsJsonObject(request.get("nodeId").getAsString());
            bought = entry != null && purchases.containsValue(entry.get("productId").getAsString());
        } else {
            entry = keys.getAsJsonObject("subscription");
            bought = false;
            for (JsonElement id : entry.getAsJsonArray("productIds"))
                bought |= purchases.containsValue(id.getAsString());
        }
        if (!bought)
            return ReplacementServer.Answer.text(403, "no registered purchase");
        JsonObject answer = new JsonObject();
        answer.add("keyPub", entry.get("keyPub"));
        answer.add("key", entry.get("key"));
        return ReplacementServer.Answer.json(answer.toString());
    }

    /** Addresses whose name holds every word of the query, at most limit of them. */
    private static ReplacementServer.Answer search(ReplacementServer s, String path) throws IOException {
        String query = "";
        int limit = 10;
        // Only q and limit are read. Nominatim also honours other parameters such as format, but
        // this stub ignores them and always answers a JSON array.
        for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals("q")) query = URLDecoder.decode(kv[1], "UTF-8").toLowerCase(Locale.ROOT);
            if (kv[0].equals("limit")) limit = Integer.parseInt(kv[1]);
        }
        JsonArray found = new JsonArray();
        // Unlike Nominatim, which geocodes the query and ranks its matches, this stub scans a
        // fixed address file in file order and keeps each entry whose lower-cased display name
        // contains every query word, up to limit entries.
        for (JsonElement e : JsonParser.parseString(read(new File(s.dataDir(), "nominatim.openstreetmap.org/addresses.json"))).getAsJsonArray()) {
            String name = e.getAsJsonObject().get("display_name").getAsString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : query.split("[+ ]+"))
                all &= word.isEmpty() || name.contains(word);
            if (all && found.size() < limit) found.add(e);
        }
        return ReplacementServer.Answer.json(found.toString());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
