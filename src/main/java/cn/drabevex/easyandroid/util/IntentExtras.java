package cn.drabevex.easyandroid.util;

import android.content.Intent;

/**
 * Intent extras by name; the reading is BundleUtils'.
 */
public class IntentExtras {

    public static boolean hasExtra(Intent intent, String key) {
        return BundleUtils.hasExtra(intent, key);
    }

    public static String getString(Intent intent, String key, String defValue) {
        return BundleUtils.getExtra(intent, key, defValue);
    }
}
