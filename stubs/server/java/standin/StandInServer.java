// Stand-in for the app's back end (stubs/server): the real server can't be had, so this small
// program answers the endpoints the app calls, on a loopback port, with its state in memory seeded
// from stubs/server/seed.json. Start: stubs/server/run.sh PORT, or StandInServer.start(port) in a test.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class StandInServer {
    /** An endpoint: answers a JSON object (a Map) or an HTML page (a String). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A failure answer, {"error": text, "flag": flag}, sent with HTTP 200. */
    public static class Fail extends RuntimeException {
        public final int flag;

        public Fail(String error, int flag) {
            super(error);
            this.flag = flag;
        }
    }

    // Flags of this server's answers.
    public static final int OK = 200, BAD_INPUT = 100, INVALID_TOKEN = 101, WRONG_CREDENTIALS = 102,
            NOT_ALLOWED = 103, NOT_FOUND = 104, UPDATE_NEEDED = 105;

    private final HttpServer http;
    private final State state;

    private StandInServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
    }

    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer s = new StandInServer(http, State.load(seedFile()));
        LoginEndpoints.register(s);
        RideEndpoints.register(s);
        ScheduleEndpoints.register(s);
        EarningsEndpoints.register(s);
        AccountEndpoints.register(s);
        PreRegEndpoints.register(s);
        AlertEndpoints.register(s);
        s.handle("/uploads/", r -> s.state.uploads.get(r.path.substring("/uploads/".length())));
        http.start();
        return s;
    }

    /** seed.json beside this program: from the working directory (the project) or the system property standin.seed. */
    private static Path seedFile() {
        String p = System.getProperty("standin.seed");
        if (p != null) return Paths.get(p);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path f = dir.resolve("stubs/server/seed.json");
            if (Files.exists(f)) return f;
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    /** The driver the request's access_token belongs to, or a flag-101 failure. */
    public State.Driver driver(Req r) {
        Integer id = state.tokens.get(r.text("access_token"));
        if (id == null || !state.drivers.containsKey(id)) throw new Fail("Invalid access token", INVALID_TOKEN);
        return state.drivers.get(id);
    }

    /** A success answer: flag 200 and a "log" message, plus the given keys. */
    public static Map<String, Object> ok(String log, Object... kv) {
        Map<String, Object> m = Json.obj("flag", OK, "log", log);
        m.putAll(Json.obj(kv));
        return m;
    }

    public static void require(Req r, String... names) {
        for (String n : names) {
            if (r.blank(n)) throw new Fail("Missing " + n.replace('_', ' '), BAD_INPUT);
        }
    }

    void handle(String path, Handler h) {
        http.createContext(path, ex -> serve(ex, path.endsWith("/") || ex.getRequestURI().getPath().equals(path) ? h : r -> null));
    }

    private void serve(HttpExchange ex, Handler h) throws IOException {
        Object answer;
        int status = 200;
        try {
            Req r = new Req(ex);
            synchronized (state) {
                answer = h.handle(r);
            }
            if (answer == null) {
                status = 404;
                answer = "Not found";
            }
        } catch (Fail f) {
            answer = Json.obj("error", f.getMessage(), "flag", f.flag);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Json.obj("error", "Server error: " + e, "flag", 500);
        }
        byte[] body;
        String type;
        if (answer instanceof Map) {
            body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "application/octet-stream";
        } else {
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        String shown = answer instanceof Map ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes";
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + (shown.length() > 200 ? shown.substring(0, 200) + "..." : shown));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] a) throws IOException {
        StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("Stand-in server at " + s.url());
        for (String id : s.state.requests.keySet()) {
            System.out.println("Push for request " + id + ": " + s.state.requestPush(id));
        }
    }
}
