/*
 * Web fragment that brings both authorization routes into one handler. Page loads of the
 * applyPartnerByCode address are intercepted, and their code value is fed into onActivityResult
 * under the activity's request code, the same path the app route's result takes. The handler posts
 * the code, shows the server message, and finishes the host activity with RESULT_OK on code 0 or
 * RESULT_CANCELED otherwise.
 */
package cn.drabevex.android.alimama;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyWebFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 用户授权登录类
 */
public class AliMamaLoginFragment extends EasyWebFragment {
    public AliMamaLoginFragment(){
        put("openClient", "0");
    }

    @Override
    public boolean onEasyWebCalled(WebView view, String url) {
        // Interception works only after the fragment has initialised. A URL such as
        // ...?code=ab&state=x yields code ab and returns true; a matching URL without a code falls
        // through to the default handling.
        if(hasInit()){
            // 拦截授权回调地址，取出code
            if(url.contains("/api/daogouPartner/applyPartnerByCode")){
                ArrayMap<String, String> args;
                if(!url.contains("?")){
                    args = new ArrayMap<String, String>();
                }else{
                    args = ArgsParseUtils.parseArgs(url.substring(url.indexOf("?") + 1));
                }
                if(args.containsKey("code")){
                    onActivityResult(AliMamaLoginActivity.REQUEST_ACTION_GETWAY, Activity.RESULT_OK, new Intent().putExtra("result", args.get("code")));
                    return true;
                }
            }
        }
        return super.onEasyWebCalled(view, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AliMamaLoginActivity.REQUEST_ACTION_GETWAY){
            // resultCode is not checked. A result without a result extra closes the activity with
            // no result set, and a missing code value is sent as an empty string.
            if(data != null && data.hasExtra("result")){
                String code = BundleUtils.getExtra(data, "result", "");
                AliMamaHttpClient.applyPartnerByCode(activity, code, new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        ToastUtils.show(activity, easyBaseEvent.message);
                        if(easyBaseEvent.code == 0){
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish(R.anim.easy_hold, R.anim.easy_fade_out);
                        }else{
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }
                });
            }else {
                activity.finish();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
