// Stand-in for HMS Account's HuaweiIdAuthManager. Sign-in is done by HMS Core (package
// com.huawei.hwid), which this device does not have: the sign-in intent is addressed to it, and
// every sign-in result is a failure.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        // The activity and params are ignored: the intent names only the package and carries no
        // requested scopes.
        return () -> new Intent().setPackage("com.huawei.hwid");
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        return new Task<>(null, new Exception("HMS Core is not available"));
    }
}
