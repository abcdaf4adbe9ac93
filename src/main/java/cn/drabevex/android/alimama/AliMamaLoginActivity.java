/*
 * Starts Alimama authorization for the logged-in user and closes at once when nobody is logged in.
 * Depending on the taobao_auth_getway preference and whether the Taobao app is installed, it
 * either launches the app's authorization intent for a result or opens the server's authorization
 * page in an AliMamaLoginFragment. On both routes the fragment sends the returned code through
 * applyPartnerByCode and finishes this activity.
 */
package cn.drabevex.android.alimama;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;

/**
 * 用户登录Activity
 */
public class AliMamaLoginActivity extends EasyActivity {
    /**
     * Request code for app authorization; the fragment also uses it to route codes caught on the
     * web page into the same handler.
     */
    public static final int REQUEST_ACTION_GETWAY = 59995;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBase user = UserBaseUtils.getCurUser(activity);
        if(user == null){
            finish();
            return;
        }
        // 淘宝授权方式为 1 且已安装淘宝时使用app授权，否则使用网页授权
        if(TextUtils.equals(PreferencesUtils.get(activity, "taobao_auth_getway", "1"), "1")
                && AppUtils.hasInstall(activity, "com.taobao.taobao")){
            // The fragment is attached on the app route too, with a blank page and a hidden
            // container, because it holds the handler for this request code.
            setContentView(R.layout.blank_activity);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new AliMamaLoginFragment().put("url", "about:blank"))
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
            ViewFindUtils.setVisible(view, R.id.blank_activity, false);
            Intent intent = new Intent("com.taobao.open.intent.action.GETWAY");
            // The app key is read decrypted from preferences, falling back to the built-in
            // default; setPackage below limits the intent to the Taobao app.
            String alimamaAuthAppKey = PreferencesUtils.getDecrypt(activity, "alimama_auth_app_key", "YOUR_ALIMAMA_AUTH_APP_KEY");
            Uri uri = Uri.parse("tbopen://m.taobao.com/getway/oauth?pluginName=taobao.oauth.code.create&apkSign=&sign=&appkey=" + alimamaAuthAppKey);
            intent.setData(uri);
            intent.setPackage("com.taobao.taobao");
            startActivityForResult(intent, REQUEST_ACTION_GETWAY);
        }else {
            setContentView(R.layout.blank_activity);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new AliMamaLoginFragment().put("url", EasyPreferences.getServerUrl(activity) + "/daogou/partnerTaobaoAuth"))
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        }
    }
}
