// Stand-in for HUAWEI Ads Kit's HwAds: initialisation has nothing to start here; the ad loads that
// follow fail with a network error, as on a device that cannot reach Huawei's ad server.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context context) {
    }
}
