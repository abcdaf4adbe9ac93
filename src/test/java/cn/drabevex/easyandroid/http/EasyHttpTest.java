/*
 * Robolectric tests of how the HTTP helper signs parameters, what it sends when encryption is not
 * possible, and how it handles cookies and query strings. sign and postParamsExchange are called
 * directly on maps, so their output can be checked pair by pair. One test runs a stub server to
 * show that a request without the right sign is refused. The cookie and URL tests need no server,
 * only the helpers.
 */
package cn.drabevex.easyandroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.collection.ArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import okhttp3.Cookie;
import stubserver.StubServer;

/** How the app's requests are signed, what it sends when nothing can be encrypted, and how query values go in a URL. */
@RunWith(RobolectricTestRunner.class)
public class EasyHttpTest {

    /**
     * The context through which the signing key and the saved server address are read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signIsTheMd5OfTheSortedPairsWithTheKey() {
        // The keys are put out of order and an old sign is included, so the test shows both the
        // sorting and the dropping of the sign pair.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("sign", "old");
        // The key decrypts to nothing here (no native decryptor), so its pair reads key0=null.
        assertEquals(MD5Utils.md5("a=1&b=2&key0=null"), EasyHttp.sign(context, params));
        // sign removes the sign key from the map it is given, so a map can be signed again.
        assertFalse(params.containsKey("sign"));
    }

    @Test
    public void withoutEncryptionTheSignedPlainParametersAreSent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("phone", "13800000000");
        // Each flag is true, yet with no encryption possible the parameters go out in plain form
        // with encryptionFlag set to 0.
        ArrayMap<String, String> sent = EasyHttp.postParamsExchange(context, true, true, true, true, params);
        assertEquals("0", sent.get("encryptionFlag"));
        assertEquals("13800000000", sent.get("phone"));
        // The sign is checked again over every sent pair except itself, which shows it covers the
        // added fields too.
        ArrayMap<String, String> unsigned = new ArrayMap<>(sent);
        unsigned.remove("sign");
        assertEquals(EasyHttp.sign(context, unsigned), sent.get("sign"));
        // The caller's map gains no timestamp, so the added fields go only into the returned map.
        assertFalse(params.containsKey("timestamp"));
    }

    @Test
    public void theServerRefusesARequestWithoutTheRightSign() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The server address is read from preferences, so pointing it at the stub server here
            // sends the requests there.
            PreferencesUtils.set(context, "server_url", server.getBaseUrl());
            EasyBaseEvent signed = EasyHttp.post(context).url("/api/common/notificationUnReadQty").executeToEasyBase();
            // Code 0 means the signed request was accepted.
            assertEquals(0, signed.code);
            EasyBaseEvent unsigned = EasyHttp.post(context).url("/api/common/notificationUnReadQty").sign(false).executeToEasyBase();
            // With sign(false) the request goes without a sign, and the server answers code 40000
            // and its message.
            assertEquals(40000, unsigned.code);
            assertEquals("签名错误", unsigned.message);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCookieValueWithEqualsSignsGoesBackWhole() {
        String url = "https://vendor.example/api/user/info";
        // The value ends in two equals signs, which must not be taken as a separator between name
        // and value.
        EasyHttpCookie.setCookie(context, url, "session=YWJjZA==");
        List<Cookie> cookies = EasyHttpCookie.getCookieList(url);
        assertEquals(1, cookies.size());
        assertEquals("YWJjZA==", cookies.get(0).value());
        // The single-value lookup by name gives the same whole value as the cookie list.
        assertEquals("YWJjZA==", EasyHttpCookie.getCookie(url, "session"));
    }

    @Test
    public void aQueryValueReachesTheServerWholeAndAPlainOneUnchanged() {
        // The search value holds a space, an ampersand and an equals sign, all of which must be
        // encoded to stay in one parameter.
        String url = EasyHttp.url(context, "/api/daogouGoods/goodsSearchV3").param("searchInfo", "应急 包&page=2")
                .param("phone", "13800000000").toString();
        assertEquals("应急 包&page=2", Uri.parse(url).getQueryParameter("searchInfo"));
        // Since the & inside the value was encoded, no separate page parameter appears.
        assertNull(Uri.parse(url).getQueryParameter("page"));
        // A value with only digits goes into the URL as it was given.
        assertTrue(url.contains("phone=13800000000"));
    }
}
