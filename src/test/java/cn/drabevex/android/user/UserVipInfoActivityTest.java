/*
 * Tests the VIP screen in four setups that share a signed-up, non-VIP user from setUp. The first
 * walks the buy flow: packages load, the agreement must be ticked, the order goes to the pay
 * screen, paying fails, and the order page fetched from the server lists the order unpaid. The
 * others check a VIP the server grants, the google channel that finds no billing service, and
 * reward videos where only one watched to its end earns a day of VIP.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import cn.drabevex.adplus.AdTesting;
import cn.drabevex.android.R;
import cn.drabevex.android.pay.PayActivity;
import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubads.PlaceholderAd;
import stubserver.StubServer;

/** The VIP screen opens unpaid; no payment service here pays; only the server makes a VIP. The
 * order placed is on the "my orders" page. */
@RunWith(RobolectricTestRunner.class)
public class UserVipInfoActivityTest {
    private static final String PHONE = "13100131001";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensUnpaidAndAlipayLeavesTheOrderUnpaid() throws Exception {
        UserVipInfoActivity vip = open(UserVipInfoActivity.class, new Intent()).get();
        // The nick name masks the middle four digits of the phone.
        assertEquals("131****1001", text(vip, R.id.user_vip_nick_name));
        // A user without VIP has an empty expiry line.
        assertEquals("", text(vip, R.id.user_vip_expireat));
        RecyclerView packages = vip.findViewById(R.id.user_vip_recyclerview1);
        // The package list fills from the server, so this waits for its three rows.
        await(() -> packages.getAdapter().getItemCount() == 3);
        tap(vip, R.id.user_vip_code_exchange);
        assertEquals(UserVipCodeUseActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        tap(vip, R.id.user_vip_buy_now);
        // Idles once so the dialog fragment is attached before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With the agreement unticked, buying shows a dialog with the agreement error instead of
        // an order.
        assertEquals(context().getString(R.string.user_vip_agreement_tips_error), dialogText(vip));
        tap(vip, R.id.user_vip_agreement_layout);
        tap(vip, R.id.user_vip_buy_now);
        // Placing the order is a server call. peek waits without consuming the intent, which the
        // next line then takes.
        await(() -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent order = shadowOf(vip).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), order.getComponent().getClassName());
        // The price reaches the pay screen as a string with two decimals.
        assertEquals("98.00", order.getStringExtra("payPrice"));

        // A copy of the started intent opens the pay screen with the same extras.
        PayActivity pay = open(PayActivity.class, new Intent(order)).get();
        tap(pay, R.id.pay_now);
        // No payment here succeeds, so the pay screen toasts a failure and stays open.
        await(() -> context().getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertFalse(UserBaseUtils.isVip(context()));

        // "My orders" opens the server's page, which lists the order, unpaid.
        tap(vip, R.id.user_vip_order_list);
        // Opens the web screen from the intent the tap started and fetches its page.
        String page = webPage(shadowOf(vip).getNextStartedActivity());
        // The assertion message carries the whole page, so a mismatch shows what was served.
        assertTrue(page, page.contains("<title>会员订单</title>") && page.contains("<li>VIP00000001 永久会员 x1 98.00 unpaid</li>"));
    }

    /** Opens the web screen and fetches the page it loads as its web view would, with the app's cookies. */
    private static String webPage(Intent intent) throws Exception {
        // Fails unless the intent targets the web screen.
        assertEquals(EasyWebActivity.class.getName(), intent.getComponent().getClassName());
        // The web view is the first child of this layout, so its last loaded URL is the page the
        // screen asked for.
        ViewGroup views = open(EasyWebActivity.class, new Intent(intent)).get().findViewById(R.id.easy_web_webview_layout);
        String url = shadowOf((WebView) views.getChildAt(0)).getLastLoadedUrl();
        URLConnection connection = new URL(url).openConnection();
        // Sends the cookies the app's CookieManager holds for the URL, so the request carries the
        // same session a web view would.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // try-with-resources closes the stream, and the body is decoded as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsTheVipTheServerGrants() {
        // VIP is granted on the server before the screen opens, so the screen's own fetch must
        // pick it up.
        server.setVip(PHONE, 20, "2099-12-31 00:00:00");
        UserVipInfoActivity vip = open(UserVipInfoActivity.class, new Intent()).get();
        // The expiry comes from a server reply, so this polls until the line ends with the granted
        // time.
        await(() -> text(vip, R.id.user_vip_expireat).endsWith("2099-12-31 00:00:00"));
        assertEquals("ID: " + UserBaseUtils.getCurUser(context(), false).getUserId(), text(vip, R.id.user_vip_user_id));
        assertTrue(UserBaseUtils.isVip(context()));
    }

    @Test
    public void googleBillingFindsNoStore() {
        // Gives the app a metadata bundle whose channel is google. The test then expects the
        // screen to host the google fragment.
        ApplicationInfo app = shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).applicationInfo;
        app.metaData = new Bundle();
        app.metaData.putString("UMENG_CHANNEL", "google");
        // The product IDs are separated by semicolons.
        PreferencesUtils.set(context(), "pay_gbilling_productids", "vip_month;vip_forever_acknowledge");

        UserVipInfoActivity vip = open(UserVipInfoActivity.class, new Intent()).get();
        assertTrue(vip.getSupportFragmentManager().findFragmentById(R.id.blank_activity) instanceof UserVipInfoGoogleFragment);
        // The served billing client binds to the store's billing service; no store answers here, so it lets go.
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        assertEquals(View.GONE, vip.findViewById(R.id.user_vip_agreement_layout).getVisibility());
        // With no store, no products load: the list stays empty and the agreement row stays
        // hidden.
        assertEquals(0, ((RecyclerView) vip.findViewById(R.id.user_vip_recyclerview1)).getAdapter().getItemCount());
        assertFalse(UserBaseUtils.isVip(context()));
    }

