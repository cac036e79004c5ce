/*
 * Stand-in for the app's news server, which is not here: a small working server on the JDK's HTTP
 * server at 127.0.0.1, answering from the data files in stubs/data. Every answer is computed from
 * the request: channels by parent, a channel's articles a page at a time, one article with its
 * text, an article's comments, and any other path as a file under stubs/data.
 */
package stubhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class NewsServer {
    public static final int PAGE_SIZE = 8;

    private final File data;
    private final JsonArray channels;
    private final JsonArray articles;
    private final JsonArray comments;
    private final HttpServer server;

    public NewsServer(File data) throws IOException {
        this.data = data;
        channels = read("channels.json");
        articles = read("articles.json");
        comments = read("comments.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The data in stubs/data, found through the stub.data property that the build sets. */
    public NewsServer() throws IOException {
        this(new File(System.getProperty("stub.data", "stubs/data")));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/tools/channel_list.ashx":
                answer(exchange, select(channels, "parent_id", form.get("channel_id"), 0, Integer.MAX_VALUE, false));
                break;
            case "/tools/article_list.ashx":
                int page = Integer.parseInt(form.getOrDefault("page", "1"));
                answer(exchange, select(articles, "chanel_id", form.get("id"), (page - 1) * PAGE_SIZE, PAGE_SIZE, true));
                break;
            case "/tools/article_show.ashx":
                answer(exchange, select(articles, "article_id", form.get("id"), 0, 1, false));
                break;
            case "/tools/article_Comment.ashx":
                answer(exchange, select(comments, "article_id", form.get("id"), 0, Integer.MAX_VALUE, false));
                break;
            default:
                File file = new File(data, path);
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(file.getName())));
                send(exchange, Files.readAllBytes(file.toPath()));
        }
    }

    /** The items whose key equals value, skipping the first skip of them and keeping at most count. */
    private static JsonArray select(JsonArray items, String key, String value, int skip, int count, boolean withoutText) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            if (!object.get(key).getAsString().equals(value) || skip-- > 0 || result.size() >= count) {
                continue;
            }
            object = object.deepCopy();
            if (withoutText) {
                object.remove("article_content");
            }
            result.add(object);
        }
        return result;
    }

    private static void parse(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void answer(HttpExchange exchange, JsonArray items) throws IOException {
        JsonObject body = new JsonObject();
        body.add("data", items);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
