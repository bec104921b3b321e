/*
 * Stand-in for the app's back end, which can't be had. A small HTTP server for this machine that does the back end's
 * work from two data files:
 *   settings file (tab-separated: app_id, build_code, build_value) for GET app_base/app-preview-build-code?app_id=...,
 *     answered with the JSON array of that app's rows (build_code, build_value) that BuildCodeFetchTask reads;
 *   users file (tab-separated: user_id, passwd, role_name, name) for POST app_base/login (user_id, passwd and, when
 *     given, role_name checked; the user's data, or 401) and POST app_base/logout.
 * Run: java stubs/backend/BackendStandIn.java PORT SETTINGS_FILE USERS_FILE
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("back-end stand-in on http://localhost:" + args[0] + "/");
    }

    /** Starts the server on the loopback address; port 0 takes a free port (server.getAddress().getPort()). */
    public static HttpServer start(int port, String settingsFile, String usersFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app_base/app-preview-build-code", exchange -> {
            String appId = form(exchange.getRequestURI().getRawQuery()).get("app_id");
            StringBuilder json = new StringBuilder("[");
            for (String[] row : rows(settingsFile)) {
                if (row.length >= 3 && row[0].equals(appId)) {
                    json.append(json.length() > 1 ? "," : "").append("{\"build_code\":").append(quote(row[1]))
                            .append(",\"build_value\":").append(quote(row[2])).append("}");
                }
            }
            answer(exchange, 200, json.append("]").toString());
        });
        server.createContext("/app_base/login", exchange -> {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String role = params.get("role_name");
            for (String[] row : rows(usersFile)) {
                if (row.length >= 4 && row[0].equals(params.get("user_id")) && row[1].equals(params.get("passwd"))
                        && (role == null || row[2].equals(role))) {
                    answer(exchange, 200, "{\"user_id\":" + quote(row[0]) + ",\"role_name\":" + quote(row[2])
                            + ",\"name\":" + quote(row[3]) + "}");
                    return;
                }
            }
            answer(exchange, 401, "{\"result\":false,\"message\":\"sign-in refused\"}");
        });
        server.createContext("/app_base/logout", exchange -> answer(exchange, 200, "{\"result\":true}"));
        server.start();
        return server;
    }

    private static List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(Paths.get(file)).stream().filter(line -> !line.isBlank())
                .map(line -> line.split("\t")).toList();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
