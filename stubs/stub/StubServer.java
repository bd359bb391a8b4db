// Stand-in for the app's server, which can't be had here: a small HTTP server on this machine that answers
// the app's 16 POST calls from a JSON data file (stubs/data.json; users, and their addresses by user id)
// and serves the placeholder images of stubs/images. Started in-process by the start command and the tests.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Routes each request by method and path: a GET under images/ returns that file's bytes, while a
 * POST has its body parsed (anything but a JSON object counts as an empty one) and passed to
 * answer(). answer() handles three calls itself and otherwise returns the data entry named by the
 * path, wrapping an array as items and adding an empty errorMessage. A missing file or an unknown
 * call gets a 404 with no body.
 */
public class StubServer {

    private static final File IMAGES = new File("stubs/images");

    private final JsonObject data;
    private final HttpServer server;

    public StubServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        String type = "image/png";
        if (exchange.getRequestMethod().equals("GET") && call.startsWith("images/")) {
            File file = new File(IMAGES, call.substring("images/".length()));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        } else if (exchange.getRequestMethod().equals("POST")) {
            JsonElement request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            JsonObject answer = answer(call, request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
            if (answer != null) {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    // The answer to one call, or null for a call the data doesn't know
    private JsonObject answer(String call, JsonObject request) {
        switch (call) {
            case "cityByLocation":
                return list(nearestCity(request.get("latitude").getAsDouble(), request.get("longitude").getAsDouble()));
            case "userInfo":
                JsonObject user = findUser(request.get("userId").getAsString());
                return user != null ? fine(user.deepCopy()) : unknownClient();
            case "userAddresses":
                JsonArray addresses = data.getAsJsonObject("addresses").getAsJsonArray(request.get("userId").getAsString());
                return addresses != null ? list(addresses) : unknownClient();
            default:
                JsonElement element = data.get(call);
                if (element == null) {
                    return null;
                }
                return element.isJsonArray() ? list(element.getAsJsonArray()) : fine(element.getAsJsonObject().deepCopy());
        }
    }

    private static JsonObject unknownClient() {
        JsonObject error = new JsonObject();
        error.addProperty("errorMessage", "Клиент не найден");
        return error;
    }

    private static JsonObject fine(JsonObject answer) {
        answer.addProperty("errorMessage", "");
        return answer;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return fine(answer);
    }

    // The one city closest to the point, by distance on the map (longitude scaled by the latitude)
    private JsonArray nearestCity(double latitude, double longitude) {
        JsonArray nearest = new JsonArray();
        double best = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            double dLat = city.get("latitude").getAsDouble() - latitude;
            double dLon = (city.get("longitude").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = new JsonArray();
                nearest.add(city);
            }
        }
        return nearest;
    }

    private JsonObject findUser(String userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
