/*
 * Hosts one web page in a fragment, built on AgentWeb, and drives it from string settings kept per
 * page. Arguments and the initial URL's query string fill a map whose keys are HashUtils.hash(url)
 * + name. Every navigation, popup, JS prompt and the first URL go through shouldHandleUrl, which
 * may finish the activity, open another screen or app, or return false so the WebView loads the
 * link. Resource requests can be answered from assets or a disk cache. When a page finishes, the
 * title, images, bar colours and injected script are updated, and the pageStarted/pageFinished
 * flags change later link handling.
 */
package com.dalviria.easyandroid;

import android.annotation.SuppressLint;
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

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.helper.NetworkUtils;
import com.dalviria.easyandroid.helper.ParamsParser;
import com.dalviria.easyandroid.helper.ToastUtils;
import com.dalviria.easyandroid.helper.file.CacheDirUtils;
import com.dalviria.easyandroid.helper.file.FileIntentFactory;
import com.dalviria.easyandroid.helper.link.AppLinkUtils;
import com.dalviria.easyandroid.helper.share.ShareUtils;
import com.dalviria.easyandroid.helper.ui.ActivityChecks;
import com.dalviria.easyandroid.helper.ui.WebViewUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.encryption.HashUtils;
import com.dalviria.easyandroid.util.res.ColorUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.bottomnavbar.BottomNavBar;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Web容器
 */
