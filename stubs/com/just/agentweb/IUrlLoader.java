// Stand-in for AgentWeb's IUrlLoader: loads into the web view.
package com.just.agentweb;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();
}
