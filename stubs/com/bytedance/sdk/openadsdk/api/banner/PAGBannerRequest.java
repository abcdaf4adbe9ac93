// Stand-in for Pangle's PAGBannerRequest: the banner size asked for.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {

    public PAGBannerRequest(PAGBannerSize size) {
    }
}
