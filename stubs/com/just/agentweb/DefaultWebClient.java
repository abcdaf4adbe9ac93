// Stand-in for AgentWeb's DefaultWebClient: only its choice of how links to other apps are
// opened. The stand-in never hands a link to another app.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DISALLOW
    }
}
