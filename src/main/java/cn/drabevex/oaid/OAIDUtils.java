/*
 * Reads the device's advertising identifiers through the MIIT MDID SDK when that SDK is on the
 * classpath. It logs the identifiers and passes the support flag and OAID to an optional listener.
 * getDeviceIds starts the SDK with an anonymous callback. The identifiers arrive only in that
 * callback, while the init return code is only logged.
 */
package cn.drabevex.oaid;

import android.content.Context;

import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.character.Spanny;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDUtils {
    public static void getDeviceIds(Context context, OAIDListener listener) {
        // Checking for the class by name first means the method returns quietly, with no callback,
        // in builds where the MDID library is absent.
        if (!ClassUtils.hasClass("com.bun.miitmdid.core.MdidSdkHelper")) return;
        try {
            int errCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // A null supplier ends the callback before logging, so the listener is not
                    // called in that case.
                    if (idSupplier == null) return;
                    String oaid = idSupplier.getOAID();
                    String vaid = idSupplier.getVAID();
                    String aaid = idSupplier.getAAID();

                    Spanny builder = new Spanny();
                    builder.append("support: ").append(b ? "true" : "false").append("\n");
                    builder.append("OAID: ").append(oaid).append("\n");
                    builder.append("VAID: ").append(vaid).append("\n");
                    builder.append("AAID: ").append(aaid).append("\n");
                    LogUtils.d(builder.toString());
                    if (listener != null) listener.OnSupport(b, idSupplier.getOAID());
                }
            });

            // Only these five codes get a specific log message; any other value goes to the
            // generic line.
            if (errCode == 1008612) {
                LogUtils.e("不支持的设备 return value: " + errCode);
            } else if (errCode == 1008613) {
                LogUtils.e("加载配置文件出错 return value: " + errCode);
            } else if (errCode == 1008611) {
                LogUtils.e("不支持的设备厂商 return value: " + errCode);
            } else if (errCode == 1008614) {
                LogUtils.e("获取接口是异步的 return value: " + errCode);
            } else if (errCode == 1008615) {
                LogUtils.e("反射调用出错 return value: " + errCode);
            } else {
                LogUtils.e("return value: " + errCode);
            }
        } catch (Exception e) {
        }
    }

    public interface OAIDListener {
        void OnSupport(boolean supported, String oaid);
    }
}
