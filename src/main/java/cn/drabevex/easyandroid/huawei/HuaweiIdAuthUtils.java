/*
 * Checks whether Huawei ID sign-in can be used and builds the HMS auth service for it. Both the
 * class and a Huawei device must be present.
 */
package cn.drabevex.easyandroid.huawei;

import android.app.Activity;
import android.content.Context;

import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;

import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthUtils {

    public static boolean isHuaweiIdAuthSupport(Context context){
        return ClassUtils.hasClass("com.huawei.hms.support.hwid.HuaweiIdAuthManager") && DeviceUtils.isHuaweiDevice(context);
    }

    /**
     * Starts from the default auth parameters and sets the scope list to the single base-profile
     * scope. It then asks for an access token and returns the service bound to the given activity.
     * This references HMS classes directly, so isHuaweiIdAuthSupport is the check to make first.
     */
    public static HuaweiIdAuthService getHuaweiIdAuthService(Activity activity){
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope("https://www.huawei.com/auth/account/base.profile"));
        authParamsHelper.setScopeList(scopeList);
        HuaweiIdAuthParams authParams = authParamsHelper.setAccessToken().createParams();
        return HuaweiIdAuthManager.getService(activity, authParams);
    }
}
