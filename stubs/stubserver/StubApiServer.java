package stubserver;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stub of the app's API server, for this machine only. It serves, from a JSON data file named on
 * its command line: the countries of a type, the channels of a category and type that need no
 * higher API level than the one sent, one channel by id, the channels similar to a category, the
 * remote config and tokens for token streams. The folder "files" beside the data file holds the
 * images, stream media and web player pages; media under /live/ needs a token it issued.
 * Usage: StubApiServer DATA_FILE [PORT]
 */
public class StubApiServer {

    private final JsonObject data;
    private final File files;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final String base;

    private StubApiServer(File dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        files = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubApiServer start(File dataFile, int port) throws IOException {
        return new StubApiServer(dataFile, port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubApiServer stub = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18089);
        System.out.println("Stub API server at " + stub.base);
    }

    private static class BadRequest extends Exception {
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/countries")) {
                sendJson(exchange, filter(data.getAsJsonArray("countries"), "type", intParam(query, "type"), null, 0));
            } else if (path.equals("/channels")) {
                int category = intParam(query, "category");
                if (filter(data.getAsJsonArray("countries"), "categoryId", category, null, 0).size() == 0)
                    throw new BadRequest(404, "No existe la categoría " + category);
                JsonArray ofType = filter(channels(), "categoryId", category, "type", intParam(query, "type"));
                int api = intParam(query, "api");
                JsonArray result = new JsonArray();
                for (JsonElement channel : ofType)
                    if (channel.getAsJsonObject().get("minApi").getAsInt() <= api) result.add(channel);
                sendJson(exchange, result);
            } else if (path.startsWith("/channels/")) {
                int id = parseInt("id", path.substring("/channels/".length()));
                JsonArray found = filter(channels(), "id", id, null, 0);
                if (found.size() == 0) throw new BadRequest(404, "No existe el canal " + id);
                sendJson(exchange, found.get(0));
            } else if (path.equals("/similar")) {
                sendJson(exchange, filter(channels(), "categoryId", intParam(query, "category"), null, 0));
            } else if (path.equals("/config")) {
                sendJson(exchange, data.get("config"));
            } else if (path.equals("/token")) {
                if (query.get("stream") == null) throw new BadRequest(400, "Falta el parámetro stream");
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, "text/plain; charset=utf-8", token.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/live/")) {
                if (!tokens.contains(String.valueOf(query.get("token")))) throw new BadRequest(403, "Token no válido");
                sendFile(exchange, "/media/" + path.substring("/live/".length()));
            } else {
                sendFile(exchange, path);
            }
        } catch (BadRequest e) {
            send(exchange, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The channels, with their stream addresses made absolute on this server.
     */
    private JsonArray channels() {
        JsonArray channels = data.getAsJsonArray("channels").deepCopy();
        for (JsonElement channel : channels)
            for (JsonElement option : channel.getAsJsonObject().getAsJsonArray("optMedia")) {
                JsonObject opt = option.getAsJsonObject();
                if (!opt.get("url").getAsString().matches("^https?://.*"))
                    opt.addProperty("url", base + opt.get("url").getAsString());
            }
        return channels;
    }

    private static JsonArray filter(JsonArray items, String key, int value, String key2, int value2) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            if (object.get(key).getAsInt() == value && (key2 == null || object.get(key2).getAsInt() == value2))
                result.add(object);
        }
        return result;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }

    private static int intParam(Map<String, String> query, String name) throws BadRequest {
        if (query.get(name) == null) throw new BadRequest(400, "Falta el parámetro " + name);
        return parseInt(name, query.get(name));
    }

    private static int parseInt(String name, String value) throws BadRequest {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new BadRequest(400, "El parámetro " + name + " no es un número: " + value);
        }
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException, BadRequest {
        File file = new File(files, path).getCanonicalFile();
        if (!file.getPath().startsWith(files.getCanonicalPath() + File.separator) || !file.isFile())
            throw new BadRequest(404, "No existe " + path);
        String name = file.getName();
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".ts") ? "video/mp2t"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
