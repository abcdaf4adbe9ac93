/*
 * Shared base for phone verification screens. It lays out a phone, code and password form,
 * requests a verification code from the server, and hands the final submit to a subclass through
 * onSubmit. A per-screen actKey, and an MD5 tokenKey built from it, go with each code request. A
 * successful request enables submit, disables the code button and starts a one-second countdown on
 * an io thread, whose values are shown on the main thread until the button is re-enabled. Submit
 * validates the phone and a six-character code before calling onSubmit, and onDestroy stops any
 * running countdown.
 */
package cn.drabevex.android.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.regex.Pattern;

public abstract class UserPinGetActivity extends EasyActivity implements View.OnClickListener {

    public static final int PIN_TYPE_SIGNUP = 1;// 注册新用户时使用
    public static final int PIN_TYPE_UPDATELOGINPWD = 2;// 变更登录密码时使用
    public static final int PIN_TYPE_BIND = 3;// 绑定手机号时使用
    public static final int PIN_TYPE_RESTPWD = 4;// 重置密码时使用
    public static final int PIN_TYPE_UPDATEINFO = 5;// 变更用户信息时使用

    /**
     * Sent as the pinType parameter. onCreate fills it from the intent extra, defaulting to
     * PIN_TYPE_SIGNUP, and subclasses overwrite it right after super.onCreate.
     */
    protected int pinType;

    protected TitleBar mTitleBar;
    protected EditText phoneEdit;
    protected EditText pinEdit;
    protected EditText pwdEdit;
    protected TextView pinBtn;

    /**
     * Created once per screen instance from the MD5 of the creation time, so repeated code
     * requests from one screen share the same key.
     */
    protected String actKey;
    /**
     * Seconds left in the countdown. It is reset to 61 on the main thread and decremented inside
     * the deferred source on an io thread.
     */
    protected int expireAt;
    /**
     * Handle to the running countdown. It is disposed before a new countdown starts, when the
     * count passes zero, and in onDestroy.
     */
    protected Disposable expireAtDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传参
        actKey = MD5Utils.md5("" + System.currentTimeMillis());
        pinType = BundleUtils.getExtra(getIntent(), "pinType", PIN_TYPE_SIGNUP);
        setContentView(R.layout.user_pin_get_activity);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        phoneEdit = ViewFindUtils.findView(view, R.id.user_pin_get_phone);
        pinEdit = ViewFindUtils.findView(view, R.id.user_pin_get_code);
        pwdEdit = ViewFindUtils.findView(view, R.id.user_pin_get_pwd);
        pinBtn = ViewFindUtils.findView(view, R.id.user_pin_get_btn);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setOnClickListener(view, R.id.user_pin_get_btn, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_pin_get_submit, this);
        activity.setNavigationBar(Color.WHITE, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_pin_get_btn) {
            // 获取验证码
            if (!Pattern.matches("^(1[3-9][0-9])[0-9]{8}$", phoneEdit.getText().toString())) {
                ToastUtils.show(activity, R.string.user_pin_get_phone_hint);
                phoneEdit.requestFocus();
                return;
            }
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("pinType", "" + pinType);
            params.put("phone", "" + phoneEdit.getText().toString());
            params.put("actKey", "" + actKey);
            // tokenKey is the MD5 of the package name, actKey and phone, concatenated in that
            // order. Changing the order or the inputs changes the hash sent with the request.
            params.put("tokenKey", "" + MD5Utils.md5(getPackageName() + actKey + phoneEdit.getText().toString()));
            EasyHttp.post(activity)
                    .url("/api/pin/pinGet")
                    .params(params)
                    .cacheTime(0)
                    .sign(true)
                    .timestamp(true)
                    .nonce(true)
                    .encrypt(true)
                    .observeToEasyBase()
                    .subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent response) throws Throwable {
                            if (ActivityUtils.isDestroyed(activity)) {
                                return;
                            }
                            LoadingDialogFragment.dismissCurrent(activity);
                            ToastUtils.show(activity, "" + response.message);
                            if (response.code == 0) {
                                // 开始60秒倒计时
                                ViewFindUtils.setEnabled(view, R.id.user_pin_get_submit, true);
                                ViewFindUtils.setEnabled(view, R.id.user_pin_get_btn, false);
                                // 61 makes the first emission 60, since each pass sleeps one
                                // second and then decrements. The button shows 60 after about one
                                // second and 0 after about 61, and -1 at about 62 seconds ends the
                                // count.
                                expireAt = 61;
                                // Disposing the previous countdown keeps two loops from
                                // decrementing the same expireAt at once.
                                if (expireAtDisposable != null && !expireAtDisposable.isDisposed()) {
                                    expireAtDisposable.dispose();
                                }
                                // defer rebuilds the source on every repeat, so the sleep and
                                // decrement run again each cycle. Without defer, the value would
                                // be computed once and repeat would replay it.
                                expireAtDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                                    @Override
                                    public ObservableSource<Integer> get() throws Throwable {
                                        Thread.sleep(1000);
                                        expireAt--;
                                        return Observable.just(expireAt);
                                    }
                                }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer second) throws Throwable {
                                                if (second >= 0) {
                                                    ViewFindUtils.setText(view, R.id.user_pin_get_btn, second + getString(R.string.user_pin_get_btn_second));
                                                } else {
                                                    // Reaching -1 re-enables the code button and stops
                                                    // the otherwise endless repeat.
                                                    ViewFindUtils.setEnabled(view, R.id.user_pin_get_btn, true);
                                                    if (expireAtDisposable != null && !expireAtDisposable.isDisposed()) {
                                                        expireAtDisposable.dispose();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            ToastUtils.show(activity, throwable.getMessage());
                        }
                    });
        }
        if (v.getId() == R.id.user_pin_get_submit) {
            // 提交
            if (!Pattern.matches("^(1[3-9][0-9])[0-9]{8}$", phoneEdit.getText().toString())) {
                ToastUtils.show(activity, R.string.user_pin_get_phone_hint);
                phoneEdit.requestFocus();
                return;
            }
            // The code must be exactly six characters. Its content is not checked, so any six
            // characters reach onSubmit.
            if (TextUtils.isEmpty(pinEdit.getText()) || pinEdit.getText().length() != 6) {
                ToastUtils.show(activity, R.string.user_pin_get_code_hint);
                pinEdit.requestFocus();
                return;
            }
            onSubmit();
        }
    }

    /**
     * Called only after the phone and code pass the checks in onClick. Implementations read the
     * three edit fields and send the final request.
     */
    public abstract void onSubmit();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the io loop does not keep sleeping and updating views after the
        // screen is gone.
        if (expireAtDisposable != null && !expireAtDisposable.isDisposed()) {
            expireAtDisposable.dispose();
        }
    }
}
