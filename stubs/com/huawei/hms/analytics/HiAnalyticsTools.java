// Stand-in for HMS Analytics' HiAnalyticsTools: the SDK's debug log, which has nothing to log
// without HMS Core.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static void enableLog() {
    }
}
