// Stand-in for Tencent map's TencentMapInitializer: records whether the user agreed to the privacy
// policy, as the SDK asks before any map is made.
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapInitializer {
    private static boolean agreePrivacy;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
