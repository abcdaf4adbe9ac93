// Stand-in for AMap's MapsInitializer: records the privacy-policy flags the app reports (shown,
// contained, agreed) as the SDK asks before any map is made.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean privacyContained;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    /**
     * The flags are only kept, while the SDK does not start a map before agreement.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
