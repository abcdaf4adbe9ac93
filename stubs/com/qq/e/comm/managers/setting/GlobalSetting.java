// Stand-in for GDT's GlobalSetting: privacy and channel settings, which only matter to ad requests
// that leave the device; none do here.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> privacyInfo) {
    }

    public static void setChannel(int channel) {
    }
}
