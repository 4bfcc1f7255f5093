/*
 * Stand-in for the site's WordPress REST API (wp-json/wp/v2) and its uploaded images, answered
 * from the plain data in stubs/wordpress: site.json and uploads/. It answers whatever host the
 * request names. Post dates are moved forward on loading so that the newest post is dated now;
 * each post's link is made from its date and slug, in the site's permalink form.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordPress implements HttpHandler {

    static final String SITE = "http://www.news-portal.example";
    private static final String API = "/wp-json/wp/v2/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final JsonObject site;
    private final File uploads;

    public WordPress(File dir) throws IOException {
        try (Reader reader = new FileReader(new File(dir, "site.json"))) {
            site = new JsonParser().parse(reader).getAsJsonObject();
        }
        uploads = new File(dir, "uploads");
        datePosts();
    }

    private void datePosts() {
        List<JsonObject> posts = list("posts");
        posts.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        JsonArray sorted = new JsonArray();
        LocalDateTime newest = LocalDateTime.parse(posts.get(0).get("date").getAsString(), DATE);
        long shift = ChronoUnit.SECONDS.between(newest, LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        for (JsonObject post : posts) {
            LocalDateTime date = LocalDateTime.parse(post.get("date").getAsString(), DATE).plusSeconds(shift);
            post.addProperty("date", date.format(DATE));
            post.addProperty("link", SITE + "/" + date.format(DateTimeFormatter.BASIC_ISO_DATE)
                    + post.get("slug").getAsString() + "/");
            sorted.add(post);
        }
        site.add("posts", sorted);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/wp-content/uploads/")) {
            // Every size of an image (name-150x150.png) is served from the one file (name.png).
            String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("-\\d+x\\d+(\\.\\w+)$", "$1");
            File image = new File(uploads, name);
            if (image.isFile()) {
                // Every file is sent as image/png whatever its extension, and every size is the
                // same full image, unlike a WordPress site, whose sizes are separate resized
                // files.
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                error(exchange, 404, "rest_no_route", "No such file.");
            }
            return;
        }
        if (!path.startsWith(API)) {
            error(exchange, 404, "rest_no_route", "No route was found matching the URL and request method.");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] route = path.substring(API.length()).split("/");
        String collection = route[0];
        if (!site.has(collection)) {
            error(exchange, 404, "rest_no_route", "No route was found matching the URL and request method.");
        } else if (route.length > 1) {
            JsonObject item = find(collection, route[1]);
            if (item == null) {
                error(exchange, 404, "rest_" + collection.replaceAll("s$", "") + "_invalid_id", "Invalid ID.");
            } else {
                json(exchange, 200, query.containsKey("_embed") ? embed(item) : item);
            }
        } else {
            answerList(exchange, collection, query);
        }
    }

    /**
     * A list with WordPress's filters and paging; a page past the last is a 400, as WordPress
     * answers it, while an empty result is an empty page.
     */
    private void answerList(HttpExchange exchange, String collection, Map<String, String> query) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(collection)) {
            if (matches(item, query)) {
                found.add(query.containsKey("_embed") ? embed(item) : item);
            }
        }
        // Any per_page is accepted here, unlike WordPress, which answers a value above 100 with a
        // 400.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int pages = (found.size() + perPage - 1) / perPage;
        if (page > pages && !found.isEmpty()) {
            error(exchange, 400, "rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.");
            return;
        }
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            answer.add(found.get(i));
        }
        // No X-WP-Total or X-WP-TotalPages headers are sent, unlike WordPress, which adds them to
        // every list.
        json(exchange, 200, answer);
    }

    private boolean matches(JsonObject item, Map<String, String> query) {
        // The slug must match exactly, while WordPress also takes a comma-separated list of slugs.
        if (query.containsKey("slug") && !query.get("slug").equals(item.get("slug").getAsString())) {
            return false;
        }
        // parent is compared with the item's post field, unlike WordPress, where parent on
        // comments filters by parent comment id.
        if (query.containsKey("parent") && !query.get("parent").equals(item.get("post").getAsString())) {
            return false;
        }
        if (query.containsKey("post") && !query.get("post").equals(item.get("post").getAsString())) {
            return false;
        }
        if (query.containsKey("categories")) {
            boolean inCategory = false;
            for (String id : query.get("categories").split(",")) {
                for (JsonElement category : item.getAsJsonArray("categories")) {
                    inCategory |= category.getAsString().equals(id);
                }
            }
            if (!inCategory) {
                return false;
            }
        }
        if (query.containsKey("search")) {
            String text = item.get("title").toString() + item.get("excerpt") + item.get("content");
            return text.toLowerCase().contains(query.get("search").toLowerCase());
        }
        return true;
    }

    /**
     * What _embed adds: the author and the featured medium under "_embedded".
     */
    private JsonObject embed(JsonObject item) {
        JsonObject embedded = new JsonObject();
        JsonArray author = new JsonArray();
        JsonObject user = find("users", item.get("author").getAsString());
        if (user != null) {
            author.add(user);
        }
        embedded.add("author", author);
        JsonObject medium = find("media", item.get("featured_media").getAsString());
        if (medium != null) {
            JsonArray featured = new JsonArray();
            featured.add(medium);
            embedded.add("wp:featuredmedia", featured);
        }
        JsonObject copy = item.deepCopy();
        copy.add("_embedded", embedded);
        return copy;
    }

    private List<JsonObject> list(String collection) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : site.getAsJsonArray(collection)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }

    private JsonObject find(String collection, String id) {
        for (JsonObject item : list(collection)) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("data", data);
        json(exchange, status, error);
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