    @Test
    public void aRewardVideoWatchedToItsEndExchangesForVipDays() {
        // Ads are switched on, the policy agreement allowed and a reward network chosen before the
        // screen opens.
        PreferencesUtils.set(context(), "show_ad", "1");
        PolicyAgreementUtils.setPolicyAgreementAllow(context(), 1);
        AdTesting.network("GDT", "reward");
        UserVipInfoActivity vip = open(UserVipInfoActivity.class, new Intent()).get();
        // Clears toasts left from opening, so the wait below sees only the reward toast.
        ShadowToast.reset();

        tap(vip, R.id.user_vip_adplus_exchange);
        Dialog ad = AdTesting.fullScreenAd();
        // The first video is closed after half its length. Letting a full length pass afterwards
        // shows that nothing is granted late.
        AdTesting.pass(Duration.ofMillis(PlaceholderAd.VIDEO_MILLIS / 2));
        ad.onBackPressed();
        AdTesting.pass(Duration.ofMillis(PlaceholderAd.VIDEO_MILLIS));

        tap(vip, R.id.user_vip_adplus_exchange);
        ad = AdTesting.fullScreenAd();
        // This time the full video length passes before closing, so one day is expected.
        AdTesting.pass(Duration.ofMillis(PlaceholderAd.VIDEO_MILLIS));
        ad.onBackPressed();
        await(() -> "已兑换1天会员".equals(ShadowToast.getTextOfLatestToast()));
        // Pulled down, the screen logs in again with its token and shows the new VIP.
        ((UserVipInfoFragment) vip.getSupportFragmentManager().findFragmentById(R.id.blank_activity)).onRefresh();
        // The refresh replies off the main thread, so this waits until the expiry line fills.
        await(() -> !text(vip, R.id.user_vip_expireat).isEmpty());
        assertTrue(UserBaseUtils.isVip(context()));
        // One day for the one video watched to its end; the one closed early gave nothing.
        LocalDateTime expireAt = LocalDateTime.parse(UserBaseUtils.getCurUser(context(), false).getVipExpireAt(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The expiry must fall before now plus one day and one minute. If both videos had counted,
        // it would be about two days ahead and this would fail.
        assertTrue(expireAt.isBefore(LocalDateTime.now().plusDays(1).plusMinutes(1)));
    }
}
