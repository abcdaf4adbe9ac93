// Stand-in for the cyber identity (cn.wh.auth) SDK's result callback.
package cn.wh.auth;

import cn.wh.auth.bean.Result;

public interface OnCallBack {
    void onResult(Result result);
}
