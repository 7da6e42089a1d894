/*
 * User data back end (stand-in for the data server): keeps the objects apps push to
 * /rest/ds/putdata (journals, comments, votes, trackers...) with their media, answers pulls of
 * /rest/ds/upd from what was pushed and from data/sync.example/ds-objects.json, keeps the general tracks
 * of /rest/datapub/savetracks and the questionnaire answers of /rest/user/nodeAnswers.
 */
package stubserver;

import static stubserver.ReplacementServer.Answer.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserDataRoutes {
    /** Pushed objects (ObjBox JSON) by "type:id". */
    static final Map<String, JSONObject> objects = new LinkedHashMap<>();
    /** Media of pushed objects by transfer file url. */
    static final Map<String, byte[]> media = new LinkedHashMap<>();
    /** Trackers saved by savetracks, in arrival order. */
    static final List<JSONObject> tracks = new ArrayList<>();
    /** Ad click statistics posted by updateAdsClicks, in arrival order. */
    static final List<JSONObject> adClicks = new ArrayList<>();
    /** Questionnaire answers by hotel id, then node id. */
    static final Map<String, Map<String, JSONArray>> nodeAnswers = new LinkedHashMap<>();
    private static long clock;

    private UserDataRoutes() {
    }

    public static void register(ReplacementServer s) {
        for (String host : new String[]{"backend.example", "data-host.example", "sync.example"}) {
            s.route(host, "/rest/ds/putdata", (m, p, b) -> json(() -> putData(utf8(b))));
        }
        for (String host : new String[]{"backend.example", "sync.example", "server.example"}) {
            s.route(host, "/rest/ds/upd", (m, p, b) -> json(() -> update(host, utf8(b), s.dataDir())));
        }
        s.route("data-host.example", "/rest/ds/putdatamultipart", (m, p, b) -> json(() -> putMultipart(b)));
        s.route("backend.example", "/rest/media/pri/", (m, p, b) -> {
            byte[] data;
            synchronized (UserDataRoutes.class) {
                data = media.get(p.substring("/rest/media/pri/".length()));
            }
            return data == null ? ReplacementServer.Answer.text(404, "no media " + p)
                    : new ReplacementServer.Answer(200, "application/octet-stream", data);
        });
        s.route("guide.example", "/rest/datapub/savetracks", (m, p, b) -> json(() -> {
            JSONObject box = new JSONObject(utf8(b));
            synchronized (UserDataRoutes.class) {
                for (JSONObject o : list(box.optJSONArray("objects"))) {
                    JSONObject journal = o.optJSONObject("journal");
                    for (JSONObject t : list(journal == null ? null : journal.optJSONArray("trackersList"))) {
                        tracks.add(t);
                    }
                }
            }
            return "{}";
        }));
        s.route("app-server.example", "/rest/user/nodeAnswers/", (m, p, b) -> json(() -> {
            String[] ids = p.substring("/rest/user/nodeAnswers/".length()).split("[/?]");
            synchronized (UserDataRoutes.class) {
                Map<String, JSONArray> byNode = nodeAnswers.computeIfAbsent(ids[0], k -> new LinkedHashMap<>());
                if ("POST".equals(m) && ids.length > 1) {
                    byNode.put(ids[1], new JSONArray(utf8(b)));
                    return "[]";
                }
                JSONArray nodes = new JSONArray();
                for (Map.Entry<String, JSONArray> e : byNode.entrySet()) {
                    JSONArray answers = new JSONArray();
                    for (JSONObject q : list(e.getValue())) {
                        answers.put(new JSONObject().put("id", q.opt("id")).put("selectedAnswerIds", q.opt("selectedAnswerIds")));
                    }
                    nodes.put(new JSONObject().put("nodeId", e.getKey()).put("nodeAnswers", answers));
                }
                return new JSONObject().put("nodeAnswers", nodes).toString();
            }
        }));
        s.route("app-server.example", "/rest/user/partnerProfile/", (m, p, b) -> json(() -> {
            String hotelId = p.substring("/rest/user/partnerProfile/".length()).split("[/?]")[0];
            synchronized (UserDataRoutes.class) {
                nodeAnswers.computeIfAbsent(hotelId, k -> new LinkedHashMap<>()).put("partnerProfile", new JSONArray(utf8(b)));
            }
            return "[]";
        }));
        registerJournalPages(s);
    }

    /** A journal pushed by the user can be opened on the web: its page key, or rez 0. */
    private static void registerJournalPages(ReplacementServer s) {
        s.route("service.example", "/rest/admin/getgojournal", (m, p, b) -> json(() -> {
            String id = new JSONObject(utf8(b)).optString("id");
            synchronized (UserDataRoutes.class) {
                return objects.containsKey("Journal:" + id)
                        ? new JSONObject().put("rez", "1").put("key", "journal-" + id).toString()
                        : new JSONObject().put("rez", "0").toString();
            }
        }));
        s.route("service.example", "/rest/auth/gopage/journal-", (m, p, b) -> {
            String id = p.substring("/rest/auth/gopage/journal-".length()).split("[/?]")[0];
            JSONObject box;
            synchronized (UserDataRoutes.class) {
                box = objects.get("Journal:" + id);
            }
            JSONObject journal = box == null ? null : box.optJSONObject("journal");
            String title = journal == null ? "" : journal.optString("title", "");
            return box == null ? ReplacementServer.Answer.text(404, "no journal " + id)
                    : new ReplacementServer.Answer(200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        s.route("service.example", "/rest/ads/updateAdsClicks", (m, p, b) -> json(() -> {
            JSONArray events = new JSONArray(utf8(b));
            synchronized (UserDataRoutes.class) {
                adClicks.addAll(list(events));
            }
            return "{}";
        }));
    }


    /**
     * Keeps each pushed object (a "del" removes it) and its media, and answers every object as
     * pushed: type, id, status, cmd "push" and the server's stamp.
     */
    static synchronized String putData(String body) throws Exception {
        JSONObject box = new JSONObject(body);
        JSONObject rq = box.optJSONObject("objRequest");
        String rqCmd = rq == null ? null : rq.optString("cmd", null);
        JSONArray answered = new JSONArray();
        for (JSONObject o : list(box.optJSONArray("objects"))) {
            String type = o.optString("type", "");
            String key = type + ":" + idOf(o);
            String cmd = o.optString("cmd", rqCmd == null ? "push" : rqCmd);
            if ("del".equals(cmd)) {
                objects.remove(key);
            } else {
                keepMedia(o);
                o.put("stamp", ++clock);
                o.put("status", 2);
                objects.put(key, o);
            }
            answered.put(new JSONObject().put("type", type).put("id", idOf(o)).put("status", 2).put("cmd", "push")
                    .put("stamp", clock));
        }
        return new JSONObject().put("dataBox", new JSONObject().put("objects", answered)).toString();
    }

    /**
     * A comment push as multipart/form-data: the part "data" is the DataBox, the part "file" the
     * comment's media, kept under the url of each of the comment's transfer files.
     */
    static synchronized String putMultipart(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        String data = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            if (part.contains("name=\"data\"")) {
                data = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (part.contains("name=\"file\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        JSONObject box = new JSONObject(data);
        for (JSONObject o : list(box.optJSONArray("objects"))) {
            JSONObject comment = o.optJSONObject("comment");
            String kind = comment == null ? "" : comment.optString("type");
            String target = "photo".equals(kind) ? "tablet" : "video".equals(kind) ? "original" : "full";
            if (file != null && (kind.equals("photo") || kind.equals("audio") || kind.equals("video"))) {
                // the server names the media and tells the url in the comment's file
                String url = "c-" + comment.optString("id") + "-" + target;
                media.put(url, file);
                JSONObject tf = new JSONObject().put("url", url).put("size", file.length);
                comment.put(kind, new JSONObject().put("files", new JSONObject().put(target, tf)));
            }
        }
        return putData(text(box));
    }

    /** A pull answers the objects pushed and the host's data file, newer than the request's stamp. */
    static synchronized String update(String host, String body, File dataDir) throws Exception {
        JSONObject in = new JSONObject(body);
        JSONObject rq = in.has("objRequest") ? in.getJSONObject("objRequest") : in;
        if ("push".equals(rq.optString("cmd")) && in.has("objects")) {
            return putData(body);
        }
        long stamp = rq.optLong("stamp", 0);
        JSONArray out = new JSONArray();
        List<JSONObject> all = new ArrayList<>();
        File file = new File(new File(dataDir, "sync.example"), "ds-objects.json");
        if (file.isFile()) {
            all.addAll(list(new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))));
        }
        all.addAll(objects.values());
        List<String> types = requestedTypes(rq);
        for (JSONObject o : all) {
            if (o.optLong("stamp", 0) > stamp && (types.isEmpty() || types.contains(o.optString("type")))) {
                // a journal pushed without trackers is answered with an empty list, which the pull reads
                JSONObject journal = o.optJSONObject("journal");
                if (journal != null && !journal.has("trackersList")) {
                    journal.put("trackersList", new JSONArray());
                }
                out.put(o);
            }
        }
        NoticesAndWifiRoutes.addWifiObjects(rq, out, dataDir);
        return text(new JSONObject().put("dataBox", new JSONObject().put("objRequest", rq).put("objects", out)
                .put("stamp", clock)));
    }

    /** The JSON text of o with each number as posted: org.json alone writes a posted 48.0 as 48. */
    static String text(JSONObject o) throws JSONException {
        String t = new JSONStringer() {
            @Override
            public JSONStringer value(Object v) throws JSONException {
                return super.value(v instanceof Double && (Double) v % 1 == 0 ? "\u0001" + v : v);
            }
        }.array().value(o).endArray().toString();
        return t.substring(1, t.length() - 1).replaceAll("\"\\\\u0001([^\"]*)\"", "$1");
    }

    /** The type names of eq conditions on "type" in the request's groups (any type when none). */
    private static List<String> requestedTypes(JSONObject rq) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject group : list(rq.optJSONArray("groups"))) {
            JSONObject rlist = group.optJSONObject("rlist");
            collectTypes(rlist == null ? null : rlist.optJSONObject("filter"), types);
        }
        return types;
    }

    private static void collectTypes(JSONObject cond, List<String> types) throws Exception {
        if (cond == null) {
            return;
        }
        if ("type".equals(cond.optString("name")) && "eq".equals(cond.optString("type"))) {
            for (int i = 0; cond.optJSONArray("values") != null && i < cond.getJSONArray("values").length(); i++) {
                types.add(cond.getJSONArray("values").getString(i));
            }
        }
        for (JSONObject sub : list(cond.optJSONArray("conds"))) {
            collectTypes(sub, types);
        }
    }

    /** The id of an ObjBox: its own, or that of the journal, comment or payload it carries. */
    private static String idOf(JSONObject o) throws Exception {
        if (o.has("id")) {
            return String.valueOf(o.get("id"));
        }
        for (String field : new String[]{"journal", "comment", "userVotes", "payload"}) {
            JSONObject inner = o.optJSONObject(field);
            if (inner != null && inner.has("id")) {
                return String.valueOf(inner.get("id"));
            }
        }
        return "";
    }

    /** Keeps the bytes of each transfer file of a comment's photo, audio or video under its url. */
    private static void keepMedia(JSONObject o) throws Exception {
        JSONObject comment = o.optJSONObject("comment");
        for (String kind : new String[]{"photo", "audio", "video"}) {
            JSONObject file = comment == null ? null : comment.optJSONObject(kind);
            JSONObject files = file == null ? null : file.optJSONObject("files");
            for (java.util.Iterator<String> it = files == null ? null : files.keys(); it != null && it.hasNext(); ) {
                JSONObject tf = files.getJSONObject(it.next());
                JSONArray data = tf.optJSONArray("data");
                if (data != null && tf.has("url")) {
                    byte[] bytes = new byte[data.length()];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) data.getInt(i);
                    }
                    media.put(tf.getString("url"), bytes);
                    tf.remove("data");
                }
            }
        }
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
