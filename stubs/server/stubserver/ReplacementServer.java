/*
 * Replacement server: stands in for the app's back-end hosts (api.example, service.example, ...), which
 * can't be had here. stubs/hosts points those names at 127.0.0.1; this server answers HTTPS on 443 and
 * HTTP on 80 with its own certificate (server.p12; trust.p12 is the JVM's trust store).
 * GET answers a file under data/<host>/<path> where one exists; each back end's endpoints are registered by
 * a class stubserver.*Routes with a static register(ReplacementServer); those keep what is posted and
 * answer from it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

    /** Answers one request: method, path with query, request body. Returns null to fall through. */
    public interface Handler {
        Answer handle(String method, String pathAndQuery, byte[] body) throws Exception;
    }

    /** Makes a route's JSON answer from its request. */
    public interface Body {
        String get() throws Exception;
    }

    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** Answers the body's JSON; a malformed request becomes an IOException (status 500). */
        public static Answer json(Body body) throws IOException {
            try {
                return json(body.get());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        public static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final String STARTED = "stubserver.started";
    private static final String HANDLER = "stubserver.handler";
    private static ReplacementServer instance;
    /** The port lock, held for the JVM's life (a system property, as a sandbox's copy of this class may be dropped): another JVM on this machine waits for the ports. */
    private static final String PORT_LOCK = "stubserver.portlock";

    private final List<Route> routes = new ArrayList<>();
    private final File dataDir;
    /** The TLS context of the HTTPS port, for back ends that open a port of their own (CallSignaling). */
    public SSLContext ssl;

    private ReplacementServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Registers a handler for requests to host whose path starts with prefix (host "*" for any). */
    public synchronized void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    public File dataDir() {
        return dataDir;
    }

    /**
     * Starts the server once per JVM (the flag is a system property, so that each Robolectric sandbox's copy
     * of this class sees it). Another JVM on this machine holding the ports is waited for. Each sandbox has
     * its own copy of the routes and of what they keep: the server answers with the copy of the sandbox
     * that called this last, so that a test reads what its requests posted whichever test started it.
     */
    public static synchronized ReplacementServer start() {
        System.getProperties().put(HANDLER, (HttpHandler) ReplacementServer::dispatch);
        if (instance != null) {
            return instance;
        }
        File base = new File(System.getProperty("stubserver.dir", "stubs/server"));
        ReplacementServer server = new ReplacementServer(new File(base, "data"));
        AppUpdateRoutes.register(server);
        MobileUserRoutes.register(server);
        PaidContentRoutes.register(server);
        RoutingRoutes.register(server);
        UserDataRoutes.register(server);
        NoticesAndWifiRoutes.register(server);
        AccountRoutes.register(server);
        WeatherRoutes.register(server);
        HealthRoutes.register(server);
        ChatRoutes.register(server);
        CallRoutes.register(server);
        instance = server;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(base, "server.p12"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server.ssl = ssl;
            if (System.getProperty(STARTED) != null) {
                return server;
            }
            System.getProperties().put(PORT_LOCK, new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "stubserver.lock"), "rw")
                    .getChannel().lock());
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            for (HttpServer s : new HttpServer[] {https, http}) {
                s.createContext("/", ex -> ((HttpHandler) System.getProperties().get(HANDLER)).handle(ex));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "replacement-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
        return server;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        ReplacementServer server = instance;
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        // a compressed database (.sqlitez) is the answer for its .sqlite, sent gzipped
        boolean packed = path.endsWith(".sqlitez");
        path = packed ? path.substring(0, path.length() - 1) : path;
        String query = ex.getRequestURI().getRawQuery();
        String pathAndQuery = query == null ? path : path + "?" + query;
        byte[] body = ex.getRequestBody().readAllBytes();
        Answer answer = null;
        try {
            List<Route> snapshot;
            synchronized (server) {
                snapshot = new ArrayList<>(server.routes);
            }
            for (Route r : snapshot) {
                if ((r.host.equals("*") || r.host.equals(host)) && path.startsWith(r.prefix)) {
                    answer = r.handler.handle(ex.getRequestMethod(), pathAndQuery, body);
                    if (answer != null) {
                        break;
                    }
                }
            }
            if (answer == null) {
                answer = server.file(host, path);
            }
        } catch (Exception e) {
            answer = Answer.text(500, String.valueOf(e));
        }
        if (answer == null) {
            answer = Answer.text(404, "not found: " + host + path);
        }
        if (packed && answer.status == 200) {
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
                out.write(answer.body);
            }
            answer = new Answer(200, answer.contentType, gzipped.toByteArray());
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer file(String host, String path) throws IOException {
        File f = new File(new File(dataDir, host), path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return null;
        }
        String name = f.getName();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".xml") ? "application/xml; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : "application/octet-stream";
        return new Answer(200, type, Files.readAllBytes(f.toPath()));
    }
}
