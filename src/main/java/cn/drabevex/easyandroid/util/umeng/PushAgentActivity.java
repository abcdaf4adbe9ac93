/*
 * Activity the push SDK opens when a notification is tapped. onMessage parses the JSON message
 * from the "body" extra and flattens its "extra" object into a key=value string. It then routes on
 * display_type and after_open to EasyTypeAction or PushAgentUtils.dealWithCustom. On every path
 * the activity finishes itself afterwards with a fade-out.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengNotifyClickActivity;

public class PushAgentActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        // The superclass handles the message first, before any routing here.
        super.onMessage(intent);
        // A missing intent or empty "body" extra skips all routing, but the activity still
        // finishes below.
        if (intent != null && !TextUtils.isEmpty(BundleUtils.getExtra(intent, "body", ""))) {
            // 返回json数据
            JsonObject body = GsonUtils.fromJson(BundleUtils.getExtra(intent, "body", ""), JsonObject.class);
            // 普通消息
            if (GsonUtils.has(body, "display_type") && GsonUtils.hasJsonObject(body, "body")) {
                // Routing needs both a "display_type" and a nested "body" object. Here body is the
                // whole message and json is its inner "body" object.
                JsonObject json = GsonUtils.getJsonObject(body, "body");
                // 处理Extra
                ArrayMap<String, String> extraMap = null;
                String extra = "";
                if (GsonUtils.has(body, "extra")) {
                    // The "extra" object is read as a String-to-String map.
                    extraMap = new GsonBuilder().create().fromJson(GsonUtils.getJsonObject(body, "extra"), TypeToken.getParameterized(ArrayMap.class, String.class, String.class).getType());
                }
                if (extraMap != null && extraMap.size() > 0) {
                    StringBuilder extraBuilder = new StringBuilder();
                    for (String key : extraMap.keySet()) {
                        // Example: {"id":"7","tab":"2"} builds "&id=7&tab=2". Values are appended
                        // as they are, without URL encoding.
                        extraBuilder.append("&").append(key).append("=").append(extraMap.get(key));
                    }
                    // Drops the leading "&", giving "id=7&tab=2".
                    extra = extraBuilder.substring(1);
                }

                // 通知栏消息
                if (GsonUtils.get(body, "display_type", "").equals("notification")) {
                    // 打开应用
                    if (GsonUtils.get(json, "after_open", "").equals("go_app")) {
                        // go_app launches this app's own package. No extra string is passed.
                        EasyTypeAction.startAction(this, "", "app", getPackageName());
                    }
                    // 打开页面
                    if (GsonUtils.get(json, "after_open", "").equals("go_activity") && GsonUtils.has(json, "activity")) {
                        // The activity named in the message gets the flattened extra string.
                        EasyTypeAction.startAction(this, "", "class", GsonUtils.get(json, "activity", ""), extra);
                    }
                    // 打开链接
                    if (GsonUtils.get(json, "after_open", "").equals("go_url") && GsonUtils.has(json, "url")) {
                        EasyTypeAction.startAction(this, "", "url", GsonUtils.get(json, "url", ""), extra);
                    }
                    // 打开自定义
                    if (GsonUtils.get(json, "after_open", "").equals("go_custom")) {
                        // after_open is compared against four values in separate checks, so at
                        // most one branch runs.
                        PushAgentUtils.dealWithCustom(this, GsonUtils.get(json, "custom", ""));
                    }
                }
                // 自定义消息
                if (GsonUtils.get(body, "display_type", "").equals("custom")) {
                    // For custom messages after_open is ignored, and only the inner "custom" field
                    // is handed on.
                    PushAgentUtils.dealWithCustom(this, GsonUtils.get(json, "custom", ""));
                }
            }
        }
        // The activity always finishes, so it never stays on screen. The transition call after
        // finish replaces the exit animation with a fade.
        finish();
        overridePendingTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }
}
