/*
 * Collects one line of text: it reads a title, a name, an initial value and tips from the intent,
 * and on submit returns the name with the entered text as RESULT_OK. The name is passed through
 * unchanged so the caller can tell which field was edited.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasyInputActivity extends EasyActivity implements View.OnClickListener {

    protected String title;
    protected String name;
    protected String value;
    protected String tips;

    protected TitleBar mTitleBar;
    protected TextView valueView;
    protected TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = BundleUtils.getExtra(getIntent(), "title", "");
        name = BundleUtils.getExtra(getIntent(), "name", "");
        value = BundleUtils.getExtra(getIntent(), "value", "");
        tips = BundleUtils.getExtra(getIntent(), "tips", "");

        // name is the only required extra; without it the screen closes before any layout is set.
        if (TextUtils.isEmpty(name)) {
            finish();
            return;
        }

        setContentView(R.layout.input_activity);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        valueView = ViewFindUtils.findView(view, R.id.input_value);
        tipsView = ViewFindUtils.findView(view, R.id.input_tips);

        mTitleBar.setTitle(title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        valueView.setText(value);
        tipsView.setText(tips);
        // Tips are hidden when empty so no blank line is left under the field.
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        ViewFindUtils.setOnClickListener(view, R.id.input_submit, this);

        activity.setNavigationBar(-1, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_submit) {
            // Submitting an empty field does nothing, so the caller never receives an empty value.
            if (TextUtils.isEmpty(valueView.getText())) {
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("name", name).putExtra("value", valueView.getText().toString()));
            finish(R.anim.easy_hold, R.anim.easy_hold);
        }
    }
}
