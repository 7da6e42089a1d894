package com.cyrotia.utils.hotels;

import android.util.Log;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesActivity;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.AddressContainer;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.task.CommentSyncTask;

/**
 * All REST calls of the hotel, guide and chat screens. Bodies are JSON (UTF-8); the token set by
 * setToken goes with every request as "Authorization: Bearer &lt;token&gt;".
 * A payload that is a String is sent as it is, any other payload as its Gson JSON.
 */
public final class HttpRequestHelper {

    private static final String TAG = "HttpRequestHelper";
    private static final int TIMEOUT = 30000;
    private static final Gson GSON = new Gson();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static volatile String token;

    private HttpRequestHelper() {
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    /** POST of the payload; the answer parsed into responseClass. */
    public static <T> ResponseHolder<T> sendHttpRequest(String url, Object payload, Class<T> responseClass) {
        return sendHttpRequest(url, payload, responseClass, true);
    }

    /**
     * POST when post is set or the payload is not empty, else GET. Returns null when the server
     * can't be reached.
     */
    public static <T> ResponseHolder<T> sendHttpRequest(String url, Object payload, Class<T> responseClass, boolean post) {
        String body = toJson(payload);
        boolean usePost = post || !body.isEmpty();
        try {
            HttpURLConnection con = open(url, usePost ? "POST" : "GET");
            if (usePost) {
                writeBody(con, body);
            }
            return toHolder(con, responseClass);
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        }
    }

    public static <T> ResponseHolder<T> sendHttpRequest2(String url, Object payload, Class<T> responseClass, boolean post) {
        return sendHttpRequest(url, payload, responseClass, post);
    }

    public static <T> ResponseHolder<T> sendHttpRequestForContact(String url, Object payload, Class<T> responseClass, boolean post) {
        return sendHttpRequest(url, payload, responseClass, post);
    }

    /** The destinations query (a JSON text) posted to mobdestinations. */
    public static ResponseHolder<CitiesContainer> sendHttpRequestForCities(String url, String query) {
        return sendHttpRequest(url, query, CitiesContainer.class, true);
    }

    /** GET of a geocoding search; its JSON array becomes the container's list. */
    public static ResponseHolder<AddressContainer> sendHttpRequestFoAddresses(String url) {
        try {
            HttpURLConnection con = open(url, "GET");
            ResponseHolder<AddressContainer> holder = new ResponseHolder<>();
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                holder.setResponseCode(String.valueOf(code));
                return holder;
            }
            String text = read(con.getInputStream()).trim();
            if (text.startsWith("[")) {
                text = "{\"list\":" + text + "}";
            }
            holder.setResponse(GSON.fromJson(text, AddressContainer.class));
            return holder;
        } catch (Exception e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        }
    }

    /** POST of the payload; the answer's status and JSON object. Null when the server can't be reached. */
    public static ResponseData sendPostRequest(String url, Object payload) {
        try {
            HttpURLConnection con = open(url, "POST");
            writeBody(con, toJson(payload));
            return toData(con);
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        }
    }

    public static ResponseData sendGetRequest(String url) {
        try {
            return toData(open(url, "GET"));
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        }
    }