@SuppressLint("SetJavaScriptEnabled")
public class EasyWebFragment extends EasyFragment implements View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * initialUrl is the url argument and is what onRefresh always reloads. currentUrl follows the
     * last http/https URL seen in shouldOverrideUrlLoading and is the first key getParam tries for
     * most settings.
     */
    protected String initialUrl = "", currentUrl = "";
    /**
     * Holds settings for several pages in one map, keyed by HashUtils.hash(url) + name. putParam
     * creates it lazily, so it is null until the first put.
     */
    protected ArrayMap<String, String> params;
    protected AgentWeb agentWeb;
    protected TitleBar titleBar;
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected BottomNavBar bottomBar;
    /**
     * Set true by the first onPageStarted and onPageFinished and never reset, so after the first
     * page they stay true for the fragment's life. They gate the target branches and class
     * dispatch in shouldHandleUrl, and the exit in finishWithCancel.
     */
    protected boolean pageStarted, pageFinished;

    /**
     * Defaults are stored as string arguments using "0"/"1" flags. onCreate copies every argument
     * into params under the initial URL and then stores that URL's query parameters, so a query
     * value with the same name replaces the default.
     */
    public EasyWebFragment() {
        super();
        // 标题
        putArgument("title", "");
        // URL地址
        putArgument("url", "");
        // 是否显示头部导航栏   0：不显示；1：显示
        putArgument("showTitleBar", "1");
        // 是否显示头部导航栏返回按钮   0：不显示；1：显示
        putArgument("showBackAction", "1");
        // 是否显示底部导航栏   0：不显示；1：显示
        putArgument("showBottomBar", "0");
        // 头部导航栏右侧按钮   ""：不显示；close：关闭按钮；share：分享按钮；refresh：刷新按钮
        putArgument("rightAction", "");
        // 导航栏是否跟随网页内的title变化   0：不变化；1：变化
        putArgument("canChangeTitle", "1");
        // 按下Back键时是否可以返回网页   0：不可以；1：可以
        putArgument("canGoBack", "1");
        // 是否在三方应用打开链接  0：不打开；1：打开
        putArgument("openClient", "1");
        // 是否改变通知栏、导航栏颜色   0：不改变；1：改变
        putArgument("navigationBarColorChangeable", "0");
    }

    @Override
    public void onFirstVisible() {
        // Offline, an error view is shown whose retry calls this method again. Online, the initial
        // URL first goes through shouldHandleUrl. pageFinished is still false here, so target
        // values cannot fire, but openClient, type and non-http schemes can still claim the URL.
        if (NetworkUtils.isConnected(getContext())) {
            // 如果初始链接已被处理，则直接关闭页面
            if (shouldHandleUrl(agentWeb.getWebCreator().getWebView(), initialUrl)) {
                // pageFinished is false at this point, so this always sets RESULT_CANCELED and
                // finishes the activity. A null WebView is passed because nothing is loading yet.
                finishWithCancel(null);
            } else {
                // Only the loading view is shown here; onRefresh performs the actual load of the
                // initial URL.
                loadingLayout.showLoading("");
                onRefresh();
            }
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFirstVisible();
                }
            });
        }
    }

    // 网页链接跳转取消后，退出当前页
    public void finishWithCancel(WebView agentWeb) {
        // Does nothing once any page has finished, so after that a link that would close the
        // screen only gets consumed. The WebView parameter may be null, and then only the result
        // and finish steps run.
        if (!pageFinished) {
            if (agentWeb != null) {
                agentWeb.stopLoading();
            }
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityChecks.isFinishing(activity)) {
                activity.finish();
            }
        }
    }

    // 获取网页设置相关参数
    public String getParam(String url, String name, String defaultValue) {
        if (params != null && params.containsKey(HashUtils.hash(url) + name)) {
            return params.get(HashUtils.hash(url) + name);
        }
        if (params != null && params.containsKey(HashUtils.hash(initialUrl) + name)) {
            return params.get(HashUtils.hash(initialUrl) + name);
        }
        return defaultValue;
    }

    protected void initTitleBar() {
        // 先绑定网页原始配置信息
        String showTitleBar = getParam(currentUrl, "showTitleBar", "");
        String showBackAction = getParam(currentUrl, "showBackAction", "");
        String rightAction = getParam(currentUrl, "rightAction", "");

        // The title argument is used, or "" when there are no arguments; concatenating with ""
        // keeps the text non-null.
        titleBar.setTitle("" + (getArguments() != null ? getArguments().getString("title", "") : ""));

        // 绑定网页原始配置信息
        if (TextUtils.equals(showTitleBar, "1")) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        if (TextUtils.equals(showBackAction, "1")) {
            titleBar.addLeftItemWithDefaults(new TitleBar.BackItem(activity));
        }
        // At most one right item is added. The close item calls goBack, so when canGoBack is "1"
        // it steps back in web history before leaving the activity.
        if (TextUtils.equals(rightAction, "close")) {
            titleBar.addRightItemWithDefaults(new TitleBar.BaseItem(R.drawable.ic_action_delete) {
                @Override
                public void onClick2(View v) {
                    EasyWebFragment.this.goBack();
                }
            });
        } else if (TextUtils.equals(rightAction, "share")) {
            titleBar.addRightItemWithDefaults(new TitleBar.BaseItem(R.drawable.ic_action_share) {
                @Override
                public void onClick2(View v) {
                    EasyWebFragment.this.shareContent();
                }
            });
        } else if (TextUtils.equals(rightAction, "refresh")) {
            titleBar.addRightItemWithDefaults(new TitleBar.BaseItem(R.drawable.ic_action_refresh) {
                @Override
                public void onClick2(View v) {
                    EasyWebFragment.this.reloadPage();
                }
            });
        }
    }

    protected void initWebView() {
        // The WebView is placed in easy_web_webview_layout with match-parent size (-1). go("")
        // starts with no real page; the first load comes from onRefresh after onFirstVisible.
        FrameLayout webViewLayout = ViewBinder.findView(rootView, R.id.easy_web_webview_layout);
        agentWeb = AgentWeb.with(this)
                // 设置WebView的容器,设置宽高
                .setAgentWebParent(webViewLayout, -1, new FrameLayout.LayoutParams(-1, -1))
                // 关闭默认进度条
                .closeIndicator()
                // 设置 WebViewClient
                .setWebViewClient(new PageWebViewClient())
                // 设置WebChromeClient
                .setWebChromeClient(new PageChromeClient())
                // 设置WebView安全策略
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                // 设置错误页面
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW) // 不允许打开其他应用
                .interceptUnkownUrl() // 拦截找不到相关页面的Scheme
                // 创建AgentWeb
                .createAgentWeb()
                .ready()
                // 传入第一次加载的URL
                .go("");
    }

    public void goBack() {
        // canGoBack "1" tries web history first. When agentWeb.back() returns false, meaning there
        // is no history to go back to, the activity handles back. Any other value skips web
        // history entirely.
        String canGoBack = getParam(currentUrl, "canGoBack", "");
        if (TextUtils.equals(canGoBack, "1")) {
            if (!agentWeb.back()) {
                activity.onBackPressed();
            }
        } else {
            activity.onBackPressed();
        }
    }

    public void exitActivity() {
        // 退出当前页面
        activity.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result reloads the initial page with the refresh indicator shown, except for
        // request code 10031. A cancelled result for request code 10012 leaves the screen only
        // when the backOnCancel setting is "1".
        if (resultCode == Activity.RESULT_OK) {
            // 请求码10031返回时不刷新网页
            if (this.agentWeb.getWebCreator().getWebView() != null && requestCode != 10031) {
                refreshLayout.setRefreshing(true);
                this.onRefresh();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 10012) {
            if (TextUtils.equals(getParam(currentUrl, "backOnCancel", ""), "1")) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-empty url argument the activity is finished and setup stops, so initialUrl
        // stays "" and params are never filled.
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("url", ""))) {
            if (!ActivityChecks.isFinishing(activity)) {
                activity.finish();
            }
            return;
        }

        this.currentUrl = this.initialUrl = getArguments().getString("url", "");
        // 将原始参数保存
        Bundle arguments = getArguments();
        // Every argument is stored as a string; arguments.get(key) + "" turns a null value into
        // "null".
        for (String key : arguments.keySet()) {
            putParam(this.initialUrl, key, arguments.get(key) + "");
        }
        // 分析URL的参数
        ArrayMap<String, String> params;
        if (initialUrl != null && initialUrl.contains("?")) {
            String paramsText = initialUrl.substring(initialUrl.indexOf("?") + 1);
            params = ParamsParser.parse(paramsText);
        } else {
            params = new ArrayMap<String, String>();
        }
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                putParam(initialUrl, entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.easy_web_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // AgentWeb's lifecycle hooks are forwarded from onDestroy, onPause and onResume so the
        // WebView follows the fragment's lifecycle.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed and routed to goBack. Other keys and
        // actions return false and are left to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) { // 拦截back键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Does nothing while the activity is finishing. Online, it always loads
        // EasyHttp.getUrl(context, initialUrl), so a refresh returns to the first page rather than
        // reloading currentUrl.
        if (ActivityChecks.isFinishing(activity)) {
            return;
        }
        if (NetworkUtils.isConnected(getContext())) {
            agentWeb.getUrlLoader().loadUrl(EasyHttp.getUrl(getContext(), initialUrl).toString());
        } else {
            // When a page has already finished, the indicators are cleared and only a toast
            // appears, so the loaded page stays visible. Before that, the full error view with a
            // retry is shown instead.
            if (pageFinished) {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                ToastUtils.showToast(activity, R.string.tips_no_network);
            } else {
                loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFirstVisible();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        agentWeb.getWebLifeCycle().onResume();

        // Colours are reapplied only when the bottom bar is shown and themeColor is a "#" hex
        // string, which onPageFinished stores from the palette. Title text uses easy_item_text on
        // light colours and white otherwise.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(themeColor) && themeColor.startsWith("#")) {
                @ColorInt int color = Color.parseColor(themeColor);
                final boolean isLightBackground = ColorUtils.isLight(color);
                final boolean showStatusAndNavigationBar = TextUtils.equals(AppConfig.getValue(activity, "navigation_bar_color_enable"), "1");
                if (titleBar != null) {
                    titleBar.setBackgroundColor(color);
                    titleBar.setTitleColor(isLightBackground ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                }
                // The bottom bar takes the colour only when the navigation_bar_color_enable config
                // is "1"; the same flag is passed to updateSystemBarColor.
                if (showStatusAndNavigationBar) {
                    if (bottomBar != null) {
                        bottomBar.setBackgroundColor(color);
                    }
                }
                activity.updateSystemBarColor(isLightBackground, showStatusAndNavigationBar, color);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initTitleBar and initWebView, because both use them.
        this.loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        this.refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        this.titleBar = ViewBinder.findView(view, R.id.titlebar);
        this.refreshLayout.setOnRefreshListener(this);
        // The refresh listener is set but pull-to-refresh is disabled, so onRefresh runs only when
        // called from code.
        this.refreshLayout.setRefreshEnabled(false);
        // The bottom bar is read from the initial URL's settings only. When it is not "1",
        // bottomBar stays null, which onResume and the palette callback check.
        if (TextUtils.equals(getParam(initialUrl, "showBottomBar", ""), "1")) {
            this.bottomBar = ViewBinder.findView(view, R.id.easy_web_bottom_layout);
            this.bottomBar.setVisibility(View.VISIBLE);
            // Items are identified by string tags, and the click listener compares each tag to
            // choose the action.
            this.bottomBar.addItem(this.bottomBar.createItem().setIconRes(R.drawable.ic_action_back).setTag("ic_action_back"));
            this.bottomBar.addItem(this.bottomBar.createItem().setIconRes(R.drawable.ic_action_forward).setTag("ic_action_forward"));
            this.bottomBar.addItem(this.bottomBar.createItem().setIconRes(R.drawable.ic_action_delete).setTag("ic_action_delete"));
            this.bottomBar.addItem(this.bottomBar.createItem().setIconRes(R.drawable.ic_action_share).setTag("ic_action_share"));
            this.bottomBar.addItem(this.bottomBar.createItem().setIconRes(R.drawable.ic_action_refresh).setTag("ic_action_refresh"));
            this.bottomBar.setOnBottomNavClickListener(new BottomNavBar.OnBottomNavClickListener() {

                @Override
                public void onNavClick(View v, int totalSize, BottomNavBar.BottomNavItem t) {
                    if (TextUtils.equals(t.getTag().toString(), "ic_action_back")) {
                        EasyWebFragment.this.goBack();
                    }
                    if (TextUtils.equals(t.getTag().toString(), "ic_action_forward")) {
                        EasyWebFragment.this.goForward2();
                    }
                    if (TextUtils.equals(t.getTag().toString(), "ic_action_delete")) {
                        EasyWebFragment.this.exitActivity();
                    }
                    if (TextUtils.equals(t.getTag().toString(), "ic_action_share")) {
                        EasyWebFragment.this.shareContent();
                    }
                    if (TextUtils.equals(t.getTag().toString(), "ic_action_refresh")) {
                        EasyWebFragment.this.reloadPage();
                    }
                }
            });
        }

        initTitleBar();
        initWebView();
    }

    public boolean shouldHandleUrl(WebView view, String url) {
        // Returns true when the URL is consumed and must not load in this WebView. An empty or
        // null URL is always consumed.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        // 解析关键参数
        ArrayMap<String, String> params;
        // The link's own query parameters are stored under its hash before any reads, so getParam
        // sees this link's values first and the initial URL's values as fallbacks.
        if (!url.contains("?")) {
            params = new ArrayMap<>();
        } else {
            String paramsText = url.substring(url.indexOf("?") + 1);
            params = ParamsParser.parse(paramsText);
        }
        if (TextUtils.isEmpty(params.get("args"))) {
            // When there is no args parameter, args becomes the raw text after '?'. Without a '?',
            // indexOf returns -1 and substring(0) yields the whole URL.
            params.put("args", url.substring(url.indexOf("?") + 1));
        }
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                putParam(url, entry.getKey(), entry.getValue());
            }
        }

        // 获取所有关键参数
        // 是否在三方应用打开链接  0：不打开；1：打开
        String openClient = getParam(url, "openClient", "");
        // 网页跳转目标   back/close/logout/blank
        String target = getParam(url, "target", "");
        // 目标页面标题
        String title = getParam(url, "title", "");
        // 目标类型   class/app/action
        String type = getParam(url, "type", "");
        // 目标消息
        String action = getParam(url, "action", "");
        // 目标参数
        String args = getParam(url, "args", "");

        // 处理target页面跳转
        if (pageFinished && TextUtils.equals(target, "back")) {
            // Target values act only after a page has finished, so a target on the first URL is
            // ignored and that URL loads. back returns RESULT_CANCELED and finishes the activity.
            view.stopLoading();
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityChecks.isFinishing(activity)) {
                activity.finish();
            }
            return true;
        } else if (pageFinished && TextUtils.equals(target, "close")) {
            Intent intent = new Intent();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey() + "", entry.getValue() + "");
            }
            view.stopLoading();
            activity.setResult(Activity.RESULT_OK, intent);
            if (!ActivityChecks.isFinishing(activity)) {
                activity.finish();
            }
            return true;
        } else if (pageFinished && TextUtils.equals(target, "logout")) {
            // The token cookie for the base URL is set to "" before the activity finishes with
            // RESULT_OK.
            EasyHttpCookie.setCookie(activity, EasyUrlConfig.getBaseUrl(activity), "token", "");
            view.stopLoading();
            activity.setResult(Activity.RESULT_OK);
            if (!ActivityChecks.isFinishing(activity)) {
                activity.finish();
            }
            return true;
        } else if (pageFinished && TextUtils.equals(target, "blank")) {
            view.stopLoading();
            // Opens the URL in a new screen and keeps this one, since nothing here finishes the
            // activity.
            EasyTypeAction.startActionWithArgs(activity, TextUtils.isEmpty(title) ? "" : title, "url", url, args);
            return true;
        }

        // 由三方应用打开链接，或拦截淘宝、天猫协议，然后退出当前页
        if (TextUtils.equals(openClient, "1") && AppLinkUtils.openInClient(activity, url) || TextUtils.equals(openClient, "0")
                && (url.startsWith("taobao://") || url.startsWith("tmall://") || url.startsWith("tbopen://"))) {
            // Reached when openClient is "1" and AppLinkUtils.openInClient opened the URL, or when
            // openClient is "0" and the URL uses one of the three listed schemes. && binds before
            // ||, and openInClient is only called when openClient is "1".
            finishWithCancel(view);
            return true;
        } else if (("class").equalsIgnoreCase(type) && !TextUtils.isEmpty(action) && (!pageStarted || isTrustedPage(view)) && ActivityChecks.hasActivity(activity,
                (params.containsKey("pkgname") ? params.get("pkgname") : activity.getPackageName()), action)) {
            // 涉及到跳转到当前应用的Activity的ACTION，则分发到新的页面
            if (!pageStarted) { // 页面还没有开始加载
                // The class branch needs a non-empty action that resolves to an activity in
                // pkgname, or in this app's package when pkgname is absent. It also needs either
                // no page started yet or isTrustedPage to match the current host. Before any page
                // starts, dispatchAction opens the target; afterwards startActionWithArgs opens
                // it.
                EasyTypeAction.dispatchAction(activity, "" + title, type, action, args, 0, true);
            } else {
                // 打开登录界面时不退出当前界面
                if (TextUtils.equals(action, "cn.drabevex.android.user.UserLoginActivity")) {
                    // For this one action the target opens and the current screen stays. Every
                    // other class action also calls finishWithCancel.
                    EasyTypeAction.startActionWithArgs(activity, "" + title, type, action, args);
                } else {
                    EasyTypeAction.startActionWithArgs(activity, "" + title, type, action, args);
                    finishWithCancel(view);
                }
            }
            return true;
        } else if (("app").equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            // 打开新的应用
            boolean isOrdered = EasyTypeAction.startActionWithArgs(activity, "" + title, type, action, args);
            // When the app could not be started, the tips_no_install text followed by the title is
            // shown. The link is consumed either way.
            if (isOrdered) {
                finishWithCancel(view);
            } else {
                ToastUtils.showMessage(activity, getString(R.string.tips_no_install) + title);
            }
            return true;
        } else if (("action").equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            // 打开新的页面
            boolean isOrdered = EasyTypeAction.startActionWithArgs(activity, "" + title, type, action, args);
            // The screen closes only when the target started, and the link is consumed even when
            // it did not.
            if (isOrdered) {
                finishWithCancel(view);
            }
            return true;
        }

        // Every scheme other than http, https and about:blank is consumed. If an app can view the
        // URI it is started, and success closes the screen; if no app can, the link is dropped
        // without a message. Only http, https and about:blank return false and load.
        if (!TextUtils.equals(url, "about:blank") && !url.trim().startsWith("http:") && !url.trim().startsWith("https:")) {
            if (ActivityChecks.canHandle(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
                if (EasyTypeAction.startAction(activity, "", "action", url)) {
                    finishWithCancel(view);
                }
                return true;
            } else {
                return true;
            }
        }
        return false;
    }

    // 前进到下一页
    public void goForward2() {
        // Moves forward only when the WebView has a forward history entry; otherwise nothing
        // happens.
        if (agentWeb.getWebCreator().getWebView().canGoForward()) {
            agentWeb.getWebCreator().getWebView().goForward();
        }
    }

    public void reloadPage() {
        agentWeb.getUrlLoader().reload();
    }

    // 分享网页内容
    public void shareContent() {
        // Shares the WebView's current URL, title and content description, or "" when there is
        // none, with a thumbnail made from a capture of the page, through UmengHelper.share.
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        String title = agentWeb.getWebCreator().getWebView().getTitle();
        String description = TextUtils.isEmpty(agentWeb.getWebCreator().getWebView().getContentDescription()) ? "" : agentWeb.getWebCreator().getWebView().getContentDescription().toString();
        Bitmap thumb = ShareUtils.createShareImage(activity, "", url, WebViewUtils.capture(agentWeb.getWebCreator().getWebView()));
        UmengHelper.share(activity, title, description, url, thumb, null, null, null);
    }

    private boolean isTrustedPage(WebView webView) {
        // A null WebView, a missing URL or a non-http(s) URL gives false. Otherwise the page host
        // must equal, ignoring case, the host of the base URL or of initialUrl.
        String pageUrl = webView == null ? null : webView.getUrl();
        if (pageUrl == null || !URLUtil.isNetworkUrl(pageUrl)) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return !TextUtils.isEmpty(host) && (host.equalsIgnoreCase(Uri.parse(EasyUrlConfig.getBaseUrl(activity)).getHost()) || host.equalsIgnoreCase(Uri.parse(initialUrl).getHost()));
    }

    public void updateTitle(String title) {
        // 是否显示头部导航栏   0：不显示；1：显示
        String showTitleBar = getParam(currentUrl, "showTitleBar", "");
        // 导航栏是否跟随网页内的title变化   0：不变化；1：变化
        String canChangeTitle = getParam(currentUrl, "canChangeTitle", "");
        // Titles change only when both showTitleBar and canChangeTitle are "1" for currentUrl. A
        // title that is itself an http or https URL is ignored, and an empty title or
        // "about:blank" clears it.
        if (TextUtils.equals(showTitleBar, "1") && TextUtils.equals(canChangeTitle, "1")) {
            if (!URLUtil.isNetworkUrl(title)) {
                titleBar.setTitle(TextUtils.isEmpty(title) || TextUtils.equals("about:blank", title) ? "" : title);
            }
        }
    }

    public void putParam(String url, String name, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        // A later put with the same URL and name overwrites the earlier value. This is how query
        // parameters replace argument defaults.
        params.put(HashUtils.hash(url) + name, value);
    }

    // 网页容器的ChromeClient
    public class PageChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // 创建一个新的WebView来访问点击时的对应链接
            WebView newWebView = new WebView(getActivity());
            newWebView.setWebViewClient(new android.webkit.WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // 停止加载，链接未被处理时以新页面打开
                    view.stopLoading();
                    if (shouldHandleUrl(view, url)) {
                        return;
                    }
                    EasyTypeAction.startAction(activity, "", "url", url);
                }
            });
            // 将新的WebView添加到Message中，并发送Message
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        // JS的alert内容以提示显示
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // The alert text is shown as a message and confirmed at once, so page script continues
            // without waiting for a dialog.
            ToastUtils.showMessage(activity, message + "");
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt text is treated as a URL and run through shouldHandleUrl, so page script
            // can trigger the same link actions; the result is ignored and the prompt is
            // confirmed.
            shouldHandleUrl(view, message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // 网页加载完成
            if (progress == 100 && loadingLayout.getVisibility() != View.GONE) {
                // At 100% the indicators are cleared. The visibility check stops this from
                // repeating once the loading layout is gone.
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 更新网页的标题
            updateTitle(title);
        }
    }

    public class PageWebViewClient extends WebViewClient {

        public WebResourceResponse interceptCachedResource(Context context, String url) {
            // Only http and https requests are considered. The host must be in the base URL string
            // or in the ";"-separated intercept_cache_web_request_domains list, and
            // intercept_cache_web_request_enable must be "1", its default. Any other request
            // returns null and loads normally.
            if (!url.trim().startsWith("http:") && !url.trim().startsWith("https:")) {
                return null;
            }
            String newUrl = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
            // The extension is taken from the last '.' of the URL without its query, e.g. ".js"
            // gives "js" for the MIME lookup. With no dot the value is "", substring(1) throws,
            // and the catch moves on to the cache step.
            String lastDotText = newUrl.contains(".") ? newUrl.substring(newUrl.lastIndexOf(".")) : "";
            String host = Uri.parse(newUrl).getHost();
            String path = resolveCachePath(url);
            // With the preference unset, split(";") on "" yields a list holding one empty string.
            List<String> requestDomains = Arrays.asList(EasyPreference.getString(context, "intercept_cache_web_request_domains", "").split(";"));

            if ((EasyUrlConfig.getBaseUrl(context).contains(host) || requestDomains.contains(host))
                    && TextUtils.equals(EasyPreference.getString(context, "intercept_cache_web_request_enable", "1"), "1")) {
                // Assets come first, under the same relative path that resolveCachePath builds for
                // the disk cache.
                if (FileIntentFactory.existsInAssets(context, path)) { // assets目录有资源文件
                    try {
                        return new WebResourceResponse(
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(lastDotText.substring(1)),
                                "utf-8", context.getAssets().open(path));
                    } catch (Exception e) {
                        // ignore
                    }
                }

                // js、css缓存到缓存目录
                File targetFile = null;
                // js and css files go to the web cache dir and listed image types to the image
                // cache dir. The endings are distinct, so at most one assignment applies, and
                // other types keep targetFile null and return null.
                if (newUrl.endsWith(".js") || newUrl.endsWith(".css")) {
                    targetFile = new File(CacheDirUtils.getWebCacheDir(context), path);
                }
                // 图片缓存到图片目录
                if (newUrl.endsWith(".jpg") || newUrl.endsWith(".jpeg") || newUrl.endsWith(".png")
                        || newUrl.endsWith(".webp") || newUrl.endsWith(".gif")) {
                    targetFile = new File(CacheDirUtils.getImageCacheDir(context), path);
                }
                try {
                    // A cached file is served directly. When it is missing and the device is
                    // online, FileDownloadUtils saves it under the same name before responding, so
                    // the next request reads it from disk. Any exception returns null.
                    if (targetFile != null && targetFile.exists()) { // 如果文件存在，则用本地储存的文件
                        return new WebResourceResponse(FileIntentFactory.getMimeType(targetFile), "UTF-8", new FileInputStream(targetFile));
                    } else if (targetFile != null && NetworkUtils.isConnected(context)) { // 文件不存在，重新下载
                        File tempFile = FileDownloadUtils.saveFile(context, url, targetFile.getParent(), targetFile.getName());
                        return new WebResourceResponse(FileIntentFactory.getMimeType(tempFile), "UTF-8", new FileInputStream(tempFile));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            return null;
        }

        public String resolveCachePath(String url) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String lastPathSegment = uri.getLastPathSegment();

            if (!TextUtils.isEmpty(lastPathSegment)) {
                path = path.replace(lastPathSegment, HashUtils.hash(
                        url.replace("https://", "").replace("http://", ""))
                        + "/" + lastPathSegment);
            }

            // Slashes are turned into the platform's file separator so the result can be used as a
            // relative File path.
            return path.replace("/", File.separator);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // pageFinished switches finishWithCancel off and enables target handling in
            // shouldHandleUrl from now on.
            pageFinished = true;
            loadingLayout.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            updateTitle(EasyWebFragment.this.agentWeb.getWebCreator().getWebView().getTitle());

            // With easy_web_block_network_image set to "1", onPageStarted blocked network images;
            // they are unblocked here and automatic image loading is switched back on.
            if (TextUtils.equals(EasyPreference.getString(activity, "easy_web_block_network_image", "0"), "1")) {
                EasyWebFragment.this.agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
                if (!EasyWebFragment.this.agentWeb.getWebCreator().getWebView().getSettings().getLoadsImagesAutomatically()) {
                    EasyWebFragment.this.agentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // The bar colour is taken from the page when either the per-page
            // navigationBarColorChangeable setting or the app config
            // easy_web_navigation_bar_color_changeable is "1". It is read from a capture of the
            // WebView.
            if (
                    TextUtils.equals(getParam(currentUrl, "navigationBarColorChangeable", ""), "1")
                            || TextUtils.equals(AppConfig.getValue(activity, "easy_web_navigation_bar_color_changeable"), "1")
            ) {
                Bitmap bitmap = WebViewUtils.capture(EasyWebFragment.this.agentWeb.getWebCreator().getWebView());
                if (bitmap != null) {
                    // The palette is generated asynchronously from at most 6 colours. The first
                    // non-null swatch wins, in the order vibrant, dark vibrant, light vibrant,
                    // muted, dark muted, light muted.
                    Palette.from(bitmap).maximumColorCount(6).generate(new Palette.PaletteAsyncListener() {//取出颜色成分
                        @Override
                        public void onGenerated(Palette p) {
                            Palette.Swatch swatch = null;

                            if (swatch == null) {
                                swatch = p.getVibrantSwatch();
                            }
                            if (swatch == null) {
                                swatch = p.getDarkVibrantSwatch();
                            }
                            if (swatch == null) {
                                swatch = p.getLightVibrantSwatch();
                            }
                            if (swatch == null) {
                                swatch = p.getMutedSwatch();
                            }
                            if (swatch == null) {
                                swatch = p.getDarkMutedSwatch();
                            }
                            if (swatch == null) {
                                swatch = p.getLightMutedSwatch();
                            }
                            if (swatch != null) {
                                final int color = swatch.getRgb();
                                final boolean isLightBackground = ColorUtils.isLight(color);
                                final boolean showStatusAndNavigationBar = TextUtils.equals(AppConfig.getValue(activity, "navigation_bar_color_enable"), "1");

                                // The colour is applied only while the fragment is user-visible,
                                // and it is saved as a hex string so onResume can reapply it
                                // later.
                                if (getUserVisibleHint()) {
                                    themeColor = ColorUtils.toHex(color);
                                    if (titleBar != null) {
                                        titleBar.setBackgroundColor(color);
                                        titleBar.setTitleColor(isLightBackground ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                                    }
                                    if (showStatusAndNavigationBar) {
                                        if (bottomBar != null) {
                                            bottomBar.setBackgroundColor(color);
                                        }
                                    }
                                    activity.updateSystemBarColor(isLightBackground, showStatusAndNavigationBar, color);
                                }
                            }
                        }
                    });
                }
            }

            String regex = EasyPreference.getString(activity, "webview_load_js_regex", "");
            String jsCode = EasyPreference.getString(activity, "webview_load_js_content", "");
            if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(jsCode)) {
                // Pattern.matches requires the regex to match the whole URL. The preference script
                // then runs in the loaded page through a javascript: URL.
                if (Pattern.matches(regex, url)) {
                    agentWeb.getUrlLoader().loadUrl("javascript:" + jsCode);
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Marks that loading has begun, which changes how the class branch in shouldHandleUrl
            // dispatches. With image blocking enabled, images stay blocked until onPageFinished.
            pageStarted = true;
            if (TextUtils.equals(EasyPreference.getString(activity, "easy_web_block_network_image", "0"), "1")) {
                EasyWebFragment.this.agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(true);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时交由默认处理，不继续加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                String url = request.getUrl().toString();
                // Each request first tries interceptCachedResource; only a null result falls back
                // to the normal network load.
                WebResourceResponse localResponse = interceptCachedResource(view.getContext(), url);

                if (localResponse != null) {
                    return localResponse;
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // currentUrl changes only for http and https URLs, so settings lookups follow the new
            // page while other schemes keep the old page's settings. A consumed link returns true
            // and is not loaded.
            String url = request.getUrl().toString();
            if (URLUtil.isNetworkUrl(url)) {
                currentUrl = url;
            }
            if (shouldHandleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 更新当前的网页链接
            if (URLUtil.isNetworkUrl(url)) {
                // Same handling as the WebResourceRequest overload, for WebView versions that call
                // the String form.
                currentUrl = url;
            }
            if (shouldHandleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
