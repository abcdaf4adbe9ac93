// Stand-in for HUAWEI Ads Kit's HwAds: initialisation has nothing to start here; the loads that
// follow answer with placeholder ads (stubads.PlaceholderAd).
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context context) {
    }
}
