// Stand-in for HMS Analytics' HiAnalyticsInstance: without HMS Core there is no service to report
// events to, so they are dropped.
package com.huawei.hms.analytics;

import android.os.Bundle;

public class HiAnalyticsInstance {
    public void onEvent(String eventId, Bundle params) {
    }
}
