/*
 * Checks what the LK map SDK's LKJsonRequest puts on the wire for an encoded GET, using a JDK
 * HttpServer on a free loopback port as the receiving end. The handler records the raw query and
 * answers with an empty JSON object. The test waits for a query, stops the server, decodes each
 * pair and then checks three things: the parameter, the package name sent as pcn, and a sign made
 * of 32 uppercase hex digits.
 */
package cn.drabevex.earthquake.map.lkmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lk.mapsdk.base.mapapi.initializer.SDKInitializer;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The LK map SDK's JSON requests, as its server receives them. */
@RunWith(RobolectricTestRunner.class)
public class LKJsonRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEncodedGetSendsEachParamAndTheSign() throws Exception {
        // Initialises the SDK with the application context, the same context whose package name
        // the pcn parameter is checked against.
        SDKInitializer.initialization(context, null);
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the raw query is kept, still URL-encoded, so the test sees exactly how the
            // request encoded it.
            query.set(exchange.getRequestURI().getRawQuery());
            // A content length of 2 matches the two bytes of "{}", so the response has a fixed
            // length.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            // The space and the ampersand force encoding: sent raw, the & would split the value
            // into a second pair.
            params.put("style_name", "sea & land");
            // URL encoding is on by default.
            new LKJsonRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/style", LKRequest.GET, params)
                    .doGet(new LKNetWorkCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailed(LKNetWorkError error) {
                        }
                    });
            // The callbacks are left empty, so the test waits on the recorded query instead; it is
            // set as soon as the request reaches the server.
            await(() -> query.get() != null);
        } finally {
            // stop(0) in finally shuts the server down at once, even if the wait fails.
            server.stop(0);
        }

        Map<String, String> received = new HashMap<>();
        for (String pair : query.get().split("&")) {
            // The split happens at the first = only, so a value holding = stays whole; a pair with
            // no = gets a null value.
            String[] keyValue = pair.split("=", 2);
            received.put(URLDecoder.decode(keyValue[0], "utf-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "utf-8") : null);
        }
        assertEquals("sea & land", received.get("style_name"));
        assertEquals(context.getPackageName(), received.get("pcn"));
        // The sign's value comes from the SDK, so the test checks only its form: 32 uppercase hex
        // digits.
        assertTrue(received.get("sign").matches("[0-9A-F]{32}"));
    }
}
