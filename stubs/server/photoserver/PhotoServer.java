/*
 * Stand-in for the app's PHP photo server (the real one can't be had here): serves the calls the
 * app makes, from a data folder that holds photos.txt (id,cat_id,photo a line) and the image
 * files under uploads/ and uploads/thumbs/. Views, likes and shares are kept in memory while it
 * runs. It prints, and keeps in log, one line per request saying what it did.
 */
package photoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoServer {
    /** What the server did, a line per request. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final File data;
    private final Map<String, String[]> photos = new LinkedHashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final HttpServer server;

    /** Listens on loopback, on the port of serverUrl (the app's server_url). */
    public PhotoServer(File data, String serverUrl) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(new File(data, "photos.txt").toPath())) {
            String[] photo = line.trim().split(",");
            if (photo.length == 3 && !line.startsWith("#")) {
                photos.put(photo[0], photo);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(serverUrl).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the request target as sent: a path that starts with "//" is no authority here
        String[] target = exchange.getRequestURI().toString().split("\\?", 2);
        String path = target[0].replaceAll("/+", "/");
        Map<String, String> query = new HashMap<>();
        for (String pair : target.length > 1 ? target[1].split("&") : new String[0]) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        if (path.startsWith("/uploads/")) {
            File file = new File(data, path.substring(1));
            if (file.isFile()) {
                record("image " + path);
                reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                record("no image " + path);
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String imageId = query.get("image_id"), user = query.get("user_id");
        String json;
        switch (path) {
            case "/apicontrollers/category_wise_photo.php":
                json = categoryPage(query.get("cat_id"), Integer.parseInt(query.get("page")), Integer.parseInt(query.get("pp")));
                break;
            case "/apicontrollers/imageview.php":
            case "/apicontrollers/shareimage.php":
            case "/apicontrollers/checklikeimage.php":
            case "/apicontrollers/likeimage.php":
                json = photos.containsKey(imageId) ? imageCall(path, imageId, user)
                        : status("404", "unknown image " + imageId);
                break;
            default:
                json = status("404", "unknown call " + path);
        }
        reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String categoryPage(String catId, int page, int perPage) {
        List<String> items = new ArrayList<>();
        for (String[] photo : photos.values()) {
            if (photo[1].equals(catId)) {
                items.add("{\"id\":\"" + photo[0] + "\",\"cat_id\":\"" + photo[1] + "\",\"photo\":\"" + photo[2] + "\"}");
            }
        }
        int from = Math.max(page - 1, 0) * perPage;
        if (from >= items.size()) {
            return status("404", "no photos in category " + catId + " page " + page);
        }
        List<String> pageItems = items.subList(from, Math.min(from + perPage, items.size()));
        record("category " + catId + " page " + page + ": " + pageItems.size() + " photos");
        return "{\"status\":\"200\",\"response\":{\"data\":{\"category_wise_wallpaper\":[" + String.join(",", pageItems) + "]}}}";
    }

    private String imageCall(String path, String imageId, String user) {
        switch (path) {
            case "/apicontrollers/imageview.php":
                views.merge(imageId, 1, Integer::sum);
                record("view " + imageId + " by " + user);
                return "{\"status\":\"200\",\"views\":" + views.get(imageId) + "}";
            case "/apicontrollers/shareimage.php":
                shares.merge(imageId, 1, Integer::sum);
                record("share " + imageId + " by " + user);
                return "{\"status\":\"200\",\"shares\":" + shares.get(imageId) + "}";
            case "/apicontrollers/likeimage.php":
                likes.add(imageId + " " + user);
                record("like " + imageId + " by " + user);
                return "{\"status\":\"200\",\"like\":\"True\"}";
            default:
                boolean liked = likes.contains(imageId + " " + user);
                record("like check " + imageId + " by " + user + ": " + liked);
                return "{\"status\":\"200\",\"like\":\"" + (liked ? "True" : "False") + "\"}";
        }
    }

    private String status(String status, String message) {
        record(message);
        return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\"}";
    }

    private void record(String line) {
        System.out.println("photo server: " + line);
        log.add(line);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
