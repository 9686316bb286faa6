package org.zj2.sdk.wx.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WX open API, which can't be reached from here: a plain HTTP server, JDK only,
 * that answers the SDK's three calls from what each call sends. Not the real service.
 * Run: java stubs/WXApiStub.java PORT APPID=SECRET ...
 */
public class WXApiStub {

    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"");

    private final Map<String, String> secrets;

    /**
     * Issued tokens are accepted for as long as the server runs, while the real service expires
     * each token after expires_in seconds.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private WXApiStub(Map<String, String> secrets) {
        this.secrets = secrets;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> secrets = new HashMap<>();
        for(int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            secrets.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        start(Integer.parseInt(args[0]), secrets);
        System.out.println("WX open API stand-in on http://localhost:" + args[0]);
    }

    public static HttpServer start(int port, Map<String, String> secrets) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new WXApiStub(secrets)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for(String part : raw == null ? new String[0] : raw.split("&")) {
            String[] pair = part.split("=", 2);
            query.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        if(path.equals("/cgi-bin/token")) {
            answer = checkApp(query);
            if(answer == null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                answer = "{\"access_token\":\"" + token + "\",\"expires_in\":7200}";
            }
        } else if(path.equals("/sns/jscode2session")) {
            String code = query.getOrDefault("js_code", "");
            answer = checkApp(query);
            if(answer == null) {
                // The openid is derived from the app id and the code, so two codes give two
                // openids; the real service gives one openid per user and app.
                answer = code.isEmpty() ? error(40029, "invalid code") : "{\"openid\":\"o" + id(query.get("appid") + code)
                        + "\",\"unionid\":\"u" + id(code) + "\",\"session_key\":\"" + UUID.randomUUID() + "\"}";
            }
        } else if(path.equals("/wxa/business/getuserphonenumber")) {
            Matcher m = CODE.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = m.find() ? m.group(1) : "";
            // The number is derived from the code's hash, so one code always gives one number; the
            // real service returns the number bound to the user's account.
            String phone = String.format("1%010d", Math.floorMod((long)code.hashCode(), 10000000000L));
            answer = !tokens.contains(query.getOrDefault("access_token", "")) ? error(40001, "invalid credential")
                    : code.isEmpty() ? error(40029, "invalid code") : "{\"errcode\":0,\"errmsg\":\"ok\",\"phone_info\":{\"phoneNumber\":\""
                    + phone + "\",\"purePhoneNumber\":\"" + phone + "\",\"countryCode\":\"86\"}}";
        } else {
            answer = error(40066, "invalid url");
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String checkApp(Map<String, String> query) {
        String secret = secrets.get(query.getOrDefault("appid", ""));
        return secret == null ? error(40013, "invalid appid")
                : !secret.equals(query.get("secret")) ? error(40125, "invalid appsecret") : null;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static String error(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }
}
