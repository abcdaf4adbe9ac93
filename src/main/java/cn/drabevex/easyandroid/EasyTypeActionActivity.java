/*
 * Replays an EasyTypeAction from its own intent extras and finishes at once, reporting RESULT_OK
 * whether or not a type and action were present. All extras, including title, type, action and
 * args themselves, are flattened into key=value pairs joined by & and appended to any args string.
 * With args a=1 and extras type=url and action=u, the result reads a=1&type=url&action=u&args=a=1,
 * in the extras' key order.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;

public class EasyTypeActionActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("type") && getIntent().hasExtra("action")) {
            String title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
            String type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "";
            String action = getIntent().hasExtra("action") ? getIntent().getStringExtra("action") : "";
            String args = "";
            if (getIntent().hasExtra("args")) {
                args = getIntent().getStringExtra("args");
            }
            if (null != getIntent().getExtras()) {
                String argsFromIntent = !TextUtils.isEmpty(args) ? args + "&" : "";
                for (String key : getIntent().getExtras().keySet()) {
                    argsFromIntent += key + "=" + getIntent().getExtras().get(key) + "&";
                }
                // Drops the trailing & left by the loop; the length check leaves an empty string
                // untouched.
                if (argsFromIntent.length() > 1) {
                    argsFromIntent = argsFromIntent.substring(0, argsFromIntent.length() - 1);
                }        //去掉末尾的&
                args = argsFromIntent;
            }
            EasyTypeAction.startActionWithArgs(this, title, type, action, args);
        }

        setResult(Activity.RESULT_OK);
        finish(R.anim.easy_hold,R.anim.easy_fade_out);
    }
}
