/*
 * Stand-in for the launch-statistics server, which can't be had: a small HTTP server on loopback
 * for the path that StatisticalManager.httpDataHost names. It checks the sign of each POST the
 * way the client makes it, keeps the launches whose sign is good, and answers {"code":200}, or
 * {"code":403} for a bad sign.
 */
package server;

import com.ralvonix.androidplugins.StatisticalManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class StatisticsServer {

    public static final String PATH = "/countly/index.php";
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    private static final List<String> SIGNED = Arrays.asList("success_requests", "failed_requests",
            "last_request_spent_ms", "version", "package_id", "channel", "device_id", "model", "device_name",
            "device_brand", "os", "os_version", "width", "height", "time_zone", "language", "access_type",
            "os_identify", "os_ts");

    private final HttpServer server;
    /** The fields of each launch that came with a good sign. */
    public final List<Map<String, String>> launches = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** How many posts came with a bad sign. */
    public volatile int rejected = 0;

    public StatisticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
                boolean good = "POST".equals(exchange.getRequestMethod()) && fields.containsKey("sign")
                        && fields.get("sign").equals(sign(fields));
                if (good) {
                    launches.add(fields);
                } else {
                    rejected++;
                }
                byte[] reply = ("{\"code\":" + (good ? 200 : 403) + "}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    /** The address to give StatisticalManager.httpDataHost. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?s=/Home/Api/startWithAppkey";
    }

    public void stop() {
        server.stop(0);
    }

    /** The signed keys in order, each followed by its value, then "countly" and the salt, through the client's MD5 hex. */
    static String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<String>(SIGNED)) {
            text.append(key).append(fields.get(key));
        }
        text.append("countly").append(SALT);
        return StatisticalManager.md5(text.toString());
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int equal = pair.indexOf('=');
            if (equal > 0) {
                fields.put(pair.substring(0, equal), URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
