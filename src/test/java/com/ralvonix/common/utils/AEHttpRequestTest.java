/*
 * Checks AEHttpRequest against a loopback HTTP server whose /echo handler answers with the request
 * method, the raw query and the body, so each assertion sees exactly what the client sent.
 * request() fires httpGet or httpPost with a listener that stores the response string, then waits
 * through PluginHost.await on a condition that turns true once that string is set. The static
 * helpers joinParas, getUrlWithParas and joinParasWithEncodedValue are also checked on empty and
 * null input.
 */
package com.ralvonix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvonix.androidplugins.PluginHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AEHttpRequestTest {

    private HttpServer server;
    private String url;

    /** Answers with the method, the query and the body it got. */
    @Before
    public void startEchoServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so runs don't clash;
        // the chosen port is read back into url once the server has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body byte by byte until end of stream; a GET has no body, so this
                // gives an empty string.
                for (int b = in.read(); b != -1; b = in.read()) {
                    body.write(b);
                }
                // The reply is method, space, raw query, space, body; getRawQuery gives null when
                // the URL has no query, and string concatenation turns that into the word null the
                // POST assertion expects.
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                        + body.toString("UTF-8")).getBytes("UTF-8");
                // The declared length is the UTF-8 byte count, not the character count, so
                // multibyte text in the reply is framed correctly.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    @Test
    public void getSendsTheQueryAndPostTheEncodedBody() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "x&y=z");
        params.put("name", "张 三");
        // GET puts the parameters in the query in the LinkedHashMap's insertion order, escapes &
        // and = inside values, and sends 张 三 as UTF-8 percent bytes with the space as +; the empty
        // body leaves a trailing space, and the newline is not in the server's reply, so it comes
        // from how the client reads the response.
        assertEquals("GET a=1&b=x%26y%3Dz&name=%E5%BC%A0+%E4%B8%89 \n", request(false, params));
        // POST sends the same encoded string as the body and no query, so the raw query shows as
        // null.
        assertEquals("POST null a=1&b=x%26y%3Dz&name=%E5%BC%A0+%E4%B8%89\n", request(true, params));
    }

    @Test
    public void emptyParametersLeaveTheUrlAndBodyBare() {
        Map<String, String> empty = new HashMap<String, String>();
        // An empty map joins to null rather than an empty string, so the URL gets no ?; a null URL
        // still gets ?a=1, and a null map joins to an empty string.
        assertNull(AEHttpRequest.joinParas(empty));
        assertEquals("http://h/p", AEHttpRequest.getUrlWithParas("http://h/p", empty));
        assertEquals("?a=1", AEHttpRequest.getUrlWithParas(null, Collections.singletonMap("a", "1")));
        assertEquals("", AEHttpRequest.joinParasWithEncodedValue(null));
    }

    private String request(boolean post, Map<String, String> params) throws Exception {
        // A one-element array lets the anonymous listener, which can capture only final locals,
        // hand the response back; null means no answer yet.
        final String[] response = {null};
        AEHttpRequest.HttpListener listener = new AEHttpRequest.HttpListener() {
            @Override
            protected void onPostRequest(AEHttpRequest httpRequest) {
                response[0] = httpRequest.responseString;
            }
        };
        if (post) {
            AEHttpRequest.httpPost(url, params, listener);
        } else {
            AEHttpRequest.httpGet(url, params, listener);
        }
        PluginHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return response[0] != null;
            }
        });
        return response[0];
    }
}
