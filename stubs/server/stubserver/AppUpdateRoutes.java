/*
 * App-update status (stand-in for the back end's release list): GET
 * androidUpdateStatus/<package>_<installed code> answers the highest version code released for that
 * package, and the installed code itself while none is higher. A release is put (PUT) or withdrawn
 * (DELETE) on the same path with its own code.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public final class AppUpdateRoutes {
    private static final String PREFIX = "/rest/site/androidUpdateStatus/";
    private static final Map<String, TreeSet<Integer>> releases = new HashMap<>();

    private AppUpdateRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("api.example", PREFIX, (method, path, body) -> updateStatus(method, path.substring(PREFIX.length())));
    }

    private static synchronized ReplacementServer.Answer updateStatus(String method, String key) {
        int cut = key.lastIndexOf('_');
        String app = key.substring(0, cut);
        int code = Integer.parseInt(key.substring(cut + 1));
        TreeSet<Integer> codes = releases.computeIfAbsent(app, k -> new TreeSet<>());
        if (method.equals("PUT")) {
            codes.add(code);
        } else if (method.equals("DELETE")) {
            codes.remove(code);
        } else if (!codes.isEmpty()) {
            code = Math.max(code, codes.last());
        }
        return ReplacementServer.Answer.json("{\"latestversion\": \"" + code + "\"}");
    }
}
