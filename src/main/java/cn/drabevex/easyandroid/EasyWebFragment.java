/*
 * Hosts a web page in an AgentWeb view inside a fragment, with a title bar, an optional bottom
 * button bar, a loading layout and a refresh layout. Per-page options come from the fragment
 * arguments and the start URL's query string. They are kept in urlArgsMap under the MD5 of a URL
 * plus the option name, and lookups fall back to the start URL. onCreate fills that map,
 * onViewCreated builds the bars and the web view, and onInitData starts the first load through
 * onRefresh. Every navigation, JS prompt and new window passes through onEasyWebCalled, which may
 * finish the activity, start another screen or app, or let the page load. firstPageStart and
 * firstPageFinish, set by the web view client, change how those URL commands are handled.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;
import cn.drabevex.easyandroid.util.taobao.TaobaoUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Back key presses reach onBackClick through onKey, and the refresh layout calls onRefresh through
 * the listener it is given in onViewCreated.
 */
public class EasyWebFragment extends EasyFragment implements View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * mUrl is the start URL and is fixed in onCreate; curUrl follows the last http or https URL
     * the page navigated to and is used for option lookups and for copying.
     */
    protected String mUrl = "";
    protected String curUrl = "";
    /**
     * Both flags go from false to true on the first page start or finish and are never reset, so
     * they mean "at least one page has started or finished".
     */
    protected boolean firstPageStart;
    protected boolean firstPageFinish;

    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected TitleBar mTitleBar;
    protected BottomNavBar mBottomNavBar;
    protected AgentWeb mAgentWeb;

    /**
     * Created on first write; keys are md5(url) + option name, so the same option coming from two
     * URLs is kept apart.
     */
    protected ArrayMap<String, String> urlArgsMap;

    /**
     * Option values are strings where "1" means on and "0" off, and the code compares them as
     * text, so "true" or "yes" count as off.
     */
    public EasyWebFragment() {
        // 标题
        put("title", "");
        // 网址
        put("url", "");
        // 显示标题栏
        put("showTitleBar", "1");
        // 显示返回按钮
        put("showBackAction", "1");
        // 显示底部按钮栏
        put("showBottomBar", "0");
        // 右上角按钮
        put("rightAction", "");
        // 可以改变标题栏
        put("canChangeTitle", "1");
        // 可以返回上一页
        put("canGoBack", "1");
        // 打开三方APP
        put("openClient", "1");
    }

    /**
     * 设置url存入的缓存
     */
    public void setUrlArgs(final String url, final String key, String value) {
        // Lazy creation lets getUrlArgs treat a null map as "no options set"; writing the same url
        // and key again replaces the old value.
        if(urlArgsMap == null) {
            urlArgsMap = new ArrayMap<>();
        }
        urlArgsMap.put(MD5Utils.md5(url) + key, value);
    }

    /**
     * 获取url读入的缓存
     */
    public String getUrlArgs(final String url, final String key, String defaultValue) {
        // The exact URL is tried first and then the start URL, so options from the start URL apply
        // to every later page that does not set them itself. For example, if the start URL carries
        // showTitleBar=0 and the page then moves to a URL with no query, the lookup misses for
        // curUrl, falls back to mUrl and returns "0".
        if(urlArgsMap != null && urlArgsMap.containsKey(MD5Utils.md5(url) + key)) {
            return urlArgsMap.get(MD5Utils.md5(url) + key);
        }

        if(urlArgsMap != null && urlArgsMap.containsKey(MD5Utils.md5(mUrl) + key)) {
            return urlArgsMap.get(MD5Utils.md5(mUrl) + key);
        }

        // Reached when the map is null or neither URL has the key.
        return defaultValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a url argument there is nothing to show, so the activity is finished and the
        // rest of setup is skipped, leaving mUrl empty.
        if(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "url", ""))) {
            if(!ActivityUtils.isDestroyed(this.activity)) {
                this.activity.finish();
            }
            return;
        }

        // Only http or https start URLs go through EasyTypeAction.buildUrl; any other value is
        // kept exactly as given.
        if(BundleUtils.getExtra(getArguments(), "url", "").startsWith("http")) {
            mUrl = EasyTypeAction.buildUrl(getContext(), BundleUtils.getExtra(getArguments(), "url", ""));
        } else {
            mUrl = BundleUtils.getExtra(getArguments(), "url", "");
        }
        // Starting curUrl at mUrl means option lookups made before any navigation hit the start
        // URL's own entries.
        curUrl = mUrl;

        for(String key : getArguments().keySet()) {
            // Every argument is stored as a string; "" + value turns a null argument into the text
            // "null".
            setUrlArgs(mUrl, key, "" + getArguments().get(key));
        }

        ArrayMap<String, String> map;
        // Query parameters are written after the arguments, so they win on equal names; with an
        // argument title=A and a start URL ending in ?title=B, the stored title is "B".
        if(mUrl != null && mUrl.contains("?")) {
            map = ArgsParseUtils.parseArgs(mUrl.substring(mUrl.indexOf("?") + 1));
        } else {
            map = new ArrayMap<>();
        }

        if(map != null && map.size() > 0) {
            for(Map.Entry<String, String> entry : map.entrySet()) {
                setUrlArgs(mUrl, entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.easy_web_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);

        mRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is turned off; onRefresh is still called directly from onInitData and
        // onActivityResult.
        mRefreshLayout.setRefreshEnabled(false);

        // The bar is only looked up when showBottomBar is exactly "1"; otherwise mBottomNavBar
        // stays null, which onResume checks before using it.
        if(TextUtils.equals(getUrlArgs(curUrl, "showBottomBar", ""), "1")) {
            // 底部操作按钮
            mBottomNavBar = ViewFindUtils.findView(view, R.id.easy_web_bottom_layout);
            mBottomNavBar.setVisibility(View.VISIBLE);

            // The tags name the buttons for the click listener below, and the order of these calls
            // sets their left-to-right order.
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_back).tag("ic_action_back"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_forward).tag("ic_action_forward"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_delete).tag("ic_action_delete"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_share).tag("ic_action_share"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_refresh).tag("ic_action_refresh"));

            mBottomNavBar.setOnBottomNavClickListener(new BottomNavBar.OnBottomNavClickListener() {
                @Override
                public void onBottomNavClick(View view, int viewPosition, BottomNavBar.BottomNav bottomNav) {
                    // Clicks are matched by tag, not by position, so reordering the buttons needs
                    // no change here, but every button added must carry one of these tags.
                    if(TextUtils.equals(bottomNav.tag().toString(), "ic_action_back")) {
                        onBackClick();
                    }
                    if(TextUtils.equals(bottomNav.tag().toString(), "ic_action_forward")) {
                        onForwardClick();
                    }
                    if(TextUtils.equals(bottomNav.tag().toString(), "ic_action_delete")) {
                        onCloseClick();
                    }
                    if(TextUtils.equals(bottomNav.tag().toString(), "ic_action_share")) {
                        onShareClick();
                    }
                    if(TextUtils.equals(bottomNav.tag().toString(), "ic_action_refresh")) {
                        onRefreshClick();
                    }
                }
            });
        }

        // The title bar is set up before the web view; the page itself is not loaded until
        // onInitData.
        initTitleBar();
        initWebView();
    }

    protected void initTitleBar() {
        // setTitle only writes to the bar when showTitleBar and canChangeTitle are both "1", so a
        // title argument is ignored in other cases.
        setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        // The bar is hidden only for an exact "0"; an empty or missing value keeps it visible.
        if(!TextUtils.equals(getUrlArgs(curUrl, "showTitleBar", ""), "0")) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
        if(TextUtils.equals(getUrlArgs(curUrl, "showBackAction", ""), "1")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        // The close icon calls onBackClick, so when canGoBack is "1" it first steps back through
        // page history before leaving.
        if (TextUtils.equals(getUrlArgs(curUrl, "rightAction", ""), "close")) {
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    onBackClick();
                }
            });
        } else if(TextUtils.equals(getUrlArgs(curUrl, "rightAction", ""), "share")) {
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_share) {
                @Override
                public void performAction(View view) {
                    onShareClick();
                }
            });
        } else if(TextUtils.equals(getUrlArgs(curUrl, "rightAction", ""), "refresh")) {
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_refresh) {
                @Override
                public void performAction(View view) {
                    onRefreshClick();
                }
            });
        } else {
            // With no recognised rightAction, an unlabelled action copies curUrl, and a toast
            // appears only when the clipboard reports status 1 with non-empty data.
            mTitleBar.setRightAction(new TitleBar.AbstractAction("") {
                @Override
                public void performAction(View view) {
                    ClipboardUtils.copyToClipboard(activity, curUrl, new ClipboardUtils.ClipboardListener<CharSequence>() {
                        @Override
                        public void onClipboard(int statusCode, CharSequence data) {
                            if (statusCode == 1 && !TextUtils.isEmpty(data)) {
                                ToastUtils.show(activity, R.string.social_copy_success);
                            }
                        }
                    });
                }
            });
        }
    }

    protected void initWebView() {
        // AgentWeb fills this layout with the two clients defined below; the empty URL given to go
        // means the real start page is loaded later by onRefresh.
        FrameLayout webviewLayout = ViewFindUtils.findView(view, R.id.easy_web_webview_layout);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webviewLayout, -1, new FrameLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebViewClient(new EasyWebViewClient())
                .setWebChromeClient(new EasyWebChromeClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setMainFrameErrorView(com.just.agentweb.R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的url
                .createAgentWeb()
                .ready()
                .go("");
    }

    @Override
    public void onInitData() {
        // Online, the start URL is first offered to onEasyWebCalled. If it is a command, it
        // returns true, and because firstPageFinish is still false the activity is closed without
        // loading a page. Offline, the retry text calls onInitData again on tap.
        if(NetworkUtils.isConnected(getContext())) {
            if(onEasyWebCalled(mAgentWeb.getWebCreator().getWebView(), mUrl)) {
                closeActivityIfPageNotfirstPageFinish(null);
            } else {
                mLoadingLayout.showLoadingText("");
                onRefresh();
            }
        } else {
            mLoadingLayout.showText(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    public void setTitle(String title) {
        if(TextUtils.equals(getUrlArgs(curUrl, "showTitleBar", ""), "1") && TextUtils.equals(getUrlArgs(curUrl, "canChangeTitle", ""), "1")) {
            // Titles that are themselves network URLs are ignored, and an empty title or
            // "about:blank" clears the bar's title.
            if(!URLUtil.isNetworkUrl(title)) {
                mTitleBar.setTitle(TextUtils.isEmpty(title) || TextUtils.equals("about:blank", title)? "" : title);
            }
        }
    }

    /**
     * 标题栏返回按钮点击
     */
    public void onBackClick() {
        // With canGoBack "1", page history is used first, and the activity handles back only when
        // AgentWeb.back() returns false; any other value leaves the page at once.
        if(TextUtils.equals(getUrlArgs(curUrl, "canGoBack", ""), "1")) {
            if(!mAgentWeb.back()) {
                activity.onBackPressed();
            }
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * 标题栏前进按钮点击
     */
    public void onForwardClick() {
        // Going forward is a no-op when the web view has no forward history.
        if(mAgentWeb.getWebCreator().getWebView().canGoForward()) {
            mAgentWeb.getWebCreator().getWebView().goForward();
        }
    }

    /**
     * 标题栏关闭按钮点击
     */
    public void onCloseClick() {
        // Unlike onBackClick, this ignores page history and canGoBack.
        activity.onBackPressed();
    }

    /**
     * 标题栏分享按钮点击
     */
    public void onShareClick() {
        // The live web view URL and title are shared, not curUrl; the thumbnail is built by
        // ShareUtils from the URL and a screenshot of the web view.
        String shareUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
        String shareTitle = mAgentWeb.getWebCreator().getWebView().getTitle();
        String shareContent = TextUtils.isEmpty(mAgentWeb.getWebCreator().getWebView().getContentDescription())? "" : mAgentWeb.getWebCreator().getWebView().getContentDescription().toString();
        Bitmap shareThumb = ShareUtils.getShareQRCodeBitmap(activity, "", shareUrl, ScreenShotUtils.viewShot(mAgentWeb.getWebCreator().getWebView()));
        SocialUtils.shareDisplayList(activity, shareTitle, shareContent, shareUrl, shareThumb, null, null, null);
    }

    public void onRefreshClick() {
        // Reloads whatever page is showing, whereas onRefresh always goes back to the start URL.
        mAgentWeb.getUrlLoader().reload();
    }

    @Override
    public void onRefresh() {
        // Guards against loading after the activity is gone, since this is reached from click
        // listeners and results.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if(NetworkUtils.isConnected(getContext())) {
            // Always loads mUrl, passed through EasyHttp.url, so a refresh returns to the start
            // page rather than curUrl.
            mAgentWeb.getUrlLoader().loadUrl(EasyHttp.url(getContext(), mUrl).toString());
        } else {
            // Once a page has been shown it stays visible and only the indicators stop with a
            // toast; before that, a tap-to-retry message replaces the content.
            if(firstPageFinish) {
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                ToastUtils.show(activity, R.string.tips_no_network);
            } else {
                mLoadingLayout.showText(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInitData();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAgentWeb is null until initWebView has run, and the null checks cover lifecycle calls
        // that come before it.
        if(mAgentWeb != null && mAgentWeb.getWebLifeCycle() != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        if(mBottomNavBar != null && mBottomNavBar.getVisibility() == View.VISIBLE) {
            // themeColor must be a string that Color.parseColor accepts, such as #RRGGBB; the
            // bottom bar background and the navigation bar get the same color.
            int themeResId = Color.parseColor(themeColor);
            ViewFindUtils.setBackgroundColor(view, R.id.easy_web_bottom_layout0, themeResId);
            activity.setNavigationBar(themeResId, null, null);
        }
    }

    @Override
    public void onPause() {
        // The web view is paused before super.onPause, and in onDestroy it is destroyed before
        // super.onDestroy.
        if(mAgentWeb != null && mAgentWeb.getWebLifeCycle() != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mAgentWeb != null && mAgentWeb.getWebLifeCycle() != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the key-down of back is consumed; the matching key-up returns false, so one press
        // triggers onBackClick once.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result except request code 10031 reloads the start URL with the refresh spinner
        // shown.
        if(resultCode == Activity.RESULT_OK) {
            if (mAgentWeb.getWebCreator().getWebView() != null && requestCode != 10031) {
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else if(resultCode == Activity.RESULT_CANCELED && requestCode == 10012 && TextUtils.equals(getUrlArgs(curUrl, "backOnCancel", ""), "1")) {
            activity.onBackPressed();
        }
    }

    /**
     * Once a page has finished loading this does nothing, so commands keep the page open; before
     * that, it stops loading, reports a cancel and finishes. A null webView is allowed.
     */
    public void closeActivityIfPageNotfirstPageFinish(WebView webView) {
        if(!firstPageFinish) {
            if(webView != null) {
                webView.stopLoading();
            }
            activity.setResult(Activity.RESULT_CANCELED);
            if(!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * Returns true only when the web view's current URL is http or https and its host equals,
     * ignoring case, the host of the server URL from EasyPreferences or of mUrl.
     */
    private boolean isTrustedPage(WebView webView) {
        String pageUrl = webView == null ? null : webView.getUrl();
        if(pageUrl == null || !URLUtil.isNetworkUrl(pageUrl)) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        String serverHost = Uri.parse(EasyPreferences.getServerUrl(activity)).getHost();
        return !TextUtils.isEmpty(host) && (host.equalsIgnoreCase(serverHost) || host.equalsIgnoreCase(Uri.parse(mUrl).getHost()));
    }

    /**
     * Returns true when the URL was handled as a command, so the caller must not load it, and
     * false to let the web view load it; an empty URL counts as handled.
     */
    public boolean onEasyWebCalled(WebView webView, String url) {
        if(TextUtils.isEmpty(url)) {
            return true;
        }

        ArrayMap<String, String> map;
        if(!url.contains("?")) {
            map = new ArrayMap<>();
        } else {
            // When the URL has no "args" parameter, the whole query becomes args. Without a '?',
            // indexOf returns -1 and substring(0) stores the whole URL, so "myapp:open" gets args
            // "myapp:open".
            map = ArgsParseUtils.parseArgs(url.substring(url.indexOf("?") + 1));
        }
        if(TextUtils.isEmpty(map.get("args"))) {
            map.put("args", url.substring(url.indexOf("?") + 1));
        }
        if(map != null && map.size() > 0) {
            for(Map.Entry<String, String> entry : map.entrySet()) {
                setUrlArgs(url, entry.getKey(), entry.getValue());
            }
        }

        // These reads also fall back to the start URL's options, so a target or type set on the
        // start URL applies to later URLs that lack it.
        String openClient = getUrlArgs(url, "openClient", "");
        String target = getUrlArgs(url, "target", "");
        String urlTitle = getUrlArgs(url, "title", "");
        String type = getUrlArgs(url, "type", "");
        String action = getUrlArgs(url, "action", "");
        String args = getUrlArgs(url, "args", "");
        String appid = getUrlArgs(url, "appid", "");
        String ghid = getUrlArgs(url, "ghid", "");

        // 点击后退按钮
        if(firstPageFinish && TextUtils.equals(target, "back")) {
            // The target commands back, close, logout and blank are honoured only after the first
            // page has finished; before that, such URLs fall through to the checks below.
            webView.stopLoading();
            activity.setResult(Activity.RESULT_CANCELED);
            if(!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
            return true;
        }

        // 点击关闭按钮
        if(firstPageFinish && TextUtils.equals(target, "close")) {
            Intent intent = new Intent();
            // Every parsed parameter, including the derived args, is returned to the caller as a
            // string extra of the OK result.
            for(Map.Entry entry : map.entrySet()) {
                intent.putExtra(entry.getKey() + "" , entry.getValue() + "");
            }
            webView.stopLoading();
            activity.setResult(Activity.RESULT_OK, intent);
            if(!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
            return true;
        }

        // 点击登出
        if(firstPageFinish && TextUtils.equals(target, "logout")) {
            // The current user is cleared before the activity finishes with an OK result.
            UserBaseUtils.clearCurUser(activity);
            webView.stopLoading();
            activity.setResult(Activity.RESULT_OK);
            if(!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
            return true;
        }

        // 点击新打开按钮
        if(firstPageFinish && TextUtils.equals(target, "blank")) {
            // The URL opens in a new page through EasyTypeAction, and this page stays open.
            webView.stopLoading();
            EasyTypeAction.startAction(activity, !TextUtils.isEmpty(urlTitle)? urlTitle : "", "url", url, args);
            return true;
        }

        // 打开三方应用
        if (TextUtils.equals(openClient, "1") && TaobaoUtils.openTaobaoClient(activity, url) || TextUtils.equals(openClient, "0") && (url.startsWith("taobao://") || url.startsWith("tmall://") || url.startsWith("tbopen://"))) {
            // && binds tighter than ||, so this matches either openClient "1" with
            // openTaobaoClient succeeding, or openClient "0" with one of the three listed schemes.
            // In the second case the URL is dropped without opening anything.
            closeActivityIfPageNotfirstPageFinish(webView);
            return true;
        }

        // 打开特定的activity
        if("class".equalsIgnoreCase(type) && !TextUtils.isEmpty(action) && (!firstPageStart || isTrustedPage(webView))) {
            // The class type is acted on only before any page has started, or when isTrustedPage
            // passes. If the activity is not found in pkgname, which defaults to this app's
            // package, the checks below still run.
            String pkgname = map.containsKey("pkgname")? map.get("pkgname") : activity.getPackageName();
            if(ActivityUtils.hasActivity(activity, pkgname, action)) {
                // The call made before any page start passes the extra 0 and true; the login
                // action keeps this page open, and other actions close it only if no page has
                // finished yet.
                if(!firstPageStart) {
                    EasyTypeAction.startAction(activity, urlTitle + "", type, action, args, appid, ghid, 0, true);
                } else if(TextUtils.equals(action, "cn.drabevex.android.user.UserLoginActivity")) {
                    // 点击登录
                    EasyTypeAction.startAction(activity, urlTitle + "", type, action, args, appid, ghid);
                } else {
                    EasyTypeAction.startAction(activity, urlTitle + "", type, action, args, appid, ghid);
                    closeActivityIfPageNotfirstPageFinish(webView);
                }
                return true;
            }
        }

        // 打开特定的APP
        if("app".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            // An app type is always handled here; when the start fails, a toast names the missing
            // app using the URL's title.
            if(EasyTypeAction.startAction(activity, urlTitle + "", type, action, args, appid, ghid)) {
                closeActivityIfPageNotfirstPageFinish(webView);
            } else {
                ToastUtils.show(activity, getString(R.string.tips_no_install) + urlTitle);
            }
            return true;
        }

        // 执行特定的action
        if ("action".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            // Handled whether or not the action starts, so such URLs are never loaded as pages.
            if(EasyTypeAction.startAction(activity, urlTitle + "", type, action, args, appid, ghid)) {
                closeActivityIfPageNotfirstPageFinish(webView);
            }
            return true;
        }

        // 可吊起的app直接打开并关闭当前页面
        if (!TextUtils.equals(url, "about:blank") && !URLUtil.isNetworkUrl(url.trim())) {
            // Any non-network URL other than about:blank is handled here and never loaded. It is
            // started only when some activity resolves the ACTION_VIEW intent; otherwise it is
            // dropped.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (ActivityUtils.hasIntentActivity(activity, intent)) {
                if (EasyTypeAction.startAction(activity, "", "action", url)) {
                    closeActivityIfPageNotfirstPageFinish(webView);
                }
            }
            return true;
        }

        // Plain http or https pages and about:blank reach this point and load in the web view.
        return false;
    }

    /**
     * Shared by all page loads in the main web view; it updates the shared flags, curUrl and the
     * loading indicators.
     */
    public class EasyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Setting the flag on every start makes later class commands require isTrustedPage;
            // network images are blocked during load when the preference is "1" and unblocked in
            // onPageFinished.
            firstPageStart = true;
            if(TextUtils.equals(PreferencesUtils.get(activity, "easy_web_block_network_image", "0"), "1")) {
                mAgentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the indicators and takes the title from the web view, since onReceivedTitle
            // may not have fired.
            firstPageFinish = true;
            mLoadingLayout.hide();
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            setTitle(mAgentWeb.getWebCreator().getWebView().getTitle());
            if(TextUtils.equals(PreferencesUtils.get(activity, "easy_web_block_network_image", "0"), "1")) {
                mAgentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
                if(!mAgentWeb.getWebCreator().getWebView().getSettings().getLoadsImagesAutomatically()) {
                    mAgentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // Pattern.matches needs the regex to match the whole URL, so a pattern such as
            // ".*detail.*" is needed to match part of it; both preferences must be non-empty for
            // the script to run.
            String loadJsActionUrlRegex = PreferencesUtils.get(activity, "webview_load_js_regex", "");
            String loadJsActionJs = PreferencesUtils.get(activity, "webview_load_js_content", "");
            if(!TextUtils.isEmpty(loadJsActionUrlRegex) && !TextUtils.isEmpty(loadJsActionJs) && Pattern.matches(loadJsActionUrlRegex, url)) {
                mAgentWeb.getUrlLoader().loadUrl("javascript:" + loadJsActionJs);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Leaves SSL error handling to the AgentWeb client.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only network URLs replace curUrl, so custom-scheme commands do not change which URL
            // options and copying refer to.
            String url = request.getUrl().toString();
            if(URLUtil.isNetworkUrl(url)) {
                curUrl = url;
            }
            if(onEasyWebCalled(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The older String overload does the same work for platform versions that still call
            // it.
            if(URLUtil.isNetworkUrl(url)) {
                curUrl = url;
            }
            if(onEasyWebCalled(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(request != null && request.getUrl() != null) {
                // A non-null response from the cache is served instead of a network fetch.
                WebResourceResponse response = interceptCacheWebRequest(activity, request.getUrl().toString());
                if(response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returns null, meaning "let the web view fetch it", unless the URL is http or https, the
         * host matches, and interception is enabled (it is by default). Assets are tried first,
         * then the cache directories, then a download into the cache.
         */
        public WebResourceResponse interceptCacheWebRequest(Context context, String url) {
            if(URLUtil.isNetworkUrl(url)) {
                // The query is stripped before taking the extension, so a script URL ending in
                // app.js?v=2 gives ".js".
                String fileGetUrl = !url.contains("?")? url : url.substring(0, url.indexOf("?"));
                String ext = !fileGetUrl.contains(".")? "" : fileGetUrl.substring(fileGetUrl.lastIndexOf("."));
                String host = Uri.parse(fileGetUrl).getHost();
                String cacheFileName = urlToFilePath(url);
                // The semicolon-separated domain list is compared to the host exactly, while the
                // server URL is matched by substring.
                List<String> hosts = Arrays.asList(PreferencesUtils.get(context, "intercept_cache_web_request_domains", "").split(";"));
                if((EasyPreferences.getServerUrl(context).contains(host) || hosts.contains(host)) && TextUtils.equals(PreferencesUtils.get(context, "intercept_cache_web_request_enable", "1"), "1")) {
                    if(FileUtils.isAssetsFileExists(context, cacheFileName)) {
                        try {
                            // ext.substring(1) drops the dot, so ".js" becomes "js"; an empty ext
                            // throws here, the catch swallows it, and the cache lookup below runs
                            // instead.
                            return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1)), "utf-8", context.getAssets().open(cacheFileName));
                        } catch (Exception e) {}
                    }

                    // Only script, style and the listed image types get a cache file; any other
                    // resource keeps cacheFile null and falls through to return null.
                    File cacheFile = null;
                    if(fileGetUrl.endsWith(".js") || fileGetUrl.endsWith(".css")) {
                        cacheFile = new File(CacheUtils.getCacheFileDir(context), cacheFileName);
                    }
                    if(fileGetUrl.endsWith(".jpg") || fileGetUrl.endsWith(".jpeg") || fileGetUrl.endsWith(".png") || fileGetUrl.endsWith(".webp") || fileGetUrl.endsWith(".gif")) {
                        cacheFile = new File(CacheUtils.getCacheImgHideDir(context), cacheFileName);
                    }
                    try {
                        if (cacheFile != null && cacheFile.exists()) {
                            return new WebResourceResponse(FileUtils.getMimeType(cacheFile), "UTF-8", new FileInputStream(cacheFile));
                        } else if (cacheFile != null && NetworkUtils.isConnected(context)) {
                            File downloadFile = FileDownloadUtils.saveFile(context, url, cacheFile.getParent(), cacheFile.getName());
                            return new WebResourceResponse(FileUtils.getMimeType(downloadFile), "UTF-8", new FileInputStream(downloadFile));
                        }
                    } catch (Exception e) {}
                }
            }

            return null;
        }

        /**
         * Maps a URL to a relative path in which the last segment is placed under a folder named
         * by the MD5 of the URL without its scheme. The query is part of that hash, so app.js?v=1
         * and app.js?v=2 get separate cache files, such as /static/<hash>/app.js; an empty path
         * gives "".
         */
        public String urlToFilePath(String url) {
            Uri uri = Uri.parse(url);
            String filePath = uri.getPath();
            String fileName = uri.getLastPathSegment();
            if(!TextUtils.isEmpty(filePath)) {
                if(!TextUtils.isEmpty(fileName)) {
                    filePath = filePath.replace(fileName, MD5Utils.md5(url.replace("https://", "").replace("http://", "")) + "/" + fileName);
                }
                return filePath.replace("/", File.separator);
            }
            return "";
        }
    }

    /**
     * Routes page titles, progress, prompts, alerts and new-window requests back into the
     * fragment.
     */
    public class EasyWebChromeClient extends WebChromeClient {
        public EasyWebChromeClient() {
            super();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A second place to hide the indicators, for pages whose progress reaches 100 while
            // the loading layout is still shown.
            if(newProgress == 100 && mLoadingLayout.getVisibility() != View.GONE) {
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt message is used as a command URL for onEasyWebCalled; its result is
            // ignored, and the prompt is confirmed with no value and no dialog.
            onEasyWebCalled(view, message);

            result.confirm();
            return true;
        }

        // 处理alert弹出框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are shown as toasts and confirmed at once, so page scripts never wait on a
            // dialog.
            ToastUtils.show(activity, "" + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The child web view never shows content: on its first page start it stops loading and
            // hands the URL to onEasyWebCalled, or else opens it as a new url page.
            WebView childWV = new WebView(activity);
            childWV.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    view.stopLoading();
                    if(onEasyWebCalled(view, url)) {
                        return;
                    }

                    // 打开普通页面
                    EasyTypeAction.startAction(activity, "", "url", url);
                }
            });
            ((WebView.WebViewTransport)resultMsg.obj).setWebView(childWV);
            // The transport hands the child view to the page that asked for a window, and
            // sendToTarget completes the request; returning true tells the web view a window was
            // created.
            resultMsg.sendToTarget();
            return true;
        }
    }
}
