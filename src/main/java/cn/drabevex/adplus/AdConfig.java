/*
 * Static lookups that feed AdLoader.loadNativeAd. getAdCode draws an ad base type, and getAdSource
 * and getAdExtra look up the app id and unit id for that code through AdPlusUtils, the unit id
 * always for the native ad style.
 */
package cn.drabevex.adplus;

import android.content.Context;

/**
 * The ad settings AdLoader.loadNativeAd takes, as AdPlus reads them: the code is the ad base type
 * drawn for a style, the source its app id, the extra its unit id for a template (ad space).
 */
public class AdConfig {

    /**
     * Overrides nothing, so every callback falls to the interface's empty default.
     */
    public static AdLoader.AdLoaderListener getDefaultListener() {
        return new AdLoader.AdLoaderListener() {
        };
    }

    public static String getAdCode(Context context, String adStyleType) {
        return AdPlusUtils.randAdBaseType(context, adStyleType, null);
    }

    public static String getAdSource(Context context, String adCode) {
        return AdPlusUtils.getAppId(context, adCode);
    }

    public static String getAdExtra(Context context, String adSpace, String adCode) {
        return AdPlusUtils.getUnitId(context, adSpace, adCode, AdPlus.AD_STYLE_TYPE_NATIVE_AD);
    }
}
