package wapserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WapSDK's server (an ad/reward service that can't be had), on the JDK's
 * com.sun.net.httpserver, bound to the loopback address. It answers from the request it gets:
 * /api/init hands out a new token, /api/plan answers a widget with a plan whose target page is
 * /page/&lt;widgetId&gt; on this server (only for a token it handed out), /api/error and
 * /api/report take reports, and /page/... serves a plain page (/page/default is the fallback).
 * Point the SDK at it with the system property wapsdk.server = {@link #baseUrl(HttpServer)}.
 */
public class WapServer {
    private static final Gson gson = new Gson();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Starts the server on port (0: any free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/init", exchange -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            Map<String, Object> answer = answer(200, "ok");
            answer.put("token", token);
            answer.put("reportBtn", 1);
            answer.put("sslStrict", 0);
            answer.put("illegalJump", "");
            answer.put("whiteList", Collections.emptyList());
            answer.put("blackList", Collections.emptyList());
            send(exchange, "application/json", gson.toJson(answer));
        });
        server.createContext("/api/plan", exchange -> {
            Map<String, String> query = query(exchange);
            String widgetId = query.getOrDefault("widgetId", "");
            String token = URLDecoder.decode(String.valueOf(exchange.getRequestHeaders().getFirst("token")), StandardCharsets.UTF_8);
            Map<String, Object> answer;
            if (!tokens.contains(token)) {
                answer = answer(401, "token invalid");
            } else if (widgetId.isEmpty()) {
                answer = answer(604, "widgetId missing");
            } else {
                Map<String, Object> data = new HashMap<>();
                data.put("targetUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/page/" + widgetId);
                data.put("browsers", Collections.emptyList());
                data.put("readTime", 15);
                data.put("readNum", 1);
                data.put("cache", 1);
                data.put("jsBridge", 1);
                data.put("handOutId", Math.abs(widgetId.hashCode() % 100000));
                data.put("closeBtnState", 1);
                data.put("titleText", "Widget " + widgetId);
                answer = answer(200, "ok");
                answer.put("data", data);
            }
            send(exchange, "application/json", gson.toJson(answer));
        });
        server.createContext("/api/error", exchange -> {
            System.out.println("error report: " + query(exchange).get("msg"));
            send(exchange, "application/json", gson.toJson(answer(200, "ok")));
        });
        server.createContext("/api/report", exchange -> {
            Map<String, String> query = query(exchange);
            System.out.println("tip-off: " + query.get("reason") + " " + query.get("distributionId") + " " + query.get("url"));
            send(exchange, "application/json", gson.toJson(answer(200, "ok")));
        });
        server.createContext("/page/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/page/".length());
            send(exchange, "text/html; charset=utf-8", "<html><head><title>Page " + name.replaceAll("[^\\w-]", "")
                    + "</title></head><body><h1>Page</h1><p>Reading page of the stand-in server.</p></body></html>");
        });
        server.start();
        return server;
    }

    /** The value for the wapsdk.server property, e.g. http://127.0.0.1:40123. */
    public static String baseUrl(HttpServer server) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Runs the server until killed; args[0] is the port (default: any free one). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("wapsdk.server=" + baseUrl(server));
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
