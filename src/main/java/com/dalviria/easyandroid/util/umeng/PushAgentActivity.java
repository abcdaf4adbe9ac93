/*
 * Handles a tapped push notification. It reads the JSON payload from the intent's body extra and
 * turns its after_open or custom instructions into an app, class or URL launch, or a custom
 * handler call. It then closes itself with a fade. The activity never shows content of its own,
 * and it always finishes at the end of onMessage, whether or not the payload parsed or matched.
 */
package com.dalviria.easyandroid.util.umeng;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengNotifyClickActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.json.JsonHelper;

import java.util.Set;

public class PushAgentActivity extends UmengNotifyClickActivity {

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // A missing or empty body extra skips all dispatch but still reaches finish below.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("body"))){
            JsonObject body = JsonHelper.fromJson(intent.getStringExtra("body"), JsonObject.class);
            // Both display_type and a nested body object are required, and payloads without them
            // are dropped silently.
            if (JsonHelper.hasKey(body,"display_type") && JsonHelper.hasJsonObject(body,"body")){
                JsonObject bodyBody = body.get("body").getAsJsonObject();
                String extra = "";
                if (JsonHelper.hasKey(body, "extra")){
                    ArrayMap<String,String> extraMap = new GsonBuilder().create().fromJson(JsonHelper.getJson(body, "extra"),
                            TypeToken.getParameterized(ArrayMap.class, String.class, String.class).getType());
                    if (extraMap != null && extraMap.size() > 0){
                        StringBuilder builder = new StringBuilder();
                        Set<String> keys = extraMap.keySet();
                        for (String item : keys) {
                            // Flattens the extra object into a query-like string in the map's
                            // iteration order, e.g. {a:1,b:2} gives &a=1&b=2 before trimming.
                            builder.append("&").append(item).append("=").append(extraMap.get(item));
                        }
                        // Drops the leading ampersand, and the size check above guarantees the
                        // builder is not empty.
                        extra = builder.toString().substring(1);
                    }
                }
                // The after_open checks below are separate ifs that compare one value, so at most
                // one branch runs. Only the class and URL launches receive the extra string.
                if (JsonHelper.getString(body,"display_type","").equals("notification")){
                    if (JsonHelper.getString(bodyBody, "after_open","").equals("go_app")){
                        EasyTypeAction.startAction(this,"", "app", getPackageName());
                    }
                    if (JsonHelper.getString(bodyBody, "after_open","").equals("go_activity") && JsonHelper.hasKey(bodyBody, "activity")){
                        EasyTypeAction.startActionWithArgs(this,"", "class", JsonHelper.getString(bodyBody, "activity",""), extra);
                    }
                    if (JsonHelper.getString(bodyBody, "after_open","").equals("go_url") && JsonHelper.hasKey(bodyBody, "url")){
                        EasyTypeAction.startActionWithArgs(this,"", "url", JsonHelper.getString(bodyBody, "url",""), extra);
                    }
                    if (JsonHelper.getString(bodyBody, "after_open","").equals("go_custom")){
                        CustomActionHandler.handle(this, JsonHelper.getString(bodyBody, "custom",""));
                    }
                }
                // A custom display type skips after_open entirely and hands the nested custom
                // string, or an empty one, to the handler.
                if (JsonHelper.getString(body,"display_type","").equals("custom")){
                    CustomActionHandler.handle(this, JsonHelper.getString(bodyBody, "custom",""));
                }
            }
        }
        finish();
        overridePendingTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }

}
