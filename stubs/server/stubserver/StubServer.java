/*
 * Stand-in for the app's own HTTP server (portal and account API, normally under
 * https://portal.vendor.example/api/v1/ and https://account.vendor.example/api/v1/). Listens on
 * 127.0.0.1 only. Every reply is the envelope {"status","message","result"}; the token comes as
 * header auth_token, query auth_token or parameter auth.token. Uploaded files are served back
 * under image/get, file/download and media/stream.
 *
 * Command line: java -cp <classes>:<gson.jar> stubserver.StubServer [port] [seed.json]
 * Tests: StubServer server = StubServer.start(0); ... server.getPort(); server.reset(); server.stop();
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

    /** What a handler answers: the envelope's status, message and result. */
    static class Reply {
        final int status;
        final String message;
        final Object result;

        Reply(int status, String message, Object result) {
            this.status = status;
            this.message = message;
            this.result = result;
        }
    }

    static Reply ok(Object result) {
        return new Reply(0, "", result);
    }

    static Reply ok(Object result, String message) {
        return new Reply(0, message, result);
    }

    static Reply fail(String message) {
        return new Reply(-1, message, null);
    }

    /** Ends a handler with status -1 and the message. */
    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message, null, false, false);
        }
    }

    static void failIf(boolean condition, String message) {
        if (condition)
            throw new Failure(message);
    }

    static <T> T need(T value, String message) {
        failIf(value == null, message);
        return value;
    }

    /** One call: the request, the signed-in user (null on the open endpoints) and the store. */
    static class Ctx {
        final Request r;
        final Store.User me;
        final Store s;
        final Views v;

        Ctx(Request r, Store.User me, Store s) {
            this.r = r;
            this.me = me;
            this.s = s;
            this.v = new Views(s, me, r.base);
        }
    }

    interface Handler {
        Reply handle(Ctx c);
    }

    /** Reachable without a token. */
    static final Set<String> OPEN = Set.of("auth/gettoken", "user/resetPassword", "global/checkVersion");
    /** The calls that answer the agreement, password and profile demands never carry them. */
    static final Set<String> NO_DEMANDS = Set.of("agreement/add", "user/updateForceChangePassword", "user/changePassword",
            "user/checkForceChangePassword", "amoozesh/profileFields", "user/profileInfo", "user/cities", "media/upload",
            "global/registerPushNotificationId", "message/unread", "group/countInvitation");

    private final HttpServer http;
    private final Path seedFile;
    private volatile Store store;
    private final Handlers handlers = new Handlers();

    private StubServer(int port, Path seedFile) throws IOException {
        this.seedFile = seedFile;
        this.store = Store.load(seedFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, findSeed());
    }

    public static StubServer start(int port, Path seedFile) throws IOException {
        return new StubServer(port, seedFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL of the API, e.g. http://127.0.0.1:PORT/api/ (the client adds "v1/..."). */
    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: forget every change and load the seed file again. */
    public synchronized void reset() {
        try {
            store = Store.load(seedFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: what the server sent by e-mail or SMS so far. */
    public synchronized List<String> getOutbox() {
        return new ArrayList<>(store.outbox);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub server listening on " + server.getApiUrl());
    }

    /**
     * stubs/server/seed.json, looked for from the system property stubserver.seed, then upwards
     * from the working directory and from where the classes were loaded.
     */
    static Path findSeed() {
        String property = System.getProperty("stubserver.seed");
        if (property != null)
            return Paths.get(property);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        for (Path start : starts)
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path candidate = dir.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(candidate))
                    return candidate;
            }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dstubserver.seed=PATH");
    }

    // ---------------------------------------------------------------- request handling

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            Handlers.FileReply file;
            synchronized (this) {
                file = handlers.file(store, r);
            }
            if (file != null) {
                send(ex, 200, file.type(), file.data());
                return;
            }
            Handler h = handlers.routes.get(r.path);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", envelope(new Reply(-1, "Unknown method " + r.path, null)));
                return;
            }
            Reply reply;
            synchronized (this) {
                reply = call(r, h);
            }
            send(ex, 200, "application/json; charset=utf-8", envelope(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(new Reply(-1, "Server error: " + e, null)));
        } finally {
            ex.close();
        }
    }

    private Reply call(Request r, Handler h) {
        Store s = store;
        Store.User me = null;
        if (!OPEN.contains(r.path)) {
            List<String> tokens = r.tokens();
            if (tokens.isEmpty())
                return new Reply(-21, "Token is missing.", null);
            for (String t : tokens)
                if (s.tokens.containsKey(t)) {
                    me = s.users.get(s.tokens.get(t));
                    break;
                }
            if (me == null)
                return new Reply(-20, "Token is invalid or has expired.", null);
            if (me.banned)
                return new Reply(-23, "This account is suspended.", null);
        }
        Ctx c = new Ctx(r, me, s);
        Reply reply;
        try {
            reply = h.handle(c);
        } catch (Failure f) {
            return fail(f.getMessage());
        } catch (NumberFormatException e) {
            return fail("A number was expected: " + e.getMessage());
        }
        if (reply.status == 0 && me != null && !NO_DEMANDS.contains(r.path)) {
            if (!me.agreementAccepted)
                return new Reply(31, "Please read and accept the terms of use.", reply.result);
            if (me.mustChangePassword)
                return new Reply(32, "Please change your password.", reply.result);
            if (handlers.profileIncomplete(s, me))
                return new Reply(33, "Please complete your profile.", reply.result);
        }
        return reply;
    }

    private static byte[] envelope(Reply reply) {
        JsonObject o = new JsonObject();
        o.addProperty("status", reply.status);
        o.addProperty("message", reply.message == null ? "" : reply.message);
        JsonElement result = Views.json(reply.result);
        o.add("result", result);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
