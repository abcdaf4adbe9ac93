// Stand-in for Pangle's PAGAppOpenRequest (no options are set).
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
}
