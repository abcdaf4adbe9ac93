/*
 * Checks whether identity authentication through an external certification app can be used,
 * verifies that app's signing certificate, and posts an authentication login request. The three
 * static methods share no state and none calls another. The login result reaches the caller only
 * through the supplied consumer.
 */
package cn.drabevex.easyandroid.cyberidentity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CyberIdentityUtils {

    /**
     * All four checks must pass. The && operator stops at the first false one, so the class check
     * runs first and the channel check runs last.
     */
    public static boolean isCyberIdentitySupport(Context mContext) {
        // 判断是否支持网络身份认证（SDK存在、认证App已安装、已配置orgid且非Google渠道）
        return ClassUtils.hasClass("cn.wh.auth.WAuthService")
                && AppUtils.hasInstall(mContext, "cn.cyberIdentity.certification")
                && !TextUtils.isEmpty(ConfigUtils.getConfig(mContext, "cn_cyberidentity_certification_orgid"))
                && !ChannelUtils.isChannelGoogle(mContext);
    }

    /**
     * Returns true only when the installed app's first signature hashes to the expected SHA-1. A
     * missing package, an unavailable algorithm or a null signature array each give false, and the
     * first two are logged.
     */
    public static boolean checkSignatures(Context mContext) {
        try {
            Signature[] data = mContext.getPackageManager().getPackageInfo("cn.cyberIdentity.certification", PackageManager.GET_SIGNATURES).signatures;
            if (data != null) {
                // 校验认证App签名的SHA1
                MessageDigest sign = MessageDigest.getInstance("SHA1");
                sign.update(data[0].toByteArray());
                byte[] digest = sign.digest();
                StringBuilder hex = new StringBuilder();
                for (byte d : digest) {
                    // %02x writes each byte as two lowercase hex digits and adds 256 to negative
                    // bytes, so byte -1 becomes ff and the 20-byte digest becomes a 40-character
                    // string.
                    hex.append(String.format("%02x", d));
                }
                // equals is case-sensitive, so the expected value must stay lowercase to match the
                // %02x output.
                return "76db302749c810ef6c1788295259a43da8ecaac6".equals(hex.toString());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            LogUtils.e(e, e.getMessage());
        }
        return false;
    }

    /**
     * The "" + prefix turns each argument into text, so a null argument is sent as the string
     * "null".
     */
    public static void authLogin(EasyActivity activity, String bizSeq, String mode, String customerNo, String idCardAuthData, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        params.put("bizSeq", "" + bizSeq);
        params.put("mode", "" + mode);
        params.put("customerNo", "" + customerNo);
        params.put("idCardAuthData", "" + idCardAuthData);
        // l, b and token each read the clock in a separate call. l carries the encrypted time, b
        // the encrypted MD5 of the time, and token the plain MD5.
        params.put("l", "" + EasyJinUtils.aesEncrypt("" + System.currentTimeMillis()));
        params.put("b", "" + EasyJinUtils.aesEncrypt(MD5Utils.md5("" + System.currentTimeMillis())));
        params.put("token", MD5Utils.md5("" + System.currentTimeMillis()));
        params.put("userPackage", "" + activity.getString(R.string.user_package));


        // The request is never cached and is signed, timestamped, given a nonce and encrypted.
        EasyHttp.post(activity).url("/api/cyberidentity/authLogin")
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    // Failures never reach the caller's consumer; only the throwable's message is
                    // shown as a toast.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }
}
