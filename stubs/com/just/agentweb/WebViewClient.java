// Stand-in for AgentWeb's WebViewClient, the base of the app's own client. A failed main-frame
// load shows the AgentWeb error page; with interceptUnkownUrl() a link that is not a web page is
// not loaded.
package com.just.agentweb;

import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return intercepts(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return intercepts(url);
    }

    private boolean intercepts(String url) {
        return agentWeb != null && agentWeb.interceptUnknownUrl && !URLUtil.isNetworkUrl(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && agentWeb != null) {
            agentWeb.showErrorPage();
        }
    }
}
