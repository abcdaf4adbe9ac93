/*
 * Reports analytics support only when the HiAnalytics class is on the classpath and DeviceUtils
 * identifies a Huawei device.
 */
package cn.drabevex.easyandroid.huawei;

import android.content.Context;

import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;

public class HuaweiHiAnalyticsUtils {

    public static boolean isHuaweiHiAnalyticsSupport(Context context){
        return ClassUtils.hasClass("com.huawei.hms.analytics.HiAnalytics") && DeviceUtils.isHuaweiDevice(context);
    }
}
