// Stand-in for the public tier-list web API (not reachable here): serves the players of a JSON data
// file on 127.0.0.1 only. GET /tiers/data?offset=N answers a page of players with hasMore and
// nextOffset; GET /tiers/search?q=NAME&include_retired=0 answers the players whose name contains
// NAME, case-insensitive, exact matches first, with retired kits left out when include_retired=0.
// Any other path answers 404. Each request is logged as "METHOD path?query STATUS".
// Usage: TierApiServer DATA_FILE [PORT (8080; 0 picks one)] [PAGE_SIZE (100)]
package standin.tierapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public final class TierApiServer {
    private final List<JsonElement> players = new ArrayList<>();
    private final int pageSize;
    private final Consumer<String> log;
    private final HttpServer server;

    private TierApiServer(Path dataFile, int port, int pageSize, Consumer<String> log) throws IOException {
        JsonParser.parseString(Files.readString(dataFile)).getAsJsonArray().forEach(players::add);
        this.pageSize = pageSize;
        this.log = log;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TierApiServer start(Path dataFile, int port, int pageSize, Consumer<String> log) throws IOException {
        return new TierApiServer(dataFile, port, pageSize, log);
    }

    public static void main(String[] args) throws IOException {
        TierApiServer api = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? Integer.parseInt(args[2]) : 100, System.out::println);
        System.out.println("Tier API stand-in: " + api.players.size() + " players on http://127.0.0.1:" + api.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject answer = switch (exchange.getRequestURI().getPath()) {
            case "/tiers/data" -> page(Integer.parseInt(query.getOrDefault("offset", "0")));
            case "/tiers/search" -> search(query.getOrDefault("q", ""), !"0".equals(query.get("include_retired")));
            default -> null;
        };
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        int status = answer == null ? 404 : 200;
        log.accept(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Null (404) for an offset past the last player. */
    private JsonObject page(int offset) {
        if (offset < 0 || (offset > 0 && offset >= players.size())) return null;
        int end = Math.min(players.size(), offset + pageSize);
        JsonArray page = new JsonArray();
        players.subList(offset, end).forEach(page::add);
        JsonObject answer = new JsonObject();
        answer.add("players", page);
        answer.addProperty("hasMore", end < players.size());
        answer.addProperty("nextOffset", end);
        return answer;
    }

    private JsonObject search(String name, boolean includeRetired) {
        String wanted = name.toLowerCase(Locale.ROOT);
        JsonArray exact = new JsonArray();
        JsonArray partial = new JsonArray();
        for (JsonElement element : players) {
            if (!element.isJsonObject() || !element.getAsJsonObject().has("name")) continue;
            JsonObject player = element.getAsJsonObject().deepCopy();
            String playerName = player.get("name").getAsString().toLowerCase(Locale.ROOT);
            if (wanted.isEmpty() || !playerName.contains(wanted)) continue;
            if (!includeRetired && player.has("kitRetired")) {
                for (Map.Entry<String, JsonElement> kit : player.getAsJsonObject("kitRetired").entrySet()) {
                    if (!kit.getValue().getAsBoolean()) continue;
                    for (String ranks : new String[] {"kitRanks", "kitPeakRanks"}) {
                        if (player.has(ranks)) player.getAsJsonObject(ranks).remove(kit.getKey());
                    }
                }
            }
            (playerName.equals(wanted) ? exact : partial).add(player);
        }
        exact.addAll(partial);
        JsonObject answer = new JsonObject();
        answer.add("players", exact);
        return answer;
    }
}
