/*
 * Reads the UMENG_CHANNEL value from the app's manifest meta-data and answers channel questions
 * from it. Each isChannel check compares that value, ignoring case, with one fixed name and reads
 * the meta-data again on every call. AppAgentUtils uses the Google check to change its SDK setup.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;

import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

public class ChannelUtils {

    public static String getChannel(Context context){
        // Returns the value as stored, with no case change, unlike the comparisons below.
        return PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL");
    }

    public static boolean isChannelGoogle(Context context){
        // The literal is the receiver, so a null channel value yields false instead of throwing. A
        // manifest value of "Google" or "GOOGLE" also counts.
        return "google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isChannelHuawei(Context context){
        return "huawei".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isChannelVivo(Context context){
        return "vivo".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isChannelOppo(Context context){
        return "oppo".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isChannelXiaomi(Context context){
        return "xiaomi".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isChannelHonor(Context context){
        return "honor".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isChannelOther(Context context){
        return "other".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

}
