// Stand-in for the fuel-price web API that MainActivity reads (fuel-api.example can't be reached from
// here), on the JDK's own HTTP server. GET /staging/api/v2/fuel?state=CODE&fuel=petrol|diesel answers
// {"cities":[{"city":…,"rate":…}]}, the cities of that state with that fuel's rate, looked up in
// stubs/fuel-prices.csv; an unknown fuel gets 400 and a state with no cities 404.
// Start it from the project's root: java stubs/fuelapi/FuelApi.java 8080
package fuelapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class FuelApi {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        List<String> rows = Files.readAllLines(Paths.get("stubs/fuel-prices.csv"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/staging/api/v2/fuel", exchange -> {
            Map<String, String> query = new HashMap<>();
            String q = exchange.getRequestURI().getQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            int column = Arrays.asList("petrol", "diesel").indexOf(query.get("fuel")) + 2;
            StringJoiner cities = new StringJoiner(",", "{\"cities\":[", "]}");
            int found = 0;
            for (String row : rows) {
                String[] cell = row.split(",");
                if (column > 1 && cell[0].equals(query.get("state"))) {
                    cities.add("{\"city\":\"" + cell[1] + "\",\"rate\":\"" + cell[column] + "\"}");
                    found++;
                }
            }
            int status = column < 2 ? 400 : found == 0 ? 404 : 200;
            byte[] body = (status == 200 ? cities.toString() : "no such state or fuel").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