    /** A GET run on a thread of its own, so the caller may be the main thread; waits for it. */
    public static ResponseData sendGetRequestInOwnThread(final String url) {
        final AtomicReference<ResponseData> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(sendGetRequest(url)), "HttpGet");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result.get();
    }

    /** GET of a chat upload check; the answer's text, e.g. {"result":true}. */
    public static String checkEntryWasUploadedRequest(String url) throws IOException {
        HttpURLConnection con = open(url, "GET");
        int code = con.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("Response code " + code + " from " + url);
        }
        return read(con.getInputStream());
    }

    /**
     * POST of an object too large to hold twice in memory: its JSON is written to a temporary
     * file first and streamed from there.
     */
    public static ResponseData sendPostRequestWithLargeObjectViaFile(String url, Object payload) {
        File tmp = null;
        try {
            tmp = File.createTempFile("post", ".json");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                GSON.toJson(payload, writer);
            }
            HttpURLConnection con = open(url, "POST");
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(tmp.length());
            try (OutputStream out = con.getOutputStream(); InputStream in = new FileInputStream(tmp)) {
                copy(in, out);
            }
            return toData(con);
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /**
     * A comment push with its media: the DataBox as the part "data", the comment's file from
     * CommentSyncTask.COMMENTS_DIR as the part "file" (key-tablet.jpg for a photo, key.mp4 for audio
     * and video). Null when the file is missing or the push fails.
     */
    public static ResponseData sendPostRequestWithMultipart(DataBox box, String key) {
        Comment comment = box.getObjects().get(0).getComment();
        String name = comment != null && comment.getType() == Comment.TYPE.photo ? key + "-tablet.jpg" : key + ".mp4";
        return sendMultipart("https://data-host.example/rest/ds/putdatamultipart", box, new File(CommentSyncTask.COMMENTS_DIR, name), name);
    }

    /**
     * Uploads a chat entry's media file (CHAT_DIRECTORY/content) sealed with its room's public key,
     * as the room is end-to-end encrypted. The answer's text, or null on failure.
     */
    public static String sendPostRequestWithMultipart(ChatEntry entry) throws IOException {
        File plain = new File(ChatMessagesActivity.CHAT_DIRECTORY, entry.content);
        byte[] bytes = java.nio.file.Files.readAllBytes(plain.toPath());
        byte[] roomKey = android.util.Base64.decode(ChatDB.getInstance().getChatRoomById(entry.roomId).imageUrl, android.util.Base64.NO_WRAP);
        byte[] sealed = new byte[bytes.length + com.goterl.lazysodium.interfaces.Box.SEALBYTES];
        if (!AGApplication.lazySodium.cryptoBoxSeal(sealed, bytes, bytes.length, roomKey)) {
            return null;
        }
        File tmp = File.createTempFile("chat", ".sealed");
        try {
            java.nio.file.Files.write(tmp.toPath(), sealed);
            return uploadChatMedia(entry, tmp);
        } finally {
            tmp.delete();
        }
    }

    /**
     * Uploads a chat entry's media file as it is (rooms without encryption).
     */
    public static String sendPostRequestWithMultipartAsIs(ChatEntry entry) {
        return uploadChatMedia(entry, new File(ChatMessagesActivity.CHAT_DIRECTORY, entry.content));
    }

    private static String uploadChatMedia(ChatEntry entry, File file) {
        java.util.HashMap<String, String> data = new java.util.HashMap<>();
        data.put("id", entry.id);
        data.put("roomId", entry.roomId);
        data.put("type", entry.type);
        ResponseData answer = sendMultipart("https://api.example/rest/chat/upload/" + entry.id, data, file, entry.content);
        return answer == null ? null : String.valueOf(answer.getBody());
    }

    /**
     * multipart/form-data POST: the part "data" holds the payload's JSON, the part "file" the
     * file. Null when the file is missing or the server answers other than 200.
     */
    static ResponseData sendMultipart(String url, Object payload, File file, String fileName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String boundary = "----" + UUID.randomUUID();
        try {
            HttpURLConnection con = open(url, "POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            con.setDoOutput(true);
            con.setChunkedStreamingMode(0);
            try (OutputStream out = con.getOutputStream(); InputStream in = new FileInputStream(file)) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n"
                        + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + toJson(payload) + "\r\n"
                        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                copy(in, out);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            ResponseData data = toData(con);
            return data.getCode() == HttpURLConnection.HTTP_OK ? data : null;
        } catch (IOException e) {
            Log.e(TAG, "Multipart request to " + url + " failed", e);
            return null;
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        con.setRequestProperty("Accept", "application/json");
        String t = token;
        if (t != null) {
            con.setRequestProperty("Authorization", "Bearer " + t);
        }
        return con;
    }

    private static String toJson(Object payload) {
        if (payload == null) {
            return "";
        }
        return payload instanceof CharSequence ? payload.toString() : GSON.toJson(payload);
    }

    private static void writeBody(HttpURLConnection con, String body) throws IOException {
        con.setDoOutput(true);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        con.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = con.getOutputStream()) {
            out.write(bytes);
        }
    }

    private static <T> ResponseHolder<T> toHolder(HttpURLConnection con, Class<T> responseClass) throws IOException {
        ResponseHolder<T> holder = new ResponseHolder<>();
        int code = con.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            holder.setResponseCode(String.valueOf(code));
            return holder;
        }
        String text = read(con.getInputStream());
        if (text.trim().isEmpty()) {
            // an empty answer: taken, with nothing to read (neither response nor code)
            return holder;
        }
        try {
            holder.setResponse(GSON.fromJson(text, responseClass));
        } catch (RuntimeException e) {
            Log.e(TAG, "Unreadable answer", e);
        }
        if (holder.getResponse() == null) {
            holder.setResponseCode("");
        }
        return holder;
    }

    private static ResponseData toData(HttpURLConnection con) throws IOException {
        ResponseData data = new ResponseData();
        int code = con.getResponseCode();
        data.setCode(code);
        InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
        String text = in == null ? "" : read(in).trim();
        if (text.startsWith("{")) {
            data.setBody(MAPPER.readValue(text, new TypeReference<Map<String, Object>>() { }));
        }
        return data;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            copy(input, out);
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
