/*
 * Converts between pixels and dp or sp. It prefers a matching easy_dp_ or easy_sp_ dimen resource
 * and otherwise computes from display metrics.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.NonNull;

/**
 * 屏幕相关工具类
 */
public class DimenUtils {
    // 优先从dimen资源里取, 小数点替换为下划线, 例如:
    // @dimen/easy_dp_10=10dp
    // @dimen/easy_dp_15_5=15.5dp
    // @dimen/easy_sp_15=15sp
    // @dimen/easy_sp_15_5=15.5sp

    /**
     * 从dp得到px
     */
    public static int dp2px(@NonNull Context context, float dp) {
        // Whole values drop the fraction, so 10f maps to easy_dp_10 and 15.5f to easy_dp_15_5. A
        // found resource wins; otherwise the value is scaled by density. Either result is
        // truncated to int.
        int dimenId = ResourceUtils.getDimenId(context, "easy_dp_" + (Math.ceil(dp) == Math.floor(dp) ? (int)dp : (""+dp).replace(".", "_")));
        if (dimenId > 0) {
            return (int) context.getResources().getDimension(dimenId);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 从sp得到px
     */
    public static int sp2px(@NonNull Context context, float sp) {
        // Same lookup as dp2px under the easy_sp_ prefix; the fallback also scales with the user's
        // font size setting.
        int dimenId = ResourceUtils.getDimenId(context, "easy_sp_" + (Math.ceil(sp) == Math.floor(sp) ? (int)sp : (""+sp).replace(".", "_")));
        if (dimenId > 0) {
            return (int) context.getResources().getDimension(dimenId);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 像素转换成dp
     */
    public static float px2dp(@NonNull Context context, float pxValue) {
        // Plain division with no rounding, e.g. 30 px at density 3.0 gives 10 dp.
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    /**
     * 像素转换成sp
     */
    public static float px2sp(@NonNull Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
