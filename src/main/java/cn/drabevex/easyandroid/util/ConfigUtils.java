/*
 * Looks up configuration strings by lowercased key. A value saved in preferences overrides a
 * string resource of the same name, and that resource serves as the fallback. The encrypted
 * variant decrypts both the resource fallback and the stored value.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import java.util.Locale;

/**
 * 读取配置信息工具类
 */
public class ConfigUtils {
    
    /**
     * 读取配置信息
     */
    public static String getConfig(Context context, @NonNull String key) {
        // The key is lowercased with Locale.US. When no string resource matches (the id is not
        // above 0), the fallback is the empty string.
        return PreferencesUtils.get(context, key.toLowerCase(Locale.US), ResourceUtils.getStringId(context, key.toLowerCase(Locale.US)) > 0 ? context.getString(ResourceUtils.getStringId(context, key.toLowerCase(Locale.US))) : "");
    }

    /**
     * 读取加密配置信息
     */
    public static String getDecryptConfig(Context context, @NonNull String key) {
        String encryptValue = "";
        if (ResourceUtils.getStringId(context, key.toLowerCase(Locale.US)) > 0) {
            try {
                // If decryption throws, the raw resource text becomes the fallback instead. With
                // no matching resource the fallback stays empty, and getDecrypt then decides from
                // what is stored.
                encryptValue = EasyJinUtils.aesDecrypt(context.getString(ResourceUtils.getStringId(context, key.toLowerCase(Locale.US))));
            } catch (Throwable e) {
                encryptValue = context.getString(ResourceUtils.getStringId(context, key.toLowerCase(Locale.US)));
            }
        }
        return PreferencesUtils.getDecrypt(context, key.toLowerCase(Locale.US), encryptValue);
    }
}
