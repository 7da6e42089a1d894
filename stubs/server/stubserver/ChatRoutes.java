/*
 * Chat back end (stand-in for the chat server): keeps the rooms, room members, users
 * and messages that apps post to sendMessages and hands each user, on getMessages, what changed
 * since "from" in the rooms where that user is a member, with the hotels of data/chat/hotels.json
 * and the time of the last message in each hotel's rooms of that user.
 * checkupload and media keep and serve message media.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ChatRoutes {
    private static final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    private static final Map<String, JSONObject> roomUsers = new LinkedHashMap<>();
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, JSONObject> messages = new LinkedHashMap<>();
    private static final Map<String, byte[]> media = new LinkedHashMap<>();
    private static long clock;

    private ChatRoutes() {
    }

    public static void register(ReplacementServer s) {
        for (String host : new String[]{"chat.example", "chat-server.example"}) {
            s.route(host, "/rest/chat/getMessages", (m, p, b) -> ReplacementServer.Answer.json(getMessages(utf8(b), s.dataDir())));
        }
        s.route("api.example", "/rest/chat/sendMessages", (m, p, b) -> ReplacementServer.Answer.json(sendMessages(utf8(b))));
        s.route("api.example", "/rest/chat/checkupload/", (m, p, b) -> {
            String id = p.substring("/rest/chat/checkupload/".length()).split("/")[0];
            synchronized (ChatRoutes.class) {
                return ReplacementServer.Answer.json("{\"result\":" + (messages.containsKey(id) && !media.containsKey(id)) + "}");
            }
        });
        s.route("api.example", "/rest/chat/upload/", (m, p, b) -> {
            String id = p.substring("/rest/chat/upload/".length()).split("[/?]")[0];
            synchronized (ChatRoutes.class) {
                media.put(id, filePart(b));
            }
            return ReplacementServer.Answer.json("{\"result\":true}");
        });
        for (String host : new String[]{"media-server.example", "chat-host.example"}) {
            s.route(host, "/rest/chat/media/", (m, p, b) -> {
                String id = p.substring("/rest/chat/media/".length()).split("[/?]")[0];
                byte[] data;
                synchronized (ChatRoutes.class) {
                    data = media.get(id);
                }
                return data == null ? ReplacementServer.Answer.text(404, "no media " + id)
                        : new ReplacementServer.Answer(200, "application/octet-stream", data);
            });
        }
    }

    /**
     * The bytes of the multipart body's "file" part.
     */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int part = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return java.util.Arrays.copyOfRange(body, start, end);
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static synchronized String sendMessages(String body) throws java.io.IOException {
        try {
            JSONObject payload = new JSONObject(body);
            long now = ++clock;
            keep(payload.optJSONArray("users"), users, "id", null, now);
            keep(payload.optJSONArray("rooms"), rooms, "id", null, now);
            keep(payload.optJSONArray("roomUsers"), roomUsers, "roomId", "userId", now);
            keep(payload.optJSONArray("messages"), messages, "id", null, now);
            return "{}";
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    private static void keep(JSONArray items, Map<String, JSONObject> store, String key, String key2, long now) throws Exception {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("serverTime", now);
            item.put("dateReceived", System.currentTimeMillis());
            store.put(key2 == null ? item.getString(key) : item.getString(key) + "/" + item.getString(key2), item);
        }
    }

    /**
     * The time of the last message posted to the hotel's rooms of which the user is a member; 0 for none.
     */
    private static long lastMessage(String hotelId, java.util.Set<String> myRooms) throws Exception {
        long last = 0;
        for (JSONObject m : messages.values()) {
            JSONObject room = rooms.get(m.getString("roomId"));
            if (room != null && myRooms.contains(room.getString("id")) && hotelId.equals(room.optString("hotelId")) && !m.optBoolean("removed")) {
                last = Math.max(last, m.optLong("dateCreated"));
            }
        }
        return last;
    }

    private static synchronized String getMessages(String body, File dataDir) throws java.io.IOException {
        try {
            JSONObject request = new JSONObject(body);
            long from = request.optLong("from", 0);
            String me = request.optString("me", null);
            JSONObject answer = new JSONObject();
            java.util.Set<String> myRooms = new java.util.HashSet<>();
            for (JSONObject ru : roomUsers.values()) {
                if (ru.getString("userId").equals(me)) {
                    myRooms.add(ru.getString("roomId"));
                }
            }
            JSONArray r = new JSONArray();
            JSONArray ru = new JSONArray();
            JSONArray msg = new JSONArray();
            JSONArray u = new JSONArray();
            java.util.Set<String> people = new java.util.HashSet<>();
            for (JSONObject room : rooms.values()) {
                if (myRooms.contains(room.getString("id")) && room.getLong("serverTime") > from) {
                    r.put(room);
                }
            }
            for (JSONObject member : roomUsers.values()) {
                if (myRooms.contains(member.getString("roomId"))) {
                    people.add(member.getString("userId"));
                    if (member.getLong("serverTime") > from) {
                        ru.put(member);
                    }
                }
            }
            for (JSONObject m : messages.values()) {
                if (myRooms.contains(m.getString("roomId")) && m.getLong("serverTime") > from) {
                    msg.put(m);
                }
            }
            for (JSONObject user : users.values()) {
                if ((people.contains(user.getString("id")) || user.has("adminByHotelId")) && user.getLong("serverTime") > from) {
                    u.put(user);
                }
            }
            JSONArray hotels = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "chat/hotels.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < hotels.length(); i++) {
                hotels.getJSONObject(i).put("lastMessage", lastMessage(hotels.getJSONObject(i).getString("id"), myRooms));
            }
            answer.put("hotels", hotels);
            answer.put("users", u);
            answer.put("rooms", r);
            answer.put("roomUsers", ru);
            answer.put("messages", msg);
            answer.put("date", clock);
            return answer.toString();
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }
}
