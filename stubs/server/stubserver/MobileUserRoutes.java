package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Endpoints of the intro, portal and web screens: the mobile user's back-office session.
 * The terms texts and the services list are data files; the destinations list is AccountRoutes'.
 */
public final class MobileUserRoutes {

    private MobileUserRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("server.example", "/rest/userpublic/mobuserinfo", (method, path, body) -> mobileUser(s, body));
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
