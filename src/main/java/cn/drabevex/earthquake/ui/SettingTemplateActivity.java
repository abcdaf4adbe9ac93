/*
 * Lets a signed-in user edit one message template, tpl_earthquake or tpl_rescue as chosen by the
 * tpl extra, and upload it. onCreate loads the current text from ConfigUtils into the content view
 * and sets the title and tips for that key. onClick checks that the text holds every required
 * placeholder, saves it to preferences under the same key, then posts both templates to the
 * template update endpoint. The screen closes on a successful response and stays open after an
 * error.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class SettingTemplateActivity extends EasyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a signed-in user the screen closes with a fade before setContentView, so no
        // layout or listener is set and the view fields stay null.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(cn.drabevex.android.R.anim.easy_hold, cn.drabevex.android.R.anim.easy_fade_out);
            return;
        }

        // A missing tpl extra falls back to tpl_earthquake; any other value matches neither branch
        // below, leaving the title, text and tips unset and making submit save nothing.
        tpl = BundleUtils.getExtra(getIntent(), "tpl", "tpl_earthquake");

        setContentView(R.layout.setting_template_activity);

        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        contentView = (TextView) ViewFindUtils.findView(view, R.id.setting_template_content);
        tipsView = (TextView) ViewFindUtils.findView(view, R.id.setting_template_tips);

        if (TextUtils.equals(tpl, "tpl_earthquake")) {
            mTitleBar.setTitle(R.string.setting_template_earthquake_title);
            contentView.setText(ConfigUtils.getConfig(activity, "tpl_earthquake"));
            tipsView.setText(R.string.tpl_earthquake_tips);
        }
        if (TextUtils.equals(tpl, "tpl_rescue")) {
            mTitleBar.setTitle(R.string.setting_template_rescue_title);
            contentView.setText(ConfigUtils.getConfig(activity, "tpl_rescue"));
            tipsView.setText(R.string.tpl_rescue_tips);
        }

        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        ViewFindUtils.setOnClickListener(view, R.id.setting_template_submit, this);
    }

    TitleBar mTitleBar;
    TextView contentView;
    TextView tipsView;
    String tpl;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_template_submit) {
            // Empty text returns silently with no message.
            if (TextUtils.isEmpty(contentView.getText())) {
                return;
            }
            // Placeholders are checked in a fixed order and only the first missing one is
            // reported; for example, text with {time} and {place} but no {lat} shows the message
            // for {lat} even if {mag} is also absent.
            if (!contentView.getText().toString().contains("{time}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{time}"));
                return;
            }
            if (!contentView.getText().toString().contains("{place}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{place}"));
                return;
            }
            if (!contentView.getText().toString().contains("{lat}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{lat}"));
                return;
            }
            if (!contentView.getText().toString().contains("{lng}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{lng}"));
                return;
            }
            if (!contentView.getText().toString().contains("{mag}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{mag}"));
                return;
            }
            if (!contentView.getText().toString().contains("{depth}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{depth}"));
                return;
            }
            if (!contentView.getText().toString().contains("{detailurl}")) {
                ToastUtils.show(activity, String.format(getString(R.string.tpl_need_parameter), "{detailurl}"));
                return;
            }
            // Saves the edited text under this screen's key before the request, so it stays stored
            // even if the upload fails.
            if (TextUtils.equals(tpl, "tpl_earthquake")) {
                PreferencesUtils.set(activity, "tpl_earthquake", contentView.getText().toString());
            }
            if (TextUtils.equals(tpl, "tpl_rescue")) {
                PreferencesUtils.set(activity, "tpl_rescue", contentView.getText().toString());
            }
            // The request carries both templates as ConfigUtils returns them after the save, not
            // only the one being edited.
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("tpl_earthquake", ConfigUtils.getConfig(activity, "tpl_earthquake"));
            params.put("tpl_rescue", ConfigUtils.getConfig(activity, "tpl_rescue"));
            ((EasyHttpPost) EasyHttp.post(activity).url("/api/earthquake/earthquakeTemplateUpdate")).params(params).encrypt(true).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent resultBaseEvent) throws Throwable {
                    // The response can arrive after the screen is gone, and a destroyed activity
                    // is left untouched.
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Appending an empty string turns a null message into the text null instead of
                    // passing null to the toast.
                    ToastUtils.show(activity, resultBaseEvent.message + "");
                    finish();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // Errors are logged and shown, but the screen stays open with the text intact,
                    // so submit can be pressed again.
                    LogUtils.e(throwable, throwable.getMessage());
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }

}
