// Stand-in for HUAWEI Ads Kit's MediaContent (the image or video of a native ad).
package com.huawei.hms.ads.nativead;

public interface MediaContent {
}
