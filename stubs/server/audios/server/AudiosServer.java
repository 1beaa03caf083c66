/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the paths the app calls, from the data files under stubs/server/data and from what it is
 * sent. It prints one line for each request.
 */
package audios.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudiosServer {

    /** The base path of the app's server URL. */
    public static final String BASE_PATH = "/audios-server/";
    /** Free builds may hold this many downloaded or downloading tracks. */
    public static final int FREE_DOWNLOADS = 3;

    private static final Pattern UPDATE = Pattern.compile("audios/file/update/(\\d+)");
    private static final Pattern UPDATE_FEEDBACK = Pattern.compile("audios/file/update/(\\d+)/feedback");
    private static final Pattern DOWNLOAD_REQUEST = Pattern.compile("audios/download/request/(\\d+)");
    private static final Pattern STATS = Pattern.compile("audios/tracks/(plays|likes|downloads)/(\\d+)");

    private final HttpServer server;
    private final Path data;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> updateFeedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public AudiosServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    /** Starts a server on a free port with the data under stubs/server/data. */
    public static AudiosServer start() throws IOException {
        AudiosServer server = new AudiosServer(Paths.get("stubs", "server", "data"));
        server.server.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times the app counted a play, like or download of a track. */
    public synchronized int count(String stat, long trackId) {
        Integer count = counts.get(stat + "/" + trackId);
        return count == null ? 0 : count;
    }

    /** The requests received, each as its method and path, such as "GET audios/ads". */
    public List<String> requests() {
        return requests;
    }

    /** The feedback forms received, each the JSON text the app sent. */
    public List<String> feedback() {
        return feedback;
    }

    /** The update results the app reported, each with its update number, lastUpdate and message. */
    public List<Map<String, String>> updateFeedback() {
        return updateFeedback;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String method = exchange.getRequestMethod();
        Map<String, String> form = form(exchange);
        requests.add(method + " " + path);
        int status = 200;
        String answer;
        String note = "";
        Matcher m;
        if (method.equals("GET") && path.equals("audios/ads")) {
            answer = read(data.resolve("ads.json"));
        } else if (method.equals("POST") && path.equals("audios/feedback") && form.containsKey("feedback")) {
            feedback.add(form.get("feedback"));
            note = "stored " + form.get("feedback");
            answer = "stored";
        } else if (method.equals("GET") && (m = UPDATE.matcher(path)).matches()) {
            answer = update(Integer.parseInt(m.group(1)));
        } else if (method.equals("POST") && (m = UPDATE_FEEDBACK.matcher(path)).matches()) {
            form.put("update", m.group(1));
            updateFeedback.add(form);
            note = "stored " + form;
            answer = "stored";
        } else if (method.equals("GET") && (m = DOWNLOAD_REQUEST.matcher(path)).matches()) {
            answer = String.valueOf(Integer.parseInt(m.group(1)) < FREE_DOWNLOADS);
        } else if (method.equals("POST") && (m = STATS.matcher(path)).matches()) {
            String key = m.group(1) + "/" + m.group(2);
            synchronized (this) {
                counts.put(key, count(m.group(1), Long.parseLong(m.group(2))) + 1);
                note = "counted " + key + " = " + counts.get(key);
            }
            answer = "counted";
        } else {
            status = 404;
            answer = "not found";
        }
        System.out.println("server: " + method + " " + path + (note.isEmpty() ? "" : " " + note) + " -> " + status + " " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Update n's SQL, or an empty one when there is no update n; lastUpdate is the newest held. */
    private String update(int n) throws IOException {
        Path file = data.resolve("updates").resolve(n + ".sql");
        int last = 0;
        while (Files.exists(data.resolve("updates").resolve((last + 1) + ".sql"))) {
            last++;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("sql", Files.exists(file) ? read(file) : "");
        answer.put("lastUpdate", last);
        return new Gson().toJson(answer);
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
