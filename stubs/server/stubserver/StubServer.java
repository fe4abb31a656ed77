/*
 * Stand-in for the app's HTTP API server (the hosts named in http/ApiService.kt and
 * http/HttpManager.kt). A small HTTP server on 127.0.0.1 that answers every ApiService endpoint
 * from its own in-memory store (Store, seeded from stubs/server/seed.json) and serves the small
 * image and media files of stubs/server/files. Started by the tests and the launcher; the app is
 * pointed at baseUrl() through the Java system property "api.base.url".
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Folder holding seed.json and files/; the system property "stub.server.dir" overrides it. */
    public static final String DEFAULT_DIR = "stubs/server";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final Path filesDir;
    private final String baseUrl;

    private StubServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stub.server.dir", DEFAULT_DIR));
        store = Store.load(dir.resolve("seed.json"));
        filesDir = dir.resolve("files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        api = new Api(store, baseUrl);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the given port, or at a free one for 0. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/"; ApiService's paths start with "/", so they resolve against it. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** The latest SMS code issued for this phone, or for a request that did not name its phone. */
    public String lastCode(String phone) {
        synchronized (store) {
            for (int i = store.outbox.size() - 1; i >= 0; i--) {
                Store.IssuedCode issued = store.outbox.get(i);
                if (issued.phone == null || issued.phone.equals(phone)) {
                    return issued.code;
                }
            }
            return null;
        }
    }

    /** The latest SMS code issued for any request. */
    public String lastCode() {
        synchronized (store) {
            return store.outbox.isEmpty() ? null : store.outbox.get(store.outbox.size() - 1).code;
        }
    }

    /** The only way an order becomes paid. False for an unknown or already paid order. */
    public boolean markOrderPaid(String orderNo) {
        synchronized (store) {
            return api.markPaid(orderNo);
        }
    }

    /** A QR-login URL as a web page of the service would show it; qrLogin confirms it. */
    public String newQrLoginUrl() {
        synchronized (store) {
            return api.newQrLoginUrl();
        }
    }

    /** A course-preview QR URL; qrCourseDetail answers it with the course. */
    public String qrCourseUrl(int courseId) {
        return baseUrl + "api/v1/qr/course?key=preview&id=" + courseId;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP ----

    /** One request: query and form parameters, multipart parts, and the token header. */
    static class Request {
        String method;
        String path;
        String token;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }
    }

    static class Part {
        String fileName;
        String contentType;
        byte[] bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.token = exchange.getRequestHeaders().getFirst("token");
            readParams(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                readParams(new String(body, StandardCharsets.UTF_8), request.params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
            }
            if (request.path.startsWith("/files/") || request.path.startsWith("/vod/")) {
                serveFile(exchange, request.path);
                return;
            }
            Object answer;
            synchronized (store) {
                answer = api.answer(request);
            }
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 0);
            answer.put("msg", "服务器错误");
            send(exchange, 500, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /files/NAME: an upload or a file of stubs/server/files; GET /vod/VID: the lesson media. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] bytes = null;
        String type = null;
        synchronized (store) {
            for (Store.Upload upload : store.uploads.values()) {
                if (upload.name.equals(name)) {
                    bytes = upload.bytes;
                    type = upload.contentType;
                }
            }
        }
        if (path.startsWith("/vod/")) {
            name = Api.MEDIA_FILE;
        }
        File file = filesDir.resolve(name).toFile();
        if (bytes == null && name.matches("[A-Za-z0-9._-]+") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void readParams(String encoded, Map<String, String> params) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            params.put(name, value);
        }
    }

    /** Splits a multipart/form-data body at its boundary: file parts into parts, others into params. */
    private static void readMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerValue(headers, "name=\"");
            String fileName = headerValue(headers, "filename=\"");
            if (name != null && fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.bytes = content;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                request.parts.put(name, part);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            position = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int index = headers.indexOf(key);
        if (key.equals("name=\"")) {
            // skip the "name=" inside "filename="
            while (index > 0 && headers.charAt(index - 1) != ' ' && headers.charAt(index - 1) != ';') {
                index = headers.indexOf(key, index + 1);
            }
        }
        if (index < 0) {
            return null;
        }
        int start = index + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
