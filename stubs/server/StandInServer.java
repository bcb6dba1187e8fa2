/*
 * Stand-in for the app's server: every host that the code names (the *.example hosts and the fixed
 * IP), which can't be had here. A small HTTP server on 127.0.0.1 that answers GET/POST to
 * /HOST/PATH with what was put there for it, and keeps each request that arrives.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app reaches it through the setting -Delnoren.server=http://127.0.0.1:PORT, which turns
 * https://HOST/PATH?Q into http://127.0.0.1:PORT/HOST/PATH?Q.
 * <ul>
 * <li>Answers: the file DATA/HOST/PATH of the data folder (DATA/HOST/PATH/index.json for a
 * folder), or what was put for HOST/PATH with {@link #put} or {@code PUT /_data/HOST/PATH}. The
 * query is not part of the key. Nothing put: 404 with an empty body; it invents nothing.</li>
 * <li>Records: each other request, with its method, host, path, query, content type, body, form
 * fields and uploaded files (saved under DATA/_uploads). {@code GET /_requests} lists them as
 * JSON, {@link #requests()} in Java.</li>
 * </ul>
 * Run alone: {@code java stubs/server/StandInServer.java [PORT] [DATA]}.
 */
public class StandInServer {

    /** One request as it arrived. */
    public static class Recorded {
        public String method;
        public String host;
        public String path;
        public String query;
        public String contentType;
        public String body;
        public Map<String, String> fields = new LinkedHashMap<>();
        /** Form field name of each uploaded file, to where it was saved. */
        public Map<String, String> files = new LinkedHashMap<>();
    }

    private final File data;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    /** A server answering from the folder data, which may be null for answers put only. */
    public StandInServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 1 ? new File(args[1]) : null);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in server at " + server.url() + "; start the app with -Delnoren.server=" + server.url());
    }

    /** Starts on 127.0.0.1 and port, 0 for any free one. */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give the app as its server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Answers requests to hostAndPath ("note.example/note/detail") with json. */
    public void put(String hostAndPath, String json) {
        answers.put(trim(hostAndPath), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests that arrived so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request to HOST/PATH, or null: work that an earlier test left running may call here too. */
    public Recorded request(String hostAndPath) {
        Recorded last = null;
        for (Recorded request : requests()) {
            if ((request.host + "/" + request.path).equals(hostAndPath)) {
                last = request;
            }
        }
        return last;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = trim(exchange.getRequestURI().getPath());
        byte[] body = read(exchange.getRequestBody());
        byte[] answer;
        if (path.equals("_requests")) {
            answer = listing().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("_data/") && exchange.getRequestMethod().equals("PUT")) {
            answers.put(path.substring("_data/".length()), body);
            answer = new byte[0];
        } else {
            record(exchange, path, body);
            answer = answer(path);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    /** The requests as a JSON array. */
    private String listing() {
        StringBuilder json = new StringBuilder("[");
        for (Recorded request : requests()) {
            json.append(json.length() > 1 ? ",\n" : "\n").append("{\"method\":").append(quote(request.method))
                    .append(",\"host\":").append(quote(request.host)).append(",\"path\":").append(quote(request.path))
                    .append(",\"query\":").append(quote(request.query)).append(",\"contentType\":").append(quote(request.contentType))
                    .append(",\"body\":").append(quote(request.body)).append(",\"fields\":").append(object(request.fields))
                    .append(",\"files\":").append(object(request.files)).append('}');
        }
        return json.append("\n]\n").toString();
    }

    private static String object(Map<String, String> map) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private byte[] answer(String path) throws IOException {
        byte[] put = answers.get(path);
        if (put != null || data == null) {
            return put;
        }
        File file = new File(data, path);
        if (file.isDirectory()) {
            file = new File(file, "index.json");
        }
        return file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath()) ? Files.readAllBytes(file.toPath()) : null;
    }

    private void record(HttpExchange exchange, String path, byte[] body) throws IOException {
        Recorded request = new Recorded();
        request.method = exchange.getRequestMethod();
        int slash = path.indexOf('/');
        request.host = slash < 0 ? path : path.substring(0, slash);
        request.path = slash < 0 ? "" : path.substring(slash + 1);
        request.query = exchange.getRequestURI().getRawQuery();
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String type = request.contentType == null ? "" : request.contentType;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            request.body = new String(body, StandardCharsets.UTF_8);
            for (String pair : request.body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    request.fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            readParts(request, body, type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", ""));
        } else {
            request.body = new String(body, StandardCharsets.UTF_8);
        }
        requests.add(request);
    }

    /** Keeps the text parts of a multipart body as fields and saves its files. */
    private void readParts(Recorded request, byte[] body, String boundary) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                request.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                continue;
            }
            File folder = data != null ? new File(data, "_uploads") : Files.createTempDirectory("uploads").toFile();
            folder.mkdirs();
            File file = new File(folder, System.nanoTime() + "-" + new File(fileName).getName());
            Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            request.files.put(name, file.getPath());
        }
    }

    private static String attribute(String head, String name) {
        int start = head.indexOf(" " + name + "=\"");
        if (start < 0) {
            start = head.indexOf(";" + name + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
