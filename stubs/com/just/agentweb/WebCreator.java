// Stand-in for AgentWeb's WebCreator: gives the web view.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
