// Stand-in for the app's servers, which can't be had here: the API (current draws, jackpots,
// content search, notification pause) and the Luna log service, on a port of this machine, doing
// their work on the JSON files of a data folder. Run: java -cp gson.jar StandInServer.java PORT DATA_DIR
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StandInServer {
    static final Gson GSON = new Gson();
    static Path data;
    static final List<JsonObject> pauses = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/draws/", ex -> {
            // /api/draws/{game}/current
            String[] parts = ex.getRequestURI().getPath().split("/");
            Path file = data.resolve("draws-" + parts[3] + ".json");
            if (parts.length == 5 && "current".equals(parts[4]) && Files.exists(file)) send(ex, 200, Files.readString(file));
            else send(ex, 404, "{\"error\":\"no such game\"}");
        });
        server.createContext("/api/jackpots/current", ex -> send(ex, 200, Files.readString(data.resolve("jackpots.json"))));
        server.createContext("/api/content/search", StandInServer::search);
        server.createContext("/api/notifications/pause", StandInServer::pause);
        server.createContext("/luna/events", ex -> {
            System.out.println("[stand-in] luna event: " + body(ex));
            send(ex, 200, "{}");
        });
        server.start();
        System.out.println("[stand-in] API on http://127.0.0.1:" + port + "/api/, Luna on http://127.0.0.1:" + port + "/luna/events");
    }

    /** Filters content.json on type, channel and event tags, sorts on orderBy/order, pages with offset/count. */
    static void search(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : GSON.fromJson(Files.readString(data.resolve("content.json")), JsonArray.class)) {
            JsonObject item = e.getAsJsonObject();
            if (q.containsKey("type") && !q.get("type").equals(item.get("type").getAsString())) continue;
            if (q.containsKey("channel") && !strings(item, "channels").contains(q.get("channel"))) continue;
            if (q.containsKey("eventTags") && !strings(item, "eventTags").containsAll(Arrays.asList(q.get("eventTags").split(",")))) continue;
            items.add(item);
        }
        if (q.containsKey("orderBy")) {
            Comparator<JsonObject> order = Comparator.comparing(i -> i.has(q.get("orderBy")) ? i.get(q.get("orderBy")).getAsString() : "");
            items.sort("desc".equals(q.get("order")) ? order.reversed() : order);
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int count = Integer.parseInt(q.getOrDefault("count", String.valueOf(items.size())));
        JsonArray page = new JsonArray();
        items.stream().skip(offset).limit(count).forEach(page::add);
        JsonObject answer = new JsonObject();
        answer.add("content", page);
        System.out.println("[stand-in] content search " + q + ": " + page.size() + " item(s)");
        send(ex, 200, answer.toString());
    }

    /** Checks the pause request's guid and customerId, records it and answers. */
    static void pause(HttpExchange ex) throws IOException {
        JsonObject message = GSON.fromJson(body(ex), JsonObject.class);
        boolean ok = message != null && message.has("guid") && !message.get("guid").getAsString().isBlank()
                && message.has("customerId") && message.get("customerId").getAsInt() > 0;
        if (!ok) {
            System.out.println("[stand-in] pause refused: " + message);
            send(ex, 400, "{\"error\":\"guid and customerId are required\"}");
            return;
        }
        synchronized (pauses) {
            pauses.add(message);
        }
        System.out.println("[stand-in] notifications paused for guid " + message.get("guid").getAsString()
                + ", customer " + message.get("customerId").getAsInt());
        send(ex, 200, "{\"paused\":true}");
    }

    static List<String> strings(JsonObject item, String name) {
        List<String> out = new ArrayList<>();
        if (item.has(name)) item.getAsJsonArray(name).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
