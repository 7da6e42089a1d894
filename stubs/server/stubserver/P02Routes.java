package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Endpoints of the intro, portal and web screens (part P02): the destinations list and the mobile
 * user's back-office session. The terms texts and the services list are data files.
 */
public final class P02Routes {

    private P02Routes() {
    }

    public static void register(ReplacementServer s) {
        s.route("service.example", "/rest/datapub/mobdestinations/", (method, path, body) -> destinations(s, path, body));
        s.route("server.example", "/rest/userpublic/mobuserinfo", (method, path, body) -> mobileUser(s, body));
    }

    /** The destinations in the asked language (English when there is none), narrowed to the asked ids and to the active ones. */
    private static ReplacementServer.Answer destinations(ReplacementServer s, String path, byte[] body) throws IOException {
        String lang = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(s.dataDir(), "service.example/destinations_" + lang + ".json");
        if (!file.isFile())
            file = new File(s.dataDir(), "service.example/destinations_en.json");
        JsonObject all = JsonParser.parseString(read(file)).getAsJsonObject();
        JsonObject request = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> ids = new HashSet<>();
        if (request.has("withDestinationIds"))
            for (JsonElement id : request.getAsJsonArray("withDestinationIds"))
                ids.add(id.getAsString());
        boolean activeOnly = request.has("getActive") && "true".equals(request.get("getActive").getAsString());
        JsonArray list = new JsonArray();
        for (JsonElement e : all.getAsJsonArray("list")) {
            JsonObject city = e.getAsJsonObject();
            if (!ids.isEmpty() && !ids.contains(city.get("id").getAsString()))
                continue;
            if (activeOnly && !(city.has("active") && city.get("active").getAsBoolean()))
                continue;
            list.add(city);
        }
        all.add("list", list);
        return ReplacementServer.Answer.json(all.toString());
    }

    /** The stored user with the posted id; an unknown user gets an empty answer (no session). */
    private static ReplacementServer.Answer mobileUser(ReplacementServer s, byte[] body) throws IOException {
        String userId = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("mobUserId").getAsString();
        for (JsonElement e : JsonParser.parseString(read(new File(s.dataDir(), "server.example/mobile-users.json"))).getAsJsonObject().getAsJsonArray("users")) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString()))
                return ReplacementServer.Answer.json(e.toString());
        }
        return ReplacementServer.Answer.json("{}");
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
