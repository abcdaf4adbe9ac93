// Stand-in for the cyber identity (cn.wh.auth) SDK's WAuthService: the check is done by the
// certification app, which this stand-in cannot reach, so every request ends in a failed result.
package cn.wh.auth;

import android.app.Activity;

import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

public class WAuthService {
    private final Activity activity;
    private final WParams params;

    public WAuthService(Activity activity, WParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void getAuthResult(OnCallBack callBack) {
        callBack.onResult(new Result("-1", "identity service not available", null));
    }
}
