package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The server on its own, posting as EasyHttpPost does: form fields with timestamp, nonce, sign. */
public class StubServerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Signs as EasyHttp.sign() does when the key0 resource decrypts to null. */
    private JsonObject post(String path, boolean goodSign, String... keyValues) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        params.put("appPackage", "cn.drabevex.earthquake");
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("nonce", "" + Math.random());
        List<String> entries = new ArrayList<>();
        params.forEach((k, v) -> entries.add(k + "=" + v));
        entries.add("key0=null");
        Collections.sort(entries);
        params.put("sign", goodSign ? md5(String.join("&", entries)) : md5("other"));
        StringBuilder form = new StringBuilder();
        params.forEach((k, v) -> form.append(form.length() > 0 ? "&" : "").append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getBaseUrl() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    @Test
    public void refusesWrongSign() throws Exception {
        JsonObject json = post("/api/earthquake/list", false, "count", "5", "page", "1");
        assertEquals(40000, json.get("code").getAsInt());
        assertEquals("签名错误", json.get("message").getAsString());
    }

    @Test
    public void filtersAndPagesQuakes() throws Exception {
        JsonObject json = post("/api/earthquake/list", true, "from", "CENC", "magl", "4", "timel", "", "lat", "30.6", "lng", "104.06", "count", "3", "page", "2");
        assertEquals(0, json.get("code").getAsInt());
        assertEquals(3, json.getAsJsonArray("data").size());
        json.getAsJsonArray("data").forEach(e -> {
            assertTrue(e.getAsJsonObject().get("mag").getAsDouble() >= 4);
            assertEquals("CENC", e.getAsJsonObject().get("from").getAsString());
            assertTrue(e.getAsJsonObject().get("distance").getAsDouble() > 0);
        });
        assertNotNull(json.getAsJsonObject("extra").get("serverTime"));
    }

    @Test
    public void signsUpWithPinAndLogsIn() throws Exception {
        String phone = "13800138000";
        assertEquals(0, post("/api/pin/pinGet", true, "pinType", "1", "phone", phone, "actKey", "k",
                "tokenKey", md5("cn.drabevex.earthquake" + "k" + phone)).get("code").getAsInt());
        String pin = server.getPin(phone);
        assertEquals(0, post("/api/user/userPhoneSignUp", true, "phone", phone, "newPwd", "secret1", "pin", pin).get("code").getAsInt());
        assertEquals(44000, post("/api/user/userLogin", true, "act", "13900000000", "pwd", "secret1").get("code").getAsInt());
        JsonObject user = post("/api/user/userLogin", true, "act", phone, "pwd", "secret1").getAsJsonObject("data");
        assertEquals(0, user.get("vipType").getAsInt());
        server.setVip(phone, 22, "2099-01-01 00:00:00");
        JsonObject again = post("/api/user/tokenLogin", true, "userId", user.get("userId").getAsString(), "token", user.get("token").getAsString());
        assertEquals(22, again.getAsJsonObject("data").get("vipType").getAsInt());
    }
}
