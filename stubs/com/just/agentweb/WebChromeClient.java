// Stand-in for AgentWeb's WebChromeClient, the base of the app's own chrome client.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
